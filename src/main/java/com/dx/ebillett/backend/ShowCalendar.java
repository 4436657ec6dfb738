package com.dx.ebillett.backend;

import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Calendar view of the show browser: the day's shows drawn by time; a click selects a show and a
 * double click opens it in the show editor.
 */
public class ShowCalendar extends DXActivityCalendar implements ShowContainer, ActivityCalendarListener {
	/**
	 * These listeners are called from activitySelected, which stands in for a table selection
	 * model.
	 */
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

	public ShowCalendar() {
		super(new ShowCalendarModel());
		addActivityCalendarListener(this);
	}

	private List<Show> getShows() {
		return ((ShowCalendarModel) getCalendarModel()).getShows();
	}

	public Show getSelectedShow() {
		// The inherited selection can hold any calendar activity. Anything other than a Show
		// counts as no selection.
		return selected instanceof Show ? (Show) selected : null;
	}

	public List<Show> getSelectedShows() {
		ArrayList<Show> list = new ArrayList<Show>();
		Show show = getSelectedShow();
		if (show != null) {
			list.add(show);
		}
		return list;
	}

	public int[] getSelectedShowCount() {
		int index = getShows().indexOf(getSelectedShow());
		// At most one show can be selected, so this is a one-element array with its index in the
		// day's list, or empty.
		return index >= 0 ? new int[]{index} : new int[0];
	}

	public Show getShowAt(int index) {
		return getShows().get(index);
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void setSelectedShow(Show show) {
		setSelectedActivity(show);
	}

	public void activitySelected(DXActivityCalendar source, CalendarActivity activity) {
		int index = getShows().indexOf(activity);
		// indexOf gives -1 for an activity not in the list, such as a cleared selection, so the
		// event reports row 0. Listeners are expected to read getSelectedShow rather than trust
		// the index.
		ListSelectionEvent event = new ListSelectionEvent(this, Math.max(index, 0), Math.max(index, 0), false);
		for (int i = 0; i < selectionListeners.size(); i++) {
			selectionListeners.get(i).valueChanged(event);
		}
	}

	public void activityOpened(DXActivityCalendar source, CalendarActivity activity, int x, int y) {
		// Only shows can be opened. Other calendar activities are ignored.
		if (!(activity instanceof Show)) {
			return;
		}
		final Show show = (Show) activity;
		// The editor loads on its own thread behind the loading page. The page is disposed in
		// finally, so a failed load also closes it.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Laster kategorier");
					new EditShowPanel(show, false);
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
