/*
 * One read-only row per reservation number that a customer holds with a partner, giving the ticket
 * count and show title filled in from the `SQL` query result.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KundeReservasjon extends DataObject {
    /**
     * Takes two parameters in order, customer id and then partner id. It skips deleted, used and
     * dropped rows and any reservation whose pickup deadline has passed, and `antall` counts the
     * detail rows per reservation number.
     */
    public static final String SQL =
            "select reservasjon.res_nr as res_nr, " +
            "count(*) as antall, " +
            "ixshow.tittel as tittel " +
            "from ixshow, reservasjon, reservasjon_detaljer " +
            "where reservasjon.kunde_id = ? " +
            "and ixshow.frs_id = reservasjon_detaljer.show_id " +
            "and reservasjon.id = reservasjon_detaljer.reservasjon_id " +
            "and reservasjon.p_id = ? " +
            "and deleted is null " +
            "and brukt is null " +
            "and not dropped " +
            "and reservasjon.hentefrist >= now() " +
            "group by reservasjon.res_nr";

    private int reservationNumber;
    private int antall;
    private String tittel;

    protected void loadData(ResultSet result) throws SQLException {
        reservationNumber = result.getInt("res_nr");
        antall = result.getInt("antall");
        tittel = result.getString("tittel");
    }

    /**
     * The rows are never edited, so change detection always reports no change and `update` does
     * nothing.
     */
    public boolean isChanged(DataObject object) {
        return false;
    }

    public void update(DataObject object) {
    }

    /**
     * Equality is by identity only, so two rows for the same reservation are still distinct.
     */
    public boolean equals(Object obj) {
        return obj == this;
    }

    public int getReservationNumber() {
        return reservationNumber;
    }

    public int getAntall() {
        return antall;
    }

    public String getTittel() {
        return tittel;
    }
}
