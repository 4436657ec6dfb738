/*
 * Holds the connected partner's non-draft shows as table rows, kept sorted by a comparator chosen
 * from a saved setting. On connect it loads the partner's shows from InternalModel, and on
 * disconnect it clears them. InternalModel's show events are filtered to the connected partner and
 * applied as adds, removals and updates. Each connection and show-event change is posted with
 * SwingUtilities.invokeLater and followed by a table event. Setting a sort type re-sorts at once
 * and stores the choice.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ShowModel extends AbstractTableModel implements ConnectionListener, ShowListener
{
    /**
     * Re-sorted after each add or update; the indexOf lookups depend on Show.equals.
     */
    private ArrayList<Show> data= new ArrayList<Show>();																						 

    public int getIndexFor(Show show)
    {
        return data.indexOf(show);
    }

    public enum SortType
    {
        BY_DATE, BY_SOLD, BY_TITLE;
    }

    /**
     * Orders by date, then by time of day within the same date.
     */
    private static final Comparator<Show> COMPARATOR= new Comparator<Show>()
    {
        public int compare(Show o1, Show o2)
        {
            int result= o1.getDato().compareTo(o2.getDato());
            if(result == 0)
                return o1.getTidspunkt().compareTo(o2.getTidspunkt());

            return result;
        }
    };

    /**
     * Orders by title, then by date and time, so performances with the same title adjoin in order,
     * which isSupressed relies on.
     */
    private static final Comparator<Show> TITLE_COMPARATOR= new Comparator<Show>()
    {
        public int compare(Show o1, Show o2)
        {
            int result= o1.getTittel().compareTo(o2.getTittel());

            if(result == 0)
                return COMPARATOR.compare(o1, o2);

            return result;
        }
    };


    /**
     * Descending by number sold: 50 sold against 30 gives 30 - 50 = -20, so the show with 50 comes
     * first. Ties fall back to date order.
     */
    private static final Comparator<Show> MEST_SOLGT_COMPARATOR= new Comparator<Show>()
    {
        public int compare(Show o1, Show o2)
        {
            int result= o2.getSolgt() - o1.getSolgt();

            if(result == 0)
                return COMPARATOR.compare(o1, o2);

            return result;
        }
    };

    private static final String SHOW_LIST_SORT_TYPE= "SHOW_LIST_SORT_TYPE";
    private Comparator<Show> currentComparator = MEST_SOLGT_COMPARATOR;

    public ShowModel()
    {
        Connection.getInstance().addConnectionListener(this);
        InternalModel.getInstance().addShowListener(this);

        // Without a stored setting the order is BY_DATE. The stored text must be an enum name, or
        // valueOf throws IllegalArgumentException.
        SortType sortType= SortType.valueOf(Settings.getInstance().getValue(SHOW_LIST_SORT_TYPE, SortType.BY_DATE.toString()));
        setSortTypeField(sortType);
    }

    private void setSortTypeField(SortType sortType)
    {
        // Any other type, that is BY_SOLD, gets the comparator by number sold.
        if(sortType == SortType.BY_DATE)
            currentComparator= COMPARATOR;
        else if(sortType == SortType.BY_TITLE)
            currentComparator= TITLE_COMPARATOR;
        else
            currentComparator= MEST_SOLGT_COMPARATOR;
    }

    public void setSortType(SortType sortType)
    {
        setSortTypeField(sortType);
        Collections.sort(data, currentComparator);
        fireTableDataChanged();

        // Saved after sorting so that the next model built starts in the same order.
        Settings.getInstance().setValue(SHOW_LIST_SORT_TYPE, sortType.toString());
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getColumnCount()
    {
        return 6;
    }

    /**
     * Column 2 is the weekday name taken from the date. Columns 3 and 4 are raw Date values that
     * ShowList's renderer formats.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Show show= data.get(rowIndex);
        switch(columnIndex)
        {
            case 0:
                return show.isKladd();
            case 1:
                return show.getTittel();
            case 2:
                return TextUtil.getDayShortName(show.getDato());
            case 3:
                return show.getDato();
            case 4:
                return show.getTidspunkt();
            case 5:
                return show.getLedig();
            default:
                return null;
        }
    }

    /**
     * Runs later on the event thread and appends to whatever data holds; only disconnect empties
     * it.
     */
    public void connect() throws Exception
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                List<Show> shows= InternalModel.getInstance().getShows(Connection.getInstance().getPartner());
                for(int i= 0; i < shows.size(); i++)
                {
                    Show show= shows.get(i);
                    if(!show.isKladd())
                        data.add(show);
                }
                Collections.sort(data, currentComparator);
                fireTableRowsInserted(0, data.size() - 1);
            }
        });
    }

    /**
     * True when the row above has the same title, and row 0 is never suppressed. For rows titled
     * A, A, B, only row 1 is suppressed.
     */
    public boolean isSupressed(int row, String tittel)
    {
        if(row == 0)
            return false;

        return data.get(row - 1).getTittel().equals(tittel);
    }

    public void disconnect()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The size is taken before clearing so the delete event covers every removed row.
                int size= data.size();
                data.clear();
                fireTableRowsDeleted(0, size - 1);
            }
        });
    }

    public String getDescription()
    {
        return null;
    }

    public Show getShowAt(int index)
    {
        // A negative index, as when nothing is selected, gives null instead of an exception.
        return index >= 0 ? data.get(index) : null;
    }

    public Show get(int row)
    {
        return data.get(row);
    }

    public void add(final Show show)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                data.add(show);
                // A data-changed event is fired instead of an insert event, because the sort can
                // put the new show at any position.
                Collections.sort(data, currentComparator);
                fireTableDataChanged();
            }
        });
    }

    public void remove(final Show show)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int index= data.indexOf(show);
                if(index >= 0)
                {
                    data.remove(index);
                    fireTableRowsDeleted(index, index);
                }
            }
        });
    }

    /**
     * For a known show, one that became a draft is removed; otherwise the stored instance is
     * updated from the incoming one and the list is re-sorted. An unknown non-draft show is added,
     * and an unknown draft is ignored.
     */
    public void changed(final Show show)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int index= data.indexOf(show);
                if(index >= 0)
                {
                    if(show.isKladd())
                        data.remove(index);
                    else
                    {
                        data.get(index).update(show);
                        Collections.sort(data, currentComparator);
                    }
                    fireTableDataChanged();
                }
                else if(!show.isKladd())
                {
                    data.add(show);
                    Collections.sort(data, currentComparator);
                    fireTableDataChanged();
                }
            }
        });
    }

    public void showAdded(Partner partner, Show show)
    {
        // Events are ignored while disconnected or when they belong to another partner, and drafts
        // are never added.
        if(Connection.getInstance().isConnected() && Connection.getInstance().getPartner().equals(partner) && !show.isKladd())
            add(show);
    }

    public void showRemoved(Partner partner, Show show)
    {
        // Not filtered on draft state, because remove does nothing for a show that is not in the
        // list.
        if(Connection.getInstance().isConnected() && Connection.getInstance().getPartner().equals(partner))                   
            remove(show);
    }

    public void showChanged(Partner partner, Show show)
    {
        if(Connection.getInstance().isConnected() && Connection.getInstance().getPartner().equals(partner))                   
            changed(show);
    }

    public int getRow(Show show)
    {
        return data.indexOf(show);
    }
}





//////////////////// EOF \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
