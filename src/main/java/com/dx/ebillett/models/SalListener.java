/*
 * Callbacks for additions, removals and changes of Sal objects and of their SalVersjon entries,
 * where each SalVersjon call also names its owning Sal.
 */
package com.dx.ebillett.models;

public interface SalListener {
    public void salRemoved(Sal sal);

    public void salAdded(Sal sal);

    public void salChanged(Sal sal);

    public void salVersjonAdded(Sal sal, SalVersjon salVersjon);

    public void salVersjonRemoved(Sal sal, SalVersjon salVersjon);

    public void salVersjonChanged(Sal sal, SalVersjon salVersjon);
}
