/*
 * Shows the shows belonging to one selected order in a four-column table of date, time, hall and
 * title. select stores the order and asks the inner model to reload. The model clears its rows,
 * runs a SQL query on a background thread and adds the results on the Swing event thread. A
 * generation counter throws away results from loads that a newer select has overtaken, and a lock
 * makes the queries run one at a time. The model also handles objectsAdded/Removed/Changed
 * callbacks on the event thread, and the page itself never reports changes or saves anything.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A detail page for showing the events from a Ordre object.
 * @see Show
 * @see Ordre
 */
public class ShowsDetailPage extends JPanel implements DetailPage<Ordre>
{
    /**
     * Set through setEfestivalWindow and used without a null check by the model after rows change,
     * so it must be set before any load completes or callback runs.
     */
    private EfestivalWindow window;
    /**
     * Order whose shows are listed. Model.load copies it into a local, so the background thread
     * keeps using the order that was current when the load started.
     */
    private Ordre ordre;
    private Model model = new Model();
    private DXTable table = new DXTable(model);

    /**
     * Creates a ShowsDetailPage object.
     */
    public ShowsDetailPage()
    {
        super(new BorderLayout());

        // Column indices match the cases in Model.getValueAt: 0 date, 1 time, 2 hall, 3 title.
        table.configureColumn(0, "Dato", 60);
        table.configureColumn(1, "KL", 60);
        table.configureColumn(2, "Sal", 150);
        table.configureColumn(3, "Tittel", 200);

        add(new StripedScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void select(Ordre ordre)
    {
        // The field is assigned before load because load reads it.
        this.ordre = ordre;
        model.load();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean validateValues() throws DatabaseException
    {
        // Nothing on this page is editable, so there is never anything to reject.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return "Forestillinger";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAdditionalInformation()
    {
        // Gives the current row count, for example "(3)" once three shows are in the table. While
        // a load is in flight it is "(0)", because load clears the rows first.
        return String.format("(%d)", model.getRowCount());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveValues() throws DatabaseException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup()
    {
        // no op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changed(Ordre object)
    {
        // no op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChanged()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearChanges()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChangeListener(ChangeListener listener)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChangeListener(ChangeListener listener)
    {
    }

    /**
     * Table model holding the Show objects of the selected Ordre.
     */
    private class Model extends DXAbstractTableModel<Show> implements DataObjectContainer
    {
        /**
         * Held around the query, so a second load waits until the first has finished querying and
         * released or kept its registration.
         */
        private final Object loadLock = new Object();
        /**
         * Incremented on the calling thread at each load. Background and event-thread tasks
         * compare it with the value they captured to find out whether a newer load has replaced
         * them.
         */
        private volatile int loadGeneration;

        /**
         * Load Show objects for the currently selected Ordre.
         */
        public void load()
        {
            // For example, selecting order A gives generation 1 and then order B gives 2. A's
            // thread then sees 1 != 2 and stops at one of the three checks below.
            final int generation = ++loadGeneration;
            DatabaseWatcher.getInstance().release(this);
            // Rows are cleared at once so the previous order's shows are not displayed while the
            // new query runs.
            clear();

            final Ordre ordre = ShowsDetailPage.this.ordre;
            // A null order leaves the table empty and starts no thread.
            if (ordre != null)
            {
                // The query runs off the event thread so the UI stays responsive while it waits on
                // the database.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final String sql =
                                    "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id "
                                            + "where ixshow.ordre_id = ? order by dato, kl";
                            // Passing this model as the container ties the loaded shows to it,
                            // which is what the DatabaseWatcher release above undoes on the next
                            // load. Loads run one at a time, so an earlier order's load drops its
                            // registration before a later one is made.
                            final List<Show> shows;
                            synchronized (loadLock)
                            {
                                // First check: if a newer load started while this one waited for
                                // the lock, skip the query entirely.
                                if (generation != loadGeneration)
                                {
                                    return;
                                }
                                shows = DataObject.load(Show.class, Model.this, sql,
                                        ordre.getOrdreID());
                                // Second check: if a newer load started during the query, undo the
                                // registration this query just made and discard its results.
                                if (generation != loadGeneration)
                                {
                                    DatabaseWatcher.getInstance().release(Model.this);
                                    return;
                                }
                            }
                            // Rows are added on the event thread because the table reads the model
                            // from there.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Third check: a newer load may have cleared the table after
                                    // this task was posted, and adding now would mix shows from
                                    // two orders.
                                    if (generation != loadGeneration)
                                    {
                                        return;
                                    }
                                    addAll(shows);
                                    window.updateTitle(ShowsDetailPage.this);
                                }
                            });
                        }
                        catch (DatabaseException e)
                        {
                            // On failure the error is shown and the table stays empty.
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount()
        {
            // Must stay in step with the four configured columns and the getValueAt cases.
            return 4;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Show show = data.get(rowIndex);

            switch (columnIndex)
            {
            case 0: return TextUtil.formatDate(show.getDato());
            case 1: return TextUtil.formatTime(show.getTidspunkt());
            case 2: return show.getSal();
            // The default branch serves column 3, the title.
            default: return show.getTittel();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void objectsRemoved(final List<DataObject> objects)
        {
            // These callbacks can arrive on any thread, so the list is applied inside invokeLater.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Show show = (Show) objects.get(i);
                        // Shows not in this table are ignored, and the title is refreshed only
                        // when a row is actually removed.
                        if (data.contains(show))
                        {
                            remove(show);
                            window.updateTitle(ShowsDetailPage.this);
                        }
                    }
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void objectsAdded(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Show show = (Show) objects.get(i);
                        // The contains check keeps a show from being listed twice.
                        if (!data.contains(show))
                        {
                            add(show);
                            window.updateTitle(ShowsDetailPage.this);
                        }
                    }
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void objectsChanged(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Show show = (Show) objects.get(i);
                        // Unlike the add and remove callbacks, there is no membership check here
                        // and the title is not refreshed.
                        update(show);
                    }
                }
            });
        }
    }
}
