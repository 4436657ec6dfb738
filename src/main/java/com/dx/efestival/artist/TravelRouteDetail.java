package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One leg of a travel route (row of reiserute_detalj): an arrival (ankomst) or a departure (avgang).
 */
public class TravelRouteDetail extends DataObject {

	/**
	 * The constant names are stored as they are in the type column.
	 */
	public enum Type {ankomst, avgang}

	private long id;
	private long routeID;
	/**
	 * New legs are arrivals by default. The same default applies when the stored type is null.
	 */
	private Type type = Type.ankomst;
	private Date departure;
	private Date arrival;
	private String from;
	private String to;
	private String routeNumber;
	private String note;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		routeID = result.getLong("reiserute_id");
		String strType = result.getString("type");
		// valueOf accepts only the exact text ankomst or avgang and throws for anything else.
		type = strType != null ? Type.valueOf(strType) : Type.ankomst;
		departure = result.getTimestamp("tidspunkt_fra");
		arrival = result.getTimestamp("tidspunkt_til");
		from = result.getString("fra");
		to = result.getString("til");
		routeNumber = result.getString("rutenummer");
		note = result.getString("notat");
	}

	/**
	 * args: the TravelRoute (or its id) and optionally the Type.
	 */
	@Override
	public void create(Object... args) throws DatabaseException {
		if (args != null && args.length > 0) {
			// This accepts a TravelRoute or any Number. Without arguments it keeps the route id
			// already held, which is 0 on a fresh object.
			routeID = args[0] instanceof TravelRoute ? ((TravelRoute) args[0]).getId() : ((Number) args[0]).longValue();
		}
		if (args != null && args.length > 1) {
			// Without a second argument, the current type is stored, which is ankomst unless
			// changed.
			type = (Type) args[1];
		}
		// Fields set before create go into the same insert, and the value execute returns becomes
		// the id.
		id = Database.execute("insert into reiserute_detalj (reiserute_id, type, tidspunkt_fra, tidspunkt_til, fra, til, rutenummer, notat) values (?, ?, ?, ?, ?, ?, ?, ?)",
				routeID, type.toString(), toTimestamp(departure), toTimestamp(arrival), from, to, routeNumber, note);
	}

	private static Timestamp toTimestamp(Date date) {
		// Converts to java.sql.Timestamp for the JDBC parameter, and null stays SQL null.
		return date != null ? new Timestamp(date.getTime()) : null;
	}

	@Override
	public void save() throws DatabaseException {
		// The route id is not in the update, so save never moves a leg to another route.
		Database.execute("update reiserute_detalj set type = ?, tidspunkt_fra = ?, tidspunkt_til = ?, fra = ?, til = ?, rutenummer = ?, notat = ? where id = ?",
				type.toString(), toTimestamp(departure), toTimestamp(arrival), from, to, routeNumber, note, id);
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from reiserute_detalj where id = ?", id);
	}

	/**
	 * Stores a copy of this leg in another route.
	 */
	public TravelRouteDetail copy(TravelRoute route) throws DatabaseException {
		// The copy gets its own row and id, keeps this leg's type, and takes the given route's id.
		TravelRouteDetail copy = new TravelRouteDetail();
		copy.departure = departure;
		copy.arrival = arrival;
		copy.from = from;
		copy.to = to;
		copy.routeNumber = routeNumber;
		copy.note = note;
		copy.create(route, type);
		return copy;
	}

	@Override
	public boolean isChanged(DataObject object) {
		TravelRouteDetail that = (TravelRouteDetail) object;
		// Every editable field is compared, but id and route id are not.
		return isChanged(new Object[]{type, departure, arrival, from, to, routeNumber, note},
				new Object[]{that.type, that.departure, that.arrival, that.from, that.to, that.routeNumber, that.note});
	}

	@Override
	public void update(DataObject object) {
		TravelRouteDetail that = (TravelRouteDetail) object;
		type = that.type;
		departure = that.departure;
		arrival = that.arrival;
		from = that.from;
		to = that.to;
		routeNumber = that.routeNumber;
		note = that.note;
	}

	public long getId() {
		return id;
	}

	public long getRouteID() {
		return routeID;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Date getDeparture() {
		return departure;
	}

	public void setDeparture(Date departure) {
		this.departure = departure;
	}

	public Date getArrival() {
		return arrival;
	}

	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		// Legs are equal when their ids match. This is how the table model finds a leg in its
		// lists.
		return id == ((TravelRouteDetail) o).id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		// Short date and time in the default locale. A missing place or time leaves an empty gap
		// in "from departure - to arrival".
		DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		return String.format("%s %s - %s %s", from != null ? from : "", departure != null ? format.format(departure) : "",
				to != null ? to : "", arrival != null ? format.format(arrival) : "");
	}
}
