/*
 * Shows an allotment's rooms as a table with one column per room sequence and one row per day,
 * painting booked cells red. The model takes its row count from Util.getDays over the allotment's
 * range, loads rooms on a background thread, then groups them by sequence and sorts each group by
 * date on the Swing thread before firing a data change. Until that load lands, getValueAt returns
 * an empty string, which the renderer shows as a blank white cell.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.DXTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class RoomOverview2 extends DXTable
{
	public RoomOverview2(RoomAlotment alotment)
	{
		setModel(new Model(alotment));
		
		// Column headers come from allotment.getNumber, the same count getColumnCount reports;
		// each column is 90 pixels wide.
		for (int i=0; i<alotment.getNumber(); i++)
			configureColumn(i, String.format("Rom %d", i+1), 90);
		
		setRowHeight(40);
		setShowGrid(true);
		setIntercellSpacing(new Dimension(1,1));
		
		setRenderer(new Renderer());
	}
	
	private class Renderer extends DefaultTableCellRenderer
	{
		private Renderer()
		{
			setOpaque(true);
		}

		/**
		 * The superclass renderer is not called, so selection and focus leave the cell unchanged;
		 * only the background reflects whether the room is booked.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			getSelectedColumn();
			
			setOpaque(true);			
			
			if (value instanceof Room)
			{
				Room r = (Room)value;
				
				Color color;
				if (r.isBooked())
					color = Color.red;
				else
					color = Color.white;
				
				setBackground(color);
			}
			else
			{
				setBackground(Color.white);

				setText("");
			}
			
			return this;
		}
	}
	
	private class Model extends AbstractTableModel
	{
		private RoomAlotment alotment;
		private HashMap<Integer, List<Room>> data = new HashMap<Integer, List<Room>>();
		private RoomComparator comparator = new RoomComparator();

		private int days;
		
		private Model(RoomAlotment alotment)
		{
			this.alotment = alotment;
			// The row count is fixed here from the allotment's date range and does not depend on
			// the loaded rooms.
			days = Util.getDays(alotment.getFrom(), alotment.getTo());
			
			new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						final List<Room> rooms = DataObject.load(Room.class, "select * from rom where romtildeling_id = ?", alotment.getId());
						
						
						SwingUtilities.invokeLater(new Runnable() 
						{
							public void run() 
							{
								for (int i=0;i<rooms.size(); i++)
								{
									Room r = rooms.get(i);
									
									List<Room> list = data.get(r.getSequence());
									if (list==null)
									{
										list = new ArrayList<Room>();	
										data.put(r.getSequence(), list);
									}
									list.add(r);
								}
								
								// sort rooms on date
								Collection<List<Room>> roomLists = data.values();
								Iterator<List<Room>> i = roomLists.iterator();
								while(i.hasNext())
								{
									List<Room> list = i.next();
									Collections.sort(list, comparator);
								}
									
								fireTableDataChanged();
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
		
		public int getColumnCount()
		{
			return alotment.getNumber();
		}

		/**
		 * The column index is the room sequence and the row index a position in that room's
		 * date-sorted list; cell (2, 0) is the third-dated room of sequence 0.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (data.size()>0)
			{
				List<Room> rooms = data.get(columnIndex);
				return rooms.get(rowIndex);
			}
			else
				return "";
		}
		
		public int getRowCount()
		{
			return days;
		}
	}
	
	private class RoomComparator implements Comparator<Room>
	{
		public int compare(Room o1, Room o2)
		{
			return o1.getDate().compareTo(o2.getDate());
		}		
	}
}
