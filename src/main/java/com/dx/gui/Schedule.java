/*
 * Draws a day schedule as a one-column JTable where each row is a named resource and each cell
 * paints that row's activities as horizontal boxes placed by time of day between minutesFrom and
 * minutesTo. A ScheduleModel supplies the row names and per-row activity lists, and the inner
 * table model passes each row's list as the cell value to the Renderer, which maps minutes to
 * pixels from the current width. Mouse presses hit-test the activity under the cursor and notify
 * selection listeners. Dragging goes out through a transfer handler and comes back through a
 * custom drop target, which switches painting into a drag mode that shows a cached snapshot with a
 * ghost box, a snapped start time and the row name. On drop the start is snapped down to five
 * minutes and passed to the model's activityDropped; setScheduleModel must run before painting or
 * hit testing, since both read scheduleModel directly.
 */
package com.dx.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.common.Util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a schedule with different rows and allabouts.
 */
public class Schedule extends JTable implements ScheduleModelListener
{
	//model
	private	ScheduleModel		scheduleModel ;
	/**
	 * Single-column table model installed in the constructor; its row count mirrors rowCount and
	 * each cell value is the schedule model's activity list for that row.
	 */
	private	Model				model			= new Model() ;
	/**
	 * Reused by every timeToMinutes call, so its time changes on each conversion and must not be
	 * relied on between calls.
	 */
	private	GregorianCalendar	cal				= new GregorianCalendar() ;
	
	//Dimensions
	private	int					minutesFrom		= 0 ;
	/**
	 * Visible window in minutes from midnight; minutesTo may pass 24*60 when the window crosses
	 * midnight, e.g. 22:00 to 06:00 is held as 1320 to 1800.
	 */
	private	int					minutesTo		= 24*60 ;
	/**
	 * Fixed row height shared by the table and the row header list so both line up; paintDrag also
	 * places the ghost box at row*ROW_HEIGHT.
	 */
	private	static final int	ROW_HEIGHT		= 25 ;
	/**
	 * Number of schedule rows, set through Model.setRowCount from the model's row names and also
	 * used as the row header list size.
	 */
	private	int					rowCount		= 0 ;
	/**
	 * Set by configureEnclosingScrollPane once the table sits in a scroll pane; setScheduleModel
	 * uses it to rebuild the row header.
	 */
	private	JScrollPane			scrollPane ;
	
	//selection
	private	CalendarActivity		selected ;
	private	DateFormat			timeFormat		= SimpleDateFormat.getTimeInstance(DateFormat.SHORT) ;
	private	ArrayList<ScheduleSelectionListener> selectionListeners = new ArrayList<ScheduleSelectionListener>() ;
	/**
	 * Column header viewport, repainted by setFrom, setTo and setFromTo so the hour labels follow
	 * a new window.
	 */
	private	JViewport			columnHeader ;
	
	//drag mode
	private	boolean				dragging		= false ;
	/**
	 * Snapshot of the table taken on the first drag paint; cleared when a drag starts or stops so
	 * each drag captures the current rows.
	 */
	private	BufferedImage		image ;
	/**
	 * Its location field holds the last cursor position in table coordinates, read by paintDrag
	 * and by DragNDrop.drop.
	 */
	private	ScheduleDropTarget	dropTarget ;
	private	CalendarActivity		draggedActivity ;
	/**
	 * Pixels between the press point and the dragged activity's left edge; subtracting it from the
	 * cursor x keeps the grip point under the cursor.
	 */
	private	int					dragDrawOffset	= 0 ;
	
	//constants
	private static final int		INTERCELL_SPACING	= 3 ;
	/**
	 * Row where the ghost was last painted; reset to -1 when a drag starts.
	 */
	private	int					lastDragPaintedRow	= -1 ;
	/**
	 * Flavour the drag side exports under, and the first one the drop target tries to read.
	 */
	public	static final DataFlavor CALENDAR_FLAVOUR	= new DataFlavor(CalendarActivity.class,"Aktivitet") ;
	/**
	 * Second accepted flavour, read by dragEnter only when the transferable lacks
	 * CALENDAR_FLAVOUR.
	 */
	private	static final DataFlavor EVENT_FLAVOUR		= new DataFlavor(CalendarEvent.class,"Event") ;
	/**
	 * Upper-left corner label of the scroll pane; updateHeader fills it with the model
	 * description.
	 */
	private	SmoothLabel			corner			= new SmoothLabel() ;
	
	//rendering
	private CellRendererPane	rendererPane	= new CellRendererPane() ;
	/**
	 * Supplies the component painted for each activity; replaceable through setRenderer.
	 */
	private ScheduleRenderer	renderer		= new DefaultScheduleRenderer() ;

	/**
	 * Constructor
	 */
	public Schedule(ScheduleModel scheduleModel)
	{
		// Registered for Object.class because AbstractTableModel reports Object as the class of
		// the only column.
		setDefaultRenderer(Object.class,new Renderer()) ;
		setModel(model) ;
		// With a null model the table has zero rows until setScheduleModel is called.
		if ( scheduleModel != null )
			setScheduleModel(scheduleModel) ;
		setShowGrid(false) ;
		// Rows are 3 px apart vertically while horizontal spacing is zero, so the single column
		// spans the full width used by the minute-to-pixel mapping.
		setIntercellSpacing(new Dimension(0,INTERCELL_SPACING)) ;
		setRowHeight(ROW_HEIGHT) ;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
		// Updates, repaints and notifies only when the activity under the press differs from the
		// current selection, which includes clearing the selection by clicking empty space.
		addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						CalendarActivity activity	= getActivity(e.getX(),e.getY()) ;
						boolean aktivitetValgt	= !Util.equals(activity,selected) ;
						if ( aktivitetValgt )
						{
							selected = activity ;
							repaint() ;
							fireSelectionChanged(activity) ;
						}
					}
				}) ;
		// Registration is required because the tooltip is computed per mouse position in
		// getToolTipText(MouseEvent) instead of being a fixed text.
		ToolTipManager.sharedInstance().registerComponent(this) ;
		// DragNDrop handles the export side through the transfer handler; the import side arrives
		// through ScheduleDropTarget so drag-over positions can drive painting.
		setTransferHandler(new DXTransferHandler(new DragNDrop())) ;
		dropTarget = new ScheduleDropTarget() ;
		corner.setFont(corner.getFont().deriveFont(Font.BOLD,13)) ;
		// Replacing the default drop target routes every drop event through ScheduleDropTarget,
		// which hands the final drop back to the transfer handler.
		setDropTarget(dropTarget) ;
	}

	//retrieving stuff
	public CalendarActivity getSelected() { return selected ; }
	public void setRenderer(ScheduleRenderer renderer) { this.renderer = renderer ; repaint() ; }

	//paintings
	public void paint(Graphics g)
	{
		// In drag mode the whole table painting is replaced, so cells are only visible through the
		// snapshot.
		if ( dragging )
			paintDrag(g) ;
		else
			super.paint(g) ;
	}

	/**
	 * Lager skygge av aktiviteten som dras rundt
	 * @param g - grafisk kontekst
	 */
	private void paintDrag(Graphics g)
	{
		//retrieving drag offset
		int x = dropTarget.location.x - dragDrawOffset ;
		// Converts the grip-adjusted x to a clock time, snaps it down to five minutes and converts
		// back, e.g. a 0–1440 window at 1440 px gives minPx 1.0, x 617 is 10:17, snapped to 10:15,
		// x 615.
		int durance			= minutesTo - minutesFrom ;
		double 	minPx		= (double)durance/getBounds().width ;
		int		minutes		= (int)(x*minPx+minutesFrom) ;
		int		hours		= minutes/60 ;
		minutes		%= 60 ;
		int		diff		= minutes%5 ;
		minutes		-= diff ;
		x			= (int)((minutes+hours*60-minutesFrom)/minPx) ;
		
		//retrieving row
		int row	= GuiUtil.getRowForY(this,dropTarget.location.y) ;

		//rendering image
		Rectangle bounds	= getBounds() ;
		// The table is rendered once per drag into the image, so later cursor moves only blit the
		// image and redraw the overlay.
		if ( image == null )
		{
			image = new BufferedImage(bounds.width,bounds.height,BufferedImage.TYPE_INT_ARGB) ;
			super.paint(image.getGraphics()) ;
		}
		g.drawImage(image,0,0,this) ;
		lastDragPaintedRow	= row ;
		
		//painting start line
		double width	= (timeToMinutes(draggedActivity.getActivityEnd())-timeToMinutes(draggedActivity.getActivityStart()))*getPixMin() ;
		int y			= row*ROW_HEIGHT ;
		g.setColor(Color.lightGray) ;
		g.drawLine(x,0,x,bounds.height) ;
		
		//painting box
		g.setColor(Color.black) ;
		// The box is inset 1 px from the row top and made 4 px shorter so it sits inside the row.
		g.drawRect(x,y+1,(int)width,ROW_HEIGHT-4) ;
		Graphics2D gfx = (Graphics2D)g ;
		// The composite is saved and restored so only the fill is 40% transparent and the labels
		// drawn next stay opaque.
		Composite old = gfx.getComposite() ;
		gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.4f)) ;
		g.setColor(Color.lightGray) ;
		g.fillRect(x,y+1,(int)width,ROW_HEIGHT-4) ;
		gfx.setComposite(old) ;
		g.setColor(Color.black) ;
		
		//painting time
		String time		= String.format("%02d:%02d",hours,minutes) ;
		// Labels are drawn only when the cursor maps to a non-negative row index.
		if ( row >= 0 )
		{
			// Row 0 puts the label baseline at 25+15=40 px, inside the second row; row 3 puts it
			// at 75-5=70 px, just above its own row.
			y				= row == 0 ? y+ROW_HEIGHT+15 : y-5 ; //Ensuring inside view area, move to bottom if first row
			g.setColor(Color.yellow) ;
			g.fillRect(x+5,y-12,40,14) ;
			g.setColor(Color.black) ;
			g.drawRect(x+5,y-12,40,14) ;
			g.drawString(time,x+8,y) ;
			
			//painting row
			g.setColor(Color.blue) ;
			// The row name is measured so the blue badge fits it with 5 px padding each side,
			// placed right after the 40 px time badge.
			String name		= scheduleModel.getRows()[row] ;
			int rowwidth	= g.getFontMetrics().getStringBounds(name,g).getBounds().width ;
			g.fillRect(x+50,y-12,rowwidth+10,14) ;
			g.setColor(Color.black) ;
			g.drawRect(x+50,y-12,rowwidth+10,14) ;
			g.setColor(Color.white) ;
			g.drawString(name,x+55,y) ;
		}
	}
	
	/**
	 * @return piksler/minutt
	 */
	public double getPixMin()
	{
		// Reciprocal of minPx in paintDrag; a 08:00–16:00 window (480 min) at 960 px gives 2.0.
		int durance = minutesTo - minutesFrom ;
		return (double)getBounds().width/durance ;
	}
	
	/**
	 * @param activity Noen har trykka på ei aktivitet (incl null)
	 */
	private void fireSelectionChanged(CalendarActivity activity)
	{
		// Both call sites assign selected before firing, so the activity and current-selection
		// arguments passed to each listener are the same object.
		for ( int i = 0 ; i < selectionListeners.size() ; i++ )
		{
			ScheduleSelectionListener listener = selectionListeners.get(i) ;
			listener.activitySelected(this,activity,selected) ;
		}
	}
	
	/**
	 * Vi starter dra-modus for å tegne aktiviteten 
	 */
	public void draggingStarted()
	{
		dragging			= true ;
		// Clearing the image makes paintDrag take a fresh snapshot without an old ghost in it.
		image				= null ;
		lastDragPaintedRow	= -1 ;
		repaint() ;
	}

	/**
	 * Vi avslutter dra-modus
	 */
	public void draggingStopped()
	{
		// Normal painting resumes and the snapshot is dropped.
		dragging	= false ;
		image		= null ;
		repaint() ;
	}
	
	/**
	 * Legger til en aktivitet lytter
	 */
	public void addSelectionListener(ScheduleSelectionListener listener)
	{
		selectionListeners.add(listener) ;
	}
	
	/**
	 * Fjerner en aktivitet lytter
	 */
	public void removeSelectionListener(ScheduleSelectionListener listener)
	{
		selectionListeners.remove(listener) ;
	}
	
	/**
	 * @return The tooltip
	 */
	public String getToolTipText(MouseEvent evt)
	{
		// Returning null over empty space suppresses the tooltip; otherwise an HTML tip shows the
		// description in bold above the start and end in the locale's short time format.
		CalendarActivity activity = getActivity(evt.getX(),evt.getY()) ;
		if ( activity == null )
			return null ;
		return String.format("<html><body><b>%s</b><br>%s - %s</body></html>",activity.getActivityDescription() == null ? "" : activity.getActivityDescription(),timeFormat.format(activity.getActivityStart()),timeFormat.format(activity.getActivityEnd())) ;
	}

	/**
	 * @return Aktiviteten i (x,y) eller null
	 */
	public CalendarActivity getActivity(int x, int y)
	{
		// Picks the row from y, then scans that row's activities; the first whose pixel span
		// strictly contains x wins, so on overlap the earlier list entry wins and exact edges
		// miss. A 06:00–18:00 window at 1440 px gives 2 px per minute, so 08:00–09:00 spans 240 to
		// 360.
		int row	= GuiUtil.getRowForY(this,y) ;
		List<CalendarActivity> activities = scheduleModel.getActivities(row) ;
		if ( activities != null )
		{
			Rectangle bounds	= getBounds() ;
			double 	pxMin		= (double)bounds.width/(minutesTo-minutesFrom) ;
			for ( int i = 0 ; i < activities.size() ; i++ )
			{
				CalendarActivity activity	= activities.get(i) ;
				int startMinutes		= timeToMinutes(activity.getActivityStart()) ;
				int endMinutes			= timeToMinutes(activity.getActivityEnd()) ;
				// An activity from 21:00 to 08:00 gives 1260 and 480, so the end becomes 1920.
				if ( endMinutes < startMinutes ) //9pm - 8 am
					endMinutes += 24*60 ; //It's inside the night or tomorrow
				double start			= (startMinutes-minutesFrom)*pxMin ;
				double end				= (endMinutes-minutesFrom)*pxMin ;
				if ( x > start && x < end )
					return activity ;
			}
			return null ;
		}
		return null ;
	}
	
	/**
	 * Finner det innkapslende scroll panelet og setter
	 * det opp med row header, column header og hjørne.
	 */
	protected void configureEnclosingScrollPane()
	{
		// The superclass installs the standard table header first; it is then replaced by
		// HeaderRenderer below.
		super.configureEnclosingScrollPane() ;
		Container p = getParent() ;
        if ( p instanceof JViewport )
        {
			Container gp = p.getParent() ;
            if ( gp instanceof JScrollPane )
            {
                scrollPane = (JScrollPane)gp ;
				// The row header is built here only when rows are already known; otherwise
				// setScheduleModel builds it once scrollPane is set.
				if ( rowCount > 0 )
				{
					JList list = new JList( new RowHeaderModel() ) ;
					list.setFixedCellHeight(ROW_HEIGHT) ;
					list.setCellRenderer(new RowHeaderRenderer()) ;
					scrollPane.setRowHeaderView(list) ;
				}
				scrollPane.setColumnHeaderView(new HeaderRenderer()) ;
				columnHeader = scrollPane.getColumnHeader() ;
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,corner) ;
			}
            ((JViewport)p).setPreferredSize(new Dimension(0,getPreferredSize().height)) ;
          	((JViewport)p).setOpaque(true) ;
          	// The white background fills the viewport area below the last row.
          	p.setBackground(Color.white) ;
        }
	}
	
	/**
	 * Setter modellen og legger til lytteren
	 * @param scheduleModel modellen
	 */
	public void setScheduleModel(ScheduleModel scheduleModel)
	{
		this.scheduleModel = scheduleModel ;
		// Dragging is allowed only for editable models.
		setDragEnabled(scheduleModel.isEditable()) ;
		// Registers the table for add, remove and change notifications, each of which repaints
		// only the affected row.
		scheduleModel.addScheduleModelListener(this) ;
		// Sets rowCount and fires a rows-inserted event covering every row.
		model.setRowCount(scheduleModel.getRows().length) ;
		// A fresh RowHeaderModel is needed because it caches the row names on first access.
		if ( scrollPane != null )
		{
			JList list = new JList( new RowHeaderModel() ) ;
			list.setFixedCellHeight(ROW_HEIGHT) ;
			list.setCellRenderer(new RowHeaderRenderer()) ;
			scrollPane.setRowHeaderView(list) ;
		}
	}
	
	/**
	 * @return Posisjonen til aktiviteten
	 */
	public int getXLocation(CalendarActivity activity)
	{
		// Left edge in pixels, e.g. start 09:30 in a 08:00 window at 2 px per minute gives 180;
		// willDrag uses it for the grip offset.
		int min		= timeToMinutes(activity.getActivityStart())-minutesFrom ;
		double ppm	= getPixMin() ;
		return (int)(min*ppm) ;
	}
	
	/**
	 * @return minutter fra midnatt
	 */
	private int timeToMinutes(Date time)
	{
		// Only hour and minute count; date and seconds are dropped, so 13:45:30 on any day gives
		// 825.
		cal.setTime(time) ; 
		int minute = cal.get(Calendar.MINUTE) ;
		minute += cal.get(Calendar.HOUR_OF_DAY)*60 ;
		return minute ;
	}
	
	/**
	 * Indikerer fra klokken
	 */
	public void setFrom(Date from)
	{
		// If the new start reaches or passes the end, the end moves a day forward, e.g. from 20:00
		// with end 06:00 gives 1200 to 1800.
		minutesFrom = timeToMinutes(from) ;
		if ( minutesTo <= minutesFrom )
			minutesTo += 24*60 ;
		repaint() ;
		if ( columnHeader != null )
			columnHeader.repaint() ;
	}
	
	/**
	 * Indikerer til klokken
	 */
	public void setTo(Date to)
	{
		// Same wrap rule as setFrom, applied against the current start.
		minutesTo = timeToMinutes(to) ;
		if ( minutesTo <= minutesFrom )
			minutesTo += 24*60 ;
		repaint() ;
		if ( columnHeader != null )
			columnHeader.repaint() ;
	}

	/**
	 * Selekterer aktivitet
	 */
	public void setSelected(CalendarActivity activity, boolean fireChange)
	{
		// Assigns even when unchanged; passing false for fireChange lets callers sync the
		// selection without notifying listeners.
		selected = activity ;
		if ( fireChange )
			fireSelectionChanged(activity) ;
		repaint() ;
	}
	
	//////////////////////////////////////////
	/////////// EVENT LISTENERS //////////////
	//////////////////////////////////////////
	
	/**
	 * Oppdaterer raden med ny aktivitet
	 */
	public void activityAdded(int row, CalendarActivity activity)
	{
		// Only the affected row is repainted, through a row-updated event on the table model.
		model.fireTableRowsUpdated(row,row) ;
	}
	
	/**
	 * Oppdaterer raden og fjerner seleksjonen hvis aktiviteten var valgt
	 */
	public void activityRemoved(int row, CalendarActivity activity)
	{
		model.fireTableRowsUpdated(row,row) ;
		// Compared by identity; removing the selected activity clears the selection and notifies
		// listeners.
		if ( activity == selected )
			setSelected(null,true) ;
	}
	
	/**
	 * Oppdaterer raden med endret aktivitet
	 */
	public void activityChanged(int row, CalendarActivity activity)
	{
		model.fireTableRowsUpdated(row,row) ;
	}
	
	/**
	 * Setter visningens fra/til
	 * @param from fra tidspunkt
	 * @param to til tidspunkt
	 */
	public void setFromTo(Date from, Date to)
	{
		minutesFrom	= timeToMinutes(from) ;
		if ( minutesTo <= minutesFrom )
			minutesTo	+= 24*60 ;
		// The end is taken from to and wrapped relative to the new start, e.g. 22:00 to 02:00
		// gives 1320 to 1560, a 240-minute window.
		minutesTo	= timeToMinutes(to) ;
		if ( minutesTo <= minutesFrom )
			minutesTo += 24*60 ;
		repaint() ;
		if ( columnHeader != null )
			columnHeader.repaint() ;
	}
	
	/**
	 * Setter headeren på nytt
	 */
	public void updateHeader()
	{
		if ( corner != null )
		{
			// Reads the description from scheduleModel, so a model must be set before this is
			// called.
			corner.setText(scheduleModel.getDescription()) ;
			corner.repaint() ;
		}
	}
	
	//////////////////////////////////////////
	/////////// PRIVATE CLASSES //////////////
	//////////////////////////////////////////
	
	/**
	 * Tegner rutenettet og aktivitetene i en rad
	 */
	private class Renderer extends JComponent implements TableCellRenderer
	{
		/**
		 * One shared component is stamped for every cell; getTableCellRendererComponent stores the
		 * row and list just before the table paints it, and paint works from those fields.
		 */
		private List<CalendarActivity> activities ;
		private Font			font	= new Font("Arial",Font.PLAIN,10) ;
		private int				row ;
		
		public Renderer()
		{
		}

		/**
		 * @return enda en renderer komponent
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			this.row		= row ;
			// The value is what Model.getValueAt returned, the row's activity list, and may be
			// null.
			activities		= (List<CalendarActivity>)(value) ;
			return this ;
		}
		
		/**
		 * Renderer komponenten
		 * @param g grafikk
		 */
		public void paint(Graphics g)
		{
			//tegner bakgrunn
			Color color	= GuiUtil.brighter(Color.lightGray,40) ;
			// Even rows get the tinted background and odd rows white; hour lines use the opposite
			// colour so they show on either.
			g.setColor(row%2 ==0?color:Color.white) ;
			Dimension size	= getSize() ;
			g.fillRect(0,0,size.width,size.height) ;
			
			//tegner risten
			g.setColor(row%2 ==1?color:Color.white) ;
			Rectangle bounds	= getBounds() ;
			int		durance		= minutesTo - minutesFrom ;
			double 	pxMin		= (double)bounds.width/durance ;
			int		hours		= durance/60 ;
			// Minutes from the left edge to the first whole hour: a start of 08:20 gives 40 and
			// 08:00 gives 0, so lines fall at 40, 100 and so on, one per full hour in the window.
			int		firstHourMin	= (60 - minutesFrom%60)%60 ;
			int		firstHour	= minutesFrom/60 ; firstHour += minutesFrom%60 > 0 ? 1 : 0 ;
			for ( int i = 0 ; i < hours ; i++ )
			{
				// Grid lines start at the minutes up to the first whole hour from the left edge.
				int x		= (int)((firstHourMin+i*60)*pxMin) ;
				g.drawLine(x,0,x,bounds.height) ;
				int theHour	= firstHour + i ;
				if ( theHour > 24 )
					theHour -= 24 ;
			}
			
			//tegner aktiviteter
			if ( activities != null )
			{
				pxMin	= (double)bounds.width/(minutesTo-minutesFrom) ;
				for ( int i = 0 ; i < activities.size() ; i++ )
				{
					CalendarActivity activity	= activities.get(i) ;
					int start			= timeToMinutes(activity.getActivityStart()) - minutesFrom ;
					int end				= timeToMinutes(activity.getActivityEnd()) - minutesFrom ;
					// Overnight activities get a day added to the end, matching getActivity's hit
					// test.
					if ( end < start )
						end += 24*60 ;
					Rectangle viewRect	= new Rectangle((int)(start*pxMin),0,(int)((end-start)*pxMin),bounds.height) ;
					boolean isSelected	= selected != null && selected.equals(activity) ;
					Component rendererComponent	= renderer.getScheduleRenderer(activity,isSelected) ;
					// Each activity's component is painted into its time span across the full cell
					// height.
					rendererPane.paintComponent(g,rendererComponent,this,viewRect.x,viewRect.y,viewRect.width,viewRect.height,true) ;
				}
			}
		}
	}
	
	/**
	 * Row header renderer
	 */
	private class RowHeaderRenderer extends DefaultListCellRenderer
	{
		private RowHeaderRenderer()
		{
			// Bold 12 pt on an opaque white background.
			setFont(new Font("Arial",Font.BOLD,12)) ;
			setOpaque(true) ;
			setBackground(Color.white) ;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The value is the row name from RowHeaderModel; selection and focus are ignored, so
			// header cells never highlight.
			setText((String)value) ;
			return this ;
		}
	}
	
	/**
	 * Column Header renderer
	 */
	private class HeaderRenderer extends JComponent
	{
		/**
		 * The preferred height of 20 px sets the height of the column header strip.
		 */
		private Dimension prefSize		= new Dimension(1,20) ;
		private Font	 largeFont		= new Font("Arial",Font.BOLD,16) ;
		private Font	 smallFont		= new Font("Arial",Font.PLAIN,10) ;

		public void paint(Graphics g)
		{
			Rectangle bounds	= getBounds() ;
			int		durance		= minutesTo - minutesFrom ;
			double 	pxMin		= (double)bounds.width/durance ;
			int		hours		= durance/60 ;
			int		firstHourMin	= (60 - minutesFrom%60)%60 ;
			g.setColor(Color.black) ;
			int		firstHour	= minutesFrom/60 ; firstHour += minutesFrom%60 > 0 ? 1 : 0 ;
			g.setFont(smallFont) ;
			// Hour labels are centred on each hour line; hours past 24 wrap, so a 20:00–04:00
			// window labels 20, 21, 22, 23, 24, 01, 02, 03.
			for ( int i = 0 ; i < hours ; i++ )
			{
				int x		= (int)((firstHourMin+i*60)*pxMin) ;
				g.drawLine(x,30,x,bounds.height) ;
				int theHour	= firstHour + i ;
				if ( theHour > 24 )
					theHour -= 24 ;
				String strHour			= String.format("%02d:00",theHour) ;
				int strWidth	= g.getFontMetrics().getStringBounds(strHour,g).getBounds().width ;
				// A label that would cross the left edge is skipped.
				if ( x > strWidth/2 )
					g.drawString(strHour,x-strWidth/2,10) ;
			}
			// One tick every five minutes, starting minutesFrom%5 minutes from the left; alternate
			// ticks start at 15 and 17 so every other one is longer. A 720-minute window draws 144
			// ticks.
			int tens		= durance/5 ;
			int firstTen	= minutesFrom%5 ;
			for ( int i = 0 ; i < tens ; i++ )
			{
				int x		= (int)((firstTen+i*5)*pxMin) ;
				if ( i%2 == 0 )
					g.drawLine(x,15,x,bounds.height) ;
				else
					g.drawLine(x,17,x,bounds.height) ;
			}
		}
		
		public Dimension getPreferredSize() { return prefSize ; }
	}
	
	/**
	 * Holds row header model
	 */
	private class RowHeaderModel extends AbstractListModel
	{
		/**
		 * Filled from the model on first access and kept afterwards.
		 */
		private String[] elements ;
		
		/** @return antall rows */
		public int getSize()
		{
			// The size comes from rowCount, not from the array length.
			return rowCount ;
		}
		
		/** @return element x */
		public Object getElementAt(int index)
		{
			if ( elements == null )
				elements = scheduleModel.getRows() ;
			return elements[index] ;
		}
	}
	
	/**
	 * Tabellmodellen, en kolonne med aktivitetene for hver rad
	 */
	private class Model extends AbstractTableModel implements ScheduleModelListener
	{
		/** @return rowCount */
		public int getRowCount() { return rowCount ; }
		
		/** @return 1 alltid, ett element i en row */
		public int getColumnCount() { return 1 ; }
	
		/** Vis aktiviteter */
		public Object getValueAt(int rowIndex, int colIndex) { return scheduleModel.getActivities(rowIndex) ; }
		
		/** Sett rowCount */
		public void setRowCount(int rowCount) { Schedule.this.rowCount = rowCount ; fireTableRowsInserted(0,rowCount-1) ; }
		
		/** Ny aktivitet */
		public void activityAdded(int row, CalendarActivity activity) { fireTableRowsUpdated(row,row) ; }
		
		/** Slettet aktivitet */
		public void activityRemoved(int row, CalendarActivity activity) { fireTableRowsUpdated(row,row) ; }
		
		/** Endra aktivitet */
		public void activityChanged(int row, CalendarActivity activity) { fireTableRowsUpdated(row,row) ; }
	}

	/**
	 * I am the drag and drop class
	 */
	private class DragNDrop extends AbstractDragAndDrop
	{
		/** constructor */
		private DragNDrop()
		{
			// Passes CALENDAR_FLAVOUR and the two accepted flavours to AbstractDragAndDrop.
			super(CALENDAR_FLAVOUR,new DataFlavor[]{CALENDAR_FLAVOUR,EVENT_FLAVOUR}) ;
		}
		
		/** Aktiviteten som dras med dra-offset */
		private	DragEntry entry ;
		
		/** 
		 * Slipper aktiviteten
		 * @param location kor inni tabellen den kom fraa
		 * @param df transferFlavor
		 * @param object aktiviteten eller drag entry
		 * @return suksess true, ellers false
		 */
		public boolean drop(Point location, DataFlavor df, Object object)
		{
			// The object is a DragEntry when it came from a Schedule drag, otherwise a bare
			// activity.
			CalendarActivity activity ;
			if ( object instanceof DragEntry )
				activity = ((DragEntry)object).activity ;
			else
				activity = (CalendarActivity)object ;
			// Row and start come from the drop target's last location, not the location argument,
			// and are snapped the same way as in paintDrag so the drop lands where the ghost was
			// shown.
			int target	= GuiUtil.getRowForY(Schedule.this,dropTarget.location.y) ;
			int x		= dropTarget.location.x - dragDrawOffset ;
			//snapping the start time to 5 minutes
			int durance			= minutesTo - minutesFrom ;
			double 	minPx		= (double)durance/getBounds().width ;
			int		minutes		= (int)(x*minPx+minutesFrom) ;
			int		hours		= minutes/60 ;
			minutes		%= 60 ;
			int		diff		= minutes%5 ;
			minutes		-= diff ;
			// The snapped hour and minute are parsed by Util.getTime into the new start; the model
			// applies the move through activityDropped.
			Date nuStart		= Util.getTime(String.format("%2d:%2d",hours,minutes)) ;
			scheduleModel.activityDropped(activity,target,nuStart) ;
			// Ends drag mode so the table paints normally again.
			draggingStopped() ;
			return true ;
		}
		
		/** 
		 * Starter dra
		 * @param jc komponenten aktiviteten befinner seg i
		 * @param df transferFlavor
		 * @return aktiviteten som blir dradd
		 */
		public Object drag(JComponent jc, DataFlavor df)
		{
			// Returns the entry prepared by the latest successful willDrag.
			return entry ;
		}

		/** Sjekker om vi skal dra
		 * @param event event
		 * @param action handling
		 * @return true hvis vi draar, annars false
		 */
		public boolean willDrag(InputEvent event, int action)
		{
			// Only mouse gestures on an activity start a drag; the grip offset is captured so the
			// ghost stays aligned, e.g. left edge 240 and press at 265 give 25.
			if ( event instanceof MouseEvent )
			{
				MouseEvent e	= (MouseEvent)event ;
				CalendarActivity activity	= getActivity(e.getX(),e.getY()) ;
				if ( activity != null )
				{
					CalendarActivity draggedActivity = getActivity(e.getX(),e.getY()) ;
					int dragDrawOffset	= e.getX()-getXLocation(draggedActivity) ;
					entry = new DragEntry(activity,dragDrawOffset) ;
					return true ;
				}
				return false ;
			}
			else
				return false ;
		}
	}
	
	/**
	 * I am the drag entity
	 */
	private class DragEntry
	{
		/**
		 * The dragged activity and its grip offset in pixels.
		 */
		private CalendarActivity				activity ;
		private int 						draggedOffset ;
		
		private DragEntry(CalendarActivity activity, int draggedOffset)
		{
			this.activity			= activity ;
			this.draggedOffset		= draggedOffset ;
		}
	}
	
	/**
	 * Implements the drop target of the schedule
	 */
	private class ScheduleDropTarget extends DropTarget
	{
		/**
		 * Set on enter and on every changed dragOver position; read by paintDrag and by
		 * DragNDrop.drop.
		 */
		private Point location ;
		
		public void dragEnter(DropTargetDragEvent event)
		{
			// A DragEntry carries its grip offset, while a bare activity gets 0 so its box starts
			// at the cursor; drag mode starts only if reading the data succeeds, since exceptions
			// go to ExceptionHandler first.
			Transferable t = event.getTransferable() ;
			if ( t.isDataFlavorSupported(CALENDAR_FLAVOUR) )
			{
				try
				{
					Object o = t.getTransferData(CALENDAR_FLAVOUR) ;
					if ( o instanceof DragEntry )
					{
						DragEntry entry		= (DragEntry)o ;
						dragDrawOffset		= entry.draggedOffset ;
						draggedActivity		= entry.activity ;
					}
					else
					{
						draggedActivity		= (CalendarActivity)o ;
						dragDrawOffset		= 0 ;
					}
					location			= event.getLocation() ;
					draggingStarted() ;
				}
				catch ( Exception e ) { ExceptionHandler.handle(e) ; }
			}
			else if ( t.isDataFlavorSupported(EVENT_FLAVOUR) )
			{
				try
				{
					// When only the event flavour is advertised, the data is read with the
					// event flavour.
					Object o = t.getTransferData(EVENT_FLAVOUR) ;
					if ( o instanceof DragEntry )
					{
						DragEntry entry	= (DragEntry)o ;
						dragDrawOffset	= entry.draggedOffset ;
						draggedActivity	= entry.activity ;
					}
					else
					{
						draggedActivity	= (CalendarActivity)o ;
						dragDrawOffset	= 0 ;
					}
					location		= event.getLocation() ;
					draggingStarted() ;
				}
				catch ( Exception e ) { ExceptionHandler.handle(e) ; }
			}
		}
		
		public void dragExit(DropTargetEvent  event)
		{
			// Leaving the table ends drag mode and restores normal painting.
			draggingStopped() ;
		}
		
		public void dragOver(DropTargetDragEvent  event)
		{
			Point newLocation	= event.getLocation() ;
			// Repaints only when the cursor has moved, since drag-over events also repeat at the
			// same point.
			if ( !Util.equals(newLocation,location) )
			{
				location = newLocation ;
				repaint() ;
			}
		}
		
		public void drop(DropTargetDropEvent  event)
		{
			// The final drop goes to the transfer handler set in the constructor, and nothing is
			// imported when it accepts none of the offered flavours.
			TransferHandler th		= getTransferHandler() ;
			Transferable t			= event.getTransferable() ;
			if ( th.canImport(Schedule.this,t.getTransferDataFlavors()) )
				th.importData(Schedule.this,t) ;
		}
	}
}
