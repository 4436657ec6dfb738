/*
 * Swing table model listing the booking places of the current partner, one row per place with nine
 * contact and address columns. load releases any earlier registration with the database watcher,
 * clears the rows and runs the query on a new thread, passing this model to the loader as its
 * container. Results, and later add, remove and change callbacks, are applied to the row list only
 * inside invokeLater, so every change to the rows and every table event happens on the Swing event
 * thread.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class BookingPlaceModel extends DXAbstractTableModel<BookingPlace> implements DataObjectContainer {

	public BookingPlaceModel() {
		super();

		load();
	}

	public int getColumnCount() {
		// Must match the cases in getValueAt: indexes 0 to 7 map to single fields, and any other
		// index falls to the default and returns the email.
		return 9;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		BookingPlace p = data.get(rowIndex);

		switch (columnIndex) {
			case 0:
				return p.getName();
			case 1:
				return p.getAdress1();
			case 2:
				return p.getAdress2();
			case 3:
				return p.getPostalCode();
			case 4:
				return p.getPost();
			case 5:
				return p.getContact();
			case 6:
				return p.getTelephone();
			case 7:
				return p.getFax();
			default:
				return p.getEmail();
		}
	}

	public void cleanup() {
		DatabaseWatcher.getInstance().release(this);
	}

	@Override
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Each object is cast to BookingPlace, so the callback expects only places; lookup
				// uses indexOf, which relies on the class's equals.
				for (int i = 0; i < objects.size(); i++) {
					BookingPlace p = (BookingPlace) objects.get(i);

					int index = data.indexOf(p);
					if (index >= 0) {
						data.remove(index);
						// Rows are removed and reported one at a time, so each fired index matches
						// the list at that moment.
						fireTableRowsDeleted(index, index);
					}
				}
			}
		});
	}

	@Override
	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					BookingPlace p = (BookingPlace) objects.get(i);
					// Places already in the list are skipped; new ones go to the end, not into
					// name order.
					if (!data.contains(p)) {
						data.add(p);
						int index = data.size() - 1;
						fireTableRowsInserted(index, index);
					}
				}
			}
		});
	}

	@Override
	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					BookingPlace p = (BookingPlace) objects.get(i);

					int index = data.indexOf(p);
					if (index >= 0) {
						// The row keeps its existing object, which copies the changed values from
						// the incoming one.
						data.get(index).update(p);
						fireTableRowsUpdated(index, index);
					}
				}
			}
		});
	}

	public void load() {
		// Releasing first keeps an earlier load's registration from feeding rows into the list
		// that is about to be cleared.
		cleanup();
		clear();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// With no open project the order id stays 0, and it only limits which
					// allotment rows are joined and counted.
					long ordreID = 0;
					if (ProjectSelectionManager.getInstance().isProjectOpen()) {
						ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
					}
					final List<BookingPlace> list = DataObject.load(BookingPlace.class, BookingPlaceModel.this, "select overnattingssted.*, count(*) as antall from overnattingssted left join romtildeling on overnattingssted.id = romtildeling.overnattingssted_id and romtildeling.ordre_id = ? where partner_id = ? group by overnattingssted.id order by overnattingssted.navn", ordreID, Connection.getInstance().getPartner().getPartnerID());

					// An empty result fires no event; the table stays as clear left it.
					if (list.size() > 0) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								data.addAll(list);
								fireTableRowsInserted(0, data.size() - 1);
							}
						});
					}
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
}
