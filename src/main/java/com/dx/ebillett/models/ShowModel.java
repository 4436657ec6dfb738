/*
 * Swing table model that lists the shows of the partner picked in a PartnerCombo, sorted by date.
 * Picking a partner reloads the rows from InternalModel. Once Connection calls connect(), the
 * model also receives show events and applies those for the current partner to the rows.
 * disconnect() stops those events and empties the table. Every change to the rows is run in a
 * deferred Runnable that also fires the table event, and each cell returns the whole Show object.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.PartnerCombo;
import com.dx.ebillett.gui.PartnerSelectionEvent;
import com.dx.ebillett.gui.PartnerSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ShowModel extends AbstractTableModel
	implements CategoryChangeListener, ConnectionListener, ShowListener {
	/**
	 * Dataelementer
	 */
	private List<Show> data;
	/**
	 * The selected partner, which the show callbacks use to filter events; null makes them ignore
	 * every event.
	 */
	private Partner partner;

	/**
	 * Sorterer etter dato
	 */
	private Comparator<Show> dateComparator = new Comparator<Show>() {
		// Orders shows by ascending getDato().
		public int compare(Show o1, Show o2) {
			return o1.getDato().compareTo(o2.getDato());
		}
	};

	/**
	 * Konstruktør
	 * @param partnerCombo Combobox som viser alle arrangementer
	 */
	public ShowModel(PartnerCombo partnerCombo) {
		data = new ArrayList<Show>();

		// Only the connection hooks are registered here; show events are subscribed to in
		// connect().
		Connection.getInstance().addConnectionListener(this);

		partnerCombo.addPartnerSelectionListener(new PartnerSelectionListener() {
			public void partnerSelected(PartnerSelectionEvent event) {
				// Setting the field right away, before the deferred reload, makes callbacks filter
				// on the new partner straight after selection.
				partner = event.getPartner();
				select(partner);
			}
		});
	}

	private void select(final Partner partner) {
		GuiUtil.runSwingSafeLater(new Runnable() {
			public void run() {
				// Clearing first means a null partner, or a partner with no shows, leaves an empty
				// table.
				data.clear();
				if (partner != null) {
					List<Show> shows = InternalModel.getInstance().getShows(partner);
					if (shows != null) {
						data.addAll(shows);
						Collections.sort(data, dateComparator);
					}
				}
				fireTableDataChanged();
			}
		});
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		// Nine columns are reported, but every cell holds the same Show, so the column content is
		// left to the view.
		return 9;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// columnIndex is ignored; the row's Show is returned.
		return data.get(rowIndex);
	}

	/**
	 * Finner show for valgt rad
	 * @param selectedRow Den valgte raden i tabellen
	 * @return Show
	 */
	public Show getShow(int selectedRow) {
		// A negative index, such as -1 when the table has no selection, gives null; an index past
		// the end throws from List.get.
		if (selectedRow < 0) return null;

		return data.get(selectedRow);
	}

	public void categoryChanged(CategoryChangeEvent event) {
		// Re-sorts only when the show that owns the changed category is among the listed rows.
		int index = data.indexOf(InternalModel.getInstance().getShow((Category)event.getSource()));

		if (index >= 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					Collections.sort(data, dateComparator);
					fireTableDataChanged();
				}
			});
		}
	}

	/**
	 * ConnectionListener implementation
	 */

	public void connect() throws Exception {
		// Subscribing here instead of in the constructor means show events arrive only while
		// connected.
		InternalModel.getInstance().addShowListener(this);
	}

	public void disconnect() {
		// Clearing the partner makes any callback that arrives later ignore its event.
		partner = null;
		InternalModel.getInstance().removeShowListener(this);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int size = data.size();
				data.clear();
				if (size > 0) {
					// With 5 rows this fires rows 0 to 4 deleted; an empty table fires nothing,
					// because 0..-1 is not a valid range.
					fireTableRowsDeleted(0, size - 1);
				}
			}
		});
	}

	public String getDescription() {
	    return null;
    }

	/**
	 * ShowListener implementation
	 */
	public void showAdded(Partner puppet, Show show) {
		// Events for any other partner, or when no partner is selected, are dropped.
		if (this.partner != null && partner.equals(puppet)) {
			final Show show1 = show;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					data.add(show1);
					// The new show can land at any date position, so the list is re-sorted and the
					// whole table refreshed.
					Collections.sort(data, dateComparator);
					fireTableDataChanged();
				}
			});
		}
	}

	public void showRemoved(Partner puppet, final Show show) {
		if (this.partner != null && partner.equals(puppet)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The lookup runs inside the Runnable, so it sees the list after earlier
					// queued updates have been applied.
					int index = data.indexOf(show);
					if (index >= 0) {
						// Like the other callbacks this changes data and fires on the Swing thread.
						data.remove(index);
						fireTableRowsDeleted(index, index);
					}
				}
			});
		}
	}

	public void showChanged(Partner puppet, Show show) {
		if (this.partner != null && partner.equals(puppet)) {
			// The show is changed in place, so the list only needs re-sorting if the show is
			// present.
			final int index = data.indexOf(show);
			if (index >= 0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Collections.sort(data, dateComparator);
						// The index was found before sorting, so after re-sorting it can point to
						// another row; the whole table is refreshed.
						fireTableDataChanged();
					}
				});
			}
		}
	}
}
