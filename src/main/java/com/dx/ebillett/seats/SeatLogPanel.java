package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatLog;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.DXTable;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 * The status history (sete_log) of the seats of a show, newest first: all seats of the show, or only
 * the given ones.
 */
public class SeatLogPanel extends JPanel {
	private DXTable table;
	private Model model;

	public SeatLogPanel(Show show) throws DatabaseException {
		this(show, null);
	}

	/**
	 * A null seat list shows the log of every seat in the show. An empty list shows no rows and
	 * runs no query. The show must not be null.
	 */
	public SeatLogPanel(Show show, ArrayList<Seat> seats) throws DatabaseException {
		super(new BorderLayout());
		model = new Model(load(show, seats));
		table = new DXTable(model);
		table.configureColumn(0, "Tidspunkt", 110);
		table.configureColumn(1, "Sete", 200);
		table.configureColumn(2, "Status", 80);
		table.configureColumn(3, "Endret", 120);
		// The change count in the label is fixed when the panel is built.
		add(new JLabel(show.getTittel() + " - " + model.getRowCount() + " endringer"), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	private static List<SeatLog> load(Show show, List<Seat> seats) throws DatabaseException {
		if (seats == null) {
			return DataObject.load(SeatLog.class, "select * from sete_log where show_id = ? order by id desc", show.getShowID());
		}
		if (seats.size() == 0) {
			return new ArrayList<SeatLog>();
		}
		// One placeholder per seat, with the show id first: three seats give "?, ?, ?" and args
		// [showID, id1, id2, id3].
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[seats.size() + 1];
		args[0] = show.getShowID();
		for (int i = 0; i < seats.size(); i++) {
			marks.append(i == 0 ? "?" : ", ?");
			args[i + 1] = seats.get(i).getId();
		}
		return DataObject.load(SeatLog.class, "select * from sete_log where show_id = ? and sete_id in (" + marks + ") order by id desc", args);
	}

	@Override
	public boolean requestFocusInWindow() {
		return table.requestFocusInWindow();
	}

	/**
	 * Norwegian name of a stored seat status.
	 */
	public static String getStatusText(int status) {
		// Any status that maps to none of the four cases below reads as "Solgt".
		switch (SoldSeat.mapStatus(status)) {
			case AVAILABLE:
				return "Ledig";
			case RESERVED:
				return "Reservert";
			case LOCKED:
				return "Låst";
			case REMOVED:
				return "Fjernet";
			default:
				return "Solgt";
		}
	}

	private static class Model extends AbstractTableModel {
		private List<SeatLog> data;
		/**
		 * Short date and medium time in the default locale.
		 */
		private DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

		Model(List<SeatLog> data) {
			this.data = data;
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int row, int column) {
			SeatLog log = data.get(row);
			switch (column) {
				case 0:
					return log.getTime() != null ? format.format(log.getTime()) : "";
				case 1: {
					Seat seat = SectionInternalModel.getInstance().getSeat(log.getSeatID());
					// A seat unknown to the section model shows its bare id.
					if (seat == null) {
						return String.valueOf(log.getSeatID());
					}
					List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(Collections.singletonList(seat));
					return descriptions.size() > 0 ? descriptions.get(0) : seat.getSeatDescription();
				}
				case 2:
					return getStatusText(log.getStatus());
				default:
					return log.getUsernameDescription();
			}
		}
	}
}
