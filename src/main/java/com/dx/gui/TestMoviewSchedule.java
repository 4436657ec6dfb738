/*
 * Provides a schedule model for one date, built from database rows. The constructor loads the row
 * labels from xsaler where nr < 7, then the screenings for the given date from xforest joined with
 * xfilm. Each screening is grouped by its sal value minus one, so sal numbers become zero-based
 * row indexes. Schedule views read rows and activities through getRows and getActivities. The
 * move, add and remove methods change the map and then notify every registered listener through
 * the fire methods.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class TestMoviewSchedule implements ScheduleModel {
	/**
	 * Row labels in query order; index i is the label for row i.
	 */
	private String[] saler;
	/**
	 * Keyed by zero-based row index; a row with no screenings has no entry, so getActivities
	 * returns null for it.
	 */
	private HashMap<Integer, List<CalendarActivity>> data = new HashMap<Integer, List<CalendarActivity>>();
	private Date dato;
	private ArrayList<ScheduleModelListener> listeners = new ArrayList<ScheduleModelListener>();

	public TestMoviewSchedule( Date dato) throws DatabaseException {
		this.dato = dato;
		List<DefaultDataObject> saler = DataObject.load(DefaultDataObject.class, "select navn from xsaler where nr < 7");
		this.saler = new String[saler.size()];
		for (int i = 0; i < saler.size(); i++) {
			DefaultDataObject dataObject = saler.get(i);
			this.saler[i] = (String) dataObject.getValue("navn");
		}
		// The date is bound to the single placeholder, so only that day's screenings are loaded.
		List<DefaultDataObject> filmer = DataObject.load(DefaultDataObject.class, "select sal, kl, xfilm.*, til_kl from xforest, xfilm where sal < 7 and xforest.FILMNR = xfilm.FILMNR and dato = ?", dato);
		for (int i = 0; i < filmer.size(); i++) {
			DefaultDataObject film = filmer.get(i);
			// Converts the one-based sal column to a map key, e.g. sal 3 is stored under row 2.
			Integer salNr = (Integer) film.getValue("sal") - 1;
			List<CalendarActivity> activities = data.get(salNr);
			// Creates each row's list on first use, so rows without screenings get no entry.
			if (activities == null) {
				activities = new ArrayList<CalendarActivity>();
				data.put(salNr, activities);
			}
			activities.add( new Movie(film));
		}
		
		
	}
	
	public static void main(String[] args) throws Exception {
		// The database must be initialized here because the constructors called below query it.
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
		Database.setCloseResultSet(false);
		UIManager.setLookAndFeel( "de.muntjak.tinylookandfeel.TinyLookAndFeel");
		System.setProperty("sun.swing.enableImprovedDragGesture", "com.dx.gui.Schedule");
		
		final JPanel main = new JPanel(new BorderLayout());
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		

		Date today = new Date();
		final JPanel movies = new JPanel();
		movies.setLayout(new BoxLayout(movies, javax.swing.BoxLayout.Y_AXIS));
		ScheduleGroup group = new ScheduleGroup();
		// Builds seven schedules for today plus 0 to 6 days, each in its own scroll pane and all
		// in one ScheduleGroup.
		for (int i = 0; i < 7; i++) {
			Schedule schedule = new Schedule(new TestMoviewSchedule(Util.add(today, Calendar.DATE, i)));
			group.add(schedule);
			movies.add(new JScrollPane(schedule));
		}
		main.add(new JScrollPane(movies));
		main.add(panel, BorderLayout.NORTH);
		final TimeField from = new TimeField(Util.getTime("00:00"));
		final TimeField to = new TimeField(Util.getTime("24:00"));
		panel.add(from);
		panel.add(to);
		JButton btn = new JButton("GO");
		btn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < movies.getComponentCount(); i++) {
					// Unwraps each scroll pane to reach its Schedule; this relies on every child
					// of movies being built by the loop above.
					Schedule schedule = (Schedule) ((JScrollPane) movies.getComponent(i)).getViewport().getView();
					schedule.setFrom(from.getDate());
					schedule.setTo(to.getDate());
				}
			}
		});
		panel.add( btn);
		GuiUtil.createFrame(main, 800, 600);
	}

	public String[] getRows() {
		return saler;
	}

	/**
	 * Returns the live list, so callers see later moves; it is null for rows never filled.
	 */
	public List<CalendarActivity> getActivities(int row) {
		return data.get(row);
	}

	public void addScheduleModelListener(ScheduleModelListener listener) {
		listeners.add( listener);
	}

	public void removeScheduleModelListener(ScheduleModelListener listener) {
	}

	public String getDescription() {
		// Formats the date with the default locale's date style.
		return SimpleDateFormat.getDateInstance().format(dato);
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * Only Movie activities may be passed, because of the cast below. A row change removes the
	 * activity from the old list (with an event only if that list exists), adds it to the new list
	 * and fires an added event. The time shift then runs in every case.
	 */
	public void move( CalendarActivity activity, int oldRow, int newRow, Date newtime) {
		if (oldRow != newRow) {
			List<CalendarActivity> list = data.get( oldRow);
			if (list != null) {
				list.remove( activity);
				fireRemoved(oldRow, activity);
			}
			list = data.get( newRow);
			if (list == null) {
				list = new ArrayList<CalendarActivity>();
				data.put( newRow, list);
			}
			list.add( activity);
			fireAdded(newRow, activity);
		}
		((Movie)activity).move( newtime);
		// After the time shift, listeners get a changed event for the new row.
		fireChanged(newRow, activity);
	}

	/**
	 * Notifies listeners in registration order; fireAdded and fireChanged work the same way.
	 */
	public void fireRemoved(int row, CalendarActivity activity) {
		for (int i = 0; i < listeners.size(); i++) {
			ScheduleModelListener scheduleModelListener = listeners.get(i);
			scheduleModelListener.activityRemoved(row, activity);
		}
	}
	
	public void fireAdded(int row, CalendarActivity activity) {
		for (int i = 0; i < listeners.size(); i++) {
			ScheduleModelListener scheduleModelListener = listeners.get(i);
			scheduleModelListener.activityAdded(row, activity);
		}
	}
	
	public void fireChanged(int row, CalendarActivity activity) {
		for (int i = 0; i < listeners.size(); i++) {
			ScheduleModelListener scheduleModelListener = listeners.get(i);
			scheduleModelListener.activityChanged(row, activity);
		}
	}

	public void activityDropped( CalendarActivity activity, int toRow, Date mouseDate) {
	}

	/**
	 * Fires no event when the row has no list; if the list exists, it fires even when the activity
	 * was not in it.
	 */
	public void remove( CalendarActivity activity, int row) {
		List<CalendarActivity> list = data.get( row);
		if (list != null) {
			list.remove(activity);
			fireRemoved(row, activity);
		}
	}

	/**
	 * Creates the row's list if needed, as the constructor does, then fires an added event.
	 */
	public void add(CalendarActivity activity, int row) {
		List<CalendarActivity> list = data.get( row);
		if (list == null) {
			list = new ArrayList<CalendarActivity>();
			data.put( row, list);
		}
		list.add( activity);
		fireAdded(row, activity);
	}
	
	/**
	 * A screening read from one query row: start from kl, end from til_kl and the text from
	 * TITTTEL.
	 */
	private class Movie implements CalendarActivity {
		Date start;
		Date end;
		String description;
		
		private Movie(DefaultDataObject object) {
			description = (String) object.getValue("TITTTEL");
			start = (Date) object.getValue("kl");
			end = (Date) object.getValue("til_kl");
		}

		@Override
		public Date getActivityStart() {
			return start;
		}

		@Override
		public Date getActivityEnd() {
			return end;
		}

		@Override
		public String getActivityDescription() {
			return description;
		}
		
		/**
		 * Shifts end by the same amount as start so the duration is kept. For example, if the
		 * values compared are 18:00 and 19:30, diff is -90 minutes and an end of 20:00 becomes
		 * 21:30. start takes newtime as given.
		 */
		public void move( Date newtime) {
			long diff = Util.ensureTime(start).getTime() - Util.ensureTime( newtime).getTime();
			end = new Date( end.getTime() - diff);
			start = newtime;
		}
	}
}
