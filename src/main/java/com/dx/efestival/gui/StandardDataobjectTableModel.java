/*
 * An abstract table model that holds data objects loaded by a query and keeps them current through
 * the container callbacks for added, removed and changed objects. Every list change made by those
 * callbacks and by loadData is queued onto the Swing event thread, while the query itself runs on
 * the calling thread. Rows are matched by the objects' equals, and a change is applied by updating
 * the stored instance in place.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

@SuppressWarnings("unchecked")
public abstract class StandardDataobjectTableModel<T extends DataObject> extends DXAbstractTableModel<T> implements DataObjectContainer {
	protected StandardDataobjectTableModel() {}

	protected StandardDataobjectTableModel(Class<T> clazz, String sql, Object... args) throws DatabaseException {
		loadData(clazz, sql, args);		
	}

	/**
	 * Loads the objects matching the query and appends them to the table on the event thread.
	 */
	public void loadData(Class<T> clazz, String sql, Object... args) throws DatabaseException {
		// The model passes itself as the container, so it is the receiver for later added, removed
		// and changed notifications.
		final List<T> list = DataObject.load(clazz, this, sql, args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				data.addAll(list);
				fireTableRowsInserted(0, data.size()-1);
			}
		});
	}

	
	public void deleted(final T object) throws DatabaseException {}

	public void changed(T object) {
		// Matching uses equals, so an incoming copy finds the stored row; the stored object is
		// then updated from it, keeping its identity. Unknown objects are ignored.
		int index = data.indexOf(object);
		if (index >= 0) {
			data.get(index).update(object);
			fireTableRowsUpdated(index, index);
		}
	}

	public void changed(List<T> changed) {
		for (int i = 0; i < changed.size(); i++) {
			T t = changed.get(i);
			changed(t);
		}
	}

	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					T object = (T)objects.get(i);
					remove(object);
				}
			}
		});
	}

	public String getTooltipText(int row, int column) {
		return null;
	}

	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					T object = (T)objects.get(i);
					// The contains check skips objects already in the table, so repeated
					// notifications do not add duplicate rows.
					if (!data.contains(object)) {
						add(object);
					}
				}
			}
		});
	}

	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					T object = (T)objects.get(i);
					// Objects not in the table are skipped; for matches the stored object is
					// updated and its row refreshed through changed.
					int index = indexOf(object);
					if (index >= 0) {
						get(index).update(object);
						changed(object);
					}
				}
			}
		});
	}

}
