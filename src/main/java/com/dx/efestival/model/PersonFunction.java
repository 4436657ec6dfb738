/*
 * Represents one assignment of a person to a function, built from a single joined row. That row
 * holds both the person's and the function's columns under distinct prefixes. The object is
 * read-only: it never reports a change, and update does nothing. Equality combines the two nested
 * objects' own equality.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonFunction extends DataObject
{
    private Person person;
    private Function function;

    /**
     * The aliases use the prefixes "pers_" and "funk_", matching the ones passed to the Person and
     * Function constructors in loadData. Renaming an alias here without renaming it there breaks
     * the column lookups. The single ? is the partner id.
     */
    public static final String SQL =
    "select " +
    "person.id as pers_id, \n" +
    "person.partner_id as pers_partner_id, \n" +
    "person.fornavn as pers_fornavn, \n" +
    "person.etternavn as pers_etternavn, \n" +
    "person.adresse1 as pers_adresse1, \n" +
    "person.adresse2 as pers_adresse2, \n" +
    "person.postnr as pers_postnr, \n" +
    "person.poststed as pers_poststed, \n" +
    "person.telefon as pers_telefon, \n" +
    "person.mobil as pers_mobil, \n" +
    "person.epost as pers_epost, \n" +
    "person.password as pers_password, \n" +
    "person.fodselsdato as pers_fodselsdato, \n" +
    "person.note as pers_note, \n" +
    "person.bilde_id as pers_bilde_id, \n" +
    "person.status as pers_status, \n" +
    "person.tilgangsniva as pers_tilgangsniva, \n" +
    "person.kategori_id as pers_kategori_id, \n" +
    "person.organisasjon_id as pers_organisasjon_id, \n" +
    "person.organisasjon_alias_id as pers_organisasjon_alias_id, \n" +
    "person.tittel as pers_tittel, \n" +
    "person.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \n" +
    "person.bruker_note as pers_bruker_note, \n" +
    "person.created as pers_created, \n" +
    "funksjon.id as funk_id, \n" +
    "funksjon.partner_id as funk_partner_id, \n" +
    "funksjon.navn as funk_navn, \n" +
    "funksjon.beskrivelse as funk_beskrivelse, \n" +
    "funksjon.merknad as funk_merknad, \n" +
    "funksjon.ansvarlig as funk_ansvarlig, \n" +
    "funksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \n" +
    "funksjon.absolutt_krav as funk_absolutt_krav, \n" +
    "funksjon.synlig as funk_synlig, \n" +
    "funksjon.synlig_kategori as funk_synlig_kategori, \n" +
    "funksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv " +
    "from person, funksjon, person_funksjon " +
    "where " +
    "person.partner_id = ? " +
    "and person.id = person_funksjon.person_id " +
    "and funksjon.id = person_funksjon.funksjon_id";


    /**
     * Each nested object reads its own prefixed columns from the same row. The prefixes must stay
     * distinct because both tables have columns such as id and partner_id.
     */
    protected void loadData( ResultSet result ) throws SQLException
    {
        person = new Person( "pers_" );
        person.loadData( result );
        function = new Function( "funk_" );
        function.loadData( result );
    }

    /**
     * Always false, so a reload never marks this object as changed.
     */
    public boolean isChanged( DataObject object )
    {
        return false;
    }

    public void update( DataObject object )
    {
    }

    /**
     * Delegates to Function.equals, which compares by id, and to Person.equals; null is handled on
     * either side.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        PersonFunction that = (PersonFunction) o;

        if( function != null ? !function.equals( that.function ) : that.function != null ) return false;
        if( person != null ? !person.equals( that.person ) : that.person != null ) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (person != null ? person.hashCode() : 0);
        result = 31 * result + (function != null ? function.hashCode() : 0);
        return result;
    }

    public Person getPerson()
    {
        return person;
    }

    public Function getFunction()
    {
        return function;
    }
}
