/*
 * Represents one person's assignment to an activity in a given function, stored as a row of
 * aktivitet_person that is identified by person, activity, function and start time. Rows come in
 * through DEFAULT_SQL and loadData, which builds the person, function and activity from the same
 * row. create inserts a new row, and save updates it. Two start fields are kept: fraTid is the
 * start the stored row has and serves as the key in save, delete and equals, while nyTidFra is the
 * edited start that getFraTid returns. As a tree node the object takes its activity and default
 * times from its parent, and validate checks the times against that parent and against the
 * person's other assignments.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class ActivityPerson extends DataObject implements ActivityTreeNode, CalendarActivity {
    private Person person;
    private Activity aktivitet;
    private Function funksjon;
    private String showTitle;
    private long fee;
    /**
     * Start time of the stored row and the last key part in the WHERE clauses of save and delete;
     * it only moves once the database row has moved.
     */
    private Date fraTid;
    private Date tilTid;
    /**
     * Start time as edited through setFraTid; save writes it to the row and then copies it into
     * fraTid.
     */
    private Date nyTidFra;
    private Status status;
    private String reason;
    /**
     * Tree parent whose span supplies default and limit times; validate and the time fallbacks
     * call it, so they need a parent to be set.
     */
    private ActivityTreeNode parentNode;

    public static enum Status {
        ubekreftet,
        ja,
        nei
    }

    /**
     * Starts from person and left-joins the assignment, function, activity and show, so a person
     * with no assignments still yields a row whose assignment columns are null. Person and
     * assignment columns come through unprefixed, while function and activity columns carry the
     * funksjon_ and aktivitet_ aliases so they do not clash with assignment columns such as
     * tid_fra; loadData depends on those prefixes. The one parameter is the person's partner id.
     */
    public static String DEFAULT_SQL =
            "SELECT " +
            "    per.*, ape.*, " +
            "    fun.id AS funksjon_id,    fun.navn AS funksjon_navn,    fun.beskrivelse AS funksjon_beskrivelse,    fun.merknad AS funksjon_merknad,    fun.ansvarlig AS funksjon_ansvarlig,    fun.absolutt_krav AS funksjon_absolutt_krav,    fun.synlig AS funksjon_synlig,    fun.synlig_kategori AS funksjon_synlig_kategori,    fun.standard_funksjon_id AS funksjon_standard_funksjon_id,    fun.akkrediterings_gruppe_id AS funksjon_akkrediterings_gruppe_id,    fun.inaktiv AS funksjon_inaktiv," +
            "    akt.id AS aktivitet_id,    akt.partner_id AS aktivitet_partner_id,    akt.frs_id AS aktivitet_frs_id,    akt.ordre_id AS aktivitet_ordre_id,    akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id,    akt.navn AS aktivitet_navn,    akt.tid_fra AS aktivitet_tid_fra,    akt.tid_til AS aktivitet_tid_til,    akt.beskrivelse AS aktivitet_beskrivelse,    akt.beslaglegger_sal AS aktivitet_beslaglegger_sal,    akt.sal_id AS aktivitet_sal_id,    akt.lokasjon AS aktivitet_lokasjon,    akt.pris AS aktivitet_pris,    akt.tilbakemelding AS aktivitet_tilbakemelding, " +
            "    akt.artist_id AS aktivitet_artist_id, " +
            "    ixshow.tittel AS ixshow_tittel " +
            "FROM person per " +
            "LEFT JOIN aktivitet_person ape ON " +
            "    per.id = ape.person_id " +
            "LEFT JOIN funksjon fun ON " +
            "    fun.id = ape.funksjon_id " +
            "LEFT JOIN aktivitet akt ON " +
            "    akt.id = ape.aktivitet_id " +
            "LEFT JOIN ixshow ON " +
            "    akt.frs_id = ixshow.frs_id " +
            "WHERE " +
            "    per.partner_id = ?";


    public ActivityPerson() {
        this(null);
    }

    public ActivityPerson(ActivityTreeNode tn) {
        // State must be NEW before setParent runs, because setParent only copies the parent's
        // times into a NEW object.
        state = NEW;
        setParent(tn);
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // Marks the object as loaded, so a later setParent keeps the loaded times instead of
        // copying the parent's.
        state = CURRENT;
        person = new Person();
        person.loadData(result);

        funksjon = new Function("funksjon_");
        funksjon.loadData(result);

        aktivitet = new Activity("aktivitet_");
        aktivitet.loadData(result);

        // The status is cast to String, and the text must match a Status constant name exactly or
        // valueOf throws; a NULL column leaves status as it was.
        Object bekrStatus = result.getObject("bekreftelse_status"); //enum types described as objects
        if(bekrStatus != null) status = Status.valueOf((String)bekrStatus);

        reason = result.getString("begrunnelse");

        // getLong returns 0 for a NULL fee.
        fee = result.getLong("honorar");

        //start & stop time
        nyTidFra = fraTid = result.getTimestamp("tid_fra");
        tilTid = result.getTimestamp("tid_til");

        //ixshow
        showTitle = result.getString("ixshow_tittel");
    }

    @Override
    public boolean isChanged(DataObject object) {
        if(object instanceof ActivityPerson) {
            ActivityPerson that = (ActivityPerson) object;
            // Compares the ids of person, function and activity plus the stored times, status,
            // reason and fee; nyTidFra and showTitle are not compared, and any object that is not
            // an ActivityPerson counts as unchanged.
            return  isChanged(new Object[] { person.getId(), funksjon.getId(), aktivitet.getId(), fraTid, tilTid, status, reason, fee },
                    new Object[] { that.person.getId(), that.funksjon.getId(), that.aktivitet.getId(), that.fraTid, that.tilTid,  that.status, that.reason, that.fee } );
        } else return false;
    }

    public String getReason()
    {
        return reason;
    }

    public long getFee() {
        return fee;
    }

    public void setFee( long fee ) {
        this.fee = fee;
    }


    @Override
    public void update(DataObject object) {
        // Takes the other object's values but keeps this object's parentNode and showTitle; the
        // cast throws for any other type.
        ActivityPerson that = (ActivityPerson) object;
        person = that.person;
        funksjon = that.funksjon;
        aktivitet = that.aktivitet;
        fraTid = that.fraTid;
        nyTidFra = that.nyTidFra;
        tilTid = that.tilTid;
        status = that.status;
        reason = that.reason;
        fee = that.fee;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // Expects four arguments: the person, the activity and the function, each as a model
        // object or a Long id, then the start Date. Only the four key columns are inserted, and
        // save writes the rest.
        Long pid;
        if(args[0] instanceof Person) {
            person = (Person) args[0];
            pid = person.getId();
        } else {
            pid = (Long) args[0];
        }
        Long aid;
        if(args[1] instanceof Activity) {
            aktivitet = (Activity) args[1];
            aid = aktivitet.getId();
        } else {
            aid = (Long) args[1];
        }
        Long fid;
        if(args[2] instanceof Function) {
            funksjon = (Function) args[2];
            fid = funksjon.getId();
        } else {
            fid = (Long) args[2];
        }
        // Both start fields get the inserted start so that a following save finds the new row by
        // its key.
        nyTidFra = fraTid = (Date) args[3];
        Database.execute("INSERT INTO aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra) VALUES (?, ?, ?, ?)",
                pid, aid, fid, fraTid);
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus( Status status )
    {
        this.status = status;
    }

    @Override
    public void save() throws DatabaseException {
        // WHERE matches the row by the stored fraTid while SET writes nyTidFra, which lets the
        // start move. Example: loaded at 18:00, setFraTid(19:00), then save updates the 18:00 row
        // to 19:00, and fraTid becomes 19:00 so later saves and deletes still match. A null status
        // is written as NULL, otherwise as the constant name.
        Database.execute("update aktivitet_person SET tid_fra = ?, tid_til = ?, bekreftelse_status = ?, honorar = ? where person_id = ? and aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
                nyTidFra, tilTid, status == null ? null : status.toString(), fee, person.getId(), aktivitet.getId(), funksjon.getId(), fraTid);
        fraTid = nyTidFra;
    }

    @Override
    public void delete() throws DatabaseException {
        // Deletes by the stored fraTid, so an unsaved change of the start does not change which
        // row is removed.
        Database.execute("DELETE FROM aktivitet_person WHERE person_id = ? AND aktivitet_id = ? AND funksjon_id = ? and tid_fra = ?",
                person.getId(), aktivitet.getId(), funksjon.getId(), fraTid);
        state = DELETED;
        // Any exception from the log line is swallowed, so logging cannot fail the call after the
        // row is gone.
        try{ActivityLog.getInstance().add(String.format("Fjernet %s fra %s", person.getName(), aktivitet.getNavn()));}catch (Exception ex){}
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ActivityPerson) {
            ActivityPerson pa = (ActivityPerson) obj;
            // Equal when person, activity, function and stored start in milliseconds all match,
            // the same fields that key the row in save and delete.
            return person.getId() == pa.person.getId() && aktivitet.getId().equals(pa.aktivitet.getId()) && funksjon.getId() == pa.funksjon.getId() && fraTid.getTime() == pa.fraTid.getTime();
        } else return false;
    }

    @Override
    public void validate() throws DatabaseException {
        DateFormat df = DateFormat.getDateTimeInstance();
        if(person == null) throw new DatabaseValidationException("Person må være oppgitt");
        if(funksjon == null) throw new DatabaseValidationException("Funksjon må være oppgitt");
        if(aktivitet == null) throw new DatabaseValidationException("Aktivitet må være oppgitt");

        // The edited start may not precede the parent's start, the end may not pass the parent's
        // end, and start must not be after end; each check runs only when its times are set.
        if(nyTidFra != null && nyTidFra.before(parentNode.getStartDateTime())) throw new DatabaseValidationException("Fra tid ("+ df.format(nyTidFra) +") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
        if(tilTid != null && tilTid.after(parentNode.getEndDateTime())) throw new DatabaseValidationException("Til tid ("+ df.format(tilTid) +") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
        if(nyTidFra != null && tilTid != null && nyTidFra.after(tilTid)) throw new DatabaseValidationException("Til tid ("+ df.format(tilTid) + ") må være satt senere enn fra tid ("+ df.format(nyTidFra) +")");

        //check if this person is already involved during this time period
        ResultSet result = null;
        try {
            // Looks for other assignments of the same person under the current partner, excluding
            // rows with this same person, function and activity, and falls back to the activity's
            // times where a row has none. HAVING flags a row when the new end lies strictly inside
            // it, the new span covers it, or the new start lies strictly inside it. Example:
            // against 10:00-12:00, a new 11:00-13:00 hits the third test, while 12:00-14:00 only
            // touches and passes.
            result = Database.query("SELECT " +
                    "    ap.person_id, " +
                    "    ap.aktivitet_id, " +
                    "    ap.funksjon_id, " +
                    "    IFNULL(ap.tid_fra,a.tid_fra) AS tid_fra, " +
                    "    IFNULL(ap.tid_til,a.tid_til) AS tid_til, " +
                    "    ap.tidsrom " +
                    "FROM aktivitet_person ap " +
                    "LEFT JOIN aktivitet a ON " +
                    "    a.id = ap.aktivitet_id " +
                    "WHERE " +
                    "    a.partner_id = ? AND " +
                    "    ap.person_id = ? AND " +
                    "   NOT (ap.person_id = ? AND funksjon_id = ? AND aktivitet_id = ?) " +
                    "HAVING " +
                    "    ( " +
                    "        (? > tid_fra AND ? < tid_til) OR " +
                    "        (? <= tid_fra AND ? >= tid_til) OR " +
                    "        (? > tid_fra AND ? < tid_til) " +
                    "    )", Connection.getInstance().getPartner().getPartnerID(), person.getId(), person.getId(), funksjon.getId(), aktivitet.getId(), tilTid, tilTid, nyTidFra, tilTid, nyTidFra, nyTidFra);
            if(result.next()) throw new DatabaseValidationException("Denne personen er opptatt med andre oppgaver i tidsrommet " + df.format(nyTidFra) + " til " + df.format(tilTid));
        } catch (SQLException e) {
            // SQL errors surface as a generic validation error, and finally releases the result
            // set on every path.
            throw new DatabaseValidationException("Ukjent databasefeil");
        } finally {
            Database.release(result);
        }
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson( Person p )
    {
        this.person = p;
    }

    public Activity getAktivitet() {
        return aktivitet;
    }

    public void setAktivitet( Activity aktivitet )
    {
        this.aktivitet = aktivitet;
    }

    public Function getFunksjon() {
        return funksjon;
    }

    public void setFunksjon( Function funksjon )
    {
        this.funksjon = funksjon;
    }

    /**
     * Returns the edited start, which differs from the stored key until save.
     */
    public Date getFraTid() {
        return nyTidFra;
    }

    public void setFraTid( Date fraTid )
    {
        // Changes only the edited start; the key used by save and delete stays until save.
        this.nyTidFra = fraTid;
    }

    public Date getTilTid() {
        return tilTid;
    }

    public void setTilTid( Date tilTid )
    {
        this.tilTid = tilTid;
    }

    public String getShowTitle() {
        return showTitle;
    }

    @Override
    public String getTreeName() {
        return person.getFirstName() + " " + person.getLastName() + " : " + funksjon.getName();
    }

    @Override
    public String getTreeIconName() {
        return "16x16" + "/1/07.png";
    }

    @Override
    public Date getStartDateTime() {
        // Falls back to the parent's start when no own start is set; getEndDateTime does the same
        // for the end.
        return nyTidFra != null ? nyTidFra : parentNode.getStartDateTime();
    }

    @Override
    public Date getEndDateTime() {
        return tilTid != null ? tilTid : parentNode.getEndDateTime();
    }

    @Override
    public void setParent(ActivityTreeNode p) {
        parentNode = p;

        // An Activity parent also becomes the linked activity; only a NEW object takes the
        // parent's start into both start fields and the parent's end.
        if(parentNode instanceof Activity) aktivitet = (Activity) p;

        if(p != null && state == NEW) {
            fraTid = nyTidFra = p.getStartDateTime();
            tilTid = p.getEndDateTime();
        }
    }

    @Override
    public ActivityTreeNode getParent() {
        return parentNode;
    }

    @Override
    public Date getActivityStart() {
        return nyTidFra;
    }

    @Override
    public Date getActivityEnd() {
        // Falls back to the linked activity's end rather than the parent's.
        return tilTid != null ? tilTid : aktivitet.getTidTil();
    }

    @Override
    public String toString() {
        return person.toString();
    }

    @Override
    public String getActivityDescription() {
        return aktivitet.getNavn();
    }

    public ActivityPerson copy(Activity newActivity, long diff) throws DatabaseException {
        // Shifts the stored start and end by diff milliseconds onto newActivity; for example, a
        // diff of 86400000 moves 18:00-20:00 to the same hours the next day. The row is created
        // with its key columns, then the end is set and saved, because create writes only the
        // start; tilTid must be set. Status, fee and reason are not carried over.
        Date start = new Date(fraTid.getTime() + diff);
        ActivityPerson copy = DataObject.create(ActivityPerson.class, person.getId(), newActivity.getId(), funksjon.getId(), start);
        copy.person = person;
        copy.aktivitet = newActivity;
        copy.funksjon = funksjon;
        copy.showTitle = showTitle;

        copy.setTilTid(new Date(tilTid.getTime() + diff));
        copy.save();
        return copy;
    }
}
