/*
 * Draws a scrollable grid of one allotment's rooms against dates, fills booked cells, and lets the
 * user drag a booking to other dates or drop a person onto a date to book them. load resets the
 * shared fields, then a background thread queries rooms and person links and groups rooms by
 * sequence. It hands the new maps to the Swing thread, where a load counter throws away results
 * from loads that have since been superseded. addNotify installs row and column headers and
 * corners into the enclosing scroll pane, and these read the same rooms and dates fields.
 * DragNDrop reads the drag origin and drop point recorded by the drag-source code, and
 * DatabaseWatcher callbacks patch person links and room values on the Swing thread.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DXTransferable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class RoomOverview extends JComponent implements Scrollable, DragGestureListener, DataObjectContainer 
{
	/**
	 * Number of room sequences loaded; paint and hit-testing treat rows 0 to rooms-1 as present,
	 * so it must agree with the keys of data.
	 */
	private int rooms=0;
	/**
	 * Distinct dates of the loaded rooms, sorted ascending once a load is applied, so index i is
	 * grid column i.
	 */
	private ArrayList<Date> dates = new ArrayList<Date>();
	
	/**
	 * Rooms keyed by sequence (grid row), each list sorted by date so that its index matches the
	 * column in dates.
	 */
	private HashMap<Integer, List<Room>> data = new HashMap<Integer, List<Room>>();
	
	private transient RoomComparator comparator = new RoomComparator();
	
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM");
	
	/**
	 * Cell size in pixels; hit-testing subtracts a 5-pixel margin, so a point maps to row
	 * (y-5)/ROOM_HEIGHT and column (x-5)/ROOM_WIDTH.
	 */
	public static final int ROOM_WIDTH = 50;
	public static final int ROOM_HEIGHT = 25;
	
	private transient RowHeader rowHeader;
	private transient ColumnHeader columnHeader;
	
	private DragSource dragSource;
	/**
	 * Component point where the current drag began; both the export and the move task derive the
	 * source booking from it.
	 */
	private Point dragLocation = new Point();
	/**
	 * Latest pointer position over this component during a drag, in component coordinates.
	 */
	private Point dropLocation = new Point();
	
	private RoomAlotment alotment;
	/**
	 * Incremented on every load; a background result is applied only if its captured id still
	 * equals this value, so the latest load always wins.
	 */
	private int loadCount = 0;
	
	/**
	 * Person link rows keyed by room id, read when building tooltips.
	 */
	private HashMap<Long, List<PersonBookingRoom>> personRoomMap = new HashMap<Long, List<PersonBookingRoom>>();
	
	/**
	 * Loads the allotment, registers for tooltips, installs the transfer handler that receives
	 * drops, and starts a drag gesture recognizer that reports gestures to dragGestureRecognized.
	 */
	public RoomOverview(RoomAlotment alotment)
	{
		load(alotment);
		
		ToolTipManager.sharedInstance().registerComponent(this);
		
		setTransferHandler(new DXTransferHandler(new DragNDrop()));
		
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(
		        this, DnDConstants.ACTION_COPY, this);
	}
	
	public RoomOverview()
	{
		this(null);
	}
	
	/**
	 * Loading null empties the view and also bumps loadCount, so a result still pending is
	 * dropped.
	 */
	public void clear()
	{
		load(null);
	}
	
	public void load(RoomAlotment alotment)
	{
		this.alotment = alotment;
		// Captured before the thread starts, so the Swing-side callback can tell whether a later
		// load or clear has run in the meantime.
		final int loadId = ++loadCount;
		// Resetting at once leaves the grid empty while the query runs.
		data = new HashMap<Integer, List<Room>>();
		rooms = 0;
		dates = new ArrayList<Date>();
		personRoomMap = new HashMap<Long, List<PersonBookingRoom>>();
		
		DatabaseWatcher.getInstance().release(this);
		
		System.out.println("loading..");

		if (alotment!=null)
		{
			// The database reads run off the Swing thread; results are built in local maps and
			// published only on the Swing thread.
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						List<Room> rooms = DataObject.load(Room.class, RoomOverview.this, "select * from rom where romtildeling_id = ?", alotment.getId());
						final HashMap<Integer, List<Room>> newData = new HashMap<Integer, List<Room>>();
						final ArrayList<Date> newDates = new ArrayList<Date>();
						final HashMap<Long, List<PersonBookingRoom>> newPersonRoomMap = new HashMap<Long, List<PersonBookingRoom>>();
						// Counts distinct sequences, which becomes the row count; sequences 0, 1
						// and 2 give 3 rows.
						int count = 0;
						for (int i=0;i<rooms.size(); i++)
						{
							Room r = rooms.get(i);

							List<Room> list = newData.get(r.getSequence());
							if (list==null)
							{
								list = new ArrayList<Room>();	
								newData.put(r.getSequence(), list);
								count++;
							}

							if (!newDates.contains(r.getDate()))
								newDates.add(r.getDate());

							// a booked room wins over an unbooked one for the same date
							boolean add= true;
							// An unbooked room already in the list for the same date is replaced
							// by the new one, while a booked one is kept; booked B then unbooked A
							// keeps B, unbooked A then booked B leaves B.
							for (int j=0; j<list.size(); j++)
							{
								Room room = list.get(j);
								if (room.getDate().equals(r.getDate()))
								{
									if (room.isBooked())
									{
										add = false;
										break;
									}
									else
									{
										list.remove(room);
										add = true;
									}
								}
							}

							if (add)
							{
								list.add(r);
							}
						}

						final int newRooms = count;
						// Joins each room of this allotment to the persons of its booking, giving
						// one row per room and person.
						List<PersonBookingRoom> prcs = DataObject.load(PersonBookingRoom.class, RoomOverview.this, "select rom.id as rom_id, rombooking_person.*, person.* from rom join rombooking_person on rom.rombooking_id = rombooking_person.rombooking_id join person on rombooking_person.person_id = person.id where rom.romtildeling_id = ?", alotment.getId());
						for (int i=0;i<prcs.size(); i++)
						{
							PersonBookingRoom prc = prcs.get(i);

							List<PersonBookingRoom> list = newPersonRoomMap.get(prc.getRoomID());
							if (list==null)
							{
								list = new ArrayList<PersonBookingRoom>();
								newPersonRoomMap.put(prc.getRoomID(), list);
							}
							list.add(prc);
						}

						SwingUtilities.invokeLater(new Runnable() 
						{
							public void run() 
							{
								if (loadId!=loadCount)
									return;
								data = newData;
								dates = newDates;
								personRoomMap = newPersonRoomMap;
								RoomOverview.this.rooms = newRooms;

								// Sorting dates and every row by date lines up column indices
								// between dates and each row list.
								Collections.sort(dates);

								// sort rooms on date
								Collection<List<Room>> roomLists = data.values();
								Iterator<List<Room>> i = roomLists.iterator();
								while(i.hasNext())
								{
									List<Room> list = i.next();
									Collections.sort(list, comparator);
								}

								// Preferred size covers every cell plus a 10-pixel margin; 7 dates
								// and 3 rows give 360 by 85 pixels.
								setPreferredSize(new Dimension(ROOM_WIDTH*dates.size()+10, ROOM_HEIGHT*RoomOverview.this.rooms+10));

								// Re-validating the parent lets the scroll pane pick up the new
								// preferred size.
								Container parent = getParent(); 
								if (parent!=null)
								{
									parent.invalidate();
									parent.validate();
								}

								// The headers exist only after addNotify has placed this view in a
								// scroll pane.
								if (rowHeader!=null)
								{
									rowHeader.update();
									columnHeader.update();
								}

								repaint();
							}
						});
					} 
					catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
		else
		{
			// With no allotment the fields were already emptied above, so only the display is
			// refreshed.
			if (rowHeader!=null)
			{
				rowHeader.update();
				columnHeader.update();
			}
			
			repaint();
		}
	}

	/**
	 * Only when the parent is a viewport does this cast the viewport's parent to JScrollPane and
	 * install new headers and white corners; this runs each time the component is added.
	 */
	public void addNotify()
	{
		super.addNotify();
		 
		Container parent = getParent();
		if (parent instanceof JViewport)
		{
			JViewport vp = (JViewport)parent;
			vp.setOpaque(true);
			vp.setBackground(Color.white);
			JScrollPane sp = (JScrollPane)vp.getParent();
			 
			rowHeader = new RowHeader();
			sp.setRowHeaderView(rowHeader);
			
			columnHeader = new ColumnHeader();
			sp.setColumnHeaderView(columnHeader);
			
			sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, new Corner(Color.white));
			sp.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new Corner(Color.white));
			sp.setCorner(JScrollPane.LOWER_LEFT_CORNER, new Corner(Color.white));
			sp.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new Corner(Color.white));
		}
	}
	
	/**
	 * Shows the room number as sequence plus one, the date and, for a booked room, one line per
	 * person linked to that room id.
	 */
	public String getToolTipText(MouseEvent e)
	{
		Room r = getRoom(e.getX(), e.getY());
		if (r!=null)
		{
			StringBuffer buf = new StringBuffer();
			if (r.isBooked())
			{
				List<PersonBookingRoom> list = personRoomMap.get(r.getId());
				if (list!=null)
				{
					for (int i=0; i<list.size(); i++)
					{
						PersonBookingRoom prc = list.get(i);
						buf.append(String.format("<br>%s", prc.getName()));
					}
				}
			}
				
			return String.format("<html><body>Rom %d, %s%s</body></html>", r.getSequence()+1, dateFormat.format(r.getDate()), buf);	
		}
		else
			return null;
	}
	
	/**
	 * Integer division maps a point to a cell: x=130, y=60 gives column 125/50=2 and row 55/25=2.
	 * Returns null past the last row or column.
	 */
	private Room getRoom(int x, int y)
	{
		int room = (y-5)/ROOM_HEIGHT;
		int day = (x-5)/ROOM_WIDTH;
		
		if (room<this.rooms && day<dates.size())
		{
			List<Room> data = this.data.get(room);
			return data.get(day);
		}
		else
			return null;
	}
	
	/**
	 * Returns every room in the pointed row whose booking id equals the pointed room's, so a
	 * booking is treated as dates within one row; the list is empty when the cell is unbooked or
	 * outside the grid.
	 */
	private List<Room> getBookedRooms(int x, int y)
	{
		int room = (y-5)/ROOM_HEIGHT;
		int day = (x-5)/ROOM_WIDTH;
		
		ArrayList<Room> rooms = new ArrayList<Room>();
		
		if (room<this.rooms && day<dates.size())
		{
			List<Room> data = this.data.get(room);
			Room r = data.get(day);
			if (r!=null && r.isBooked())
			{
				long bookingID = r.getBookingID();
				for (int i=0;i<data.size(); i++)
				{
					Room r2 = data.get(i);
					if (r2.getBookingID()==bookingID)
					{
						rooms.add(r2);
					}
				}
			}
		}
		
		return rooms;
	}
	
	/**
	 * Returns up to number consecutive rooms starting at the pointed cell, clipped at the row's
	 * end; with 5 dates, day 3 and number 4 the bound is 3+min(4,2), giving indices 3 and 4 only.
	 */
	private List<Room> getRooms(int x, int y, int number)
	{
		int room = (y-5)/ROOM_HEIGHT;
		int day = (x-5)/ROOM_WIDTH;
		
		ArrayList<Room> rooms = new ArrayList<Room>();
		
		if (room<this.rooms && day<dates.size())
		{
			List<Room> data = this.data.get(room);
			for (int i=day; i<day+Math.min(number, data.size()-day); i++)
			{
				rooms.add(data.get(i));
			}
		}
		
		return rooms;
	}
	
	/**
	 * Paints alternating row shading, a gray line at each cell's left edge and, for booked cells,
	 * a 15-pixel bar in the parsed color.
	 */
	public void paint(Graphics g)
	{		
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		
		Dimension d = getSize();
		
		g.setColor(Color.white);
        g.fillRect(0, 0, d.width, d.height);
        
		for (int i=0; i<rooms; i++)
		{
			List<Room> roomz = data.get(i);
			if (i%2==0)
				g.setColor(GuiUtil.darker(Color.white,15));
			else
				g.setColor(Color.white);
			int ys = 5;
			int hs = 4;
			// Each row band starts at 5+ROOM_HEIGHT*i, and the bar sits hs pixels below that.
			int yl = ys+hs+ROOM_HEIGHT*i;
			g.fillRect(0, yl-hs, getWidth(), ROOM_HEIGHT);
			
			for (int j=0; j<roomz.size(); j++)
			{
				g.setColor(Color.black);
				Room r = roomz.get(j);
				int ww = ROOM_WIDTH;
				int hh = 15;
				int x = ROOM_WIDTH*j;
				
				Color color;
				if (r.isBooked())
				{
					color = Util.parseColor("FF0030");
				}
				else
					color = Color.white;
				
				g.setColor(Color.lightGray);
				g.drawLine(x, yl-hs, x, yl-hs+ROOM_HEIGHT);
				
				if (r.isBooked())
				{ 
					g.setColor(color);
					g.fillRect(x, yl, ww, hh);
				}
			}
		}
		
		g.setColor(Color.lightGray);
		// Closes the grid with a line at the right edge of the last date column.
		g.drawLine(ROOM_WIDTH*dates.size(), 0, ROOM_WIDTH*dates.size(), ROOM_HEIGHT*rooms);
	}

	public Dimension getPreferredScrollableViewportSize() 
	{
		return getPreferredSize();
	}

	/**
	 * Fixed steps of 20 and 100 pixels; since neither axis tracks the viewport, scrollbars appear
	 * whenever the grid is larger than the view.
	 */
	public int getScrollableUnitIncrement(Rectangle r, int orientation, int direction) 
	{
		return 20;
	}

	public int getScrollableBlockIncrement(Rectangle r, int orientation, int direction) 
	{
		return 100;
	}

	public boolean getScrollableTracksViewportWidth() 
	{
		return false;
	}

	public boolean getScrollableTracksViewportHeight() 
	{
		return false;
	}
	
	/**
	 * Labels each row with the same shading and 5-pixel offset as the grid rows so the labels
	 * scroll vertically with them; update must follow any change of rooms, since the preferred
	 * height derives from it.
	 */
	private class RowHeader extends JComponent
	{
		private RowHeader()
		{
			setPreferredSize(new Dimension(70, 40+ROOM_HEIGHT*rooms));
		}
		
		public void update()
		{
			setPreferredSize(new Dimension(70, 40+ROOM_HEIGHT*rooms));
			repaint();
		}
		
		public void paint(Graphics g)
		{
			g.setFont(g.getFont().deriveFont(Font.BOLD));
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), 5);
			
			for (int i=0; i<rooms; i++)
			{
				if (i%2==0)
					g.setColor(GuiUtil.darker(Color.white,15));
				else
					g.setColor(Color.white);
				g.fillRect(0, 5+i*ROOM_HEIGHT, getWidth(), ROOM_HEIGHT);
				g.setColor(Color.black);
				g.drawString(String.format("Rom %d", i+1), 5, 25+ROOM_HEIGHT*i);
			}
			
			g.setColor(Color.white);
			g.fillRect(0, rooms*ROOM_HEIGHT, getWidth(), getHeight()-rooms*ROOM_HEIGHT);
		}
	}
	
	/**
	 * Draws a green band as wide as the date columns plus 10 pixels, with each date label
	 * left-aligned in its column.
	 */
	private class ColumnHeader extends JComponent
	{
		private ColumnHeader()
		{
			setPreferredSize(new Dimension(10+dates.size()*ROOM_WIDTH,20));
		}
		
		public void update()
		{
			setPreferredSize(new Dimension(10+dates.size()*ROOM_WIDTH,20));
			repaint();
		}
		
		public void paint(Graphics g)
		{
			g.setFont(g.getFont().deriveFont(Font.BOLD));
			g.setColor(new Color(70,179,112));
			int width = dates.size()*ROOM_WIDTH;
			// With no dates the width stays 0, so the header is painted all white.
			if (width>0)
				width+=10;
			g.fillRect(0, 0, width, getHeight());
			
			g.setColor(Color.white);
			g.fillRect(width+1, 0, getWidth()-width, getHeight());
			
			g.setColor(Color.white);
			for (int i=0; i<dates.size(); i++)
			{
				g.drawString(dateFormat.format(dates.get(i)), 5+i*ROOM_WIDTH, 15);
			}			
		}
	}
	
	/**
	 * Fills a scroll pane corner with one solid color.
	 */
	private class Corner extends JComponent
	{
		private Color color;
		private Corner(Color color)
		{
			this.color = color;
		}
		
		public void paint(Graphics g)
		{
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * A drag starts only when the pressed cell is booked; the listener converts screen positions
	 * to component coordinates by subtracting this component's screen location.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) 
	{
		Point dragOrigin = dge.getDragOrigin();
		List<Room> bookedRooms = getBookedRooms(dragOrigin.x, dragOrigin.y);
		if (bookedRooms!=null && bookedRooms.size()>0)
		{
			dragSource.startDrag
			(
				dge, 
	 			DragSource.DefaultMoveDrop,
	 			new DXTransferable(this, new DragNDrop()),
	 			new DragSourceAdapter() 
	 			{
	     			public void dragOver(DragSourceDragEvent dsde) 
	     			{
	     				Point location = dsde.getLocation();
	     				Point loc = getLocationOnScreen();
	     				
	     				int x = location.x-loc.x;
	     				int y = location.y-loc.y;

	     				// The drop target is tracked here in component coordinates, and a room drop
	     				// reads this field rather than its own location argument.
	     				dropLocation.setLocation(x,y);
	     			}
	 			}
	 		);
			dragLocation.setLocation(dragOrigin);
		}
	}
	
	/**
	 * Carries the dragged booking's rooms as the transfer payload.
	 */
	private class RoomTransferObject implements Serializable
	{
		List<Room> rooms;
		
		private RoomTransferObject(List<Room> rooms)
		{
			this.rooms = rooms;
		}
	}
	
	/**
	 * Exports the room booking flavor and accepts either room bookings or person data.
	 */
	private class DragNDrop extends AbstractDragAndDrop implements Serializable
	{
		public DragNDrop()
		{
			super(EfestivalDataFlavors.ROOM_BOOKING, new DataFlavor[]{EfestivalDataFlavors.ROOM_BOOKING, EfestivalDataFlavors.PERSON_DATA_FLAVOR});
		}
		
		/**
		 * A person drop books that person for the date under the pointer through BookingManager; a
		 * room drop checks the target run, then moves the booking in a dialog task. Both branches
		 * that do not return early return true, even when no room was hit.
		 */
		public boolean drop(Point location, DataFlavor dataFlavor, Object transferObject)
		{
			if (dataFlavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR))
			{
				Person p = (Person)transferObject;
				// add person to booking
				
				// This handler is given no drop location, so the pointer position is read.
				Point point = getMousePosition();
				Room r = point != null ? getRoom(point.x, point.y) : null;
				if (r!=null)
				{
					BookingManager.doBooking(alotment, Arrays.asList(new Person[]{p}), r.getDate(), null);
				}
			}
			else
			{
				RoomTransferObject rto = (RoomTransferObject)transferObject;

				final List<Room> sourceRooms = rto.rooms;
				final List<Room> destinationRooms = getRooms(dropLocation.x, dropLocation.y, sourceRooms.size());
	
				// A three-night booking dropped on the second-to-last date yields only 2 rooms, so
				// the drop is refused.
				if (destinationRooms.size()!=sourceRooms.size())
				{
					JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Har ikke så mange rom her.", "", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				long bid = sourceRooms.get(0).getBookingID();
				for (int i=0; i<destinationRooms.size(); i++)
				{
					Room r = destinationRooms.get(i);
					// Rooms already holding the same booking may be overlapped, so a booking can
					// be shifted by fewer days than its length.
					if (r.isBooked() && r.getBookingID()!=bid)
					{
						JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Overlapp med rom som allerede er booket", "", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
	
	
				new RunnableDialog(GuiUtil.getMainFrame(), "Flytter booking", "Flytter booking", new RunnableTask()
				{
					public void run()
					{
						// The task derives the source booking again from the grid at the drag
						// origin rather than using the transferred list.
						final List<Room> sourceRooms = getBookedRooms(dragLocation.x, dragLocation.y);
						long bookingID = sourceRooms.get(0).getBookingID();
	
							try
							{
								// Destinations are booked before sources are freed, so rooms in
								// both sets end up booked once the removeAll below excludes them.
								for (int i=0; i<destinationRooms.size(); i++)
								{
									Room r = destinationRooms.get(i);
									r.setBookingID(bookingID);
									r.setBooked(true);
									r.save();
								}
	
								sourceRooms.removeAll(destinationRooms); // remove the rooms that will already have correct number attached
	
								for (int i=0; i<sourceRooms.size(); i++)
								{
									Room r = sourceRooms.get(i);
									// Booking id 0 together with booked false marks a freed room.
									r.setBookingID(0);
									r.setBooked(false);
									r.save();
								}
	
								SwingUtilities.invokeLater(new Runnable() 
								{
									public void run() 
									{
										revalidate();
										repaint();	
									}
								});
	
								// The reload requests go to DatabaseWatcher; room changes
								// delivered to objectsChanged are copied into the rooms on screen.
								DatabaseWatcher.getInstance().reload(Room.class);
								DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
	
							} 
							catch (DatabaseException e) 
							{
								MainFrame.showError(e);
							}
					}
				}, true);
			}
			return true;
		}
	
		/**
		 * The exported payload is built from the booking at the recorded drag origin.
		 */
		public Object drag(JComponent c, DataFlavor dataFlavor)
		{
			return new RoomTransferObject(getBookedRooms(dragLocation.x, dragLocation.y));
		}
	}

	/**
	 * Removes matching person links on the Swing thread, matching through equals; tooltips read
	 * the map on demand, so nothing is repainted.
	 */
	public void objectsRemoved(final List<DataObject> d) 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				for (int i=0; i<d.size(); i++)
				{
					DataObject o = d.get(i);
					if (o instanceof PersonBookingRoom)
					{
						PersonBookingRoom prc = (PersonBookingRoom)o;
						List<PersonBookingRoom> list = personRoomMap.get(prc.getRoomID());
						if (list!=null)
						{
							list.remove(prc);
						}
					}
				}
			}
		});
	}

	/**
	 * Adds person links under their room id, creating the list on first use.
	 */
	public void objectsAdded(final List<DataObject> d) 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				for (int i=0; i<d.size(); i++)
				{
					DataObject o = d.get(i);
					if (o instanceof PersonBookingRoom)
					{
						PersonBookingRoom prc = (PersonBookingRoom)o;
						List<PersonBookingRoom> list = personRoomMap.get(prc.getRoomID());
						if (list==null)
						{
							list = new ArrayList<PersonBookingRoom>();
							personRoomMap.put(prc.getRoomID(), list);
						}
						list.add(prc);
					}
				}
			}
		});
	}

	/**
	 * Updates shown rooms from changed rooms and repaints; the row is found by the changed room's
	 * sequence and the entry through equals.
	 */
	public void objectsChanged(final List<DataObject> d) 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				for (int i=0; i<d.size(); i++)
				{
					// Only changed rooms are handled. The updated values are copied into the
					// instance already shown, so list order and identity are kept.
					if (!(d.get(i) instanceof Room))
						continue;
					Room room = (Room)d.get(i);
					List<Room> list = data.get(room.getSequence());
					if (list!=null)
					{
						int index = list.indexOf(room);
						Room old = list.get(index);
						old.update(room);
					}
				}
				repaint();
			}
		});
	}
	
	/**
	 * Orders rooms by date alone.
	 */
	private class RoomComparator implements Comparator<Room>
	{
		public int compare(Room o1, Room o2)
		{
			return o1.getDate().compareTo(o2.getDate());
		}		
	}
}
