/*
 * Shows, for one person, a two-column table of activities tied to shows, loaded from the database
 * on a ThreadPump worker. select hands the person to the pump, and the worker runs Model.load.
 * load releases the model from the DatabaseWatcher, queries the entries with the newest show date
 * first, and swaps them into the table on the Swing event thread. Because the model is a
 * DataObjectContainer, it also adds or removes rows when it is told that entries were added or
 * removed.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.ThreadPump;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.util.List;

import javax.swing.SwingUtilities;

public class TopTourHistoryTable extends DXTable {

	private Model               model                    = new Model ();
	private ThreadPump          pump                     = new ThreadPump ();
	
	
	public TopTourHistoryTable () {
		setModel (model);
		
		configureColumn (0, "Topptur", 200);
		configureColumn (1, "Topper", 200);
	}
	
	
	/**
	 * Returns at once because the query runs on the pump; a null person only empties the table.
	 */
	public void select (Person person) {
		pump.run (new HistorySelctor (person));
	}
	
	
	private class HistorySelctor implements Runnable {
		private Person             person;
		
		private HistorySelctor (Person person) {
			this.person = person;
		}
		
		public void run () {
			try {
				// Database errors are shown to the user here and are not passed back to select.
				model.load (person);
			} catch (DatabaseException e) {
				GuiUtil.showError (e);
			}
		}
		
	}
	
	
	private class Model extends DXAbstractTableModel<TopTourHistoryEntry> implements DataObjectContainer {
		
		public void load (Person person) throws DatabaseException {
			// Drops the registrations from any earlier load before this model is passed again as
			// the container for the new query.
			DatabaseWatcher.getInstance ().release (this);
			
			if (person != null) {
				// Only shows flagged with registrering true and linked to the person through
				// aktivitet_person are returned, sorted by show date, newest first.
				final List<TopTourHistoryEntry> list = DataObject.load (TopTourHistoryEntry.class, this, "select ixshow.frs_id, ixshow.dato, ixshow.tittel, aktivitet.id, aktivitet.navn from ixshow, aktivitet, aktivitet_person where aktivitet_person.person_id = ? and aktivitet_person.aktivitet_id = aktivitet.id and aktivitet.frs_id = ixshow.frs_id and ixshow.registrering is true order by ixshow.dato desc", Long.valueOf (person.getId ()));
				
				// Replacing the rows happens on the event thread, and list is final so this task
				// can read it; clear before addAll keeps the previous person's rows from staying
				// in the table.
				SwingUtilities.invokeLater (new Runnable () {
					public void run () {
						clear ();
						addAll (list);
					}
				});
			} else {
				SwingUtilities.invokeLater (new Runnable () {
					public void run () {
						clear ();
					}
				});
			}
		}
		

		@Override
		public int getColumnCount () {
			return 2;
		}

		@Override
		public Object getValueAt (int rowIndex, int columnIndex) {
			TopTourHistoryEntry entry = data.get (rowIndex);
			// Column 0 gives the show and any other index gives the activity.
			return (columnIndex == 0) ? entry.getShow () : entry.getActivity ();
		}

		@Override
		public void objectsChanged (List<DataObject> objects) {
		}
		
		@Override
		public void objectsRemoved (final List<DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {
				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						TopTourHistoryEntry entry = (TopTourHistoryEntry)objects.get (i); 
						// The contains check skips entries that are not in the table.
						if (data.contains (entry)) remove (entry);
					}
				}
			});
		}

		@Override
		public void objectsAdded (final List<DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {
				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						TopTourHistoryEntry entry = (TopTourHistoryEntry)objects.get (i); 
						// The contains check keeps an entry that is already listed from being
						// added a second time.
						if (!data.contains (entry)) add (entry);
					}
				}
			});
		}
	}
}
