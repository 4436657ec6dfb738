/*
 * Table that shows one day as 24 hour rows. Column 0 holds hour labels and column 1 holds entries
 * from a DayCalendarModel, with the formatted date in the column-1 header. For each cell in column
 * 1, the renderer asks the model for the entry at that row's full hour on the day in the date
 * field. It writes the entry's text only in the row of its start hour. The helper methods share
 * one GregorianCalendar and reset it before each use.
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

public class DXDayCalendar extends JTable {
    private DayCalendarModel model;
    private GregorianCalendar calendar;
    private Date date;
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

    private TableCellRenderer headerRenderer = new MyRenderer();

    public DXDayCalendar() {
        this(null);
    }

    public DXDayCalendar(DayCalendarModel model) {
        // The argument is declared DayCalendarModel, so this calls the local overload that stores
        // the entry source, not JTable.setModel.
        setModel(model);
        setDefaultRenderer(Object.class, new Renderer());

        setShowGrid(false);
        // Automatic column creation is still on here, so JTable builds both columns from the
        // 2-column model before they are sized below. Turning it off afterwards keeps those column
        // settings.
        setModel(new Model());
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // One pixel between columns and no gap between rows.
        setIntercellSpacing(new Dimension(1, 0));
        getColumnModel().getColumn(0).setPreferredWidth(100);
        getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
        getColumnModel().getColumn(1).setPreferredWidth(200);
        getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
        calendar = new GregorianCalendar();
        clearCalendar();
        setDate(new Date());
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Zeroes minutes and seconds only. Milliseconds are left as they are.
     */
    private void clearCalendar() {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    public void setModel(DayCalendarModel model) {
        this.model = model;
    }

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            // One row per hour, 0 to 23. getValueAt returns the row index, but the renderers work
            // from the row argument.
            return 24;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return rowIndex;
        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        PartialRenderer partialRenderer = new PartialRenderer();

        public Renderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (column == 0) {
                setHorizontalAlignment(SwingConstants.CENTER);
                setForeground(Color.black);
                setBackground(Color.LIGHT_GRAY);
                setBorder(new BevelBorder(BevelBorder.RAISED));

                // Each label spans the row's hour to the next one, so the last row ends at 24.
                setText(String.format("%s:00 - %s:00", TextUtil.format(row, '0', 2), TextUtil.format(row + 1, '0', 2)));
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
                setForeground(Color.white);
                setBorder(null);

                // Looks the entry up at the full hour of this row on the date field's day. Without a
                // DayCalendarModel no row has an entry.
                DayEntry entry = model == null ? null : model.getEntry(getDateForRow(row));
                // Unselected rows without an entry return the partial renderer with a fixed band
                // from minute 5 to minute 30.
                if (entry == null) {
                    setText("");
                    if (!isSelected) {
                        partialRenderer.setRange(5, 30);
                        return partialRenderer;
                    } else {
                        setBackground(new Color(100, 100, 255));
                    }
                } else {
                    setBackground(Color.blue);
                    // Only the row of the entry's start hour gets the text. Later rows covered by
                    // the entry show just the blue background.
                    if (isFirstRow(entry, row)) {
                        setText(String.format("%s-%s %s", timeFormat.format(entry.getFrom()), timeFormat.format(entry.getTo()), entry.getName()));
                    } else {
                        setText("");
                    }
                }
            }
            return this;
        }
    }

    /**
     * Shares calendar with getDateForRow, which resets it to the date field's day.
     */
    private boolean isFirstRow(DayEntry entry, int row) {
        // Compares the entry's start hour with the row, so an entry starting at 13:45 is labelled
        // in row 13.
        calendar.setTime(entry.getFrom());
        clearCalendar();
        return calendar.get(Calendar.HOUR_OF_DAY) == row;
    }

    /**
     * If date holds 14:37:12 on a given day, row 9 gives 09:00:00 on that same day.
     */
    private Date getDateForRow(int row) {
        calendar.setTime(date);
        clearCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, row);
        return calendar.getTime();
    }

    private class MyRenderer extends DefaultTableCellRenderer {
        private BevelBorder columnBorder = new BevelBorder(BevelBorder.RAISED);

        /**
         * Header cells: column 0 is left empty and transparent, and column 1 shows the date field
         * in medium format.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (column == 0) {
                setText("");
                setBorder(null);
                setOpaque(false);
            } else {
                setOpaque(true);
                setBorder(columnBorder);
                setBackground(Color.lightGray);
                setHorizontalAlignment(SwingConstants.CENTER);
                setText(dateFormat.format(date));
            }

            return this;
        }
    }

    private class PartialRenderer extends JComponent {
        private int start;
        private int end;

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }


        /**
         * Scales minutes to the clip height. In a 16 px row, step is 16/60, about 0.267, so the
         * range 5 to 30 fills from y = 1 with height 6.
         */
        public void paint(Graphics g) {
            Color orig = g.getColor();
            g.setColor(Color.blue);
            Rectangle bounds = g.getClipBounds();
            double step = bounds.getHeight() / 60.0;
            g.fillRect(0, (int) (start * step), bounds.width, (int) ((end - start) * step));
            g.setColor(orig);
        }
    }

    /**
     * Sample model for main. getEntries ignores the date, and getEntry returns the first entry
     * whose matches accepts the time.
     */
    private static class TestModel implements DayCalendarModel {
        private ArrayList<DayEntry> entries = new ArrayList<DayEntry>();

        public TestModel() {
            entries.add(new DayEntry("Møte ", "Dette er en test", new Date(), 0, 1));
            entries.add(new DayEntry("Test ", "Dette er en test", new Date(), 13, 2));
            entries.add(new DayEntry("Middag ", "Dette er en test", new Date(), 16, 1));
        }

        public List<DayEntry> getEntries(Date d) {
            return entries;
        }

        public DayEntry getEntry(Date d) {
            for (int i = 0; i < entries.size(); i++) {
                DayEntry dayEntry = entries.get(i);
                if (dayEntry.matches(d)) return dayEntry;
            }
            return null;
        }

        public Date getCurrentDate() {
            return new Date();
        }
    }

    /**
     * A JScrollPane also displays the table's column header, which the date header needs.
     */
    public static void main(String[] args) {
        GuiUtil.createFrame(new JScrollPane(new DXDayCalendar(new TestModel())), 400, 300);
    }
}
