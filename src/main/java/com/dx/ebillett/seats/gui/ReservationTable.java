/*
 * Shows the reservations of one show as a sortable, searchable table where the selected
 * reservation can be loaded into the shopping basket, deleted or given a new expiration date. The
 * inner model turns reservation detail rows from the database into table entries, grouping the
 * details of one reservation by their picked-up, deleted and cleared state. Each entry keeps its
 * own seats, count and dates, and writes changes back through the reservation and detail objects.
 * setData must run before any selection method, since those read entries from the model.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ReservationTable extends SearchAndSortTable {
	/**
	 * Short date only, used for the expiration column; the reserved, picked-up and deleted columns
	 * use the date-time format below.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	
	private Model model = new Model();

	private Show show;
	
	public ReservationTable(final ViewReservationsDialog dialog) {
		setModel(model);
		// setModel has already built the nine columns from the model, so turning auto-creation off
		// keeps the headers and widths set below from being replaced if the model reports a
		// structure change.
		setAutoCreateColumnsFromModel(false);
		
		TableColumnModel columnModel = getColumnModel();
		columnModel.getColumn( 0).setHeaderValue("Ref.nr.");
		columnModel.getColumn( 0).setPreferredWidth(60);
		columnModel.getColumn( 1).setHeaderValue("Tlf.nr.");
		columnModel.getColumn( 1).setPreferredWidth(60);
		columnModel.getColumn( 2).setHeaderValue("Kunde");
		columnModel.getColumn( 2).setPreferredWidth(120);
		columnModel.getColumn( 3).setHeaderValue("Reservert");
		columnModel.getColumn( 3).setPreferredWidth(90);
		columnModel.getColumn( 4).setHeaderValue("Utgår");
		columnModel.getColumn( 4).setPreferredWidth(60);
		columnModel.getColumn( 5).setHeaderValue("Hentet");
		columnModel.getColumn( 5).setPreferredWidth(90);
		columnModel.getColumn( 6).setHeaderValue("Slettet");
		columnModel.getColumn( 6).setPreferredWidth(90);
		columnModel.getColumn( 7).setHeaderValue("Antall");
		columnModel.getColumn( 7).setPreferredWidth(45);
		columnModel.getColumn( 8).setHeaderValue("Plassering");
		columnModel.getColumn( 8).setPreferredWidth(200);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setShowGrid(false);
		
		addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent e) {
				try {
					// Enter loads the reservation only when the row allows actions and the basket
					// holds no reservation yet; the dialog closes after a load.
					if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedRow() >= 0 && isActionsEnabled() && ShoppingBasket.getInstance().getReservation() == null) {
						loadSelectedReservation();
						dialog.dispose();
					} else if (e.getKeyCode() == KeyEvent.VK_DELETE && JOptionPane.showConfirmDialog(dialog, "Vil du slette reservasjonen?", "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						// Delete asks for confirmation but does not check isActionsEnabled;
						// Entry.delete itself skips rows already picked up or deleted.
						new RunnableDialog("Sletter reservasjon", "Sletter reservasjon", new RunnableTask() {
							@Override public void run() {
								try {
									// The reference number is read before deleting so the activity
									// log can name it.
									int refNr = getSelectedReservation();
									deleteSelectedReservation();
									ActivityLog.getInstance().add("Slettet reservasjon: " + refNr);
									
									// Reloads the shows and the hall model so the freed seats and
									// reserved counts show elsewhere, then refilters on the Swing
									// event thread.
									InternalModel.getInstance().reloadShows();
									SalModel.getInstance().reload(show);
									SwingUtilities.invokeLater(new Runnable() {
										@Override public void run() {
											updateFiltering();
										}
									});
								} catch (Exception e1) {
									MainFrame.showError(e1);
								}
							}
						}, true);
					}
				} catch (Exception e1) {
					MainFrame.showError(e1);
				}
			}
		});
		
		setDefaultRenderer(Object.class, new Renderer());

		addFocusListener(new FocusAdapter() {
			@Override public void focusGained(FocusEvent e) {
				// Selects the first row when the table gains focus with nothing selected, so Enter
				// and Delete have a row to act on.
				if (getSelectedRow() < 0 && getModel().getRowCount() > 0)
					getSelectionModel().setSelectionInterval(0, 0);
			}
		});
	}
	
	public boolean matches(int row, boolean ikkeHentet, boolean hentet, boolean slettet, boolean utgatt,	Date now) {
		return model.matches(row, ikkeHentet, hentet, slettet, utgatt, now);
	}

	public void setData(Show show, List<Reservation> reservations) throws Exception {
		this.show = show;
		model.setData(show, reservations);
	}
	
	/**
	 * A row allows actions only if it is neither deleted nor picked up and is either not yet
	 * expired or not cleared; a reservation that expired yesterday is still actionable while its
	 * cleared flag is false.
	 */
	public boolean isActionsEnabled() {
		int row = getSelectedRow();
		if (row < 0)
			return false;
		
		Entry entry = model.getEntry(row);
		return entry.deleted == null
				&& entry.used == null
				&& (entry.expiration.getTime() >= Util.today().getTime() || !entry.cleared);
	}
	
	public void loadSelectedReservation() throws DatabaseException {
		Entry entry = model.getEntry(getSelectedRow());
		
		ShoppingBasket.getInstance().loadReservation(entry.reservation);
	}
	
	/**
	 * Deletes every selected row, not just the lead selection, each through its own Entry.
	 */
	public void deleteSelectedReservation() throws SQLException, DatabaseException {
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			Entry entry = model.getEntry(rows[i]);
			entry.delete();
		}
	}

	public Date getSelectedEntryDate() {
		return model.getEntry(getSelectedRow()).expiration;
	}
	
	/**
	 * Updates the cached entry date and the reservation, saves it, then fires a row update so the
	 * expiration cell redraws.
	 */
	public void setSelectedEntryDate(Date d) throws DatabaseException {
		int row = getSelectedRow();
		Entry entry = model.getEntry(row);
		Reservation reservation = entry.reservation;
		entry.expiration = d;
		reservation.setExpiration(d);
		reservation.save();
		model.fireTableRowsUpdated(row, row);
	}
	
	public int getSelectedReservation() {
		Entry entry = model.getEntry(getSelectedRow());
		return entry.refNr;
	}
	
	/**
	 * Holds one Entry per reservation and detail state; rows given by the table are passed through
	 * getOrigRow before indexing the list.
	 */
	private class Model extends AbstractTableModel {
		private ArrayList<Entry> data = new ArrayList<Entry>();
		private Show show;
		
		@Override public int getRowCount() {
			return data.size();
		}
		@Override public int getColumnCount() {
			return 9;
		}

		public boolean matches(int row, boolean ikkeHentet, boolean hentet, boolean slettet, boolean utgatt,	Date now) {
			return data.get(row).matches(ikkeHentet, hentet, slettet, utgatt, now);
		}

		@Override public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return entry.refNr;
			case 1:
				return entry.tlf;
			case 2:
				if (entry.kunde != null)
					return entry.kunde.getName();
				else
					return "";
			case 3:
				return dateTimeFormat.format(entry.reserved);
			case 4:
				return dateFormat.format(entry.expiration);
			case 5:
				return entry.used != null ? dateTimeFormat.format(entry.used) : "";
			case 6:
				return entry.deleted != null ? dateTimeFormat.format(entry.deleted) : "";
			case 7:
				return entry.antall;
			case 8:
				return entry.getLocation();
			}
			return null;
		}

		/**
		 * Builds lookup maps of the given reservations and of the customers of this show, then
		 * groups the show's detail rows that are not dropped and have no ebreceipt reservation
		 * into entries. A detail whose reservation is not in the given list aborts the whole load
		 * with an exception.
		 */
		public void setData(Show show, List<Reservation> reservations) throws Exception {
			this.show = show;
			
			HashMap<Long, Reservation> reservationMap = new HashMap<Long, Reservation>();
			for (int i = 0; i < reservations.size(); i++) {
				Reservation reservation = reservations.get(i);
				reservationMap.put(reservation.getId(), reservation);
			}
			
			
			List<Kunde> customers = DataObject.load(Kunde.class, "select distinct kunde.* from kunde, reservasjon, reservasjon_detaljer where kunde.id = reservasjon.kunde_id and reservasjon.id = reservasjon_detaljer.reservasjon_id and reservasjon_detaljer.show_id = ?",
					new Object[] {show.getShowID()});
			HashMap<Long, Kunde> customerMap = new HashMap<Long, Kunde>();
			for (int i = 0; i < customers.size(); i++) {
				Kunde kunde = customers.get(i);
				customerMap.put(kunde.getId(), kunde);
			}

			List<ReservationDetail> details = DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where show_id = ? and not dropped and ebreceipt_reservation_id is null",
					new Object[] {show.getShowID()});
			HashMap<Key, Entry> map = new HashMap<Key, Entry>();
			for (int i = 0; i < details.size(); i++) {
				ReservationDetail detail = details.get(i);
				Reservation reservation = reservationMap.get(detail.getReservationID());
				if (reservation == null) {
					throw new Exception(String.format("Kunne ikke finne reservasjon (%d)", detail.getId()));
				}
				Kunde kunde = customerMap.get(reservation.getKundeID());
				// Details of one reservation share an entry only when picked-up time, deleted time
				// and cleared flag all match, so a partly picked-up reservation yields two rows
				// with the same reference number.
				Key key = new Key(reservation.getId(), detail.getUsed(), detail.getDeleted(), detail.isCleared());
				Entry entry = map.get(key);
				if (entry == null) {
					entry = new Entry(reservation, detail, kunde);
					map.put(key, entry);
				}
				// The first detail of a key both creates the entry and is counted here, so the
				// count matches the number of details in the group.
				entry.update(detail);
			}
			
			data.addAll(map.values());
		}
		/**
		 * Returns true when the row above in display order has the same reference number, so the
		 * renderer can blank the repeated number and phone.
		 */
		public boolean shouldSupress(int row) {
			if (row == 0)
				return false;
			
			return data.get(getOrigRow(row - 1)).refNr == data.get(getOrigRow(row)).refNr;
		}
		public Entry getEntry(int row) {
			return data.get(getOrigRow(row));
		}
	}

	/**
	 * Grouping key for setData; equals and hashCode compare the same four fields, with null dates
	 * and a null cleared flag counting as equal to each other.
	 */
	private class Key {
		long refNr;
		Date used;
		Date deleted;
		private Boolean cleared;
		
		public Key(long refNr, Date used, Date deleted, Boolean cleared) {
			this.refNr = refNr;
			this.used = used;
			this.deleted = deleted;
			this.cleared = cleared;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			Key key = (Key) o;

			if (refNr != key.refNr)
				return false;
			if (cleared != null ? !cleared.equals(key.cleared) : key.cleared != null)
				return false;
			if (deleted != null ? !deleted.equals(key.deleted) : key.deleted != null)
				return false;
			if (used != null ? !used.equals(key.used) : key.used != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = (int) (refNr ^ (refNr >>> 32));
			result = 31 * result + (used != null ? used.hashCode() : 0);
			result = 31 * result + (deleted != null ? deleted.hashCode() : 0);
			result = 31 * result + (cleared != null ? cleared.hashCode() : 0);
			return result;
		}
	}
	/**
	 * One table row: a reservation's details that share one state, with the seats they occupy and
	 * the number of places they cover.
	 */
	private class Entry {
		int refNr;
		String tlf;
		Date expiration;
		Date reserved;
		Date used;
		Date deleted;
		boolean cleared;
		String location;
		Kunde kunde;
		int antall;
		List<Seat> seats;
		ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>();
		private Reservation reservation;
		
		public Entry(Reservation reservation, ReservationDetail detail, Kunde kunde) {
			this.reservation = reservation;
			this.refNr = reservation.getReservationNumber();
			this.tlf = kunde != null ? kunde.getTlf() : "";
			this.expiration = reservation.getExpiration();
			this.reserved = reservation.getReserved();
			this.used = detail.getUsed();
			this.deleted = detail.getDeleted();
			this.cleared = detail.isCleared();
			this.kunde = kunde;
			antall = 0;
		}
		/**
		 * A negative seat id marks a place without a specific seat, which only raises the count;
		 * otherwise the seat must be found in the section model. For example two unseated and
		 * three seated details give a count of five with three seats.
		 */
		public void update(ReservationDetail detail) throws Exception {
			long seatID = detail.getSeatID();
			if (seatID < 0) {
				antall++;
			} else {
				Seat seat = SectionInternalModel.getInstance().getSeat(detail.getSeatID());
				if (seat == null)
					throw new Exception("Fant ikke sete: " + detail.getSeatID());
				addSeat(seat);
			}
			
			details.add(detail);
		}
		public void addSeat(Seat seat) {
			if (seats == null)
				seats = new ArrayList<Seat>();		// only create when needed
			seats.add(seat);
			antall++;
			System.out.println(String.format("Antall seter for %d er nå %d ()", reservation.getId(),
					antall));
		}

		/**
		 * The seat text is built once and cached; an entry without seats shows an empty string.
		 */
		public String getLocation() {
			if (location == null) {
				if (seats == null) {
					location = "";
				} else {
					List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(seats);
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < descriptions.size(); i++) {
						buf.append(descriptions.get(i));
						if (i < descriptions.size() - 1)
							buf.append(", ");
					}
					location = buf.toString();
				}
			}
			return location;
		}
		
		/**
		 * Each flag adds one category and the row matches if any selected category fits. With only
		 * ikkeHentet set, a row expiring tomorrow that is neither picked up nor deleted matches,
		 * and the same row checked after its expiry matches only when utgatt is set.
		 */
		public boolean matches(boolean ikkeHentet, boolean hentet, boolean slettet, boolean utgatt,
				Date now) {
			return (ikkeHentet && used == null && deleted == null && expiration.getTime() >= now.getTime()) ||
					(hentet && used != null) ||
					(slettet && deleted != null) ||
					(utgatt		// utgått orde-males SKAL ikke vises sammen med hentet.. men godtar at vi viser evt. slettet også
							&& expiration.getTime() < now.getTime() && used == null && deleted == null);
		}
		
		/**
		 * Stamps every detail of the entry with one database time and saves each, frees the seats,
		 * and lowers the show's reserved count by the number of details, unseated places included.
		 */
		public void delete() throws SQLException, DatabaseException {
			if (deleted != null || used != null)
				return;
			Date now = Database.getDate();
			for (int i = 0; i < details.size(); i++) {
				ReservationDetail detail = details.get(i);
				detail.setDeleted(now);
				detail.save();
			}
			if (seats != null)
				SeatTransaction.unlockSeats(seats, show.getShowID(), null, false);
			
			show.updateReservertAntall(-details.size());
			
			// Setting the deleted time makes later matches, isActionsEnabled and delete calls
			// treat the row as deleted without a reload.
			this.deleted = now;
		}
	}

	/**
	 * One renderer instance serves every cell, so text, icon, alignment and tooltip are reset on
	 * each call.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		private JLabel lblTxt;
		private JLabel lblIcon;
		/**
		 * An empty 11 by 11 icon keeps expiration text aligned between cleared and not cleared
		 * rows.
		 */
		private Icon emptyIcon = GuiUtil.createEmptyIcon(11, 11);

		public Renderer() {
			lblTxt = new JLabel();
			lblIcon = new JLabel();
			lblIcon.setOpaque(false);
			lblIcon.setOpaque(false);
			lblIcon.setBorder(new EmptyBorder(0, 3, 0, 0));
			panel.setOpaque(true);
			panel.add(lblTxt);
			panel.add(lblIcon);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, column);
			setIcon(null);
			// The expiration column copies the label's text, opacity and background into a panel,
			// so selection highlighting matches, and adds a check mark for cleared rows.
			if (column == 4) {
				panel.setOpaque(isOpaque());
				panel.setBackground(getBackground());
				lblTxt.setText(getText());
				lblIcon.setIcon(model.getEntry(row).cleared ? ImageLoader.loadImageIcon("dx", "check.png") : emptyIcon);
				return panel;
			} else {
				if ((column == 0 || column == 1) && model.shouldSupress(row))
					setText("");
				
				if (column == 8)
					setHorizontalAlignment(JLabel.RIGHT);
				else
					setHorizontalAlignment(JLabel.LEFT);
				// seat list tooltip for the location column
				if (column == 8) {
					Entry entry = model.getEntry(row);
					if (entry.seats == null)
						setToolTipText(null);
					else {
						// The tooltip lists one seat description per line as HTML, while the cell
						// itself joins them with commas.
						List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(entry.seats);
						StringBuffer buf = new StringBuffer("<html><body>");
						for (int i = 0; i < descriptions.size(); i++) {
							buf.append(descriptions.get(i));
							if (i < descriptions.size() - 1)
								buf.append("<br>");
						}
						buf.append("</body></html>");
						setToolTipText(buf.toString());
					}
						
				}
				return this;
			}
		}
	}
}
