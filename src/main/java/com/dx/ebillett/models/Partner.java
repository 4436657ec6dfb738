/*
 * Partner settings read from the ixpartner table: reservation rules, web fees, card and
 * advance-payment flags, bank account, email and network address. loadData fills everything from a
 * row. save writes back only the description, the ticket advertisement text, the reservation days
 * and the phone-reservation flag; the other values change only in the database. In the activity
 * tree a partner is a root node with no parent and a time span covering every date. Equality and
 * hash use partnerID, while ordering uses the description.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.ActivityTreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Partner
    extends DataObject
    implements Comparable, ActivityTreeNode
{
    private long partnerID;
    private String partnerDescription;
    private String passord;
    private String billettReklame;
    private int reservationDays;
    private boolean usePhoneNumberForReservation;
    private boolean efestival;
    private int webavgift;
    private int webavgiftPartnersAndel;
    private boolean webavgiftInkludert;
    private boolean belastKredittKortAvgift;
    private String kontonummer;
    private boolean kortUtenTerminal;
    private String epost;
    private String hostID;
    private boolean advancePayment = false;

    /**
     * A new partner starts with three reservation days and state 1; loadData switches state to 2.
     */
    public Partner()
    {
        reservationDays = 3;
        state = 1;
    }

    public long getPartnerID()
    {
        return partnerID;
    }

    public String getPartnerDescription()
    {
        return partnerDescription;
    }

    /**
     * Compares the other partner's description to this one, which reverses natural order: sorting
     * "A" and "B" puts "B" first. A non-Partner argument counts as equal.
     */
    public int compareTo(Object o)
    {
        if (o instanceof Partner)
        {
            return ((Partner) o).partnerDescription.compareTo(partnerDescription);
        }
        return 0;
    }

    public String getEpost()
    {
        return epost;
    }

    public boolean usePhoneNumberForReservation()
    {
        return usePhoneNumberForReservation;
    }

    public void setUsePhoneNumberForReservation(boolean usePhoneNumberForReservation)
    {
        this.usePhoneNumberForReservation = usePhoneNumberForReservation;
    }

    public void setReservationDays(int reservationDays)
    {
        this.reservationDays = reservationDays;
    }

    protected void loadData(ResultSet result) throws SQLException
    {
        state = 2;
        partnerDescription = result.getString("navn");
        partnerID = result.getLong("partner_id");
        passord = result.getString("passord");
        billettReklame = result.getString("billettreklame");
        usePhoneNumberForReservation = result.getBoolean("bruk_tlf_res");
        reservationDays = result.getInt("reservasjonsfrist");
        // A missing or zero deadline falls back to three days, since getInt returns 0 for SQL
        // NULL.
        if (reservationDays == 0)
        {
            reservationDays = 3;
        }
        kortUtenTerminal = result.getBoolean("tillatt_bankkort_uten_terminal");
        efestival = result.getBoolean("efestival");
        webavgift = result.getInt("web_avgift_pr_billett");
        webavgiftPartnersAndel = result.getInt("partners_andel_av_web_avgift_pr_billett");
        webavgiftInkludert = result.getBoolean("webavgift_inkludert_i_pris");
        // Only the value 1 sets the flag; 0, 2 or NULL leave it false.
        belastKredittKortAvgift = result.getInt("belast_kred_k_avg") == 1;
        kontonummer = result.getString("bank_kto");
        epost = result.getString("email");
        hostID = result.getString("host_id");
        // The column stores the negation, so ikke_forskudd true means no advance payment.
        advancePayment = !result.getBoolean("ikke_forskudd");
        ip = result.getString("ip_adresse");
        port = result.getInt("port");
    }

    public String getIp()
    {
        return ip;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Host address and port of the partner, filled only by loadData.
     */
    private String ip;
    private int port;
    private int version = 0;

    public boolean isAdvancePayment()
    {
        return advancePayment;
    }

    public String getKontonummer()
    {
        return kontonummer;
    }

    public int getWebavgift()
    {
        return webavgift;
    }

    public int getWebavgiftPartnersAndel()
    {
        return webavgiftPartnersAndel;
    }

    public boolean isWebavgiftInkludert()
    {
        return webavgiftInkludert;
    }

    public boolean isBelastKredittKortAvgift()
    {
        return belastKredittKortAvgift;
    }

    public boolean canUseEfestival()
    {
        return efestival;
    }

    public int getReservationDays()
    {
        return reservationDays;
    }

    public String getPassord()
    {
        return passord;
    }

    public boolean isChanged(DataObject object)
    {
        // Util.verifyType checks the argument's type before the cast. Only description and
        // billettReklame take part, matching what update copies.
        Util.verifyType(Partner.class, object);
        Partner that = (Partner) object;
        return isChanged(new Object[] {partnerDescription, billettReklame}, new Object[] {that.partnerDescription, that.billettReklame});
    }

    public void update(DataObject object)
    {
        Partner that = (Partner) object;
        partnerDescription = that.partnerDescription;
        billettReklame = that.billettReklame;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Partner partner = (Partner) o;

        if (partnerID != partner.partnerID)
        {
            return false;
        }

        return true;
    }

    public void save() throws DatabaseException
    {
        // setNavn changes partnerDescription, which is saved here as navn.
        Database.execute("update ixpartner set billettreklame = ?, navn = ?, reservasjonsfrist = ?, bruk_tlf_res = ? where partner_id = ?", billettReklame, partnerDescription, reservationDays, usePhoneNumberForReservation, partnerID);
    }

    public void validate() throws DatabaseException
    {
    }

    public String getBillettReklame()
    {
        return billettReklame;
    }

    public void setBillettReklame(String billettReklame)
    {
        this.billettReklame = billettReklame;
    }

    public int hashCode()
    {
        return (int) (partnerID ^ (partnerID >>> 32));
    }

    public String getTreeName()
    {
        return getPartnerDescription();
    }

    public String getTreeIconName()
    {
        return "16x16/4/20.png";
    }

    public Date getStartDateTime()
    {
        // Spans the whole range of Date, so the partner node encloses any activity time.
        return new Date(Long.MIN_VALUE);
    }

    public Date getEndDateTime()
    {
        return new Date(Long.MAX_VALUE);
    }

    /**
     * Partners are roots in the activity tree: the parent is ignored here and getParent returns
     * null.
     */
    public void setParent(ActivityTreeNode parent)
    {
    }

    public ActivityTreeNode getParent()
    {
        return null;
    }

    public void setNavn(String navn)
    {
        partnerDescription = navn;
    }

    public boolean canUseCardWithoutTerminal()
    {
        return kortUtenTerminal;
    }

    public String getHostID()
    {
        return hostID;
    }

    public String toString()
    {
        // Returns null until a description is loaded or set, since there is no default.
        return partnerDescription;
    }
}
