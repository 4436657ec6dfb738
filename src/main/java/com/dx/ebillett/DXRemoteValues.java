/*
 * Serializable holder for the three counts returned by DXRemote; only ledig can change after
 * construction.
 */
package com.dx.ebillett;

import java.io.Serializable;

public class DXRemoteValues implements Serializable {
    private int solgt;
    private int reservert;
    private int ledig;

    public DXRemoteValues(int solgt, int reservert, int ledig) {
        this.solgt = solgt;
        this.reservert = reservert;
        this.ledig = ledig;
    }

    /**
     * Sum of the three counts; for example, 10 + 5 + 85 gives 100.
     */
    public int getTotalt() {
        return solgt + reservert + ledig;
    }

    public int getSolgt() {
        return solgt;
    }

    public int getReservert() {
        return reservert;
    }

    public int getLedig() {
        return ledig;
    }

    public void setLedig(int ledig) {
        this.ledig = ledig;
    }
}
