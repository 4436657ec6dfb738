/*
 * Table model of orders, filled on a background thread and kept in step with database change
 * notifications. load empties the model, queries the orders for the current partner id sorted by
 * start date, and appends them on the Swing event thread. The model is passed to DataObject.load
 * as container, and cleanup releases it from DatabaseWatcher. The objectsAdded, objectsRemoved and
 * objectsChanged callbacks each move their work onto the event thread.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.DXAbstractTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class OrdreModel extends DXAbstractTableModel<Ordre> implements DataObjectContainer {
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	
	public OrdreModel() {
		// Loading starts immediately, so the model is empty right after construction and fills in
		// later.
		load();
	}
	
	
	
	
	public void load() {
		// Clearing first keeps a repeated load from duplicating rows.
		cleanup();
		new Thread(new Runnable() {
			public void run() {
				try {
					
					final List<Ordre> ordrer = DataObject.load(Ordre.class, OrdreModel.this,"select * from ordre where p_id = ? order by fra",
							Connection.getInstance().getPartner().getPartnerID());
					// Rows are added on the event thread, where the table reads the model.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							addAll(ordrer);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}



	@Override
	public int getColumnCount() {
		return 5;
	}
	
	public void cleanup() {
		DatabaseWatcher.getInstance().release(this);
		clear();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final Ordre ordre = data.get(rowIndex);
		
		switch(columnIndex) {
		case 0:
			return ordre.getName();
		case 1:
			return ordre.getOrdreNummer();
		case 2:
			return dateFormat.format(ordre.getFrom());
		case 3:
			return dateFormat.format(ordre.getTo());
		default:
			// Any index above 3 returns the Status object, which the Renderer casts for column 4.
			return ordre.getStatus();
		}
	}



	
	public void objectsRemoved(List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					final Ordre ordre = (Ordre)objects.get(i);
					// Orders not held in the model are ignored rather than removed.
					if(data.contains(ordre)) {
						remove(ordre);
					}
				}
			}
		});
	}

	public void objectsAdded(List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					final Ordre ordre = (Ordre)objects.get(i);
					// Skips orders already present, so repeated notifications do not add duplicate
					// rows.
					if(!data.contains(ordre)) {
						add(ordre);
					}
				}
			}
		});
	}

	public void objectsChanged(List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					final Ordre ordre = (Ordre)objects.get(i);
					int pos;
					if((pos = OrdreModel.this.data.indexOf(ordre)) >= 0) {
						// Copies the new values into the instance the table already holds, then
						// signals the change so the row repaints; orders not in the model are
						// ignored.
						data.get(pos).update(ordre);
						OrdreModel.this.update(ordre);
					}
				}
			}
		});
	}
}
