/*
 * Holds one row of the ebreceipt table, read through loadData and kept read-only by isChanged and
 * update. equals and hashCode depend on id alone. Besides the getters, its main job is
 * createRefundEntry. That method writes a new receipt row which copies this receipt's show, venue
 * and fee settings, negates the amount and ticket count, and points back to this receipt through
 * ref_id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Ebreceipt extends DataObject {
    
    private long id;
    private String cc;
    private String sessionID;
    private String ticketID;
    private String mailAddr;
    private String show;
    private int antall;
    private Date dato;
    private Date tidspunkt;
    private Date fdato;
    private Date ftidspunkt;
    private double totam;
    private long status;
    private String mobileNumber;
    private long refID;
    private float price;
    private long partnerID;
    private String sal;
    private long showID;
    private int avgPrBillett;
    private int avgAndel;
    private boolean avgIncPris;
    private int grAvgPrBill;
    /**
     * Stored boxed, but filled from getDouble and getLong, so a SQL NULL in these three columns
     * arrives as 0 rather than null.
     */
    private Double transKostTotal;
    private Double prosentDX;
    private Long purchaseId;



    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        cc = result.getString("c_no");
        sessionID = result.getString("sess_id");
        ticketID = result.getString("ebillett_nr");
        mailAddr = result.getString("mailadr");
        antall =  result.getInt("antall");
        show = result.getString("tittel");
        dato = result.getDate("dato");
        // Both time columns are read with getTime into java.util.Date fields, so they carry a time
        // of day without a meaningful date.
        tidspunkt = result.getTime("time");
        fdato = result.getDate("fdato");
        ftidspunkt = result.getTime("fkl");
        String ttm = result.getString("totam");
        // The total is read as text, and a decimal comma becomes a point before parsing, so
        // "125,50" yields 125.5.
        ttm = ttm.replace(",", ".");
        totam = Double.valueOf(ttm);
        status = result.getLong("t_status");
        mobileNumber = result.getString("mnummer");
        refID= result.getLong("ref_id");
        price = result.getFloat("pris");
        partnerID = result.getLong("partner_id");
        sal =  result.getString("sal");
        showID = result.getLong("frs_id");
        avgPrBillett  = result.getInt("webavgift_pr_billett");
        avgAndel = result.getInt("billettavgift_partners_andel");
        avgIncPris  = result.getBoolean("webavgift_inkludert_i_pris");
        grAvgPrBill = result.getInt("grunnavgift_pr_billet");
        transKostTotal = result.getDouble("prosent_transkostnad_totalt");
        prosentDX = result.getDouble("prosent_dx");
        purchaseId = result.getLong("purchase_id");
     }

    public boolean isChanged(DataObject obj) {
        // Always false and update does nothing, so the change-and-update mechanism of DataObject
        // never alters a receipt.
        return false;
    }

    public void update(DataObject obj) {
    }

    public long getPartnerID() {
        return partnerID;
    }
    
    public Date getTidspunkt() {
         return tidspunkt;
    }
    
    public Date getFdato() {
         return fdato;
    }
    public long getShowID() {
         return showID;
    }

    public Date getFtidspunkt() {
        return ftidspunkt;
   }
    
    public String getMobileNumber() {
        return mobileNumber;
    }
    
    public boolean equals(Object o){
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ebreceipt category = (Ebreceipt) o;
        // Identity is the id column alone, and hashCode folds its high and low 32 bits to match.
        if (id != category.id) return false;
        return true;
    }
    
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
    
    public boolean hasMailAdr() {
        // An empty string counts the same as no address.
        return  mailAddr != null && mailAddr.length() > 0;
    }
    
    public Date getDato() {
        return dato;
    }
    
    public long getId() {
        return id;
    }
    
    public String getCc() {
        return cc;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getMailAddr() {
        return mailAddr;
    }

    public String getShow() {
        return show;
    }

    public int getAntall() {
        return antall;
    }
    
    public double getTotam() {
        return totam;
    }

    public long getStatus() {
        return status;
    }

    public float getPrice() {
        return price;
    }
    
    public void createRefundEntry(int antall, float amount, long userID) throws DatabaseException {
        // The new row gets status 23 and the current date and time, and ref_id points to this
        // receipt's id. Both totam and pris receive -amount, and antall receives -antall. A refund
        // of 2 tickets for 150 therefore stores totam -150, pris -150 and antall -2. The show ID
        // fills both frs_id and arr_nr, and the fee and percentage fields are copied unchanged.
        Database.execute("insert into ebreceipt (partner_id, t_status, fdato, fkl, sal, tittel, dato, time, totam, antall, pris, c_no, frs_id, arr_nr, webavgift_pr_billett, billettavgift_partners_andel, webavgift_inkludert_i_pris, grunnavgift_pr_billet, ref_id, user_id, prosent_transkostnad_totalt, prosent_dx, purchase_id) values (?, ?, ?, ?, ?, ?, now(), now(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                partnerID, 23, fdato, ftidspunkt, sal, show, -amount, -antall, -amount, cc, showID, showID, avgPrBillett, avgAndel, avgIncPris, grAvgPrBill, id, userID, transKostTotal, prosentDX, purchaseId);
    }

}
