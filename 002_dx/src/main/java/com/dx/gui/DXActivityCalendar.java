/*
 * Displays a day-by-hour grid of activities as a 24-row JTable, one row per hour and one column
 * per model column, with a JList of hour labels installed as the scroll pane's row header. Each
 * cell's value is the activity list that the DXActivityCalendarModel returns for that hour and
 * column. The inner Renderer paints each activity through a shared CellRendererPane, offsetting it
 * by pixel bounds computed from its start and end so that one component appears to span several
 * rows. Clicks and tooltips map a pixel back to an activity with the same bound arithmetic, and
 * selection and double-click events go to registered listeners. The model holds a back reference
 * to this table and calls its fire methods to repaint.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class DXActivityCalendar extends JTable {

	/**
	 * Source of columns and activities; the constructor hands it this table so the model can
	 * trigger repaints and column changes.
	 */
	private DXActivityCalendarModel model;

	private JList rowHeader;

	/**
	 * Activity currently selected, or null; compared by reference when a click changes it and when
	 * painting picks the highlighted one.
	 */
	protected CalendarActivity selected;

	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Reused by getNorthBound and getSouthBound only to read the minute field of a time.
	 */
	private GregorianCalendar cal = new GregorianCalendar();

	private TableModel tableModel;

	/**
	 * End of the day: the upper limit of the last row, and the end used for activities whose end
	 * is not after their start.
	 */
	private static final Date MAX_TIME = Util.getTime("24:00");

	private ArrayList<ActivityCalendarListener> listeners;

	/**
	 * Paints renderer components into this table's graphics without adding them as children.
	 */
	private CellRendererPane rendererPane;

	/**
	 * Supplies the component drawn for each activity; setRenderer does not repaint, so a
	 * replacement shows on the next paint.
	 */
	private ActivityCalendarRenderer renderer;

	public DXActivityCalendar(DXActivityCalendarModel model) {
		this.rowHeader = new JList();

		tableModel = new TableModel();

		listeners = new ArrayList<ActivityCalendarListener>();

		rendererPane = new CellRendererPane();

		renderer = new DefaultActivityCalendarRenderer();

		setShowGrid(false);

		this.model = model;
		model.setActivityCalendar(this);

		rowHeader.setModel(new RowHeaderModel());

		// 24 px rows give 4 px per 10-minute step, since getMinutes divides the row height by 6.
		setRowHeight(24);

		setModel(tableModel);

		// setModel has already built the columns through createDefaultColumnsFromModel; turning
		// automatic creation off afterwards leaves later column changes to the model's addColumn,
		// removeColumn and changeColumn.
		setAutoCreateColumnsFromModel(false);

		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		setColumnSelectionAllowed(false);

		addMouseListener(new MouseHandler());

		setRowHeight(getRowHeight());

		// Every cell holds an activity list, so one Renderer registered for Object covers all of
		// them.
		setDefaultRenderer(Object.class, new Renderer());

		// Without spacing, the slices of one activity painted in consecutive rows meet without a
		// gap.
		setIntercellSpacing(new Dimension(0, 0));

		// Registration is needed for the getToolTipText override to be consulted.
		ToolTipManager.sharedInstance().registerComponent(this);

		GuiUtil.scrollVerticallyTo(this, 8);
	}

	@Override
	public void setRowHeight(int rowHeight) {
		// rowHeader is still null while the JTable superclass constructor sets its default row
		// height, hence the check; afterwards header rows always match the table's row height.
		if (rowHeader != null)
			rowHeader.setFixedCellHeight(rowHeight);
		super.setRowHeight(rowHeight);
	}

	public DXActivityCalendarModel getCalendarModel() {
		return model;
	}

	public void setRenderer(ActivityCalendarRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Listeners are told first, then the whole table repaints so both the old and the new
	 * selection are redrawn.
	 */
	protected void setSelectedActivity(CalendarActivity activity) {
		this.selected = activity;
		fireSelectionChanged();
		fireChanged();
	}

	/**
	 * Looks only at each column's row-0 activity list and picks the activity with the earliest
	 * start time, keeping the first one found on ties; nothing scrolls when every list is empty or
	 * null.
	 */
	public void scrollToFirstActivity() {
		Long time = null;
		int startRow = 0;
		CalendarActivity firstActivity = null;

		for (int i = 0; i < model.getColumnCount(); i++) {
			List<? extends CalendarActivity> activities = model.getActivites(0,
					i);

			if (activities != null && activities.size() > 0) {
				for (int j = 0; j < activities.size(); j++) {
					CalendarActivity activity = activities.get(j);
					long activityTime = Util.ensureTime(
							activity.getActivityStart()).getTime();

					if (time == null || activityTime < time) {
						time = activityTime;
						startRow = getStartRow(activity);
						firstActivity = activity;
					}
				}
			}
		}

		if (time != null) {
			scrollTo(firstActivity, startRow);
		}
	}

	/**
	 * Example at 24 px rows: row 15 with an end row of 19 gives from = 360 and to = 360 + 456 =
	 * 816, and the rectangle's height is the larger of 816 and the table height minus 816.
	 */
	public void scrollTo(CalendarActivity activity, int row) {
		int from = getRowHeight() * row;
		int to = from + (getEndRow(activity) * getRowHeight());

		Rectangle visible = getVisibleRect();
		visible.y = from;
		visible.height = Math.max(getSize().height - to, to);

		scrollRectToVisible(visible);
	}

	/**
	 * Besides the default header setup, puts the hour list in the row header and a white
	 * upper-left corner, but only when this table is the viewport's view.
	 */
	@Override
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container p = getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				JViewport viewport = scrollPane.getViewport();
				if (viewport == null || viewport.getView() != this) {
					return;
				}

				JPanel upperLeft = new JPanel();
				upperLeft.setOpaque(true);
				upperLeft.setBackground(Color.white);
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, upperLeft);
				viewport.setOpaque(true);
				viewport.setBackground(Color.white);
				scrollPane.setRowHeaderView(rowHeader);
			}
		}
	}

	public void addActivityCalendarListener(ActivityCalendarListener listener) {
		this.listeners.add(listener);
	}

	public void removeActivityCalendarListener(ActivityCalendarListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Maps row 0 to Monday through row 5 to Saturday; any other value gives Sunday.
	 */
	@SuppressWarnings("unused")
	private int getCalendarWeekDay(int row) {
		switch (row) {
		case 0:
			return Calendar.MONDAY;

		case 1:
			return Calendar.TUESDAY;

		case 2:
			return Calendar.WEDNESDAY;

		case 3:
			return Calendar.THURSDAY;

		case 4:
			return Calendar.FRIDAY;

		case 5:
			return Calendar.SATURDAY;

		default:
			return Calendar.SUNDAY;
		}
	}

	protected List<? extends CalendarActivity> getActivitiesForRow(int row,
			int column) {
		return model.getActivites(row, column);
	}

	/**
	 * Over an activity, the tip shows its description in bold (empty when null) and its start and
	 * end as HH:mm; elsewhere it shows the hovered hour, e.g. row 9 gives 09:00 - 10:00; outside
	 * every row it returns null, so no tip appears.
	 */
	public String getToolTipText(MouseEvent event) {
		CalendarActivity activity = getActivityAt(event.getX(), event.getY());

		if (activity != null)
			return String.format("<html><body><b>%s</b><br>%s - %s</body></html>", activity
					.getActivityDescription() == null ? "" : activity.getActivityDescription(), timeFormat.format(activity
					.getActivityStart()), timeFormat.format(activity
					.getActivityEnd()));
		else {
			int row = GuiUtil.getRowForY(this, event.getY());
			if (row >= 0)
				return String.format("%02d:00 - %02d:00", row, row + 1);
		}

		return null;
	}

	public void fireChanged() {
		tableModel.fireTableDataChanged();
	}

	/**
	 * Repaints only the rows from the activity's start row through its end row.
	 */
	public void fireActivityChange(CalendarActivity activity) {
		int firstIndex = getStartRow(activity);
		int lastIndex = getEndRow(activity);

		tableModel.fireTableRowsUpdated(firstIndex, lastIndex);
	}

	/**
	 * Clears the selection first when the removed activity is the selected one, so listeners hear
	 * of it before the rows repaint.
	 */
	public void fireActivityRemoved(CalendarActivity activity) {
		if (selected != null && selected.equals(activity)) {
			selected = null;
			fireSelectionChanged();
		}

		fireActivityChange(activity);
	}

	/**
	 * Returns the pixel offset inside a row where the activity starts, rounded down to 10-minute
	 * steps: 02:30 at 24 px rows gives 30 / 10 = 3 steps times 4 px = 12. Returns -1 for a row
	 * outside 0 to 23, for a row that begins after the start, or when the model says the activity
	 * starts in another column; callers read -1 as starting above the row.
	 */
	private int getNorthBound(CalendarActivity activity, int row, int column) {
		Date start = Util.ensureTime(activity.getActivityStart());

		if (row < 0 || row >= DXActivityCalendarModel.rowTimeEntries.size())
			return -1;

		if (start.getTime() < DXActivityCalendarModel.rowTimeEntries.get(row).start
				.getTime()
				|| model.isAnotherColumnStartRow(activity, column))
			return -1;

		cal.setTime(start);

		int minutes = cal.get(Calendar.MINUTE);
		int step = minutes / 10;

		return step * getMinutes();
	}

	/**
	 * Pixels per 10-minute step; any remainder of the division is dropped.
	 */
	private int getMinutes() {
		return getRowHeight() / 6;
	}

	/**
	 * Returns the pixel offset inside a row where the activity ends, or -1 when it does not end
	 * there. An end exactly on the next hour, or at 24:00 in row 23, fills the row to its last
	 * pixel; other ends round down to 10-minute steps, e.g. 19:40 in row 19 gives 4 steps times 4
	 * px = 16.
	 */
	private int getSouthBound(CalendarActivity activity, int row) {
		Date end = getActivityEnd(activity);

		// The end lies past this row and past the next row's start, so the activity continues
		// below.
		if (row < 23
				&& end.getTime() > DXActivityCalendarModel.rowTimeEntries.get(row).end
						.getTime()
				&& end.getTime() > DXActivityCalendarModel.rowTimeEntries.get(
						row + 1).start.getTime()) {
			return -1;
		}

		// An end on this row's first minute leaves nothing of the activity in this row.
		if (DXActivityCalendarModel.rowTimeEntries.get(row).start.getTime() == end
				.getTime())
			return -1;

		if (row == 23 && end.getTime() == MAX_TIME.getTime()) {
			return getRowHeight() - 1;
		}

		// Row 23 wraps to row 0 here; its 24:00 end is handled above.
		DXActivityCalendarModel.RowTimeEntry nextRow = DXActivityCalendarModel.rowTimeEntries
				.get(row == 23 ? 0 : row + 1);
		if (end.getTime() == nextRow.start.getTime()) {
			return getRowHeight() - 1;
		}

		cal.setTime(end);

		int minutes = cal.get(Calendar.MINUTE);
		int step = minutes / 10;

		return step * getMinutes();
	}

	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();

		TableColumnModel columnModel = getColumnModel();

		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(
					model.getColumnDescription(i));
		}
	}

	/**
	 * The first activity in the cell's list that covers the point wins. In its start row a point
	 * counts only at or below the north bound, in its end row only at or above the south bound,
	 * and in rows between anywhere. Example at 24 px rows: an activity at 02:30 starts 12 px into
	 * row 2, so y = 58 (10 px in) misses it.
	 */
	public CalendarActivity getActivityAt(int x, int y) {
		int row = GuiUtil.getRowForY(this, y);
		int column = GuiUtil.getColumnForX(this, x);
		CalendarActivity selected = null;

		if (row >= 0 && column >= 0) {
			List<? extends CalendarActivity> activities = getActivitiesForRow(
					row, column);

			if (activities != null) {
				for (int i = 0; i < activities.size(); i++) {
					CalendarActivity activity = activities.get(i);
					if (activity == null)
						continue;

					int endRow = getEndRow(activity);
					int startRow = getStartRow(activity);

					if (startRow == row) {
						int northBound = getNorthBound(activity, row, column);
						int yInRow = y - (row * getRowHeight());
						if (yInRow >= northBound) {
							selected = activity;
							break;
						}
					} else if (endRow == row) {
						int southBound = getSouthBound(activity, row);
						int yInRow = y - (row * getRowHeight());

						if (yInRow <= southBound) {
							selected = activity;
							break;
						}
					} else {
						selected = activity;
						break;
					}
				}
			}
		}

		return selected;
	}

	/**
	 * A click selects the activity under the pointer, or clears the selection on empty space;
	 * listeners and a repaint follow only when the selected object changes. A double click also
	 * reports the clicked row and column, even when no activity is under the pointer.
	 */
	private class MouseHandler extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			CalendarActivity origSelected = selected;

			selected = getActivityAt(e.getX(), e.getY());

			if (origSelected != selected) {
				fireSelectionChanged();
				tableModel.fireTableDataChanged();
			}

			if (e.getClickCount() > 1) {
				int row = GuiUtil.getRowForY(DXActivityCalendar.this, e.getY());
				int column = GuiUtil.getColumnForX(DXActivityCalendar.this, e
						.getX());

				fireActivityOpened(row, column);
			}
		}
	}

	private void fireActivityOpened(int row, int column) {
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).activityOpened(this, selected, row, column);
	}

	private void fireSelectionChanged() {
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).activitySelected(this, selected);
	}

	/**
	 * Finds the row whose hour holds the start: at or after the row's start and before the next
	 * row's start, with 24:00 as the limit for row 23, so 19:40 gives row 19. Returns -1 when no
	 * row matches.
	 */
	public int getStartRow(CalendarActivity activity) {
		Date start = Util.ensureTime(activity.getActivityStart(), true);

		for (int i = 0; i < DXActivityCalendarModel.rowTimeEntries.size(); i++) {
			DXActivityCalendarModel.RowTimeEntry rowTimeEntry = DXActivityCalendarModel.rowTimeEntries
					.get(i);
			DXActivityCalendarModel.RowTimeEntry nextentry = DXActivityCalendarModel.rowTimeEntries
					.get(i < 23 ? i + 1 : 0);

			if (start.getTime() >= rowTimeEntry.start.getTime()
					&& start.getTime() < (i < 23 ? nextentry.start : MAX_TIME).getTime())
				return i;
		}

		return -1;
	}

	/**
	 * Like getStartRow, but the upper limit is inclusive, so an end exactly on an hour belongs to
	 * the earlier row: an end of 20:00 gives row 19, not 20.
	 */
	public int getEndRow(CalendarActivity activity) {
		long end = getActivityEnd(activity).getTime();

		for (int i = 0; i < DXActivityCalendarModel.rowTimeEntries.size(); i++) {
			DXActivityCalendarModel.RowTimeEntry rowTimeEntry = DXActivityCalendarModel.rowTimeEntries
					.get(i);
			DXActivityCalendarModel.RowTimeEntry nextRow = DXActivityCalendarModel.rowTimeEntries
					.get(i < 23 ? i + 1 : 0);

			if (end >= rowTimeEntry.start.getTime()
					&& end <= (i < 23 ? nextRow.start : MAX_TIME).getTime())
				return i;
		}

		return -1;
	}

	/**
	 * An end that is not after the start, such as a zero-length activity or one running past
	 * midnight, is treated as 24:00.
	 */
	private Date getActivityEnd(CalendarActivity activity) {
		Date end = Util.ensureTime(activity.getActivityEnd(), true);
		Date start = Util.ensureTime(activity.getActivityStart(), true);

		return end.getTime() > start.getTime() ? end : MAX_TIME;
	}

	/**
	 * Height in whole 10-minute steps of the duration: 15:00 to 19:40 is 280 minutes, 28 steps,
	 * 112 px at 24 px rows.
	 */
	private int getActivityHeight(CalendarActivity activity) {
		Date start = Util.ensureTime(activity.getActivityStart(), true);
		Date end = getActivityEnd(activity);

		long ms = end.getTime() - start.getTime();
		long secs = ms / 1000;
		int min = (int) (secs / 60);

		return (min / 10) * getMinutes();
	}

	/**
	 * Stores each cell's state in getTableCellRendererComponent and draws it in paint, which the
	 * table's painting calls afterwards for the same cell.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		private List<CalendarActivity> activities;
		private boolean selected;
		private boolean hasFocus;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			selected = isSelected;
			this.hasFocus = hasFocus;
			this.row = row;
			this.column = column;
			// The value is the list returned by TableModel.getValueAt for this cell.
			this.activities = (List<CalendarActivity>) value;
			return this;
		}

		@SuppressWarnings("unused")
		private boolean isOverLapping(CalendarActivity activity,
				List<CalendarActivity> activities) {
			for (int i = 0; i < activities.size(); i++) {
				CalendarActivity calendarActivity = activities.get(i);

				if (activity == calendarActivity)
					continue;

				long aStart = Util.ensureTime(activity.getActivityStart())
						.getTime();
				long aEnd = Util.ensureTime(activity.getActivityEnd())
						.getTime();
				long bStart = Util.ensureTime(
						calendarActivity.getActivityStart()).getTime();
				long bEnd = Util.ensureTime(calendarActivity.getActivityEnd())
						.getTime();

				if (aStart >= bStart && aStart < bEnd || aEnd > bStart
						&& aEnd <= bEnd)
					return true;

				if (bStart >= aStart && bStart < aEnd || bEnd > aStart
						&& bEnd <= aEnd)
					return true;

			}

			return false;
		}

		@Override
		public void paint(Graphics g) {
			Rectangle bounds = getBounds();

			// Cell borders are drawn here because the grid is turned off: a right edge on every
			// cell and a left edge in column 0.
			g.setColor(Color.lightGray);
			g.drawLine(bounds.width - 1, 0, bounds.width - 1, getRowHeight());

			if (column == 0) {
				g.drawLine(0, 0, 0, getRowHeight());
			}

			// Cleared when an activity enters this cell from an earlier row, so no line cuts
			// through it; the line it controls runs along the top edge of the cell.
			boolean drawBottomLine = true;

			if (activities != null && activities.size() > 0) {
				for (int i = 0; i < activities.size(); i++) {
					CalendarActivity activity = activities.get(i);

					// An activity continued from another column is laid out as if it started at
					// row 0.
					int startRow = model.isAnotherColumnStartRow(activity,
							column) ? 0 : getStartRow(activity);

					Rectangle rendererBounds = new Rectangle();
					int northBound = getNorthBound(activity, row, column);

					if (northBound < 0)
						drawBottomLine = false;

					northBound = northBound < 0 ? 0 : northBound;

					// An activity that continues into another column is drawn down to 24:00,
					// starting from 00:00 when it also began in another column.
					if (model.isAnotherColumnEndRow(activity, column)) {
						Date start = model.isAnotherColumnStartRow(activity,
								column) ? TextUtil.parseTime("00:00")
								: Util.ensureTime(activity
								.getActivityStart(), true);
						Date end = MAX_TIME;

						long ms = end.getTime() - start.getTime();
						long secs = ms / 1000;
						int min = (int) (secs / 60);
						rendererBounds.height = (min / 10) * getMinutes();
					} else {
						// Shortened by 2 px to match the 2 px shift down below, leaving a margin.
						rendererBounds.height = getActivityHeight(activity) - 2;
					}

					rendererBounds.width = bounds.width - 3;

					// In the start row the component begins at the north bound; in later rows it
					// is shifted up by the rows already passed, so each cell paints its own slice
					// of one tall component. Example: 15:00 to 19:40 drawn in row 17 gives y = -(2
					// x 24 - 0) = -48 before the 2 px shift.
					if (row == startRow) {
						rendererBounds.y = northBound;
					} else {
						rendererBounds.y = ((row - startRow) * getRowHeight() - getNorthBound(
								activity, startRow, column))
								* -1;
					}

					rendererBounds.y += 2;
					rendererBounds.x = 1;

					// The renderer learns whether this is the table's selected activity; the
					// Renderer's own selected field refers to the cell instead.
					JComponent rendererComponent = renderer.getRenderer(
							activity, DXActivityCalendar.this.selected == activity);
					rendererPane
							.paintComponent(g, rendererComponent,
									DXActivityCalendar.this, rendererBounds.x,
									rendererBounds.y, rendererBounds.width,
									rendererBounds.height, false);
				}
			} else {
				// An empty cell that is selected and focused gets a black frame instead of the
				// light top line.
				if (selected && hasFocus) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, getRowHeight() - 1);
					g
							.drawLine(bounds.width - 1, 0, bounds.width - 1,
									getRowHeight() - 1);
					g.drawLine(0, getRowHeight() - 1, bounds.width - 1,
							getRowHeight() - 1);
					g.drawLine(0, 0, bounds.width, 0);
				}
			}

			if (drawBottomLine && (!selected || !hasFocus)) {
				g.setColor(Color.lightGray);
				g.drawLine(0, 0, bounds.width, 0);
			}
		}
	}

	/**
	 * Hour labels 00:00 to 23:00 for the 24 table rows.
	 */
	private class RowHeaderModel extends AbstractListModel {

		public int getSize() {
			return 24;
		}

		public Object getElementAt(int index) {
			return String.format("%02d:00", index);
		}

	}

	/**
	 * Demo: a week model with three sample activities, two of them back to back on one day, shown
	 * in a frame with a week control above the table.
	 */
	public static void main(String[] args)
			throws IllegalAccessException, UnsupportedLookAndFeelException,
			InstantiationException, ClassNotFoundException {
		UIManager
				.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");

		ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
		activities.add(new DummyActivity(Util.getDateTime("06.02.2009",
				"02:30"), Util.getDateTime("06.02.2009", "02:40"), "Fredag"));
		activities.add(new DummyActivity(Util.getDateTime("04.02.2009",
				"15:00"), Util.getDateTime("04.02.2009", "19:40"),
				"Onsdag 1"));
		activities.add(new DummyActivity(Util.getDateTime("04.02.2009",
				"19:40"), Util.getDateTime("04.02.2009", "21:30"),
				"Onsdag 2"));

		WeekCalendarModel model = new WeekCalendarModel();
		model.setDate(Util.getDate("04.02.2009"));
		model.setActivities(activities);

		DXActivityCalendar calendar = new DXActivityCalendar(model);
		JPanel pnl = new JPanel(new BorderLayout());
		pnl.add(new JScrollPane(calendar), BorderLayout.CENTER);
		pnl.add(new WeekActivityCalendarControl(model), BorderLayout.NORTH);

		GuiUtil.createFrame(pnl, 640, 480);
	}

	/**
	 * Holds a fixed start, end and description for the demo.
	 */
	private static class DummyActivity implements CalendarActivity {

		private Date start;
		private Date end;
		private String description;

		public DummyActivity(Date start, Date end, String description) {
			this.start = start;
			this.end = end;
			this.description = description;
		}

		public Date getActivityStart() {
			return start;
		}

		public Date getActivityEnd() {
			return end;
		}

		public String getActivityDescription() {
			return description;
		}
	}

	/**
	 * Exposes 24 hour rows and the model's columns to JTable; each cell value is the activity list
	 * for that hour and column.
	 */
	private class TableModel extends AbstractTableModel {

		public int getRowCount() {
			return 24;
		}

		public int getColumnCount() {
			return model.getColumnCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return getActivitiesForRow(rowIndex, columnIndex);
		}
	}
}
