/*
 * Shows one day as a table of 24 hour rows. The left column labels each hour, and the right column
 * shows the entry, if any, that a DayCalendarModel returns for the date at that hour. An entry's
 * times and name appear only in the row of its start hour, and an empty unselected row paints a
 * partial blue bar. The renderers and helper methods share one GregorianCalendar, which
 * getDateForRow and isFirstRow move on every cell paint. The header shows the date field in medium
 * date format.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class DXDayCalendar extends JTable 
{
   private DayCalendarModel model;
   /**
    * Scratch calendar shared by getDateForRow and isFirstRow.
    */
   private GregorianCalendar calendar;
   /**
    * The day shown in the header and used for every row lookup.
    */
   private Date date;
   private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
   private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
   private TableCellRenderer headerRenderer = new MyRenderer();
   
   public DXDayCalendar()
   {
      this(null);
   }
  
   public DXDayCalendar(DayCalendarModel model)
   {
      // This call picks the DayCalendarModel overload and stores the entry source; the next
      // setModel call, with the inner table model, is the JTable one.
      setModel(model);
      setDefaultRenderer(Object.class, new Renderer());
      setShowGrid(false);
      // Columns are still created from this model here, which gives the two columns set up below;
      // automatic creation is turned off only afterwards.
      setModel(new Model());
      setAutoCreateColumnsFromModel(false);
      setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      setIntercellSpacing(new Dimension(1, 0));
      getColumnModel().getColumn(0).setPreferredWidth(100);
      getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
      getColumnModel().getColumn(1).setPreferredWidth(200);
      getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
      calendar = new GregorianCalendar();
      clearCalendar();
      // Defaults the shown day to today.
      setDate(new Date());
   }
   
   public void setDate(Date date)
   {
      this.date = date;
   }
   
   private void clearCalendar()
   {
      // Minutes and seconds are zeroed; milliseconds are left as they are.
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
   }
   
   public void setModel(DayCalendarModel model)
   {
      this.model = model;
   }
   
   private class Model extends AbstractTableModel
   {
      public int getRowCount()
      {
         // One row per hour of the day, 0 to 23.
         return 24;
      }

      public int getColumnCount()
      {
         return 2;
      }

      public Object getValueAt(int rowIndex, int columnIndex)
      {
         // The value is just the row number; the renderers work from the row and the date field
         // instead.
         return rowIndex;
      }
   }
   
   private class Renderer extends DefaultTableCellRenderer 
   {
      PartialRenderer partialRenderer = new PartialRenderer();
      
      public Renderer() 
      {  
         setOpaque(true);
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
      {
         if(column == 0)
         {
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(Color.black);
            setBackground(Color.LIGHT_GRAY);
            setBorder(new BevelBorder(BevelBorder.RAISED));
            // Row 9 shows the span from hour 9 to hour 10, each hour passed to TextUtil.format
            // with '0' and width 2.
            setText(String.format("%s:00 - %s:00", TextUtil.format(row, '0', 2), TextUtil.format(row + 1, '0', 2)));
         }
         else
         {
            setHorizontalAlignment(SwingConstants.LEFT);
            setForeground(Color.white);
            setBorder(null);
            
            // The entry lookup uses the date field's day at the row's hour. Without a model no
            // row has an entry.
            DayEntry entry = model == null ? null : model.getEntry(getDateForRow(row));
            
            if(entry == null)
            {
               setText("");
               // Unselected empty rows return a separate component that paints only minutes 5 to
               // 30 in blue, in place of this label.
               if(!isSelected)
               {
                  partialRenderer.setRange(5, 30);
                  return partialRenderer;
               }
               
               // A selected empty row gets a light blue fill.
               setBackground(new Color(100, 100, 255));
            }
            else
            {
               setBackground(Color.blue);

               // An entry spanning several hours fills each of its rows blue, but its text is
               // written only in the start row.
               if(isFirstRow(entry, row))
                  setText(String.format("%s-%s %s", timeFormat.format(entry.getFrom()),
                     timeFormat.format(entry.getTo()), entry.getName()));
               else
                  setText("");
            }
         }

         return this;
      }
   }

   /**
    * Also moves the shared calendar to the entry's start. getDateForRow resets it to the date
    * field's day.
    */
   private boolean isFirstRow(DayEntry entry, int row)
   {
      calendar.setTime(entry.getFrom());
      clearCalendar();
      
      // Compares the entry's start hour with the row.
      return calendar.get(Calendar.HOUR_OF_DAY) == row;
   }
   
   private Date getDateForRow(int row)
   {
      // Resets from the date field on each call, since isFirstRow may have moved the calendar.
      calendar.setTime(date);
      clearCalendar();
      
      calendar.set(Calendar.HOUR_OF_DAY, row);
      return calendar.getTime();
   }
   
   private class MyRenderer extends DefaultTableCellRenderer 
   {
      private BevelBorder columnBorder = new BevelBorder(BevelBorder.RAISED);

      public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus, int row, int column) 
      {
        // The header over the hour column is left blank and transparent.
        if (column == 0) 
        {
          setText("");
          setBorder(null);
          setOpaque(false);
        } 
        else 
        {
          setOpaque(true);
          setBorder(columnBorder);
          setBackground(Color.lightGray);
          setHorizontalAlignment(CENTER);
          // The date field is read at paint time, so setDate changes the header on its next
          // repaint.
          setText(dateFormat.format(date)); 
        }
        
        return this;
      }
   }
   
   private class PartialRenderer extends JComponent
   {
      /**
       * Minutes into the hour; a value of 60 reaches the bottom of the clip.
       */
      private int start;
      private int end;
      
      public void setRange(int start, int end)
      {
         this.start = start;
         this.end = end;
      }
      
      /**
       * Scales minutes to pixels, with 60 steps in one clip height. A clip 60 pixels high puts
       * start 5 at y = 5 with a height of 25.
       */
      public void paint(Graphics g)
      {
         Color orig = g.getColor();
         g.setColor(Color.blue);
         Rectangle bounds = g.getClipBounds();
         double step = bounds.getHeight() / 60.0;
         
         g.fillRect(0, (int) (start * step), bounds.width, (int) ((end - start) * step));
         g.setColor(orig);
      }
   }
   
   /**
    * Fixed entries for main; every date gets the same list.
    */
   private static class TestModel implements DayCalendarModel
   {
      private ArrayList<DayEntry> entries = new ArrayList<DayEntry>();
      
      public TestModel()
      {
         entries.add(new DayEntry("Møte ", "Dette er en test", new Date(), 0, 1)); 
         entries.add(new DayEntry("Test ", "Dette er en test", new Date(), 13, 2)); 
         entries.add(new DayEntry("Middag ", "Dette er en test", new Date(), 16, 1)); 
      }
      
      public List<DayEntry> getEntries(Date d)
      {
         return entries;
      }

      public DayEntry getEntry(Date d)
      {
         for(int i = 0; i < entries.size(); i++)
         {
            DayEntry dayEntry = entries.get(i);
            // The first entry whose matches accepts the date wins.
            if(dayEntry.matches(d))
               return dayEntry;
         }
         
         return null;
      }

      public Date getCurrentDate()
      {
         return new Date();
      }
   }
   
   public static void main(String[] args)
   {
      // Shows the table in a scroll pane within a frame sized 400 by 300.
      GuiUtil.createFrame(new JScrollPane(new DXDayCalendar(new TestModel())), 400, 300);
   }
}
