/*
 * A Swing table shows a day as 24 hourly rows and takes its columns from a calendar model. Each
 * activity is drawn as a block from its start time to its end time, in 10-minute steps. Each
 * cell's value is the model's activity list for that hour and column. The cell renderer paints
 * every activity with the pluggable ActivityCalendarRenderer and shifts it vertically, so a block
 * spanning several rows lines up across the cells and each cell shows only its own slice. The row
 * and pixel helpers read model.rowTimeEntries and share one scratch calendar. Mouse hit-testing
 * reuses them to set the shared selected activity and notify listeners, and an hour-label list is
 * installed as the row header once the table sits in a scroll pane.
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

@SuppressWarnings("serial")
public class DXActivityCalendar extends JTable {

	/**
	 * Supplies the columns, the activity lists and rowTimeEntries; the constructor registers this
	 * table back with it.
	 */
	private DXActivityCalendarModel model;
	/**
	 * Shows the hour labels; setRowHeight keeps its fixed cell height equal to the table's row
	 * height.
	 */
	private JList rowHeader = new JList();
	/**
	 * Set by clicks or setSelectedActivity; painting compares it by identity to decide which block
	 * is drawn as selected.
	 */
	protected CalendarActivity selected;
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Scratch calendar that getNorthBound and getSouthBound overwrite on each call just to read
	 * the minute field.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	private TableModel tableModel = new TableModel();
	/**
	 * 24:00, used as the upper bound of the last row and as the end of any activity whose end is
	 * not after its start.
	 */
	private static final Date MAX_TIME = Util.getTime("24:00");
	private ArrayList<ActivityCalendarListener> listeners = new ArrayList<ActivityCalendarListener>();
	private ActivityCalendarRenderer renderer = new DefaultActivityCalendarRenderer();
	/**
	 * Paints the renderer components straight into cell graphics without adding them to the
	 * component tree.
	 */
	private CellRendererPane rendererPane = new CellRendererPane();

	/**
	 * Row header model and height are set before setModel, so the header matches the rows.
	 * setModel still auto-creates columns, which runs the createDefaultColumnsFromModel override
	 * to set header captions. Auto-creation is switched off only afterwards, so later structure
	 * events keep those columns.
	 */
	public DXActivityCalendar(DXActivityCalendarModel model) {
		super();
		this.setShowGrid(false);
		this.model = model;
		model.setActivityCalendar(this);
		this.rowHeader.setModel(new RowHeaderModel());
		// 24 px per hour gives 4 px per 10-minute step through getMinutes.
		this.setRowHeight(24);
		this.setModel(this.tableModel);
		this.setAutoCreateColumnsFromModel(false);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.setColumnSelectionAllowed(false);

		this.addMouseListener(new MouseHandler());
		this.setRowHeight(this.getRowHeight());
		this.setDefaultRenderer(Object.class, new Renderer());
		// Zero spacing lets a block that spans rows look continuous across cell edges.
		this.setIntercellSpacing(new Dimension(0, 0));
		
		ToolTipManager.sharedInstance().registerComponent(this);
		GuiUtil.scrollVerticallyTo(this, 8);
	}

	/**
	 * JTable's own constructor calls setRowHeight before this class's field initializers run, so
	 * rowHeader can still be null here.
	 */
	public void setRowHeight(int rowHeight) {
		if (this.rowHeader != null)
			this.rowHeader.setFixedCellHeight(rowHeight);
		super.setRowHeight(rowHeight);
	}

	public DXActivityCalendarModel getCalendarModel() {
		return model;
	}
	
	public void setRenderer(ActivityCalendarRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Listeners are told first, then every cell is repainted so the old and new blocks redraw.
	 */
	protected void setSelectedActivity(CalendarActivity activity) {
		this.selected = activity;
		fireSelectionChanged();
		fireChanged();
	}
	
	/**
	 * Looks only at the lists the model returns for row 0 of each column and keeps the earliest
	 * start time. Because the comparison is strict, an equal start seen later never replaces the
	 * first one found. Nothing scrolls when no list is non-empty.
	 */
	public void scrollToFirstActivity() {
		Long time = null;
		int startRow = 0;
		CalendarActivity firstActivity = null;
		for (int i = 0; i < this.model.getColumnCount(); i++) {
			List<? extends CalendarActivity> activities = this.model.getActivites(0, i);
			if (activities == null || activities.size() <= 0)
				continue;
			for (int j = 0; j < activities.size(); j++) {
				CalendarActivity activity = activities.get(j);
				long activityTime = Util.ensureTime(activity.getActivityStart()).getTime();
				if (time == null || activityTime < time) {
					time = activityTime;
					startRow = getStartRow(activity);
					firstActivity = activity;
				}
			}
		}
		
		if (time != null)
			this.scrollTo(firstActivity, startRow);
	}
	
	/**
	 * For example, row 8 with end row 10 and 24 px rows gives from = 192 and to = 192 + 240 = 432;
	 * a 576 px tall table then gets a rectangle of height max(144, 432) = 432 starting at y = 192.
	 */
	public void scrollTo(CalendarActivity activity, int row) {
		int from = this.getRowHeight() * row;
		int to = from + (this.getEndRow(activity) * this.getRowHeight());
		Rectangle visible = this.getVisibleRect();
		visible.y = from;
		visible.height = Math.max(this.getSize().height - to, to);
		this.scrollRectToVisible(visible);
	}
	
	/**
	 * JTable calls this when it is added to a container. After the standard header setup, the hour
	 * list becomes the row header, and the corner and viewport are painted white. Nothing extra
	 * happens unless this table is the viewport's view.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container p = this.getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				JViewport viewport = scrollPane.getViewport();
				if (viewport == null || viewport.getView() != this)
					return;
				final JPanel upperLeft = new JPanel();
				upperLeft.setOpaque(true);
				upperLeft.setBackground(Color.white);
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, upperLeft);
				viewport.setOpaque(true);
				viewport.setBackground(Color.white);
				scrollPane.setRowHeaderView(rowHeader);
			}
		}
	}

	/**
	 * No duplicate check, so a listener added twice is notified twice; removal drops only the
	 * first occurrence.
	 */
	public void addActivityCalendarListener(ActivityCalendarListener listener) {
		listeners.add(listener);
	}
	
	public void removeActivityCalendarListener(ActivityCalendarListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Indices 0 to 5 map to Monday through Saturday; any other value, negatives included, maps to
	 * Sunday.
	 */
	@SuppressWarnings("unused")
	private int getCalendarWeekDay(int row) {
		int weekday;
		switch (row) {
		case 0: weekday = Calendar.MONDAY; break;
		case 1: weekday = Calendar.TUESDAY; break;
		case 2: weekday = Calendar.WEDNESDAY; break;
		case 3: weekday = Calendar.THURSDAY; break;
		case 4: weekday = Calendar.FRIDAY; break;
		case 5: weekday = Calendar.SATURDAY; break;
		default: weekday = Calendar.SUNDAY; break;			
		}
		
		return weekday;
	}
	
	/**
	 * Both the table model and getActivityAt go through this hook, so an override changes painting
	 * and hit-testing together.
	 */
	protected List<? extends CalendarActivity> getActivitiesForRow(int row, int column) {
		return this.model.getActivites(row, column);
	}

	
	/**
	 * Over a block, shows the bold description (empty when null) and its HH:mm start and end.
	 * Elsewhere, shows the hour span of the row under the pointer: row 9 gives "09:00 - 10:00" and
	 * row 23 gives "23:00 - 24:00". Null is returned below the last row.
	 */
	public String getToolTipText(MouseEvent event) {
		CalendarActivity activity = this.getActivityAt(event.getX(), event.getY());
		if (activity != null) {
			return String.format("<html><body><b>%s</b><br>%s - %s</body></html>", 
					activity.getActivityDescription() == null ? "" : activity.getActivityDescription(),
					timeFormat.format(activity.getActivityStart()),
					timeFormat.format(activity.getActivityEnd()));
		}
		else {
			int row = GuiUtil.getRowForY(this, event.getY());
			if (row >= 0) {
				return String.format("%02d:00 - %02d:00", row, (row + 1));
			}
		}
		
		return null;
	}

	public void fireChanged() {
		this.tableModel.fireTableDataChanged();
	}
	
	/**
	 * Repaints only the rows from the activity's start row through its end row.
	 */
	public void fireActivityChange(CalendarActivity activity) {
		int firstIndex = this.getStartRow(activity);
		int lastIndex = this.getEndRow(activity);
		this.tableModel.fireTableRowsUpdated(firstIndex, lastIndex);
	}
	
	/**
	 * The selection is compared with equals, not identity, before it is cleared and listeners are
	 * told.
	 */
	public void fireActivityRemoved(CalendarActivity activity) {
		if (this.selected != null && this.selected.equals(activity)) {
			this.selected = null;
			this.fireSelectionChanged();
		}
		this.fireActivityChange(activity);
	}
	
	/* returns -1 if drawn in another row. */
	private int getNorthBound(CalendarActivity activity, int row, int column) {
		Date start = Util.ensureTime(activity.getActivityStart());
		if (row < 0 || row >= model.rowTimeEntries.size())
			return -1;
		if (start.getTime() >= model.rowTimeEntries.get(row).start.getTime()
				&& !this.model.isAnotherColumnStartRow(activity, column)) {
			cal.setTime(start);
			int minutes = cal.get(Calendar.MINUTE);;
			int step = minutes / 10;	// number of 10-minute steps
			return step * getMinutes();
		}
		return -1;
	}
	
	/**
	 * Integer division: 24 px gives 4, and a 20 px row gives 3 px per step, which is 18 px per
	 * hour.
	 */
	private int getMinutes() {	// px per 10 minutes
		return this.getRowHeight() / 6;	// 60/10 = 6
	}

	/* returns -1 if drawing will be done in another row. */
	private int getSouthBound(CalendarActivity activity, int row) {
		Date end = this.getActivityEnd(activity);
		
		boolean inMiddleOfRow = row < 23 && end.getTime() > model.rowTimeEntries.get(row).end.getTime()
				&& end.getTime() > model.rowTimeEntries.get(row + 1).start.getTime();
		
		if (inMiddleOfRow)
			return -1;
		
		if (model.rowTimeEntries.get(row).start.getTime() == end.getTime())
			return -1;
		
		// Last calendar hour ends at 24:00.
		if (row == 23 && end.getTime() == MAX_TIME.getTime())
			return this.getRowHeight() - 1;
		
		// Row 23 wraps to entry 0; its 24:00 end is handled above.
		DXActivityCalendarModel.RowTimeEntry nextRow = model.rowTimeEntries.get(row == 23?0:row + 1);
		if (end.getTime() == nextRow.start.getTime()) {
			return this.getRowHeight() - 1;
		}
		else {
			cal.setTime(end);
			int minutes = cal.get(Calendar.MINUTE);
			int step = minutes / 10;	// number of 10-minute steps
			return step * getMinutes();
		}
	}
	
	/**
	 * The local model here is the column model; this.model is the calendar model that supplies the
	 * captions.
	 */
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		
		TableColumnModel model = this.getColumnModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			model.getColumn(i).setHeaderValue(this.model.getColumnDescription(i));
		}
	}
	
	/**
	 * Returns the first activity in the cell's list whose band covers y. In its start row, y must
	 * be at or below the north bound; in its end row, y must be at or above the south bound; in
	 * middle rows, any y matches. An activity that starts and ends in the same row is matched by
	 * the start test alone. If it begins in another column, the north bound is -1, so every y in
	 * that row matches.
	 */
	public CalendarActivity getActivityAt(int x, int y) {
		int row = GuiUtil.getRowForY(this, y);
		int column = GuiUtil.getColumnForX(this, x);
		if (row < 0 || column < 0)
			return null;
		List<? extends CalendarActivity> activities = this.getActivitiesForRow(row, column);
		if (activities == null)
			return null;
		for (int i = 0; i < activities.size(); i++) {
			CalendarActivity activity = activities.get(i);
			if (activity == null)
				continue;
			int endRow = this.getEndRow(activity);
			int startRow = this.getStartRow(activity);
			
			if (startRow == row) {
				int northBound = this.getNorthBound(activity, row, column);
				int yInRow = y - (row * this.getRowHeight());
				if (yInRow >= northBound)
					return activity;
			}
			else if (endRow == row) {
				int southBound = this.getSouthBound(activity, row);
				int yInRow = y - (row * this.getRowHeight());
				if (yInRow <= southBound)
					return activity;
			}
			else {
				return activity;
			}
		}
		
		return null;
	}
	
	/**
	 * A click on empty space sets the selection to null. Listeners and a repaint run only when the
	 * selected reference actually changes. A double click also fires activityOpened for the row
	 * and column under the pointer.
	 */
	private class MouseHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			CalendarActivity origSelected = DXActivityCalendar.this.selected;
			DXActivityCalendar.this.selected = getActivityAt(e.getX(), e.getY());
			if (origSelected != DXActivityCalendar.this.selected) {
				fireSelectionChanged();
				tableModel.fireTableDataChanged();
			}
			if (e.getClickCount() > 1) {
				int row = GuiUtil.getRowForY(DXActivityCalendar.this, e.getY());
				int column = GuiUtil.getColumnForX(DXActivityCalendar.this, e.getX());
				fireActivityOpened(row, column);
			}
		}
	}
	
	/**
	 * Passes the current selection, which is null when the double click landed on an empty cell.
	 */
	private void fireActivityOpened(int row, int column) {
		for (int i = 0; i < this.listeners.size(); i++) {
			listeners.get(i).activityOpened(this, selected, row, column);
		}
	}
	
	private void fireSelectionChanged() {
		for (int i = 0; i < this.listeners.size(); i++)
			listeners.get(i).activitySelected(this, selected);
	}
	
	/**
	 * Returns the first row whose span, from its start up to but not including the next entry's
	 * start, contains the start time; row 23 uses 24:00 as its upper bound. With hourly entries,
	 * 09:37 falls in row 9. The result is -1 when no row matches.
	 */
	public int getStartRow(CalendarActivity activity) {
		Date start = Util.ensureTime(activity.getActivityStart(), true);
		for (int i = 0; i < model.rowTimeEntries.size(); i++) {
			DXActivityCalendarModel.RowTimeEntry rowTimeEntry = model.rowTimeEntries.get(i);
			// For row 23 the next entry is 00:00, so the upper bound for the last hour is 24:00
			// instead.
			DXActivityCalendarModel.RowTimeEntry nextentry = model.rowTimeEntries.get(i < 23?i+1:0);
			if (start.getTime() >= rowTimeEntry.start.getTime() 
					&& start.getTime() < (i < 23?nextentry.start:MAX_TIME).getTime()) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * The upper bound is inclusive here, so an end exactly on a boundary belongs to the earlier
	 * row: with hourly entries, 10:00 gives row 9. getSouthBound then fills that row completely.
	 */
	public int getEndRow(CalendarActivity activity) {
		long end = this.getActivityEnd(activity).getTime();
		for (int i = 0; i < model.rowTimeEntries.size(); i++) {
			DXActivityCalendarModel.RowTimeEntry rowTimeEntry = model.rowTimeEntries.get(i);
			DXActivityCalendarModel.RowTimeEntry nextRow = model.rowTimeEntries.get(i < 23?i+1:0);
			if (end >= rowTimeEntry.start.getTime()
					&& end <= (i < 23?nextRow.start:MAX_TIME).getTime()) {
				return i;
			}
		}
		
		return -1;
	}

	// An end that is not after the start is treated as 24:00.
	private Date getActivityEnd(CalendarActivity activity) {
		Date end = Util.ensureTime(activity.getActivityEnd(), true);
		Date start = Util.ensureTime(activity.getActivityStart(), true);
		// For example, 23:00 to 01:00 becomes 23:00 to 24:00.
		return end.getTime() > start.getTime()?end:MAX_TIME;
	}
	
	/**
	 * Duration truncated to whole 10-minute steps: 15:00 to 19:40 is 280 min, 28 steps, and 28 × 4
	 * = 112 px at 24 px rows.
	 */
	private int getActivityHeight(CalendarActivity activity) {
		Date start = Util.ensureTime(activity.getActivityStart(), true);
		Date end = getActivityEnd(activity);
		long ms = end.getTime() - start.getTime();
		long secs = ms / 1000;
		int min = (int)(secs / 60);
		return (min / 10) * getMinutes();
	}

	
	/**
	 * One instance serves every cell. getTableCellRendererComponent stores the cell's state in
	 * fields that paint reads next, so these fields hold only for the cell currently being
	 * painted. The value is the list from TableModel.getValueAt.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		private List<CalendarActivity> activities;
		private boolean selected;
		private boolean hasFocus;
		private int row;
		private int column;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			this.selected = isSelected;
			this.hasFocus = hasFocus;
			this.row = row;
			this.column = column;
			this.activities = (List<CalendarActivity>) value;
			return this;
		}
		
		/**
		 * Compares against every other list entry by identity. Intervals are half-open, so 15:00
		 * to 19:40 and 19:40 to 21:30 do not overlap. Both directions are tested, so containing
		 * one interval in another also counts.
		 */
		private boolean isOverLapping(CalendarActivity activity, List<CalendarActivity> activities) {
			for (int i = 0; i < activities.size(); i++) {
				CalendarActivity calendarActivity = activities.get(i);
				if (activity == calendarActivity)
					continue;
				long aStart = Util.ensureTime(activity.getActivityStart()).getTime();
				long aEnd = Util.ensureTime(activity.getActivityEnd()).getTime();
				long bStart = Util.ensureTime(calendarActivity.getActivityStart()).getTime();
				long bEnd = Util.ensureTime(calendarActivity.getActivityEnd()).getTime();
				
				if ((aStart >= bStart && aStart < bEnd) || (aEnd > bStart && aEnd <= bEnd)) {
					return true;
				}
				if ((bStart >= aStart && bStart < aEnd) || (bEnd > aStart && bEnd <= aEnd)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Each block is painted at full height and shifted so that only the slice belonging to
		 * this cell falls inside it. The horizontal line at the cell's top edge is skipped when a
		 * block continues from above, so the block reads as unbroken.
		 */
		@Override
		public void paint(Graphics g) {
			Rectangle bounds = this.getBounds();
			g.setColor(Color.lightGray);
			g.drawLine(bounds.width - 1, 0, bounds.width - 1, DXActivityCalendar.this.getRowHeight());
			if (column == 0)
				g.drawLine(0, 0, 0, DXActivityCalendar.this.getRowHeight());
			boolean drawBottomLine = true;
			if (activities != null && activities.size() > 0) {
				for (int i = 0; i < activities.size(); i++) {
					CalendarActivity activity = activities.get(i);
					// An activity carried over from another column is laid out as if it began at
					// row 0 of this one.
					int startRow = model.isAnotherColumnStartRow(activity, column)?
							0:getStartRow(activity);
					Rectangle rendererBounds = new Rectangle();
					// Since an activity can start later than 00:00, need
					// to find the starting position.
					int northBound = getNorthBound(activity, row, column);
					if (northBound < 0)
						drawBottomLine = false;
					if (northBound < 0)
						northBound = 0;
						
					// A block that continues into another column runs down to 24:00: a start of
					// 22:30 gives 90 min, 9 steps, 36 px. Other blocks use their own height minus
					// 2 px of spacing.
					if (model.isAnotherColumnEndRow(activity, column)) {
						/* Activity continues in another column: draw until 24:00 */
						Date start = model.isAnotherColumnStartRow(activity, column)?
								TextUtil.parseTime("00:00"):
								Util.ensureTime(activity.getActivityStart(), true);
						Date end = MAX_TIME;
						long ms = end.getTime() - start.getTime();
						long secs = ms / 1000;
						int min = (int)(secs / 60);
						rendererBounds.height = (min / 10) * getMinutes();
					}
					else rendererBounds.height = getActivityHeight(activity) - 2;
					
					rendererBounds.width = bounds.width - 3;
					/**
					 * If it starts in this cell then start painting in northBound position. If not,
					 * start painting above the cell so the part in earlier rows is clipped.
					 */
					if (row == startRow)
						rendererBounds.y = northBound;
					else rendererBounds.y = (((row - startRow) * DXActivityCalendar.this.getRowHeight()) - getNorthBound(activity, startRow, column)) * -1;
					
					// For example, a block starting at 09:30 painted in row 11 with 24 px rows has
					// a north bound of 12 in row 9, so y = -(2 × 24 - 12) = -36 before this shift
					// and -34 after it.
					rendererBounds.y += 2;		// for groove.
					rendererBounds.x = 1;
					
					// The boolean is the table's selected activity, not the cell-selection flag
					// held by this renderer.
					JComponent rendererComponent = DXActivityCalendar.this.renderer.getRenderer(activity, DXActivityCalendar.this.selected == activity);
					DXActivityCalendar.this.rendererPane.paintComponent(g, rendererComponent, DXActivityCalendar.this, 
							rendererBounds.x, rendererBounds.y, rendererBounds.width, rendererBounds.height, false);
				}
			}
			else if (this.selected && this.hasFocus) {
				g.setColor(Color.black);
				g.drawLine(0, 0, 0, DXActivityCalendar.this.getRowHeight() - 1);
				g.drawLine(bounds.width - 1, 0, bounds.width - 1, DXActivityCalendar.this.getRowHeight() - 1);
				g.drawLine(0, DXActivityCalendar.this.getRowHeight() - 1, bounds.width - 1, DXActivityCalendar.this.getRowHeight() - 1);
				g.drawLine(0, 0, bounds.width, 0);
			}
			
			if (drawBottomLine && (!this.selected || !this.hasFocus)) {
				g.setColor(Color.lightGray);
				g.drawLine(0, 0, bounds.width, 0);
			}
		}
	}
	
	// Present 00:00 to 23:00 in rows.
	private class RowHeaderModel extends AbstractListModel {
		@Override
		public int getSize() {
			return 24;	// One for each hour in a day.
		}

		@Override
		public Object getElementAt(int index) {
			// Index 7 gives "07:00"; the fixed size of 24 must match TableModel.getRowCount, or
			// the labels and rows drift apart.
			return String.format("%02d:00", index);
		}
		
	}
	
	/**
	 * Demo: places three sample activities on two days, two of which meet end to start. Wrapping
	 * the calendar in a scroll pane triggers configureEnclosingScrollPane, and the week control is
	 * placed above it.
	 */
	public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
		
		activities.add(new DummyActivity(Util.getDateTime("06.02.2009", "02:30"), Util.getDateTime("06.02.2009", "02:40"), "Fredag"));
		activities.add(new DummyActivity(Util.getDateTime("04.02.2009", "15:00"), Util.getDateTime("04.02.2009", "19:40"), "Onsdag 1"));
		activities.add(new DummyActivity(Util.getDateTime("04.02.2009", "19:40"), Util.getDateTime("04.02.2009", "21:30"), "Onsdag 2"));
		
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
	 * Plain value holder for the demo data.
	 */
	private static class DummyActivity implements CalendarActivity {
		private Date start, end;
		private String description;

		public DummyActivity(Date start, Date end, String description) {
			this.start = start;
			this.end = end;
			this.description = description;
		}
		
		@Override
		public Date getActivityStart() {
			return this.start;
		}

		@Override
		public Date getActivityEnd() {
			return this.end;
		}

		@Override
		public String getActivityDescription() {
			return this.description;
		}
		
	}

	/**
	 * Row count is fixed at 24 and columns come from the calendar model. Each cell value is the
	 * activity list that Renderer casts. Nothing is cached, so model changes show only after
	 * fireChanged or fireActivityChange.
	 */
	private class TableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return 24;
		}

		@Override
		public int getColumnCount() {
			return DXActivityCalendar.this.model.getColumnCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return DXActivityCalendar.this.getActivitiesForRow(rowIndex, columnIndex);
		}

	}
}
