/*
 * Read-only summary row holding a show's title, its ticket count and the summed price, loaded from
 * the query `getSql` builds. The change, update and equality hooks are no-ops, and `equals`
 * returns false even when an object is compared with itself.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AggregatedTicket extends DataObject {

    private String tittel;
    private int antall;
    private double pris;


    @Override
    protected void loadData(ResultSet result) throws SQLException {
        tittel = result.getString("tittel");
        antall = result.getInt("antall");
        pris = result.getDouble("pris");
    }

    public String getTittel() {
        return tittel;
    }

    public double getPris() {
        return pris;
    }

    public int getAntall() {
        return antall;
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {

    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    /**
     * `wherePart` is inserted between the fixed conditions and `group by`, so it must begin with
     * "and", for example "and ixshow.frs_id = 5"; null adds nothing. Only ticket rows with a null
     * status and `antall` above 0 are included. `count(*)` counts those rows; it does not add up
     * their `antall`.
     */
    public static String getSql(String wherePart) {
        return String.format("select ixshow.tittel, count(*) as antall, sum(price) as pris from ixshow, ixshow_tickets where ixshow.frs_id = ixshow_tickets.show_id and ixshow_tickets.status is null and ixshow_tickets.antall > 0 %s group by ixshow.frs_id", wherePart == null ? "" : wherePart);
    }
}
