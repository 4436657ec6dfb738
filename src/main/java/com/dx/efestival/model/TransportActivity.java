/*
 * Represents a transport activity: a row in the aktivitet table of type 'transport' that adds from
 * and to locations, a passenger count, a goods count and a fulfilled flag to the shared activity
 * fields. loadData fills these fields from a result set, and isChanged and update compare or copy
 * them on top of the inherited fields. create inserts a minimal row, and save then writes every
 * column by id. save calls create itself for a new object. copy builds a time-shifted duplicate
 * under another show's order.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TransportActivity extends Activity implements ActivityTreeNode, CalendarActivity {
	
	private String fromLocation;
	private String toLocation;
	private int passengers;
	private int goods;
	private boolean fulfilled;
	
	public TransportActivity(ActivityTreeNode parent) {
		super(parent);
	}

	public TransportActivity() {
		super();
	}

	public TransportActivity(String pre) {
		super(pre);
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		// Column names are read through the prefix field, so the same mapping works on aliased
		// columns in a joined query; with prefix "a_" this reads a_lokasjon_fra.
		fromLocation = result.getString(prefix + "lokasjon_fra");
		toLocation = result.getString(prefix + "lokasjon_til");
		// JDBC getBoolean and getInt return false and 0 for SQL NULL, so a missing value loads as
		// unfulfilled with zero passengers or goods.
		fulfilled = result.getBoolean(prefix + "oppfylt");
		passengers = result.getInt(prefix + "passasjerer");
		goods = result.getInt(prefix + "kolli");
	}

	@Override
	public boolean isChanged(DataObject object) {
		// The argument must be a TransportActivity; any other DataObject fails here with a
		// ClassCastException.
		TransportActivity that = (TransportActivity) object;
		return super.isChanged(object) ||
			isChanged(new Object[]{fromLocation, toLocation, fulfilled, passengers, goods},
			new Object[]{that.fromLocation, that.toLocation, that.fulfilled, that.passengers, that.goods});
	}
	
	@Override
	public void create(Object ... args) throws DatabaseException {
		Ordre ordre = null;
		// With no order attached, the order currently selected in ProjectSelectionManager is used;
		// only its ID is kept.
		if (ordreId == null) {
			ordre = ProjectSelectionManager.getInstance().getOrdre();
			ordreId = ordre.getOrdreID();
		}
		
		// The row is inserted with the current time as start unless a start has already been set.
		if (tidFra == null)
			tidFra = new Date();
		// Only partner, start, order and type are inserted. The value returned by Database.execute
		// is kept as id, which save uses in its WHERE clause.
		id = Database.execute("INSERT INTO aktivitet (partner_id, tid_fra, ordre_id, type) VALUES (?, ?, ?, 'transport')",
				Connection.getInstance().getPartner().getPartnerID(), tidFra, ordreId);
	}
	
	@Override
	public void save() throws DatabaseException {
		// For a new object one save both inserts the row and then writes all remaining columns to
		// it.
		if (id == null)
			create();
		Database.execute("UPDATE aktivitet SET avhengig_aktivitet_id = ?, ordre_id = ?, frs_id = ?, navn = ?, tid_fra = ?, tid_til = ?, beskrivelse = ?, lokasjon = ?, tilbakemelding = ?, lokasjon_fra = ?, lokasjon_til = ?, oppfylt = ?, kolli = ?, passasjerer = ?, artist_id = ? WHERE id = ?",
				avhengigAktivitetId, ordreId, frsId, navn, tidFra, tidTil, beskrivelse, lokasjon, tilbakemelding, fromLocation, toLocation, fulfilled, goods, passengers, artistID, id);
	}

	public boolean isFulfilled() {
		return fulfilled;
	}

	public void setFulfilled(boolean fulfilled) {
		this.fulfilled = fulfilled;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public String getToLocation() {
		return toLocation;
	}

	public void setToLocation(String toLocation) {
		this.toLocation = toLocation;
	}

	public int getPassengers() {
		return passengers;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
	}

	public int getGoods() {
		return goods;
	}

	public void setGoods(int goods) {
		this.goods = goods;
	}

	@Override
	public void update(DataObject object) {
		super.update(object);
		TransportActivity that = (TransportActivity) object;
		fromLocation = that.fromLocation;
		toLocation = that.toLocation;
		fulfilled = that.fulfilled;
		passengers = that.passengers;
		goods = that.goods;
	}

	@Override
	public String getTreeIconName() {
		return fulfilled ? "car.png" : "car_delete.png";
	}

	public String getType() {
		return "Transport";
	}

	@Override
	public Activity copy(Show show, long diff, boolean copyResources) throws DatabaseException {
		// The copy is inserted first under the show's order. Its tidFra is still null, so create
		// stamps it with the current time, and the line below replaces that time before save.
		TransportActivity copy = new TransportActivity();
		copy.ordreId = show.getOrdreID();
		copy.create();
		
		// diff is in milliseconds; with diff 86400000, a 10:00–12:00 activity becomes 10:00–12:00
		// on the next day.
		copy.tidFra = new Date(tidFra.getTime()+diff);
		copy.tidTil = new Date(tidTil.getTime()+diff);
		
		copy.frsId = show.getShowID();
		copy.navn = navn;
		copy.beskrivelse = beskrivelse;
		copy.lokasjon = lokasjon;
		copy.tilbakemelding = tilbakemelding;
		
		copy.setFromLocation(fromLocation);
		copy.setToLocation(toLocation);
		// Fulfilment carries over only when copyResources is true, so a copy made without
		// resources starts unfulfilled.
		copy.setFulfilled(fulfilled && copyResources);
		copy.setPassengers(passengers);
		copy.setGoods(goods);
		
		copy.save();
		return copy;
	}

	
}
