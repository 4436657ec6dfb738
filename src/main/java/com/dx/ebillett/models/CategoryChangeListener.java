package com.dx.ebillett.models;

/**
 * Lytter til lister som holder styr på 'priser'. Kan f.eks. være en
 * liste med Standardpriser eller bare priser. Når en forestilling
 * byttes ut vil en gjerne ha en ny liste med priser men de gamle
 * priser er den samme som de nye. Eneste endringen er at en ny liste
 * settes opp og lagres i databasen. Da sendes det ut et event til
 * alle lyttere og lytterene arter seg da deretter med å fylle opp
 * tabeller og annet som avhenger av denne lista.
 */
public interface CategoryChangeListener {

    /**
     * Called after a new price list has been set up and stored.
     */
    public void categoryChanged(CategoryChangeEvent event);

}
