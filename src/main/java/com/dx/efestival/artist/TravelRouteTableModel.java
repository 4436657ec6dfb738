/*
 * Holds the travel route details of the selected person or artist as two lists, arrivals and
 * departures. It presents them as table rows around three fixed rows: the column header copy and
 * two section headings. Selecting someone queues a clear of the rows, loads the details on a
 * background thread and appends them on the Swing event thread. A generation counter throws away
 * the results of any selection that has since been replaced. The database watcher reports added,
 * changed and removed objects, and each report is applied on the event thread.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class TravelRouteTableModel extends AbstractTableModel implements DataObjectContainer {
	private ArrayList<TravelRouteDetail> departures = new ArrayList<TravelRouteDetail>();
	private ArrayList<TravelRouteDetail> arrivals = new ArrayList<TravelRouteDetail>();
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Each select call increments it, and load threads and event-thread tasks read it; volatile so
	 * every thread sees the newest value.
	 */
	private volatile int generation;
	/**
	 * Lets only one load run at a time.
	 */
	private final Object loadLock = new Object();


	@Override
	public int getRowCount() {
		// The 3 covers row 0 and the two heading rows, so an empty model still has 3 rows.
		return 3 + departures.size() + arrivals.size();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	/**
	 * Row 0 repeats the column headers, row 1 heads the arrivals, and the departures follow under their own heading row.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		switch (row) {
		case 0:
			return null;
		case 1:
			return "Ankomst";
		default:
			TravelRouteDetail trd;
			// With 2 arrivals, rows 2 and 3 are arrivals, row 4 is the departure heading, and row
			// 5 reads departures.get(5 - 2 - 3), index 0.
			if (row - 2 < arrivals.size()) {
				trd = arrivals.get(row - 2);
			} else {
				if (row == arrivals.size() + 2) {
					return "Avgang";
				}
				trd = departures.get(row - arrivals.size() - 3);
			}
			// Columns 0 and 1 show the departure stamp as a date and as a time, and column 3 shows
			// only the arrival time; an unset time gives an empty cell.
			Date date = trd.getDeparture();
			switch (col) {
			case 0:
				return date == null ? "" : dateFormat.format(date);
			case 1:
				return date == null ? "" : timeFormat.format(date);
			case 2:
				return trd.getFrom();
			case 3:
				date = trd.getArrival();
				return date == null ? "" : timeFormat.format(date);
			case 4:
				return trd.getTo();
			case 5:
				return trd.getRouteNumber();
			default:
				return trd.getNote();
			}
		}
	}

	
	public boolean isHeaderRow(int row) {
		return row == 1 || row == arrivals.size() + 2;
	}

	public int getDepartures() {
		return departures.size();
	}
	
	public int getArrivals() {
		return arrivals.size();
	}

	public TravelRouteDetail getLast(TravelRouteDetail.Type type) {
		if (type == TravelRouteDetail.Type.ankomst) {
			return arrivals.size() == 0 ? null : arrivals.get(arrivals.size() - 1);
		}
		return departures.size() == 0 ? null : departures.get(departures.size() - 1);
	}

	public void select(Person person) {
		final int current = ++generation;
		DatabaseWatcher.getInstance().release(this);
		// The clear is queued before the load thread can queue its results, and the event thread
		// runs tasks in order, so the old rows are gone before new ones are appended.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clear();
			}
		});
		if (person != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
			new Thread(new Runnable() {
				public void run() {
					synchronized (loadLock) {
					try {
						// A later select has already moved the generation on, so this load is
						// skipped.
						if (current != generation) {
							return;
						}
						final List<TravelRouteDetail> details = DataObject.load(TravelRouteDetail.class, TravelRouteTableModel.this,
								"select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_person where " +
								"reiserute_person.person_id = ? " + 
								"and reiserute_person.reiserute_id = reiserute.id " + 
								"and reiserute.prosjekt_id = ? " +
								"and reiserute.id = reiserute_detalj.reiserute_id order by tidspunkt_fra", person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						// A newer selection drops this result and the watcher registration that
						// came with it.
						if (current != generation) {
							DatabaseWatcher.getInstance().release(TravelRouteTableModel.this);
							return;
						}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Checked again on the event thread, because another select may
								// run between queuing and running this task.
								if (current != generation) {
									return;
								}
								for (int i = 0; i < details.size(); i ++) {
									TravelRouteDetail trd = details.get(i);
									// Any type other than ankomst is counted as a departure here.
									if (trd.getType() == TravelRouteDetail.Type.ankomst) {
										arrivals.add(trd);
									} else {									
										departures.add(trd);
									}
								}
								fireTableRowsInserted(2, 2 + arrivals.size());
								fireTableRowsInserted(3 + arrivals.size(), 3 + arrivals.size() + departures.size());
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
					}
				}
			}).start();
		}
	}

	public void select(Artist artist) {
		final int current = ++generation;
		DatabaseWatcher.getInstance().release(this);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clear();
			}
		});
		if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
			new Thread(new Runnable() {
				public void run() {
					synchronized (loadLock) {
					try {
						if (current != generation) {
							return;
						}
						final List<TravelRouteDetail> details = DataObject.load(TravelRouteDetail.class, TravelRouteTableModel.this,
								"select reiserute_detalj.* from reiserute_detalj, reiserute, reiserute_artist where " +
								"reiserute_artist.artist_id = ? " + 
								"and reiserute_artist.reiserute_id = reiserute.id " + 
								"and reiserute.prosjekt_id = ? " +
								"and reiserute.id = reiserute_detalj.reiserute_id order by tidspunkt_fra", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						// A newer selection drops this result and the watcher registration that
						// came with it.
						if (current != generation) {
							DatabaseWatcher.getInstance().release(TravelRouteTableModel.this);
							return;
						}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (current != generation) {
									return;
								}
								for (int i = 0; i < details.size(); i ++) {
									TravelRouteDetail trd = details.get(i);
									if (trd.getType() == TravelRouteDetail.Type.ankomst) {
										arrivals.add(trd);
									} else {									
										departures.add(trd);
									}
								}
								fireTableRowsInserted(2, 2 + arrivals.size());
								fireTableRowsInserted(3 + arrivals.size(), 3 + arrivals.size() + departures.size());
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
					}
				}
			}).start();
		}
	}

	public void clear() {
		if (getRowCount() > 3) {
			int depCount = departures.size();
			int arrCount = arrivals.size();
			departures.clear();
			// Departures are deleted first, so arrival rows keep their numbers when the first
			// event fires; e.g. 2 arrivals and 3 departures delete rows 5 to 7, then rows 2 to 3.
			fireTableRowsDeleted(3 + arrCount, 2 + arrCount + depCount);
			arrivals.clear();
			fireTableRowsDeleted(2, 1 + arrCount);
		}
	}

	@Override
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i ++) {
					TravelRouteDetail trd = (TravelRouteDetail) objects.get(i);
					int index = indexOf(trd);
					if (index >= 0) {
						remove(index);
					}
				}
			}
		});
	}
	
	private int indexOf(TravelRouteDetail trd) {
		if (trd.getType() == TravelRouteDetail.Type.ankomst) {
			int index = arrivals.indexOf(trd);
			return index < 0 ? -1 : index + 2;
		}
		int index = departures.indexOf(trd);
		return index < 0 ? -1 : 3 + arrivals.size() + index;
	}


	@Override
	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i ++) {
					TravelRouteDetail trd = (TravelRouteDetail) objects.get(i);
					add(trd);
				}
			}
		});
		
	}

	@Override
	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i ++) {
					TravelRouteDetail trd = (TravelRouteDetail) objects.get(i);
					int index = indexOf(trd);
					if (index >= 0) {
						fireTableRowsUpdated(index, index);
					}
				}
			}
		});
	}
	

	/**
	 * Callers pass a detail row or a negative one; rows 0 and 1 and the departure heading row have
	 * no detail behind them.
	 */
	public TravelRouteDetail get(int row) {
		if (row < 0) {
			return null;
		}
		
		if (row > arrivals.size() + 2) {
			return departures.get(row - arrivals.size() - 3);
		}
		return arrivals.get(row - 2);
	}
	
	
	public int add(TravelRouteDetail trd) {
		// An object already in its list is ignored, so a detail never shows twice.
		if (trd.getType() == TravelRouteDetail.Type.ankomst && !arrivals.contains(trd)) {
			arrivals.add(trd);
			// The new arrival is last, e.g. the first arrival gives size 1 and row 2.
			int index = arrivals.size() + 1;
			fireTableRowsInserted(index, index);
			return index;
		}
		if (trd.getType() == TravelRouteDetail.Type.avgang && !departures.contains(trd)) {
			departures.add(trd);
			// With 2 arrivals, the first departure gives 2 + 2 + 1 = 5, just below the heading at
			// row 4.
			int index = 2 + arrivals.size() + departures.size();
			fireTableRowsInserted(index, index);
			return index;
		}
		// Reached for a duplicate or for a type other than ankomst or avgang.
		return -1;
	}


	public void delete(final int selectedRow) {
		if (selectedRow < 0) {
			return;
		}
		// The detail is looked up on the calling thread, before the background thread starts.
		final TravelRouteDetail trd = get(selectedRow);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The database delete runs off the event thread, and the row is removed only
					// after it succeeds; on failure the error is shown and the row stays.
					trd.delete();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							remove(selectedRow);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}


	private void remove(int row) {
		if (row < 0) {
			return;
		}
		// Uses the same row-to-list mapping as get.
		if (row > arrivals.size() + 2) {
			departures.remove(row - arrivals.size() - 3);
		} else {
			arrivals.remove(row - 2);
		}
		fireTableRowsDeleted(row, row);
	}

}
