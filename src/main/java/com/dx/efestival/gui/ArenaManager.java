/*
 * Runs a week view of arena bookings as seven stacked day schedules, one per consecutive day
 * starting at the calendar group's date, each split into one row per hall (Sal) that is marked for
 * calendar viewing. Each schedule is backed by a Model that maps hall ids to the shows and
 * hall-occupying activities for its day, loaded from the database. Calendar and project changes
 * first set the seven model dates and then reload, because Model.load queries by that date.
 * Inserts, deletes and drag-and-drop moves save on background threads, then reload through
 * DatabaseWatcher and update Swing state with invokeLater. Models passed to DataObject.load as
 * containers receive objectsAdded/Removed/Changed callbacks, and cleanupMain releases them from
 * the watcher.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReportViewer;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.reports.ArenaReport;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.OrdreManager;
import com.dx.gui.AbstractScheduleModel;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DefaultScheduleRenderer;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.Schedule;
import com.dx.gui.ScheduleGroup;
import com.dx.gui.ScheduleSelectionListener;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.TimeField;
import com.dx.gui.VerticalFlowLayout;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own main component (see setMainComponent in the constructor), so the window's
 * insert, delete, selection and action hooks are answered by the methods below.
 */
public class ArenaManager extends EfestivalWindow implements
		EfestivalMainComponent, InsertProxy, DeleteProxy, ProjectListener,
		DXCalendarListener, ScheduleSelectionListener {
	/**
	 * West panel holding the from/to time fields and the four calendars.
	 */
	private JPanel pnlCalendars;
	private ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<ListSelectionListener>();
	private DXCalendarGroup calendarGroup;
	/**
	 * Day models: model1 holds the calendar group's date and modelN holds that date plus N-1 days,
	 * as assigned in setModelDates.
	 */
	private Model model1 = new Model();
	private Model model2 = new Model();
	private Model model3 = new Model();
	private Model model4 = new Model();
	private Model model5 = new Model();
	private Model model6 = new Model();
	private Model model7 = new Model();
	/**
	 * All seven schedules are joined into scheduleGroup, which getSelectedObject, canDelete and
	 * delete query for the selected activity.
	 */
	private Schedule schedule1 = new Schedule(model1);
	private Schedule schedule2 = new Schedule(model2);
	private Schedule schedule3 = new Schedule(model3);
	private Schedule schedule4 = new Schedule(model4);
	private Schedule schedule5 = new Schedule(model5);
	private Schedule schedule6 = new Schedule(model6);
	private Schedule schedule7 = new Schedule(model7);
	private ScheduleGroup scheduleGroup;
	private JPanel main = new JPanel();
	private TimeField tfFrom;
	private TimeField tfTo;
	/**
	 * Shared by both time fields, so any edit to either one pushes the new visible range to all
	 * seven schedules.
	 */
	private TimeUpdater timeUpdater = new TimeUpdater();
	private ShowDetailPanel showDetailPage;
	private JScrollPane comp;
	private DXCalendar cal1;
	private ActivityDetailPanel activityDetailPage;
	/**
	 * Returned by getActions; holds only the report action added in the constructor.
	 */
	private ArrayList<Action> actions = new ArrayList<Action>();

	public ArenaManager() {
		super("Arenaplanlegger");
		pnlCalendars = new JPanel(new VerticalFlowLayout());
		cal1 = new DXCalendar(true);
		DXCalendar cal2 = new DXCalendar();
		DXCalendar cal3 = new DXCalendar();
		DXCalendar cal4 = new DXCalendar();
		calendarGroup = new DXCalendarGroup(Arrays.asList(new DXCalendar[] {
				cal1, cal2, cal3, cal4 }));
		calendarGroup.addCalendarListener(this);
		// With a project open, the first calendar starts at the order's start; otherwise it keeps
		// its own default date.
		if (ProjectSelectionManager.getInstance().isProjectOpen())
			cal1.setDate(ProjectSelectionManager.getInstance().getOrdre()
					.getStartDateTime());
		JPanel pnlToFrom = new JPanel(new FlowLayout());
		tfFrom = new TimeField(Util.getTime("08:00"));
		tfTo = new TimeField(Util.getTime("00:00"));
		pnlToFrom.add(new JLabel("Fra"));
		pnlToFrom.add(tfFrom);
		pnlToFrom.add(new JLabel("Til"));
		pnlToFrom.add(tfTo);
		tfFrom.getDocument().addDocumentListener(timeUpdater);
		tfTo.getDocument().addDocumentListener(timeUpdater);
		// Called once here so the schedules start with the 08:00 to 00:00 range before the user
		// edits either field.
		updateScheduleTimes();
		pnlCalendars.add(pnlToFrom);
		pnlCalendars.add(cal1);
		pnlCalendars.add(cal2);
		pnlCalendars.add(cal3);
		pnlCalendars.add(cal4);
		actions.add(new OpenReportAction());
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		comp = new JScrollPane(main);
		// While dragging inside the stacked schedules, the point under the cursor is scrolled into
		// view, which lets a drag reach schedules outside the visible area.
		main.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				comp.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1,
						1));
			}
		});
		main.setAutoscrolls(true);
		scheduleGroup = new ScheduleGroup();
		scheduleGroup.add(schedule1);
		scheduleGroup.add(schedule2);
		scheduleGroup.add(schedule3);
		scheduleGroup.add(schedule4);
		scheduleGroup.add(schedule5);
		scheduleGroup.add(schedule6);
		scheduleGroup.add(schedule7);
		scheduleGroup.addSelectionListener(this);
		schedule1.setRenderer(new Renderer());
		schedule2.setRenderer(new Renderer());
		schedule3.setRenderer(new Renderer());
		schedule4.setRenderer(new Renderer());
		schedule5.setRenderer(new Renderer());
		schedule6.setRenderer(new Renderer());
		schedule7.setRenderer(new Renderer());
		main.add(new JScrollPane(schedule1));
		main.add(new JScrollPane(schedule2));
		main.add(new JScrollPane(schedule3));
		main.add(new JScrollPane(schedule4));
		main.add(new JScrollPane(schedule5));
		main.add(new JScrollPane(schedule6));
		main.add(new JScrollPane(schedule7));

		showDetailPage = new ShowDetailPanel();
		addDetailPage(Show.class, showDetailPage);
		activityDetailPage = new ActivityDetailPanel();
		addDetailPage(Activity.class, activityDetailPage);
		setMainComponent(this);
		// Registering as a project listener makes projectChanged reload all seven days when the
		// selected order changes.
		ProjectSelectionManager.getInstance().addProjectListener(this);
	}

	/**
	 * Reads both fields on each call and gives the same range to every schedule, so all days show
	 * the same hours.
	 */
	private void updateScheduleTimes() {
		schedule1.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule2.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule3.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule4.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule5.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule6.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule7.setFromTo(tfFrom.getDate(), tfTo.getDate());
	}

	@Override
	public void projectChanged(Ordre ordre) {
		try {
			if (ordre != null)
				cal1.setDate(ordre.getFrom());
			setModelDates(calendarGroup.getDate());
			loadCalendars();
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	@Override
	public String getSaveDescription() {
		// Always delegates to the show detail page, whatever type of activity is selected.
		return showDetailPage.getDescription();
	}

	@Override
	public Component getWestComponent() {
		return pnlCalendars;
	}

	@Override
	public void addSelectionListener(ListSelectionListener listener) {
		listSelectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(ListSelectionListener listener) {
		listSelectionListeners.remove(listener);
	}

	@Override
	public Component getComponent() {
		setModelDates(calendarGroup.getDate());
		updateColumnHeaders();
		return comp;
	}

	@Override
	public DataObject getSelectedObject() {
		return (DataObject) scheduleGroup.getSelectedActivity();
	}

	@Override
	public void rollbackSelection() {
	}

	@Override
	public boolean hasMultipleSelection() {
		return false;
	}

	@Override
	public void saved(DataObject object) {
		try {
			DatabaseWatcher.getInstance().reload(Show.class);
			DatabaseWatcher.getInstance().reload(Activity.class);
			CalendarActivity show = (CalendarActivity) object;
			model1.showChanged(show);
			model2.showChanged(show);
			model3.showChanged(show);
			model4.showChanged(show);
			model5.showChanged(show);
			model6.showChanged(show);
			model7.showChanged(show);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	@Override
	public int getPrefferedHeight() {
		return 200;
	}

	@Override
	public List<TableSearchFilter> getFilters() {
		return null;
	}

	@Override
	public List<Action> getActions() {
		return actions;
	}

	@Override
	public void focusMain() {
	}

	@Override
	public void cleanupMain() {
		model1.cleanup();
		model2.cleanup();
		model3.cleanup();
		model4.cleanup();
		model5.cleanup();
		model6.cleanup();
		model7.cleanup();
	}

	@Override
	public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
		setModelDates(date);
		updateColumnHeaders();
		if (ProjectSelectionManager.getInstance().isProjectOpen()
				|| Ekultur.isEkultur())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						loadCalendars();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
	}

	private void updateColumnHeaders() {
		schedule1.updateHeader();
		schedule2.updateHeader();
		schedule3.updateHeader();
		schedule4.updateHeader();
		schedule5.updateHeader();
		schedule6.updateHeader();
		schedule7.updateHeader();
	}

	/**
	 * Example: if the group's date is day D, model4 gets D+3 and model7 gets D+6, giving seven
	 * consecutive days.
	 */
	private void setModelDates(Date date) {
		model1.setDate(date);
		model2.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 1));
		model3.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 2));
		model4.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 3));
		model5.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 4));
		model6.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 5));
		model7.setDate(Util.add(date, Calendar.DAY_OF_MONTH, 6));
	}

	/**
	 * Each load clears its model and refills it with synchronous queries; from calendarChanged
	 * this runs on the event thread.
	 */
	private void loadCalendars() throws DatabaseException {
		model1.load();
		model2.load();
		model3.load();
		model4.load();
		model5.load();
		model6.load();
		model7.load();
	}

	@Override
	public void activitySelected(Schedule source,
			CalendarActivity oldValue, CalendarActivity newValue) {
		for (int i = 0; i < listSelectionListeners.size(); i++) {
			ListSelectionListener listener = listSelectionListeners.get(i);
			listener.valueChanged(new ListSelectionEvent(this, 0, 0, false));
		}
	}

	@Override
	public boolean canInsert() {
		return ProjectSelectionManager.getInstance().isProjectOpen()
				&& model1.data.size() > 0;
	}

	@Override
	public void doInsert(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final Show show = new Show(calendarGroup.getDate());
					// Row 0 is the first hall key in insertion order; canInsert ensures there is
					// one, since getSal returns 0 when the row is out of range.
					long salID = model1.getSal(0);
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					show.setSal(sal.getName());
					show.setSalID(SectionInternalModel.getInstance()
							.getSalVersjon(sal).getId());
					show.setTidspunkt(tfFrom.getDate());
					show.setSlutt(Util.add(tfFrom.getDate(), Calendar.HOUR_OF_DAY, 1));
					show.create();
					show.setOrdreID(ProjectSelectionManager.getInstance()
							.getOrdre().getOrdreID());
					show.setOrdreNummer(ProjectSelectionManager.getInstance()
							.getOrdre().getOrdreNummer());
					show.save();
					DatabaseWatcher.getInstance().reload(model1);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							schedule1.setSelected(show, true);
							Rectangle rect = main.getVisibleRect();
							rect.y = 0;
							main.scrollRectToVisible(rect);
						}
					});
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				}
			}
		}).start();
	}

	@Override
	public boolean canDelete() {
		return scheduleGroup.getSelectedActivity() instanceof Show;
	}

	@Override
	public String getDeleteActionName() {
		return null;
	}

	@Override
	public void delete() {
		// The selection is read on the calling thread before the worker starts, so later selection
		// changes don't affect which show is deleted.
		final Show show = (Show) scheduleGroup.getSelectedActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The show is refused when either the ticket-sum query or the open-reservation
					// query is non-empty according to Database.isEmpty.
					if (!Database
							.isEmpty(
									"select sum(antall) from ixshow_tickets where show_id = ?",
									show.getShowID())
							|| !Database
									.isEmpty(
											"select count(*) from reservasjon_detaljer where show_id = ? and deleted is null and brukt is null and not dropped and not cleared",
											show.getShowID())) {
						JOptionPane
								.showMessageDialog(
										GuiUtil.getMainFrame(),
										"Det finnes salg/reservasjoner p\u00e5 denne forestillingen. Kan ikke slette",
										"Kan ikke slette",
										JOptionPane.WARNING_MESSAGE);
					} else if (!Database.isEmpty(
							"select count(*) from aktivitet where frs_id = ?",
							show.getShowID())
							&& JOptionPane.showConfirmDialog(GuiUtil
									.getMainFrame(), String.format(
									"%s har aktiviteter under seg. Er du helt sikker p\u00e5 at du vil slette alle disse?",
									show.getTittel()), "Bekreft sletting",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
					} else {
						// Deletes from the bottom up: each activity's person and function rows,
						// then the activities, then the show. After that, shows and the
						// activity-person cache are reloaded.
						List<Activity> activities = DataObject.load(
								Activity.class,
								"select * from aktivitet where frs_id = ?",
								show.getShowID());
						for (int i = 0; i < activities.size(); i++) {
							Activity activity = activities.get(i);
							Database
									.execute(
											"delete from aktivitet_person where aktivitet_id = ?",
											activity.getId());
							Database
									.execute(
											"delete from aktivitet_funksjon where aktivitet_id = ?",
											activity.getId());
						}
						Database.execute(
								"delete from aktivitet where frs_id = ?", show
										.getShowID());
						show.delete();
						DatabaseWatcher.getInstance().reload(Show.class);
						EfestivalCache.getInstance().reloadActivityPersons();
					}
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	@Override
	public String getDeleteDescription() {
		// Assumes a selected activity exists; canDelete guards the delete path.
		return scheduleGroup.getSelectedActivity().getActivityDescription();
	}

	/**
	 * One day of the week view. data maps hall id to that hall's activities; LinkedHashMap keeps
	 * insertion order, so a row index is a key's position. This lines up with getRows as long as
	 * getSals returns halls in the same order on each call.
	 */
	private class Model extends AbstractScheduleModel implements
			DataObjectContainer {
		private Date date;
		/**
		 * Header format of abbreviated weekday, day and abbreviated month, in the default locale.
		 */
		private DateFormat dateFormat = new SimpleDateFormat("EE d. MMM");
		private LinkedHashMap<Long, List<CalendarActivity>> data = new LinkedHashMap<Long, List<CalendarActivity>>();

		/**
		 * Hall keys are fixed here from the calendar-viewing halls; apart from showAdded, nothing
		 * else adds keys, so a show for any other hall is skipped.
		 */
		private Model() {
			List<Sal> sals = SectionInternalModel.getInstance().getSals();
			for (int i = 0; i < sals.size(); i++) {
				Sal sal = sals.get(i);
				if (sal.isCalendarViewing()) {
					data.put(sal.getId(), new ArrayList<CalendarActivity>());
				}
			}
		}

		public void setDate(Date date) {
			this.date = date;
		}

		/**
		 * Releases the model from the watcher, clears every row, then reloads with this model
		 * passed as the container. In Ekultur mode it loads all of the partner's shows for the
		 * date, joined with order status; with a project open it loads that order's shows;
		 * otherwise it loads none.
		 */
		public void load() throws DatabaseException {
			DatabaseWatcher.getInstance().release(this);
			clear();
			List<Show> shows;
			if (Ekultur.isEkultur())
				shows = DataObject
						.load(Show.class, this,
								"select ixshow.*, ixshow_sale.*, ordre.status from ixshow left join ixshow_sale on frs_id = ixshow_id, ordre where ixshow.p_id = ? and dato = ? and ixshow.ordre_id = ordre.id",
								Connection.getInstance().getPartner()
										.getPartnerID(), date);
			else if (ProjectSelectionManager.getInstance().isProjectOpen())
				shows = DataObject
						.load(Show.class, this,
								"select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and dato = ? and ixshow.frs_id = ixshow_sale.ixshow_id",
								ProjectSelectionManager.getInstance()
										.getOrdre().getOrdreID(), date);
			else
				shows = new ArrayList<Show>();
			for (int i = 0; i < shows.size(); i++) {
				Show show = shows.get(i);
				SalVersjon versjon = SectionInternalModel.getInstance()
						.getSalVersjon(show);
				// Fallback when the show's hall version is unknown or its hall isn't shown: the
				// show's sal number is matched against hall ids. The show is placed only if that
				// hall is also a key, and the search stops at the first id match.
				if (versjon == null || !data.containsKey(versjon.getSalId())) {
					List<Sal> saler = SectionInternalModel.getInstance()
							.getSals();
					for (int j = 0; j < saler.size(); j++) {
						Sal sal = saler.get(j);
						if (sal.getId() == show.getSalNumber()) {
							List<CalendarActivity> showList = data.get(sal
									.getId());
							if (showList != null) {
								showList.add(show);
								int row = getRow(show);
								fireActivityAdded(row, show);
							}
							break;
						}
					}
				} else {
					List<CalendarActivity> showList = data.get(versjon
							.getSalId());
					showList.add(show);
					int row = getRow(show);
					fireActivityAdded(row, show);
				}
			}
			// Hall-occupying activities with a hall id on this date are added only with a project
			// open, and only when the hall exists and is one of the rows.
			if (ProjectSelectionManager.getInstance().isProjectOpen()) {
				List<Activity> activities = DataObject
						.load(Activity.class,
								"select * from aktivitet where ordre_id = ? and beslaglegger_sal and date(tid_fra) = ? and sal_id is not null",
								ProjectSelectionManager.getInstance()
										.getOrdre().getOrdreID(), date);
				for (int i = 0; i < activities.size(); i++) {
					Activity activity = activities.get(i);
					Long salID = activity.getSalID();
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					if (sal != null && data.containsKey(salID)) {
						List<CalendarActivity> list = data.get(salID);
						list.add(activity);
						int row = getRow(activity);
						fireActivityAdded(row, activity);
					}
				}
			}
		}

		@Override
		public String getDescription() {
			// Empty header until setDate has been called.
			return date == null ? "" : dateFormat.format(date);
		}

		@Override
		public String[] getRows() {
			List<Sal> saler = SectionInternalModel.getInstance().getSals();
			ArrayList<String> rt = new ArrayList<String>();
			for (int i = 0; i < saler.size(); i++) {
				Sal sal = saler.get(i);
				if (sal.isCalendarViewing()) {
					rt.add(sal.getName());
				}
			}
			return rt.toArray(new String[rt.size()]);
		}

		@Override
		public List<CalendarActivity> getActivities(int row) {
			List<CalendarActivity> shows = data.get(getSal(row));
			if (shows == null)
				return null;
			return shows;
		}

		public void cleanup() {
			DatabaseWatcher.getInstance().release(this);
		}

		/**
		 * Empties each list and fires one removal per row with a null activity, so the view drops
		 * everything before load refills it.
		 */
		public void clear() {
			Set<Long> keys = data.keySet();
			int i = 0;
			for (Iterator<Long> longIterator = keys.iterator(); longIterator
					.hasNext(); i++) {
				Long key = longIterator.next();
				List<CalendarActivity> shows = data.get(key);
				if (shows != null) {
					shows.clear();
					fireActivityRemoved(i, null);
				}
			}
		}

		/**
		 * Linear search over rows; returns 0 both for row 0 and when the activity isn't found.
		 */
		private int getRow(CalendarActivity activity) {
			Set<Long> keys = data.keySet();
			int i = 0;
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); i++) {
				Long key = iterator.next();
				List<CalendarActivity> shows = data.get(key);
				if (shows.contains(activity))
					return i;
			}
			return 0;
		}

		/**
		 * Returns 0 when the hall id is not a key, the same as for the first row.
		 */
		private int getRow(Long salID) {
			Set<Long> keys = data.keySet();
			int i = 0;
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); i++) {
				Long key = iterator.next();
				if (salID.equals(key))
					return i;
			}
			return 0;
		}

		/**
		 * Returns null when the activity is in no list; showChanged uses this to tell whether it
		 * is already placed.
		 */
		private Long getSal(CalendarActivity activity) {
			Set<Long> keys = data.keySet();
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();) {
				Long key = iterator.next();
				List<CalendarActivity> shows = data.get(key);
				if (shows.contains(activity))
					return key;
			}
			return null;
		}

		/**
		 * Example: keys [5, 9, 12]; row 1 returns 9, and row 3 runs off the end and returns 0.
		 */
		private long getSal(int row) {
			Set<Long> keys = data.keySet();
			int i = 0;
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); i++) {
				Long key = iterator.next();
				if (i == row)
					return key;
			}
			return 0;
		}

		@Override
		public boolean isEditable() {
			return true;
		}

		/**
		 * Moves the dropped item to this model's day, at the dropped time and row. diff is in
		 * seconds between the drop time and the old start time of day, and the end is shifted by
		 * the same amount to keep the duration: a start of 18:00 dropped at 19:30 gives diff 5400,
		 * so the end moves 90 minutes later. A different row switches the show to the target
		 * hall's default version.
		 */
		@Override
		public void activityDropped(final CalendarActivity activity,
				final int row, final Date time) {
			if (activity instanceof Show) {
				final Show show = (Show) activity;
				long diff = (time.getTime() - Util.ensureTime(
						show.getTidspunkt()).getTime()) / 1000;
				show.setDato(date);
				show.setTidspunkt(time);
				Date slutt = Util.add(show.getSlutt(), Calendar.SECOND,
						(int) diff);
				show.setSlutt(slutt);
				long salID = getSal(row);
				long showSalID = SectionInternalModel.getInstance()
						.getSalVersjon(show.getSalID()).getSalId();
				if (salID != showSalID) {
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					show.setSalID(SectionInternalModel.getInstance()
							.getDefaultVersionForSal(sal).getId());
					show.setSal(sal.getName());
				}
				// Saving runs off the event thread; showChanged is queued back onto it, and the
				// type is then reloaded through the watcher.
				new Thread(new Runnable() {
					public void run() {
						try {
							show.save();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showChanged(show);
								}
							});
							DatabaseWatcher.getInstance()
									.reload(Show.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			} else if (activity instanceof Activity) {
				// Activities keep full timestamps, so the new start and the shifted end are each
				// merged with this model's date before the hall check.
				final Activity act = (Activity) activity;
				long diff = (time.getTime() - Util.ensureTime(
						act.getStartDateTime()).getTime()) / 1000;
				act.setTidFra(Util.merge(date, time));
				Date slutt = Util.add(
						Util.ensureTime(act.getTidTil()),
						Calendar.SECOND, (int) diff);
				act.setTidTil(Util.merge(date, slutt));
				long salID = getSal(row);
				long showSalID = act.getSalID();
				if (salID != showSalID) {
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					act.setSalID(salID);
					act.setLokasjon(sal.getName());
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							act.save();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showChanged(act);
								}
							});
							DatabaseWatcher.getInstance().reload(Activity.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
			// A dropped artist creates a new show named after it, lasting the artist's span in
			// minutes on the target day and hall. A span of zero or less creates nothing.
			if (activity instanceof Artist) {
				final Artist artist = (Artist) activity;
				int minutes = Util.diffDateField(artist.getActivityStart(),
						artist.getActivityEnd(), Calendar.MINUTE);
				if (minutes > 0) {
					final Show show = new Show();
					show.setTittel(artist.getName());
					show.setOrdreID(ProjectSelectionManager.getInstance()
							.getOrdre().getOrdreID());
					show.setOrdreNummer(ProjectSelectionManager.getInstance()
							.getOrdre().getOrdreNummer());
					show.setDato(date);
					show.setTidspunkt(Util.ensureTime(time));
					show.setSlutt(Util.ensureTime(Util.add(time,
							Calendar.MINUTE, minutes)));
					long salID = getSal(row);
					long showSalID = show.getSalID();
					if (salID != showSalID) {
						Sal sal = SectionInternalModel.getInstance().getSal(
								salID);
						SalVersjon versjon = SectionInternalModel.getInstance()
								.getDefault(sal);
						show.setSalID(versjon.getId());
						show.setSal(sal.getName());
					}
					new Thread(new Runnable() {
						public void run() {
							try {
								// create() and save() run before the artist_show insert, which
								// uses the show's id and start and end times as the on-stage and
								// off-stage values.
								show.create();
								show.save();
								Database
										.execute(
												"insert into artist_show (artist_id, frs_id, onstage, offstage) values (?,?,?,?)",
												artist.getId(), show.getShowID(),
												show.getStartDateTime(),
												show.getEndDateTime());
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										showAdded(show);
									}
								});
								DatabaseWatcher.getInstance()
										.reload(Show.class);
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}).start();
				}
			}
		}

		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						CalendarActivity calendarActivity = (CalendarActivity) objects
								.get(i);
						Long sal = getSal(calendarActivity);
						if (sal != null) {
							int row = getRow(calendarActivity);
							data.get(sal).remove(calendarActivity);
							fireActivityRemoved(row, calendarActivity);
						}
					}
				}
			});
		}

		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Show show = (Show) objects.get(i);
						SalVersjon versjon = SectionInternalModel
								.getInstance().getSalVersjon(show);
						if (versjon != null) {
							List<CalendarActivity> showList = data
									.get(versjon.getSalId());
							if (showList != null && !showList.contains(show)) {
								showList.add(show);
								int row = getRow(show);
								fireActivityAdded(row, show);
							}
						}
					}
				}
			});
		}

		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Show show = (Show) objects.get(i);
						showChanged(show);
					}
				}
			});
		}

		/**
		 * Unlike load, this creates a list when the show's hall has no key yet, appending that key
		 * after the existing rows.
		 */
		private void showAdded(Show show) {
			if (show != null) {
				SalVersjon version = SectionInternalModel.getInstance()
						.getSalVersjon(show);
				List<CalendarActivity> showList = data
						.get(version.getSalId());
				if (showList == null) {
					showList = new ArrayList<CalendarActivity>();
					data.put(version.getSalId(), showList);
				}
				showList.add(show);
				fireActivityAdded(getRow(show), show);
			}
		}

		/**
		 * Acts on the lists only when the activity starts on this model's day. sal is where it is
		 * listed now; versjon gives the hall it belongs to now. For example, a show listed under
		 * hall 5 whose version now points to hall 9 is removed from 5 and added to 9 if 9 is a
		 * row. Otherwise, a listed item is updated in place through DataObject.update and a change
		 * is fired.
		 */
		private void showChanged(CalendarActivity show) {
			if (show != null
					&& Util.equals(Util.ensureDate(show.getActivityStart()),
							date)) {
				Long sal = getSal(show);
				SalVersjon versjon;
				if (show instanceof Show)
					versjon = SectionInternalModel.getInstance().getSalVersjon(
							(Show) show);
				else
					versjon = SectionInternalModel.getInstance()
							.getDefaultVersionForSal(
									SectionInternalModel
											.getInstance()
											.getSal(
													((Activity) show)
															.getSalID()));
				if (sal != null && versjon != null
						&& sal.longValue() != versjon.getSalId()) {
					data.get(sal).remove(show);
					fireActivityRemoved(getRow(sal), show);
				}
				if (versjon != null && data.containsKey(versjon.getSalId())
						&& (sal == null || sal.longValue() != versjon.getSalId())) {
					long showSalID = versjon.getSalId();
					List<CalendarActivity> showList = data.get(showSalID);
					if (showList != null && !showList.contains(show)) {
						showList.add(show);
						fireActivityAdded(getRow(showSalID), show);
					}
				} else if (sal != null) {
					List<CalendarActivity> showList = data.get(sal);
					int index = showList.indexOf(show);
					if (index >= 0) {
						((DataObject) showList.get(index)).update((DataObject) show);
						fireActivityChanged(getRow(show), show);
					}
				}
			}
			// The detail page refresh runs even when the date doesn't match this model.
			if (show instanceof Show)
				showDetailPage.changed((Show) show);
			else
				activityDetailPage.changed((Activity) show);
		}
	}

	/**
	 * Fires on every document change, so each keystroke in a time field reapplies the range.
	 */
	private class TimeUpdater extends DocumentChangeAdapter {
		@Override
		public void documentChanged(DocumentEvent e) {
			updateScheduleTimes();
		}
	}

	private class Renderer extends DefaultScheduleRenderer {
		/**
		 * Selected items keep the default look. Unselected Ekultur shows are coloured by order
		 * status (unconfirmed or confirmed), activities are yellow and other shows green.
		 */
		@Override
		public Component getScheduleRenderer(CalendarActivity activity,
				boolean selected) {
			super.getScheduleRenderer(activity, selected);
			if (!selected) {
				if (Ekultur.isEkultur() && activity instanceof Show)
					setBackground(((Show) activity).getStatus() == Ordre.Status.ubekreftet ? OrdreManager.UBEKR_CLR
							: OrdreManager.BEKR_CLR);
				else if (activity instanceof Activity)
					setBackground(Color.yellow);
				else if (activity instanceof Show)
					setBackground(Color.green);
			}
			return this;
		}
	}

	/**
	 * Opens a PDF run-sheet report for the calendar group's current date in an 800×600 internal
	 * frame.
	 */
	private class OpenReportAction extends GenericAction {
		private OpenReportAction() {
			super("Kj\u00f8replan", "Vis kj\u00f8replan", ImageLoader
					.loadImageIcon("icons", "database_table.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Date date = calendarGroup.getDate();
			new DXInternalFrame("Kj\u00f8replan", new PdfReportViewer(
					new ArenaReport(date))).display(800, 600, true);
		}

	}
}
