/*
 * Loads, once at construction, the partner's reservation details whose pickup deadline is before
 * today, for shows today or later, that are not used, deleted, dropped or cleared. It shows them
 * as one row per reservation and show. Rows are grouped through a two-level map from reservation
 * id to show id to Entry, so each further detail row only raises an Entry's count and adds its
 * ids. The selection methods convert the view row with getOrigRow because the table can be sorted
 * or searched. Moving a deadline later writes the update on a background thread and removes the
 * row on the event thread.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.SearchAndSortTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ExpiredReservationsTable extends SearchAndSortTable {
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Created in the field initializer, so the database query runs as soon as the table is
	 * constructed, before setModel.
	 */
	private Model model = new Model();
	
	public ExpiredReservationsTable() {
		setModel(model);
		configureColumn(0, "Tittel", 120);
		configureColumn(1, "Dato", 50);
		configureColumn(2, "Kl", 40);
		configureColumn(3, "ResNr", 50);
		configureColumn(4, "Tlf", 60);
		configureColumn(5, "Navn", 120);
		configureColumn(6, "Reservert", 80);
		configureColumn(7, "Hentefrist", 50);
		configureColumn(8, "Antall", 30);
		configureColumn(9, "Plassering", 100);
	}
	
	/**
	 * Precondition: a row is selected. The view index is mapped to the model index because sorting
	 * can reorder the view.
	 */
	public Date getSelectedEntryDate() {
		return model.data.get(getOrigRow(getSelectedRow())).expired;
	}
	
	public void setSelectedEntryDate(Date date) {
		final int row = getOrigRow(getSelectedRow());
		final Entry entry = model.data.get(row);
		// Only a date later than the current deadline is stored; an equal or earlier date leaves
		// both the database and the row unchanged.
		if (Util.ensureDate(date).getTime() > Util.ensureDate(entry.expired).getTime()) {
			final Date d = date;
			// The update runs off the event thread and reports database errors through
			// GuiUtil.showError. The row removal is queued separately and does not wait for the
			// update.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String query = "update reservasjon set hentefrist = ? where id = ?";
						Database.execute(query, d, entry.reservasjonID);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
			t.start();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Uses the model index captured before the update started.
					model.remove(row);
				}
			});
		}
	}
	
	private class Model extends AbstractTableModel {
		private ArrayList<Entry> data = new ArrayList<Entry>();
		
		public Model() {
			ResultSet result = null;
			try {
				// Example: detail rows (reservation 7, show 3), (7, 3) and (7, 4) produce two
				// Entries, one with count 2 and two detail ids and one with count 1.
				HashMap<Long, HashMap<Long, Entry>> map = new HashMap<Long, HashMap<Long,Entry>>();
				// The customer table is left-joined, so a reservation without a customer still
				// appears with null phone and name; the results are ordered by customer id.
				result = Database.query(
						"select s.tittel, s.dato, s.kl, s.frs_id, r.res_nr, r.id as reservasjon_id, k.telefon, k.navn, k.id as kunde_id, r.dato_tid, r.hentefrist, rd.seat_id, rd.id as reservation_detail_id " +
						"from ixshow as s, reservasjon as r left join kunde as k on r.kunde_id = k.id, reservasjon_detaljer as rd " +
						"where r.p_id = ? and r.hentefrist < date(now()) and s.dato >= date(now()) and r.id = rd.reservasjon_id and rd.brukt is null and rd.deleted is null " +
						"and not rd.dropped and not rd.cleared and rd.show_id = s.frs_id order by k.id", Connection.getInstance().getPartner().getPartnerID());
				while(result.next()) {
					long reservasjonID = result.getLong("reservasjon_id");
					long showID = result.getLong("frs_id");
					HashMap<Long, Entry> reservationMap = map.get(reservasjonID);
					if (reservationMap == null) {
						reservationMap = new HashMap<Long, Entry>();
						map.put(reservasjonID, reservationMap);
					}
					Entry entry = reservationMap.get(showID);
					if (entry == null) {
						entry = new Entry(result);
						reservationMap.put(showID, entry);
						// An Entry is added to data only the first time its pair appears, so the
						// row order follows the first occurrence in the query order.
						data.add(entry);
					} else {
						entry.update(result);
					}
				}
			} catch (Exception e) {
				// On any failure the error is shown and data keeps whatever rows were read before
				// it.
				GuiUtil.showError(e);
			} finally {
				Database.release(result);
			}
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			// Must match the ten columns, 0 to 9, configured in the table constructor.
			return 10;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch(columnIndex) {
				case 0:
					return entry.tittel;
				case 1:
					return dateFormat.format(entry.dato);
				case 2:
					return timeFormat.format(entry.kl);
				case 3:
					return entry.ref;
				case 4:
					return entry.tlf;
				case 5:
					return entry.navn;
				case 6:
					// Date and time are both taken from the single reservation timestamp.
					return String.format("%s %s", dateFormat.format(entry.reservert), timeFormat.format(entry.reservert));
				case 7:
					return dateFormat.format(entry.expired);
				case 8:
					return entry.antall;
			}
			// Column 9, and any index past it, falls through to the seat location.
			return entry.getLocation();
		}
		
		/**
		 * Takes a model index and fires the deletion so the sorted view drops the row too.
		 */
		public void remove(int row) {
			data.remove(row);
			fireTableRowsDeleted(row, row);
		}
		
	}
	
	
	public class Entry {
		private String tittel;
		private Date dato;
		private Date kl;
		private long ref;
		private String tlf;
		private String navn;
		private Date reservert;
		private Date expired;
		private long reservasjonID;
		/**
		 * Counts the detail row passed to the constructor; update adds one for each further row.
		 */
		private int antall = 1;
		ArrayList<Long> seatIDs = new ArrayList<Long>();
		/**
		 * Every detail id is recorded, while seatIDs holds only non-null seats, so it can be
		 * shorter than the count.
		 */
		ArrayList<Long> ids = new ArrayList<Long>();
		private String location;

		public Entry(ResultSet result) throws SQLException {
			tittel = result.getString("tittel");
			dato = result.getDate("dato");
			kl = result.getTimestamp("kl");
			ref = result.getLong("res_nr");
			tlf = result.getString("telefon");
			navn = result.getString("navn");
			reservert = result.getTimestamp("dato_tid");
			expired = result.getTimestamp("hentefrist");
			reservasjonID = result.getLong("reservasjon_id");
			// Checked with getObject because getLong returns 0 for SQL NULL.
			if (result.getObject("seat_id") != null) {
				seatIDs.add(result.getLong("seat_id"));
			}
			ids.add(result.getLong("reservation_detail_id"));
		}
		
		public void update(ResultSet result) throws SQLException {
			antall++;
			if (result.getObject("seat_id") != null) {
				seatIDs.add(result.getLong("seat_id"));
			}
			ids.add(result.getLong("reservation_detail_id"));
		}
		
		/**
		 * Computed on first request and cached afterwards. With no seats the result is an empty
		 * string; otherwise the descriptions are joined with ", ", so "x" and "y" become "x, y".
		 */
		public String getLocation() {
			if (location == null) {
				if (seatIDs.size() == 0) {
					location = "";
				} else {
					List<Seat> seats = SectionInternalModel.getInstance().getSeats(seatIDs);
					List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(seats);
						
					StringBuffer buf = new StringBuffer();
					for(int i = 0; i < descriptions.size(); i++) {
						buf.append(descriptions.get(i));
						if (i < (descriptions.size() - 1)) {
							buf.append(", ");
						}
					}
					location = buf.toString();
				}
			}
			return location;
		}
			
	}
}
