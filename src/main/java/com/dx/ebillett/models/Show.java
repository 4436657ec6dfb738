/*
 * Holds one show as a database record. It loads from a row of the SQL join through loadData and
 * writes back through create, save, copy and delete, using the static Database helper. It also
 * serves the show's counts and time windows to tree and calendar views. When the row has an
 * ixshow_sale match, the sold, reserved and total counts come from that table. Otherwise
 * dxCustomer is set and the counts come from ixshow itself; updateSolgtAntall,
 * updateReservertAntall and isOversold pick their table from that flag. The time setters merge
 * times onto dato, so dato must be set before them. getEndDateTime caches a computed end that
 * several setters clear.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.DXRemoteValues;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.ShowConfiguration;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;
import com.dx.model.Configuration;
import com.dx.net.RemoteHttpProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @see com.dx.gui.CalendarActivity
 */
public class Show extends DataObject implements Comparable, ActivityTreeNode, CalendarActivity {
    /**
     * Null until create or loadData assigns it. save treats null as not yet inserted, and equals
     * and hashCode compare only this value.
     */
    private Long showID;
    /**
     * Holds the day part. setTidspunkt and setSlutt merge their times onto whatever dato holds
     * when they are called.
     */
    private Date dato;
    private long partnerID;
    private Date tidspunkt; //tid + dato
    private Date startSalg;
    private Date timeStartSalg; // Kl Start BSalg
    private Date slutt;
    private Date inn;
    private Date ut;
    private Date startSalgLuke;
    private Date stoppSalg;
    private String sal;
    private String tittel = "";
    /**
     * totalt, solgt and reservert together drive getLedig. Example: 100, 60 and 15 give 25 free.
     */
    private int totalt;
    private int solgt;
    private int reservert;
    /**
     * Holds the fsa_id key of the ixshow_sale row. It is 0 after loadData when no sale row joined,
     * since JDBC getLong returns 0 for SQL NULL.
     */
    private long saleID;
    private String alder;
    private String billettInfo;
    private String heading;
    private long salID; // Salversjons ID
    private long ordreID;
    private String ordreNummer;
    /**
     * Written to the database as 2 when true and 1 when false. loadData reads any stored value
     * above 1 as true.
     */
    private boolean seats = false; // 2 = seats
    private boolean kladd = true;
    private int reservationDays;
    private boolean reservations;
    private Date lastReservationDate;
    /**
     * Zero means no own limit, and getMaxReservations then falls back to totalt.
     */
    private int maxReservations;
    private boolean mailRequired = false;
    private boolean registration = false;
    /**
     * Set to true only in loadData, when the joined row has no fsa_id. It then picks ixshow
     * instead of ixshow_sale as the table that holds the counts.
     */
    private boolean dxCustomer = false;
    private int arrnr;
    private long externalPartner;
    private DXRemoteValues dxRemoteValues;
    private long showTypeID;
    private boolean freeSelection = false;
    private long categoryID;
    private String filmNr;
    private Ordre.Status status;
    private int salNumber;
    private String note;
    /**
     * Transient, so Java serialization leaves the tree parent out.
     */
    private transient ActivityTreeNode parentNode;
    private long leietakerNr;
    private String showTypeDesc;
    private Date finishedDate;
    private Long showResponsible;
    /**
     * Cache for getEndDateTime. setSlutt, setFinishedDate and update reset it to null so the next
     * call rebuilds it.
     */
    private Date finishedDateTime;
    /**
     * The left joins keep shows that have no sale row or no order. Those rows carry null
     * ixshow_sale and status columns, which loadData checks. The text ends in a space, so a clause
     * appended to it stays separate.
     */
    public final static String SQL = "select ixshow.*, ixshow_sale.*, ordre.status from ixshow " +
            "left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
            "left join ordre on ixshow.ordre_id = ordre.id ";

    public Show() {
        this(null, new Date());
    }

    public Show(ActivityTreeNode p) {
        this(p, new Date());
    }

    public Show(Date date) {
        this(null, date);
    }

    /**
     * Sets state to 1, while loadData sets 2 and delete sets 4. Without a connection,
     * reservationDays starts at 0, and getReservationDays then asks the partner again on each
     * call. Every time field starts at the current instant, and the sale start time starts at
     * midnight.
     */
    public Show(ActivityTreeNode p, Date date) {
        super();
        state = 1;
        // Runs before dato is assigned. setParent may copy ordreID from an Ordre parent, and it
        // touches no time fields.
        setParent(p);
        dato = date;
        reservationDays = Connection.getInstance().isConnected() ? Connection.getInstance().getPartner().getReservationDays() : 0;
        reservations = true;
        lastReservationDate = dato;
        tidspunkt = new Date();
        slutt = new Date();
        inn = new Date();
        ut = new Date();
        timeStartSalg = Util.getTime("00:00:00");
        startSalg = new Date();
    }

    public long getSalID() {
        return salID;
    }

    public long getPartnerID() {
        return partnerID;
    }

    public String getBillettInfo() {
        return billettInfo;
    }

    /**
     * Adds antall to the stored counter inside the database, so a negative value subtracts. The
     * in-memory solgt is not changed. For a non-dxCustomer show the row is found by saleID, so
     * saleID must have been loaded or created first.
     */
    public void updateSolgtAntall(final int antall) throws DatabaseException {
        if (dxCustomer) {
            Database.execute("update ixshow set ant_solgt = ant_solgt + " + antall + " where frs_id = ?", showID);
        } else {
            Database.execute("update ixshow_sale set solgt_antall = solgt_antall + " + antall + " where fsa_id = ?", saleID);
        }
    }

    /**
     * Same pattern as updateSolgtAntall, applied to the reserved counter of whichever table
     * dxCustomer selects. The in-memory reservert is left as it was.
     */
    public void updateReservertAntall(final int antall) throws DatabaseException {
        if (dxCustomer) {
            Database.execute("update ixshow set ant_reservert = ant_reservert + " + antall + " where frs_id = ?", showID);
        } else {
            Database.execute("update ixshow_sale set reservert_antall = reservert_antall + " + antall + " where fsa_id = ?", saleID);
        }
    }

    public Date getSlutt() {
        return slutt;
    }

    /**
     * Example: with totalt 200 and no limit stored (0), this returns 200. With a stored limit of
     * 50 it returns 50.
     */
    public int getMaxReservations() {
        if (maxReservations == 0)
            return totalt;

        return maxReservations;
    }

    public void setMaxReservations(int maxReservations) {
        this.maxReservations = maxReservations;
    }

    /**
     * With no explicit value, the counter sale start is the same instant as the stop-sale default
     * from getStoppSalg.
     */
    public Date getStartSalgLuke() {
        if (startSalgLuke == null)
            return getStoppSalg();

        return startSalgLuke;
    }

    /**
     * Without a stored value, the default is one hour (1000 * 60 * 60 ms) before tidspunkt, placed
     * on dato. Example: a show at 19:30 stops selling at 18:30 that day. The default is computed
     * on each call and never stored.
     */
    public Date getStoppSalg() {
        if (stoppSalg == null) {
            Date date = new Date(dato.getTime());
            Date time = new Date(tidspunkt.getTime() - (1000 * 60 * 60));
            Util.ensureDate(date);
            Util.ensureTime(time);

            return Util.merge(date, time);
        }

        return stoppSalg;
    }

    /**
     * Can go negative when sold plus reserved exceeds totalt.
     */
    public int getLedig() {
        return totalt - solgt - reservert;
    }

    public int getReservert() {
        return reservert;
    }

    public long getOrdreID() {
        return ordreID;
    }

    public String getAlder() {
        return alder;
    }

    public Date getStartSalg() {
        return startSalg;
    }

    public void setStartSalg(final Date startSalg) {
        this.startSalg = startSalg;
    }

    public void setDato(final Date dato) {
        this.dato = dato;
    }

    /**
     * Merges the time onto the current dato, so call setDato first. inn receives the argument as
     * passed, not the merged value.
     */
    public void setTidspunkt(final Date tidspunkt) {
        this.tidspunkt = Util.merge(dato, tidspunkt);
        inn = tidspunkt;
    }

    /**
     * If the merged end falls before the start, it moves one day later. Example: start 22:00 and
     * end 01:00 give an end at 01:00 on the following day. This reads getTidspunkt, so tidspunkt
     * must already be set. ut is kept equal to slutt.
     */
    public void setSlutt(final Date slutt) {
        final Calendar c = Calendar.getInstance();
        c.setTime(Util.merge(dato, slutt));
        if (c.getTime().before(getTidspunkt())) {
            c.add(Calendar.DATE, 1);
        }
        finishedDateTime = null;

        this.slutt = c.getTime();
        this.ut = this.slutt;
    }

    public void setSal(final String sal) {
        this.sal = sal;
    }

    public void setAlder(final String alder) {
        this.alder = alder;
    }

    public void setOrdreID(long ordreID) {
        this.ordreID = ordreID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setBillettInfo(final String billettInfo) {
        this.billettInfo = billettInfo;
    }

    public void setSolgt(final int solgt) {
        this.solgt = solgt;
    }

    public void setTotalt(final int totalt) {
        this.totalt = totalt;
    }

    public Long getShowID() {
        return showID;
    }

    public Date getDato() {
        return dato;
    }

    public Date getTidspunkt() {
        return tidspunkt;
    }

    public String getSal() {
        return sal;
    }

    public String getTittel() {
        return tittel;
    }

    public int getTotalt() {
        return totalt;
    }

    public int getSolgt() {
        return solgt;
    }

    public long getSaleID() {
        return saleID;
    }

    public Date getInn() {
        return inn;
    }

    public void setInn(Date inn) {
        this.inn = inn;
    }

    public Date getUt() {
        return ut;
    }

    public void setUt(Date ut) {
        this.ut = ut;
    }

    /**
     * Negating the other object's comparison gives ascending order: by dato, then tidspunkt, then
     * tittel. Any non-Show object compares as equal.
     */
    public int compareTo(Object o) {
        if (o instanceof Show) {
            final Show show = (Show) o;
            int i = show.dato.compareTo(dato);
            if (i != 0) {
                return i * -1;
            }

            i = show.tidspunkt.compareTo(tidspunkt);
            if (i != 0) {
                return i * -1;
            }

            return show.tittel.compareTo(tittel) * -1;
        }

        return 0;
    }

    public void setTittel(final String tittel) {
        this.tittel = tittel;
    }

    public void setStartSalgLuke(final Date startSalgLuke) {
        this.startSalgLuke = startSalgLuke;
    }

    public void setStoppSalg(final Date stoppSalg) {
        this.stoppSalg = stoppSalg;
    }

    /**
     * The order of steps matters here. dato is read before setTidspunkt, and setTidspunkt runs
     * before setSlutt, which compares against tidspunkt. setInn and setUt then replace the values
     * those two setters wrote into inn and ut.
     */
    protected void loadData(ResultSet result) throws SQLException {
        state = 2;
        this.dato = result.getDate("dato");
        this.startSalg = result.getDate("dato_start_bsalg");
        if (timeStartSalg == null) {
            timeStartSalg = Util.getTime("00:00:00");
        }
        this.sal = result.getString("sal");
        this.showID = result.getLong("frs_id");
        setTidspunkt(result.getTimestamp("kl"));
        setSlutt(result.getTimestamp("ferdig_kl"));
        setInn(result.getTimestamp("kl_inn"));
        setUt(result.getTimestamp("kl_ut"));
        this.tittel = result.getString("tittel");
        this.alder = result.getString("aldersgrense");
        this.partnerID = result.getLong("p_id");
        this.saleID = result.getLong("fsa_id");

        // A null fsa_id means no sale row joined. In that case the total is rebuilt from ixshow's
        // columns. Example: ledig 40, reservert 5 and solgt 55 give totalt 100.
        if (result.getObject("fsa_id") != null) {
            reservert = result.getInt("reservert_antall");
            solgt = result.getInt("solgt_antall");
            totalt = result.getInt("totalt_antall_for_salg");
        } else {
            dxCustomer = true;
            reservert = result.getInt("ant_reservert");
            solgt = result.getInt("ant_solgt");
            int ledig = result.getInt("ledig");
            totalt = ledig + reservert + solgt;
        }

        arrnr = result.getInt("arr_nr");
        billettInfo = result.getString("info_bsalg");
        heading = result.getString("heading");
        kladd = result.getBoolean("kladd");
        showResponsible = result.getLong("arrangements_ansvarlig_id");

        // If any of these columns cannot be read, the counter start and stop fall back to null.
        // The getters then derive them from dato and tidspunkt. A timeStartSalg already read
        // before the failure is kept.
        try {
            timeStartSalg = result.getTime("kl_start_bsalg");
            startSalgLuke = result.getTimestamp("start_bsalg_i_innslipp");
            stoppSalg = result.getTimestamp("stopp_salg_date_time");
        } catch (SQLException e) {
            setDefaultStopStartSalg();
        }

        // Status comes from the joined ordre table. Null text or an unreadable column leaves
        // status as it was. The text must match an Ordre.Status constant name, since only
        // SQLException is caught here.
        try {
            String statusText = result.getString("status");
            if (statusText != null) {
                status = Ordre.Status.valueOf(statusText);
            }
        } catch (SQLException e) {
        }

        seats = (result.getInt("seats") > 1);
        salID = result.getLong("salversjon_id");
        ordreID = result.getLong("ordre_id");
        reservationDays = result.getInt("res_hentefrist");
        // An explicit null check is needed because JDBC getBoolean returns false for SQL NULL. A
        // missing setting therefore means reservations are on.
        if (result.getObject("reservasjoner") == null) {
            reservations = true;
        } else {
            reservations = result.getBoolean("reservasjoner");
        }
        filmNr = result.getString("std_filmnr");
        showTypeID = result.getLong("arr_type_id");
        maxReservations = result.getInt("max_reservasjoner");
        lastReservationDate = result.getDate("res_siste_dag");
        mailRequired = result.getBoolean("mail_required");
        registration = result.getBoolean("registrering");
        externalPartner = result.getLong("ekstern_partner");
        leietakerNr = result.getLong("leietaker_nr");
        // For shows tied to an external partner, loading makes a remote status call per row. A
        // failure is shown to the user and loading goes on, with dxRemoteValues left null, so
        // getRemoteTotalt gives 0.
        if (externalPartner > 0) {
            arrnr = result.getInt("arr_nr");

            try {
                dxRemoteValues = RemoteHttpProxy.getInstance(DXRemote.class).getStatus(externalPartner, arrnr);
            } catch (Exception e) {
                GuiUtil.showError(e);
            }
        }

        freeSelection = result.getBoolean("fritt_setevalg");
        categoryID = result.getLong("kategori_id");
        salNumber = result.getInt("sal_nr");
        finishedDate = result.getDate("ferdig_dato");
        // Without a stored finish day, the finish day defaults to a separate Date holding the same
        // instant as dato.
        if (finishedDate == null) {
            finishedDate = new Date(dato.getTime());
        }
        note = result.getString("omtale");
    }

    public long getCategoryID() {
        return categoryID;
    }

    /**
     * isKino and isKultur are exact opposites, decided only by whether filmNr is null.
     */
    public boolean isKino() {
        return filmNr != null;
    }

    public boolean isKultur() {
        return filmNr == null;
    }

    public String getFilmNr() {
        return filmNr;
    }

    public void setFilmNr(String filmNr) {
        this.filmNr = filmNr;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public void setOrdreNummer(String ordreNummer) {
        this.ordreNummer = ordreNummer;
    }

    public String getOrdreNummer() {
        return ordreNummer;
    }

    public boolean isDxCustomer() {
        return dxCustomer;
    }

    public int getArrnr() {
        return arrnr;
    }

    public int getSalNumber() {
        return salNumber;
    }

    public void setSalNumber(int salNumber) {
        this.salNumber = salNumber;
    }

    /**
     * Reads the current sold plus reserved sum from the database but compares it with the
     * in-memory totalt. A dxCustomer show always returns false here.
     */
    public boolean isOversold() throws DatabaseException {
        if (!dxCustomer) {
            int solgt = Database.count("select solgt_antall + reservert_antall from ixshow_sale where fsa_id = ?", saleID);
            if (solgt > getTotalt()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasRegistration() {
        return registration;
    }

    public void setRegistration(boolean registration) {
        this.registration = registration;
    }

    public boolean isMailRequired() {
        return mailRequired;
    }

    public void setMailRequired(boolean mailRequired) {
        this.mailRequired = mailRequired;
    }

    private void setDefaultStopStartSalg() {
        startSalgLuke = null;  // Disse baseres dynamisk på dato og tidspunkt
        stoppSalg = null;
    }

    public void setKladd(boolean kladd) {
        this.kladd = kladd;
    }

    public boolean isKladd() {
        return kladd;
    }

    /**
     * Compares 33 fields pair by pair through DataObject.isChanged. Both arrays must list the same
     * fields in the same order. A field added to only one array, or in a different position, would
     * be compared against the wrong value. Fields such as seats, ordreID, categoryID, filmNr and
     * partnerID are not compared.
     */
    public boolean isChanged(DataObject object) {
        Util.verifyType(Show.class, object);

        final Show that = (Show) object;

        return isChanged(
                new Object[]{solgt,
                        totalt,
                        sal,
                        alder,
                        dato,
                        tittel,
                        tidspunkt,
                        slutt,
                        inn,
                        ut,
                        billettInfo,
                        startSalg,
                        startSalgLuke,
                        stoppSalg,
                        reservert,
                        timeStartSalg,
                        kladd,
                        reservations,
                        reservationDays,
                        lastReservationDate,
                        maxReservations,
                        mailRequired,
                        registration,
                        showTypeID,
                        showTypeDesc,
                        freeSelection,
                        salID,
                        status,
                        salNumber,
                        finishedDate,
                        note,
                        showResponsible,
                        heading
                },
                new Object[]{that.solgt,
                        that.totalt,
                        that.sal,
                        that.alder,
                        that.dato,
                        that.tittel,
                        that.tidspunkt,
                        that.slutt,
                        that.inn,
                        that.ut,
                        that.billettInfo,
                        that.startSalg,
                        that.startSalgLuke,
                        that.stoppSalg,
                        that.reservert,
                        that.timeStartSalg,
                        that.kladd,
                        that.reservations,
                        that.reservationDays,
                        that.lastReservationDate,
                        that.maxReservations,
                        that.mailRequired,
                        that.registration,
                        that.showTypeID,
                        that.showTypeDesc,
                        that.freeSelection,
                        that.salID,
                        that.status,
                        that.salNumber,
                        that.finishedDate,
                        that.note,
                        that.showResponsible,
                        that.heading
                });
    }

    public Long getShowResponsible() {
        return showResponsible;
    }

    public void setShowResponsible(Long showResponsible) {
        this.showResponsible = showResponsible;
    }

    /**
     * Inserts a minimal ixshow row: tittel is empty, ordre_id is -1 and kladd is true. The
     * generated key becomes showID. This requires a connected partner, and the arguments are not
     * used. save then writes every field through its update statements.
     */
    public void create(Object... args) throws DatabaseException {
        partnerID = Connection.getInstance().getPartner().getPartnerID();
        showID = Database.execute("insert into ixshow (tittel, p_id, dato, kl, ferdig_kl, kl_inn, kl_ut, dato_start_bsalg, ordre_id, kladd, salversjon_id, arr_type_id, last_update_stamp) " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, -1, true, ?, ?, now())", "", partnerID, dato, tidspunkt, slutt, inn, ut, startSalg, salID, showTypeID);

        // arr_nr is set equal to the new frs_id, and delete later relies on this when it removes
        // configuration values. intValue keeps only the low 32 bits of the key.
        Database.execute("update ixshow set arr_nr = ? where frs_id = ?", showID, showID);
        arrnr = showID.intValue();

        // Any ixshow_sale rows already pointing at this id are removed, so exactly one sale row is
        // left after the insert below.
        if (Database.count("select count(*) from ixshow_sale where ixshow_id = ?", showID) > 0) {
            Database.execute("delete from ixshow_sale where ixshow_id = ?", showID);
        }

        saleID = Database.execute("insert into ixshow_sale (ixshow_id, res_hentefrist, reservasjoner, res_siste_dag) values (?, ?, true, ?)", showID, reservationDays, lastReservationDate);
    }

    /**
     * Falls back to the show day when no last reservation day is set.
     */
    public Date getLastReservationDate() {
        if (lastReservationDate == null)
            return dato;

        return lastReservationDate;
    }

    public void setLastReservationDate(Date lastReservationDate) {
        this.lastReservationDate = lastReservationDate;
    }

    public void setExternalPartner(long externalPartner) {
        this.externalPartner = externalPartner;
    }

    public void setArrnr(int arrnr) {
        this.arrnr = arrnr;
    }

    /**
     * Zero falls back to the connected partner's default on every call, so this needs a
     * connection.
     */
    public int getReservationDays() {
        if (reservationDays == 0)
            return Connection.getInstance().getPartner().getReservationDays();

        return reservationDays;
    }

    public void setReservationDays(int reservationDays) {
        this.reservationDays = reservationDays;
    }

    public boolean isReservations() {
        return reservations;
    }

    public void setReservations(boolean reservations) {
        this.reservations = reservations;
    }

    /**
     * Keeps the source show's partner.
     */
    public Show copy(Date dato, Date tidspunkt) throws DatabaseException {
        return copy(dato, tidspunkt, partnerID);
    }

    /**
     * Builds a new show at another date and time and inserts it at once. The constructor runs
     * first and reads Connection. Counts start at 0, and times are shifted by the distance between
     * the old and new start. Example: a 19:00 to 21:00 show copied to 20:00 ends at 22:00.
     * tidspunkt is stored as passed, without merging onto dato.
     */
    public Show copy(Date dato, Date tidspunkt, long partner_id) throws DatabaseException {
        final Show show = new Show();
        show.tittel = tittel;
        show.partnerID = partner_id;
        show.dato = dato;
        show.tidspunkt = tidspunkt;
        show.slutt = calculateNewTime(tidspunkt, slutt);
        show.inn = tidspunkt;
        show.ut = show.slutt;
        show.startSalg = startSalg;
        show.timeStartSalg = timeStartSalg;
        show.ordreID = ordreID;
        show.ordreNummer = ordreNummer;
        show.leietakerNr = leietakerNr;
        show.sal = sal;
        show.heading = heading;
        show.salID = salID;
        show.kladd = kladd;
        show.reservations = reservations;
        // Day-level fields move by the same number of days as the show. A null field stays null.
        show.lastReservationDate = calculateNewDate(dato, lastReservationDate);
        show.maxReservations = maxReservations;
        show.reservationDays = reservationDays;
        show.freeSelection = freeSelection;
        show.finishedDate = calculateNewDate(dato, finishedDate);
        show.totalt = totalt;
        show.solgt = 0;
        show.reservert = 0;

        // The counter sale start moves only by the time-of-day shift. stoppSalg, which may fall on
        // an earlier day, moves by the full date and time shift.
        if (startSalgLuke != null) {
            show.startSalgLuke = calculateNewTime(tidspunkt, startSalgLuke);
        }

        if (stoppSalg != null) {
            show.stoppSalg = calculateNewDateTime(dato, tidspunkt, stoppSalg);
        }

        show.billettInfo = billettInfo;
        show.alder = alder;
        show.seats = seats;
        show.mailRequired = mailRequired;
        show.registration = registration;
        show.note = note;

        // If the shifted finish day and end time come out before the new start, the finish day
        // becomes the day after the new dato.
        if (Util.merge(show.finishedDate, show.slutt).getTime() < Util.merge(show.dato, show.tidspunkt).getTime()) {
            show.finishedDate = Util.add(show.dato, Calendar.DATE, 1);
        }

        show.showID = Database.execute("insert into ixshow (tittel, p_id, dato, kl, ferdig_kl, ferdig_dato, " +
                "kl_inn, kl_ut, dato_start_bsalg, ordre_id, ordre_nr, leietaker_nr, sal, heading, salversjon_id, kl_start_bsalg, kladd, seats, mail_required, registrering, fritt_setevalg, omtale) " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                tittel, show.partnerID, dato,
                tidspunkt, show.slutt, show.finishedDate, show.inn, show.ut, startSalg, ordreID, ordreNummer, leietakerNr, sal, heading,
                salID, timeStartSalg, kladd, seats ? 2 : 1, mailRequired, registration, freeSelection, note);

        // Same cleanup as in create: stale sale rows for the new id are removed before one fresh
        // row is inserted.
        if (Database.count("select count(*) from ixshow_sale where ixshow_id = ?", show.showID) > 0) {
            Database.execute("delete from ixshow_sale where ixshow_id = ?", show.showID);
        }

        // Keeps arr_nr equal to the new frs_id, as create does.
        Database.execute("update ixshow set arr_nr = ? where frs_id = ?", show.showID, show.showID);
        show.arrnr = show.showID.intValue();

        // Sold starts at 0, and reservert_antall is not listed in the insert.
        show.saleID = Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, solgt_antall, " +
                "start_bsalg_i_innslipp, stopp_salg_date_time, info_bsalg, " +
                "aldersgrense, reservasjoner, max_reservasjoner, res_hentefrist, res_siste_dag) " +
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                show.showID, totalt, 0, show.startSalgLuke, show.stoppSalg,
                billettInfo, alder, show.reservations, show.maxReservations, show.reservationDays, show.lastReservationDate);

        // Runs last, because the new show row and its id must exist before configuration is copied
        // to it.
        ShowConfiguration.copy(this, show);

        return show;
    }

    /**
     * Shifts endreTidspunkt by the difference between nyttTidspunkt and this show's tidspunkt.
     * Example: moving from 19:00 to 20:00 turns 21:00 into 22:00.
     */
    public java.util.Date calculateNewTime(Date nyttTidspunkt, Date endreTidspunkt) {
        final long difference = tidspunkt.getTime() - nyttTidspunkt.getTime();
        return new Date(endreTidspunkt.getTime() - difference);
    }

    /**
     * Shifts endreTidspunkt by the difference between nyttTidspunkt and this show's dato. Example:
     * moving the show from Monday to Wednesday turns a Sunday into a Tuesday.
     */
    public Date calculateNewDate(Date nyttTidspunkt, Date endreTidspunkt) {
        if (endreTidspunkt == null) {
            return null;
        }

        final long difference = dato.getTime() - nyttTidspunkt.getTime();
        return new Date(endreTidspunkt.getTime() - difference);
    }

    /**
     * True when dato is on the same day and start lies at or after tidspunkt and before slutt. The
     * times are compared as values from Util.ensureTime. Example: for 19:00 to 21:00, a start of
     * 19:00 is true and 21:00 is false.
     */
    public boolean chrashes(Date dato, Date start) {
        return (Util.ensureDate(this.dato).equals(Util.ensureDate(dato)) && ((Util.ensureTime(start, true).compareTo(Util.ensureTime(tidspunkt, true)) >= 0) && (Util.ensureTime(start, true).compareTo(Util.ensureTime(slutt, true)) < 0)));
    }

    /**
     * Uses the full date-and-time distance between the old and new start. Example: moving from
     * Monday 19:00 to Tuesday 20:00 adds 25 hours.
     */
    private Date calculateNewDateTime(Date nyDato, Date nyttTidspunkt, Date endreDatoKl) {
        final long difference = Util.merge(dato, tidspunkt).getTime() - Util.merge(nyDato, nyttTidspunkt).getTime();

        return new Date(endreDatoKl.getTime() - difference);
    }

    /**
     * state becomes 4 before the checks, so it stays 4 even when the delete is refused. Deletion
     * is refused while any ticket or reservation detail refers to the show. Configuration values
     * are matched by arr_nr equal to showID, as create and copy set.
     */
    public void delete() throws DatabaseException {
        state = 4;

        if (Database.count("select count(*) from ixshow_tickets where show_id = ?", showID) > 0) {
            throw new DatabaseException("Kan ikke slette arrangement det er gjort billettsalg på");
        } else if (Database.count("select count(*) from reservasjon_detaljer where show_id = ?", showID) > 0) {
            throw new DatabaseException("Kan ikke slette arrangement det er gjort reservasjoner på");
        } else {
            Database.execute("delete from ixshow_sale where fsa_id = ?", saleID);
            Database.execute("delete from ixshow where frs_id = ?", showID);
            Database.execute("delete from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ?", partnerID, showID);
        }

        // Logged only after all three deletes succeed, because any refusal throws before this
        // line.
        ActivityLog.getInstance().add(String.format("Slettet %s %s", tittel, TextUtil.format(Util.merge(dato, tidspunkt))));
    }

    public boolean hasSeats() {
        return seats;
    }

    public void setSeats(boolean seats) {
        this.seats = seats;
    }

    /**
     * For a new show, create inserts the rows first. Both update statements then run on every save
     * and write every listed column, including the one matching the sale row by saleID. seats is
     * stored as 2 or 1, and showTypeDesc goes into type_forest.
     */
    public void save() throws DatabaseException {
        if (showID == null) {
            create();
        }

        Database.execute("update ixshow set kl = ?, ferdig_kl = ?, kl_inn = ?, kl_ut = ?, sal = ?, tittel = ?, " +
                "dato = ?, heading = ?, dato_start_bsalg = ?, ordre_id = ?, ordre_nr = ?, salversjon_id = ?, seats = ?, kl_start_bsalg = ?, " +
                "kladd = ?, registrering = ?, mail_required = ?, arr_nr = ?, ekstern_partner = ?, leietaker_nr = ?, arr_type_id = ?, " +
                "type_forest = ?, last_update_stamp = now(), fritt_setevalg = ?, sal_nr = ?, ferdig_dato = ?, omtale = ?, " +
                "arrangements_ansvarlig_id = ?, kategori_id = ? where frs_id = ?",
                tidspunkt, slutt, inn, ut, sal, tittel, dato, heading, startSalg, ordreID, ordreNummer,
                salID, seats ? 2 : 1, timeStartSalg, kladd, registration, mailRequired, arrnr, externalPartner,
                leietakerNr, showTypeID, showTypeDesc, freeSelection, salNumber, finishedDate, note, showResponsible, categoryID, showID);

        Database.execute("update ixshow_sale set totalt_antall_for_salg = ?, info_bsalg = ?, aldersgrense = ?, " +
                "start_bsalg_i_innslipp = ?, stopp_salg_date_time = ?, reservasjoner = ?, res_hentefrist = ?, res_siste_dag = ?, max_reservasjoner = ? " +
                "where fsa_id = ?", totalt, billettInfo, alder, startSalgLuke, stoppSalg, reservations, reservationDays, lastReservationDate, maxReservations, saleID);
    }

    /**
     * Copies editable fields from another Show in memory only, without touching the database. A
     * non-Show argument fails the cast. showID, saleID, partnerID, filmNr, categoryID, arrnr and
     * externalPartner are left unchanged. The end cache is cleared because slutt and finishedDate
     * may change.
     */
    public void update(DataObject object) {
        final Show updated = (Show) object;
        solgt = updated.solgt;
        totalt = updated.totalt;
        reservert = updated.reservert;
        sal = updated.sal;
        alder = updated.alder;
        dato = updated.dato;
        tittel = updated.tittel;
        tidspunkt = updated.tidspunkt;
        slutt = updated.slutt;
        finishedDateTime = null;
        inn = updated.inn;
        ut = updated.ut;
        billettInfo = updated.billettInfo;
        reservationDays = updated.reservationDays;
        reservations = updated.reservations;
        lastReservationDate = updated.lastReservationDate;
        maxReservations = updated.maxReservations;
        showResponsible = updated.showResponsible;
        timeStartSalg = updated.timeStartSalg;
        startSalg = updated.startSalg;
        stoppSalg = updated.stoppSalg;
        startSalgLuke = updated.startSalgLuke;
        salNumber = updated.salNumber;
        ordreID = updated.ordreID;
        ordreNummer = updated.ordreNummer;
        salID = updated.salID;
        seats = updated.seats;
        kladd = updated.kladd;
        mailRequired = updated.mailRequired;
        registration = updated.registration;
        showTypeID = updated.showTypeID;
        showTypeDesc = updated.showTypeDesc;
        freeSelection = updated.freeSelection;
        status = updated.status;
        finishedDate = updated.finishedDate;
        note = updated.note;
        heading = updated.heading;
    }

    public Date getFinishedDate() {
        return finishedDate;
    }

    /**
     * Clears the cached end so getEndDateTime uses the new day.
     */
    public void setFinishedDate(Date finishedDate) {
        finishedDateTime = null;
        this.finishedDate = finishedDate;
    }

    public Ordre.Status getStatus() {
        return status;
    }

    public void setStatus(Ordre.Status status) {
        this.status = status;
    }

    public long getShowTypeID() {
        return showTypeID;
    }

    public void setShowTypeID(long showTypeID) {
        this.showTypeID = showTypeID;
    }

    /**
     * Identity depends only on showID. Two unsaved shows, both with null ids, are therefore equal,
     * and hashCode returns 0 for both.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Show show = (Show) o;
        if (showID != null ? !showID.equals(show.showID) : show.showID != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return (showID != null ? showID.hashCode() : 0);
    }

    /**
     * Rejects an empty or null tittel and a null start or end. Each case throws
     * DatabaseValidationException with its own message.
     */
    public void validate() throws DatabaseException {
        DateFormat.getDateTimeInstance();

        if ((tittel == null) || (tittel.length() == 0)) {
            throw new DatabaseValidationException("Tittel må være oppgitt");
        }

        if (tidspunkt == null) {
            throw new DatabaseValidationException("Fra tidspunkt må være oppgitt");
        }

        if (slutt == null) {
            throw new DatabaseValidationException("Til tidspunkt være oppgitt");
        }

        if (parentNode != null) {
        }
    }

    /**
     * Sets the same field as setTotalt.
     */
    public void setAntall(int antall) {
        this.totalt = antall;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setSalID(long salID) {
        this.salID = salID;
    }

    public Date getTimeStartSalg() {
        return timeStartSalg;
    }

    public void setTimeStartSalg(Date timeStartSalg) {
        this.timeStartSalg = timeStartSalg;
    }

    /**
     * A configuration flag decides whether the tree label shows the date and time before the
     * title.
     */
    public String getTreeName() {
        if (Configuration.getInstance().getValueAsBoolean("vis_dato_kl_i_aktivitetsplanlegger")) {
            return String.format("%s %s %s", TextUtil.formatDate(dato), TextUtil.formatTime(tidspunkt), tittel);
        } else {
            return tittel;
        }
    }

    public String getTreeIconName() {
        return "16x16/2/06.png";
    }

    public Date getStartDateTime() {
        return tidspunkt;
    }

    /**
     * Computed lazily and cached. With no finish day the end is slutt as stored; otherwise the end
     * time is merged onto finishedDate. Only setSlutt, setFinishedDate and update clear the cache.
     */
    public Date getEndDateTime() {
        if (finishedDateTime == null) {
            if (finishedDate == null) {
                finishedDateTime = slutt;
            } else {
                finishedDateTime = Util.merge(finishedDate, slutt);
            }
        }

        return finishedDateTime;
    }

    /**
     * An Ordre parent that is not also a Partner gives the show its order id. Any other parent, or
     * null, leaves ordreID unchanged.
     */
    public void setParent(ActivityTreeNode p) {
        parentNode = p;

        if (!(parentNode instanceof Partner)) {
            if (parentNode instanceof Ordre) {
                ordreID = ((Ordre) p).getOrdreID();
            }
        }

        if ((p != null) && (state == 1)) {
        }
    }

    public ActivityTreeNode getParent() {
        return parentNode;
    }

    public String toString() {
        return tittel;
    }

    /**
     * Merges dato and tidspunkt, whereas getStartDateTime returns tidspunkt as stored.
     */
    public Date getActivityStart() {
        return Util.merge(dato, tidspunkt);
    }

    public Date getActivityEnd() {
        return getEndDateTime();
    }

    public String getActivityDescription() {
        return tittel;
    }

    public long getExternalPartner() {
        return externalPartner;
    }

    public long getLeietakerNr() {
        return leietakerNr;
    }

    public void setLeietakerNr(long leietakerNr) {
        this.leietakerNr = leietakerNr;
    }

    /**
     * Returns 0 when no remote status was fetched, or when the remote call failed during loadData.
     */
    public int getRemoteTotalt() {
        return dxRemoteValues != null ? dxRemoteValues.getTotalt() : 0;
    }

    public void setShowTypeDesc(String showTypeDesc) {
        this.showTypeDesc = showTypeDesc;
    }

    public boolean isFreeSelection() {
        return freeSelection;
    }

    public void setFreeSelection(boolean freeSelection) {
        this.freeSelection = freeSelection;
    }
}
