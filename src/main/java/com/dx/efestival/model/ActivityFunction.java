/*
 * Represents one row of aktivitet_funksjon, which is a function booked on an activity over a time
 * span with a count, a price, price settings and an optional supplier. The object is loaded from a
 * joined result set, written back through Database.execute, and placed in an activity tree and
 * calendar. A row is keyed by activity id, function id and start time. pkFunction and pkTidFra
 * keep that key as last stored, so save can rewrite a row whose function or start time was edited
 * and then re-sync the key. While the object is NEW, setParent fills in default times.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.models.PriceElement;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Serves as a tree node and a calendar entry by exposing the function name and the fraTid/tilTid
 * span.
 */
public class ActivityFunction extends DataObject implements ActivityTreeNode, CalendarActivity {
  private Activity aktivitet;
  private Supplier supplier;
  private Function funksjon;
  /**
   * Function id as last stored; used in the WHERE clauses of save, delete and updateAntall, and in
   * equals/hashCode.
   */
  private Function pkFunction;
  private Date fraTid;
  /**
   * Start time as last stored; together with pkFunction and the activity it locates the database
   * row even after fraTid is edited.
   */
  private Date pkTidFra;
  private Date tilTid;
  private Long antall;
  private Float price;
  private Long priceElementID;
  private PriceElement.PriceType priceType = PriceElement.PriceType.fast;
  private ActivityTreeNode parentNode;

  public ActivityFunction() {
    this(null);
  }

  /**
   * state is set to NEW before setParent so that setParent copies the parent's start and end into
   * fraTid and tilTid.
   */
  public ActivityFunction(ActivityTreeNode p) {
    state = NEW;
    setParent(p);
  }

  /**
   * Each nested object reads its own prefixed columns from the same row, matching the aliases in
   * DEFAULT_SQL. pkFunction is set to the very function loaded, so the key matches the stored row.
   */
  protected void loadData(ResultSet result) throws SQLException {
    state = CURRENT;
    funksjon = new Function("funksjon_");
    funksjon.loadData(result);
    pkFunction = funksjon;

    aktivitet = new Activity("aktivitet_");
    aktivitet.loadData(result);

    // The supplier is built only when leverandor_id is present; otherwise the field keeps its
    // current value.
    if (result.getObject("leverandor_id") != null) {
      supplier = new Supplier("supplier_");
      supplier.loadData(result);
    }


    // The start time and the key start time both come from tid_fra, so a freshly loaded object
    // saves against its own row.
    pkTidFra = fraTid = result.getTimestamp("tid_fra");
    tilTid = result.getTimestamp("tid_til");
    // Reading as Number accepts any numeric column type, and null stays null instead of becoming
    // 0.
    Number ant = (Number) result.getObject("antall");
    antall = ant != null ? ant.longValue() : null;
    price = (Float) result.getObject("pris");
    Number pe = (Number) result.getObject("priselement_id");
    priceElementID = pe != null ? pe.longValue() : null;
    // A null pristype (a function without activity from the LEFT JOIN) falls back to fast; valueOf
    // throws IllegalArgumentException for an unknown pristype value.
    String pt = result.getString("pristype");
    priceType = pt != null ? PriceElement.PriceType.valueOf(pt) : PriceElement.PriceType.fast;
  }

  @Override
  public boolean isChanged(DataObject object) {
    if (object instanceof ActivityFunction) {
      ActivityFunction that = (ActivityFunction) object;
      return isChanged(
              new Object[]{
                      funksjon.getId(),aktivitet.getId(), fraTid, tilTid, antall, supplier,price, priceElementID, priceType
              },
              new Object[]{
                      that.funksjon.getId(), that.aktivitet.getId(), that.fraTid, that.tilTid, that.antall, that.supplier, that.price, that.priceElementID, that.priceType
              }
      );
    }
    return false;
  }

  public Float getPrice() {
    return price;
  }

  public void setPrice(Float price) {
    this.price = price;
  }

  /**
   * Copies all values from another ActivityFunction and also moves the key fields to its function
   * and start, so a later save targets that object's row.
   */
  public void update(DataObject object) {
    ActivityFunction that = (ActivityFunction) object;
    pkFunction = funksjon = that.funksjon;
    aktivitet = that.aktivitet;
    pkTidFra = fraTid = that.fraTid;
    tilTid = that.tilTid;
    antall = that.antall;
    supplier = that.supplier;
    price = that.price;
    priceElementID = that.priceElementID;
    priceType = that.priceType;
  }

  @Override
  public void create(Object... args) throws DatabaseException {
    Long aid = (Long) args[0];
    Long fid = (Long) args[1];
    Date start = (Date) args[2];
    pkTidFra = start;
    fraTid = start;
    Database.execute("INSERT INTO aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra) VALUES ( ?, ?, ? )", aid, fid, start);
  }

  public void save() throws DatabaseException {
    // SET writes the current values, including function and start, while WHERE uses the stored
    // key, so the key itself can change. A null pkFunction falls back to the current function.
    Database.execute("update aktivitet_funksjon SET pristype = ?, priselement_id = ?, pris = ?, tid_fra = ?, tid_til = ?, antall = ?, funksjon_id = ?, leverandor_id = ? where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
            priceType.toString(), priceElementID, price, fraTid, tilTid, antall, funksjon.getId(), supplier != null ? supplier.getId() : null,
            aktivitet.getId(), pkFunction == null ? funksjon.getId() : pkFunction.getId(), pkTidFra);
    // The key is re-synced after the write so the next save, delete or updateAntall matches the
    // row as now stored.
    pkTidFra = fraTid;
    pkFunction = funksjon;
  }

  public Long getPriceElementID() {
    return priceElementID;
  }

  public void setPriceElementID(Long priceElementID) {
    this.priceElementID = priceElementID;
  }

  public Supplier getSupplier() {
    return supplier;
  }

  public void setSupplier(Supplier supplier) {
    this.supplier = supplier;
  }

  public void delete() throws DatabaseException {
    // Uses the stored key, so an object edited but not saved still deletes its database row.
    Database.execute("DELETE FROM aktivitet_funksjon WHERE aktivitet_id = ? AND funksjon_id = ? and tid_fra = ?",
            aktivitet.getId(), pkFunction.getId(),pkTidFra);
    state = DELETED;
  }

  @Override
  public void validate() throws DatabaseException {
    DateFormat df = DateFormat.getDateTimeInstance();
    if (funksjon == null) {
      throw new DatabaseValidationException("Funksjon må være oppgitt");
    } else if (aktivitet == null) {
      throw new DatabaseValidationException("Aktivitet må være oppgitt");
    } else if (fraTid.before(parentNode.getStartDateTime())) {
      throw new DatabaseValidationException("Fra tid (" + df.format(fraTid) + ") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
    } else if (tilTid.after(parentNode.getEndDateTime())) {
      throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
    } else if (fraTid.after(tilTid)) {
      throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") må være satt senere enn fra tid (" + df.format(fraTid) + ")");
    } else if (antall == null || antall <= 0) {
      throw new DatabaseValidationException("Antall må være større enn 0");
    }
  }

  public PriceElement.PriceType getPriceType() {
    return priceType;
  }

  public void setPriceType(PriceElement.PriceType priceType) {
    this.priceType = priceType;
  }

  public Activity getAktivitet() {
    return aktivitet;
  }

  public void setAktivitet(Activity aktivitet) {
    this.aktivitet = aktivitet;
  }

  public Function getFunksjon() {
    return funksjon;
  }

  public void setFunksjon(Function funksjon) {
    this.funksjon = funksjon;
  }

  public Date getFraTid() {
    return fraTid;
  }

  public void setFraTid(Date fraTid) {
    this.fraTid = fraTid;
  }

  public Date getTilTid() {
    return tilTid;
  }

  public void setTilTid(Date tilTid) {
    this.tilTid = tilTid;
  }

  public Long getAntall() {
    return antall;
  }

  public void setAntall(Long antall) {
    this.antall = antall;
  }

  public String getTreeName() {
    return funksjon.getName();
  }

  public String getTreeIconName() {
    return "16x16/1/18.png";
  }

  /**
   * Falls back to the parent's start when no own start is set; the end time below works the same
   * way.
   */
  public Date getStartDateTime() {
    return fraTid != null ? fraTid : parentNode.getStartDateTime();
  }

  public Date getEndDateTime() {
    return tilTid != null ? tilTid : parentNode.getEndDateTime();
  }

  /**
   * A parent that is an Activity also becomes the owning activity. Times are defaulted only while
   * NEW, so loaded rows keep their stored times.
   */
  public void setParent(ActivityTreeNode p) {
    parentNode = p;
    if (parentNode instanceof Activity)
      aktivitet = (Activity) p;
    if (p != null && state == NEW) {
      fraTid = p.getStartDateTime();
      tilTid = p.getEndDateTime();
    }
  }

  public ActivityTreeNode getParent() {
    return parentNode;
  }

  public String toString() {
    return funksjon.getName();
  }

  public Date getActivityStart() {
    return fraTid;
  }

  public Date getActivityEnd() {
    return tilTid;
  }

  public String getActivityDescription() {
    return funksjon.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ActivityFunction)) return false;

    ActivityFunction that = (ActivityFunction) o;

    if (aktivitet != null ? !aktivitet.equals(that.aktivitet) : that.aktivitet != null) return false;
    if (pkFunction != null ? !pkFunction.equals(that.pkFunction) : that.pkFunction != null) return false;
    if (pkTidFra != null ? !pkTidFra.equals(that.pkTidFra) : that.pkTidFra != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields as equals, so equal objects give equal hashes.
    int result = aktivitet != null ? aktivitet.hashCode() : 0;
    result = 31 * result + (pkFunction != null ? pkFunction.hashCode() : 0);
    result = 31 * result + (pkTidFra != null ? pkTidFra.hashCode() : 0);
    return result;
  }

  public ActivityFunction copy(long diff, Activity activityCopy) throws DatabaseException {
    return copy(diff, activityCopy, funksjon);
  }

  /**
   * diff is in milliseconds and is added to both times; for example, 86,400,000 moves the copy one
   * day later. Returns null when there is no start time. The row is inserted through create and
   * then filled by save. Supplier, price element and price type are not taken from this object.
   */
  public ActivityFunction copy(long diff, Activity activityCopy, Function funksjon) throws DatabaseException {
    if (fraTid == null) {
      return null;
    }

    Date from = new Date(fraTid.getTime() + diff);
    // Arguments follow create's order: activity id, function id, start.
    ActivityFunction copy = DataObject.create(ActivityFunction.class, activityCopy.getId(), funksjon.getId(), from);
    copy.tilTid = tilTid == null ? null : new Date(tilTid.getTime() + diff);
    copy.pkTidFra = from;
    copy.fraTid = from;
    copy.aktivitet = activityCopy;
    copy.pkFunction = funksjon;
    copy.funksjon = funksjon;
    copy.antall = antall;
    copy.price = price;
    copy.save();
    return copy;
  }

  /**
   * Adds the delta inside SQL so that repeated adjustments accumulate on the stored value; a
   * negative argument lowers it. The in-memory antall is left unchanged.
   */
  public void updateAntall(int antall) throws DatabaseException {
    Database.execute("update aktivitet_funksjon SET antall = antall + ? where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
            antall, aktivitet.getId(), pkFunction.getId(), pkTidFra);
  }

  /**
   * Starts from funksjon with LEFT JOINs, so functions with no activity row still appear, with
   * null aktivitet_funksjon columns. Its prefixes match those passed in loadData, and the single
   * placeholder is the partner id.
   */
  public static String DEFAULT_SQL = "" +
          "SELECT " +
          "    afu.*, " +
          "    fun.id AS funksjon_id, " +
          "   fun.navn AS funksjon_navn, " +
          "   fun.beskrivelse AS funksjon_beskrivelse, " +
          "   fun.merknad AS funksjon_merknad, " +
          "   fun.ansvarlig AS funksjon_ansvarlig, " +
          "   fun.absolutt_krav AS funksjon_absolutt_krav, " +
          "   fun.synlig AS funksjon_synlig, " +
          "   fun.synlig_kategori AS funksjon_synlig_kategori, " +
          "   fun.standard_funksjon_id AS funksjon_standard_funksjon_id, " +
          "   fun.akkrediterings_gruppe_id AS funksjon_akkrediterings_gruppe_id, " +
          "   fun.inaktiv AS funksjon_inaktiv, " +
          "   sup.id AS supplier_id, " +
          "   sup.navn AS supplier_navn, " +
          "   sup.addresse1 AS supplier_addresse1, " +
          "   sup.addresse2 AS supplier_addresse2, " +
          "   sup.postnr AS supplier_postnr, " +
          "   sup.poststed AS supplier_poststed, " +
          "   sup.telefon AS supplier_telefon, " +
          "   sup.epost AS supplier_epost, " +
          "   sup.notat AS supplier_notat, " +
          "   sup.ikke_leverandor AS supplier_ikke_leverandor, " +
          "   sup.kategori_id AS supplier_kategori_id, " +
          "   sup.kontaktperson AS supplier_kontaktperson, " +

          "   akt.id AS aktivitet_id, " +
          "   akt.partner_id AS aktivitet_partner_id, " +
          "   akt.frs_id AS aktivitet_frs_id, " +
          "   akt.ordre_id AS aktivitet_ordre_id, " +
          "   akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id, " +
          "   akt.navn AS aktivitet_navn, " +
          "   akt.tid_fra AS aktivitet_tid_fra, " +
          "   akt.tid_til AS aktivitet_tid_til, " +
          "   akt.beskrivelse AS aktivitet_beskrivelse, " +
          "   akt.lokasjon AS aktivitet_lokasjon, " +
          "   akt.beslaglegger_sal AS aktivitet_beslaglegger_sal, " +
          "   akt.sal_id AS aktivitet_sal_id, " +
          "   akt.pris AS aktivitet_pris, " +
          "   akt.tilbakemelding AS aktivitet_tilbakemelding, " +
          "    akt.artist_id AS aktivitet_artist_id " +
          "FROM funksjon fun " +
          "LEFT JOIN aktivitet_funksjon afu ON " +
          "    fun.id = afu.funksjon_id " +
          "LEFT JOIN aktivitet akt ON " +
          "    akt.id = afu.aktivitet_id " +
          "LEFT JOIN leverandor sup ON " +
          "    afu.leverandor_id = sup.id " +
          "WHERE " +
          "    fun.partner_id = ?";
}
