package com.dx.ebillett.backend;

import com.dx.common.TextUtil;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DayActivityCalendarModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Day model of the show calendar view: the shows of the date chosen in the calendar group, kept up
 * to date from ShowCache.
 */
public class ShowCalendarModel extends DayActivityCalendarModel implements DXCalendarListener, ShowListener, ConnectionListener {
	/**
	 * This same list object is handed to setActivities, so it is only changed on the event thread.
	 */
	private ArrayList<Show> shows = new ArrayList<Show>();
	private Date date = new Date();

	public ShowCalendarModel() {
		ShowCache.getInstance().addShowListener(this);
		Connection.getInstance().addConnectionListener(this);
	}

	public String getColumnDescription(int column) {
		return TextUtil.format(date);
	}

	public List<Show> getShows() {
		return shows;
	}

	public void calendarChanged(DXCalendar source, final Date date, boolean navigation) {
		// Each date change starts its own thread, so the calendar's event handler returns at once.
		new Thread(new Runnable() {
			public void run() {
				load(date);
			}
		}).start();
	}

	/**
	 * Reads the day off the event thread and swaps the list on it.
	 */
	private void load(final Date date) {
		// A null result from the cache is treated as a day with no shows.
		final List<Show> list = ShowCache.getInstance().getShows(date);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The date is updated on the event thread, together with the list, so the header
				// text and the rows always belong to the same day.
				ShowCalendarModel.this.date = date;
				shows.clear();
				if (list != null) {
					shows.addAll(list);
				}
				setDate(date);
				setActivities(shows);
				if (calendar != null) {
					// The header is repainted because getColumnDescription reads the date field.
					calendar.getTableHeader().repaint();
				}
			}
		});
	}

	public void showAdded(Partner partner, Show show) {
		// Any show event reloads the whole current day from the cache instead of patching the
		// list, and the cache read runs on the thread that delivered the event.
		load(date);
	}

	public void showRemoved(Partner partner, Show show) {
		load(date);
	}

	public void showChanged(Partner partner, Show show) {
		load(date);
	}

	public void connect() throws Exception {
		load(date);
	}

	public void disconnect() {
		// A disconnect empties the list but keeps the date, so connect reloads the same day.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				shows.clear();
				setActivities(shows);
			}
		});
	}

	public String getDescription() {
		return null;
	}
}
