/*
 * Lists shows in an eleven-column Swing table. It shows either the shows on the date picked in a
 * calendar group or, while the split-dock panel is closed, every show the internal model holds for
 * the connected partner. The inner Model keeps the rows in one list sorted by date, then start
 * time. It refreshes that list from calendar changes, connection events, show-cache events and
 * docking changes, and each change to the list is done on the event thread. A double left click
 * opens an edit panel for the selected show on a worker thread behind a loading page. Selection
 * helpers use a table row index directly as an index into the model's list.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DXTable;
import com.dx.gui.SplitDockListener;
import com.dx.gui.SplitDockPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ShowTable extends DXTable implements ShowContainer
{
    /**
     * Short date style of the default locale, used to format the Dato column.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private Model model;
    /**
     * Orders shows by date, then by start time when the dates are equal. For example, two shows on
     * the same day starting at 18:00 and 20:00 sort in that order. A null date or start time makes
     * compareTo throw.
     */
    private static final Comparator<Show> COMPARATOR = new Comparator<Show>()
    {
        @Override
        public int compare(Show o1, Show o2)
        {
            int result = o1.getDato().compareTo(o2.getDato());
            if (result == 0)
                return o1.getTidspunkt().compareTo(o2.getTidspunkt());

            return result;
        }
    };
    
    public ShowTable(DXCalendarGroup calendarGroup, SplitDockPanel panel)
    {
        // The table starts in show-all mode when the dock panel is closed. As a dock listener, the
        // model follows later open and close changes.
        model = new Model(calendarGroup, !panel.isOpen());
        panel.addSplitDockListener(model);
        setModel(model);
        
        // Columns are set up once below; turning off auto creation keeps these headers and widths
        // instead of rebuilding the columns from the model.
        setAutoCreateColumnsFromModel(false);
        
        TableColumnModel columnModel = getColumnModel();
        // Columns 0 and 1 have no header and are as wide as a row is high; column 0 carries the
        // renderer's icon.
        columnModel.getColumn(0).setHeaderValue("");
        columnModel.getColumn(0).setPreferredWidth(getRowHeight());

        columnModel.getColumn(1).setHeaderValue("");
        columnModel.getColumn(1).setPreferredWidth(getRowHeight());

        columnModel.getColumn(2).setHeaderValue("Dato");
        columnModel.getColumn(2).setPreferredWidth(60);
        
        columnModel.getColumn(3).setHeaderValue("Start");
        columnModel.getColumn(3).setPreferredWidth(50);

        columnModel.getColumn(4).setHeaderValue("Ferdig");
        columnModel.getColumn(4).setPreferredWidth(50);

        columnModel.getColumn(5).setHeaderValue("Tittel");
        columnModel.getColumn(5).setPreferredWidth(200);

        columnModel.getColumn(6).setHeaderValue("Sal");
        columnModel.getColumn(6).setPreferredWidth(120);

        columnModel.getColumn(7).setHeaderValue("Ordrenummer");
        columnModel.getColumn(7).setPreferredWidth(80);

        columnModel.getColumn(8).setHeaderValue("Solgt");
        columnModel.getColumn(8).setPreferredWidth(50);

        columnModel.getColumn(9).setHeaderValue("Reservert");
        columnModel.getColumn(9).setPreferredWidth(50);

        columnModel.getColumn(10).setHeaderValue("Ledig");
        columnModel.getColumn(10).setPreferredWidth(50);
        
        // With auto-resize off, the preferred widths set above hold, and the table scrolls
        // sideways when it is wider than its view.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // One renderer for every Object cell: it shows the model value as text and adds an icon in
        // column 0.
        setDefaultRenderer(Object.class, new Renderer());
        setShowGrid(false);
        
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A click count above one with the left button edits the selected show; the show
                // is read here, on the event thread, before the worker starts.
                if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e))
                {
                    final Show show = getSelectedShow();
                    // EditShowPanel's constructor can throw DatabaseException, so it runs on a
                    // worker thread. The finally block closes the loading page whether the panel
                    // opened or failed.
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                LoadingPage.getInstance().showLoading("Laster kategorier");                                
                                new EditShowPanel(show, false);
                            }
                            catch (DatabaseException e1)
                            {
                                MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                            }
                            finally
                            {
                                LoadingPage.getInstance().dispose();                                
                            }                            
                        }
                    }).start();
                }
            }
        });
    }
    
    /**
     * getSelectedRow gives -1 with nothing selected, so this returns null then; with several rows
     * selected it returns the lowest one.
     */
    public Show getSelectedShow()
    {
        int row = getSelectedRow();
        return row >= 0 ? model.shows.get(row) : null;        
    }

    /**
     * Builds a new list in selected-row order; it is empty when nothing is selected.
     */
    public List<Show> getSelectedShows()
    {
        ArrayList<Show> shows = new ArrayList<Show>();
        int[] rows = getSelectedRows();
        for (int i=0;i<rows.length;i++)
            shows.add(getShowAt(rows[i]));
        return shows;
    }

    public int[] getSelectedShowCount()
    {
        return getSelectedRows();
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside the current list.
     */
    public Show getShowAt(int index)
    {
        return model.shows.get(index);
    }
    
    public void addListSelectionListener(ListSelectionListener listener)
    {
        getSelectionModel().addListSelectionListener(listener);
    }
    
    /**
     * Selects the row holding an equal show, by equals, or clears the selection when the show is
     * not listed.
     */
    public void setSelectedShow(Show show)
    {
        int index = model.shows.indexOf(show);
        if (index >= 0)
            getSelectionModel().setSelectionInterval(index, index);
        else
            getSelectionModel().clearSelection();
    }
    
    /**
     * Holds the rows and keeps them current. In date mode (showAll false) it loads one date's
     * shows from the show cache. In show-all mode it takes every show of the connected partner
     * from the internal model. Each callback posts its list change to the event thread and fires
     * the table event there.
     */
    private class Model extends AbstractTableModel implements DXCalendarListener, ConnectionListener, ShowListener, SplitDockListener
    {
        private ArrayList<Show> shows = new ArrayList<Show>();
        private DXCalendarGroup calendar;
        /**
         * Scratch calendar shared by every isSameDate call, so those calls must not overlap.
         */
        private GregorianCalendar cal = new GregorianCalendar();
        /**
         * True while the dock panel is closed; it chooses between date-filtered loading and
         * loading all shows.
         */
        private boolean showAll = false;
        /**
         * Counter of calendar load requests. Each request keeps its own number and loads only if
         * that number is still the newest.
         */
        private final AtomicInteger loadRequest = new AtomicInteger();
        
        public Model(DXCalendarGroup calendar, boolean showAll)
        {
            this.calendar = calendar;
            
            calendar.addCalendarListener(this);
            Connection.getInstance().addConnectionListener(this);
            ShowCache.getInstance().addShowListener(this);
            this.showAll = showAll;
        }
        
        public int getRowCount()
        {
            return shows.size();
        }

        public int getColumnCount()
        {
            // Must match the eleven columns configured in the ShowTable constructor.
            return 11;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Show show = shows.get(rowIndex);
            switch (columnIndex)
            {
            case 2: return dateFormat.format(show.getDato());
            case 3: return TextUtil.formatTime(show.getTidspunkt());
            case 4: return TextUtil.formatTime(show.getSlutt());
            case 5: return show.getTittel();
            // Hall name, with the version description in parentheses when the show uses a version
            // other than the default; for example, hall A on version B gives "A (B)". Returns an
            // empty string when the hall cache has no hall for the show.
            case 6:
                    Sal sal = SalCache.getInstance().getSal(show);
                    SalVersjon versjon = SalCache.getInstance().getVersjon(show);
                    String append = "";
                    if (versjon!=null && !SalCache.getInstance().isDefaultVersjon(sal, versjon))
                        append = " ("+versjon.getDescription()+")";
                    return sal == null ? "" : sal.getName()+append;            
            // Order number from the order cache, or an empty string when the cache has no order
            // for the show.
            case 7:
                Ordre ordre = OrdreCache.getInstance().getOrdre(show);
                return ordre!=null?ordre.getOrdreNummer():"";
            case 8: return show.getSolgt();
            case 9: return show.getReservert();
            case 10: return show.getLedig();
            // Columns 0 and 1 have no value here; column 0 gets its icon from the renderer.
            default: return null; 
            }
        }
        
        /**
         * Ignored in show-all mode. Otherwise each change takes a new request number and starts a
         * thread. If request 1's thread gets the lock only after requests 2 and 3 were made, it
         * sees the counter at 3 and skips, so the last date picked is the one loaded.
         */
        public void calendarChanged(DXCalendar source, final Date date, boolean navigation)
        {
            if (!showAll)
            {
                final int request = loadRequest.incrementAndGet();
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Holding the lock across load keeps loads one at a time, so their updates
                        // are posted to the event thread in the order the requests got the lock.
                        synchronized (loadRequest)
                        {
                            if (request == loadRequest.get())
                                load(date);
                        }
                    }
                }).start();
            }
        }
        
        private void load(final Date date)
        {
            // The shows are fetched on the calling thread, and only the list swap runs on the
            // event thread. A null result leaves the table empty.
            final List<Show> list = ShowCache.getInstance().getShows(date);
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    shows.clear();
                    if (list != null)
                    {
                        shows.addAll(list);
                        // The cached shows are copied into this list and sorted here, so the
                        // cache's own list keeps its order.
                        Collections.sort(shows, COMPARATOR);
                    }
                    // This event covers all rows as updated, so the table redraws every row.
                    fireTableChanged(new TableModelEvent(Model.this));
                }
            });            
        }

        /**
         * Runs on connect: in date mode it loads the calendar's current date, and in show-all mode
         * it appends the partner's shows on the event thread.
         */
        public void connect() throws Exception
        {
            if (!showAll)
                load(calendar.getDate());
            else
            {
                GuiUtil.runSwingSafeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        shows.addAll(InternalModel.getInstance().getShows(Connection.getInstance().getPartner()));
                        fireTableDataChanged();
                    }
                });
            }
        }
        
        /**
         * Matches on year, month and day only, so two times on the same day count as equal; this
         * uses the shared cal.
         */
        private boolean isSameDate(Date d1, Date d2)
        {
            cal.setTime(d1);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);
            
            cal.setTime(d2);
            return month == cal.get(Calendar.MONTH) && 
                   day == cal.get(Calendar.DAY_OF_MONTH) && 
                   year == cal.get(Calendar.YEAR);
        }

        /**
         * Empties the table on the event thread when the connection ends.
         */
        public void disconnect()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    shows.clear();
                    fireTableDataChanged();                    
                }
            });
        }

        public String getDescription()
        {
            return null;
        }

        /**
         * A new show is taken in show-all mode, or when it falls on the calendar's current date.
         * The list is then resorted so the new row lands in date and time order.
         */
        public void showAdded(Partner partner, final Show show)
        {
            if (showAll || isSameDate(show.getDato(), calendar.getDate()))
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        shows.add(show);
                        Collections.sort(shows, COMPARATOR);
                        fireTableDataChanged();
                    }
                });
            }
        }

        /**
         * Removes the first equal show, if it is listed, and reports just that row as deleted
         * rather than the whole table.
         */
        public void showRemoved(Partner partner, final Show show)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (shows.contains(show))
                    {
                        int index = shows.indexOf(show);                        
                        shows.remove(index);
                        fireTableRowsDeleted(index, index);
                    }
                }
            });
        }

        /**
         * Only a show already in the list causes an update. Its date or time may have changed, so
         * the list is resorted and the whole table refreshed.
         */
        public void showChanged(Partner partner, final Show show)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (shows.contains(show))
                    {
                        shows.indexOf(show);
                        Collections.sort(shows, COMPARATOR);
                        fireTableDataChanged();
                    }
                }
            });
        }

        /**
         * Closing the panel switches to show-all mode, opening it switches back to date mode, and
         * the docked state is stored in the calendar-docked setting.
         */
        public void dockingChanged(Object source, boolean open)
        {
            showAll = !open;
            Settings.getInstance().setValue("calendar-docked", !open);
            if (showAll)
            {
                GuiUtil.runSwingSafeLater(new Runnable()
                {
                    public void run()
                    {
                        // Clears first so that rows from the date view do not stay next to the
                        // full list.
                        shows.clear();
                        shows.addAll(InternalModel.getInstance().getShows(Connection.getInstance().getPartner()));
                        fireTableDataChanged();                        
                    }
                });
            }
            else
            {
                // Calendar visible again: go to the selected show's date
                GuiUtil.runSwingSafeLater(new Runnable()
                {
                    public void run()
                    {
                        // With no selection, the current calendar date is loaded here directly, so
                        // the table returns to date mode even when the date does not change.
                        Show show = getSelectedShow();
                        if (show != null)
                            calendar.setDate(show.getDato());
                        else
                            load(calendar.getDate());
                    }
                });
            }
        }
    }
    
    /**
     * Starts from the default text rendering and clears the icon on every call, because one
     * component draws every cell. Column 0 gets the edit image, scaled to two pixels less than the
     * row height, only when isKladd is true.
     */
    private class Renderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The row index is used directly as an index into the model's list.
            Show show = getShowAt(row);
            setIcon(null);
            switch (column)
            {
            case 0:
                setIcon(show.isKladd() ? GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight()-2, getRowHeight()-2) : null);
                setText("");
                break;
            }
            return this;
        }        
    }
}
