/*
 * Shows the functions booked on one order and the people assigned to them as two side-by-side
 * tables, and lets the user remove either kind of row. select stores the order and reloads the
 * left table with its functions, while the right table starts out with every person on the order.
 * Picking a function row narrows the right table to that function's people, and clearing the pick
 * widens it again. Each table model loads on its own background thread and registers with the
 * DatabaseWatcher for add, change and remove events. A generation counter stops a slower, older
 * load from overwriting a newer one, and the two delete proxies write to the database and then ask
 * the watcher to reload both classes.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrdreFunctionDetailPane extends JPanel implements DetailPage<Ordre>, ListSelectionListener
{
    private Model model = new Model();
    private DXTable table = new DXTable(model);
    private PersonModel personModel = new PersonModel();
    private DXTable personTable = new DXTable(personModel);
    /**
     * The order last passed to select; PersonModel reads it to list the whole order's people when
     * no function row is selected.
     */
    private Ordre ordre;
    /**
     * Set through setEfestivalWindow; Model.load calls updateTitle on it, so it must be set before
     * the first select.
     */
    private EfestivalWindow window;
    /**
     * Shared by both table models: one column shows the start date, and the next columns show
     * start and end times, all in the locale's short style.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

    public OrdreFunctionDetailPane()
    {
        setLayout(new SplitLayout(false, 400));
        add(new StripedScrollPane(table), "LEFT");
        add(new StripedScrollPane(personTable), "RIGHT");
        // Column order here must match the indexes in each model's getValueAt; the untitled third
        // column of each table holds the start time beside the start date.
        table.configureColumn(0, "Funksjon", 180);
        table.configureColumn(1, "Fra", 60);
        table.configureColumn(2, "", 50);
        table.configureColumn(3, "Til", 50);
        table.configureColumn(4, "Pris", 50);
        personTable.configureColumn(0, "Fornavn", 100);
        personTable.configureColumn(1, "Etternavn", 100);
        personTable.configureColumn(2, "Fra", 60);
        personTable.configureColumn(3, "", 50);
        personTable.configureColumn(4, "Til", 50);
        // Each table gets its own delete behaviour: removing a whole function, or removing one
        // person from a function.
        Proxies.applyCapabilities(table, new ActivityFunctionDeleteProxy());
        Proxies.applyCapabilities(personTable, new PersonRemoveProxy());
        // Only the function table's selection drives the person table; see valueChanged.
        table.getSelectionModel().addListSelectionListener(this);
    }

    // ********** DetailPage methods **********

    @Override
    public boolean validateValues() throws DatabaseException
    {
        // Nothing on this page is edited in place, so there is nothing to reject.
        return true;
    }

    @Override
    public String getName()
    {
        return "Personell";
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    @Override
    public void select(Ordre ordre)
    {
        // Passing null empties the function table, and the person table then also stays empty,
        // because both of its inputs are null.
        this.ordre = ordre;
        this.model.load(ordre);
        // With a non-null order, this lists every person on the order until a function row is
        // picked.
        this.personModel.load(null);
    }

    @Override
    public void saveValues() throws DatabaseException
    {
    }

    @Override
    public String getAdditionalInformation()
    {
        // Reports the number of functions loaded, for example "(3)" for three rows; Model.load
        // calls updateTitle after adding rows or clearing, so a fresh count is available then.
        return String.format("(%d)", model.getRowCount());
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }

    @Override
    public void cleanup()
    {
    }

    @Override
    public void changed(Ordre object)
    {
    }

    @Override
    public boolean isChanged()
    {
        // Deletes are written straight to the database by the proxies, so the page never holds
        // unsaved changes.
        return false;
    }

    @Override
    public void clearChanges()
    {
    }

    @Override
    public void addChangeListener(ChangeListener listener)
    {
    }

    @Override
    public void removeChangeListener(ChangeListener listener)
    {
    }

    // ********** private classes **********

    private class Model extends DXAbstractTableModel<ActivityFunction> implements DataObjectContainer
    {
        /**
         * Serialises this model's background loads, so one load's watcher registration is released
         * before the next load registers.
         */
        private final Object loadLock = new Object();
        /**
         * Bumped on each load call; a worker thread compares its captured value with this to learn
         * whether a newer load has begun. It is volatile so the worker and event threads see the
         * latest value.
         */
        private volatile int loadCount;

        public void load(final Ordre ordre)
        {
            // Example: load(A) takes generation 1 and a quick load(B) takes 2; A's thread then
            // finds 1 != 2 at one of the three checks and discards its work.
            final int generation = ++loadCount;
            // Drops the previous order's registration before clearing, so change events for that
            // order stop reaching this model.
            DatabaseWatcher.getInstance().release(this);
            this.clear();
            if (ordre != null)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Results are scoped to the current partner and the given order,
                            // sorted by start time; passing this model registers it with the
                            // watcher for later change events. Loads run one at a time, so an
                            // earlier order's load drops its registration before a later one is
                            // made.
                            final List<ActivityFunction> activityFunctions;
                            synchronized (loadLock)
                            {
                                // A newer load started while this thread waited for the lock, so
                                // the query is skipped.
                                if (generation != loadCount)
                                {
                                    return;
                                }
                                activityFunctions = DataObject.load(
                                        ActivityFunction.class,
                                        Model.this,
                                        ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? order by afu.tid_fra",
                                        Connection.getInstance().getPartner().getPartnerID(),
                                        ordre.getOrdreID());
                                // A newer load began during the query, so the registration just
                                // made belongs to a stale order and is undone.
                                if (generation != loadCount)
                                {
                                    DatabaseWatcher.getInstance().release(Model.this);
                                    return;
                                }
                            }
                            // Rows are added on the event thread, since Swing table models must
                            // only be changed there.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // If load is called again before this thread finishes, these
                                    // rows belong to an earlier order and are dropped.
                                    if (generation != loadCount)
                                    {
                                        return;
                                    }
                                    Model.this.addAll(activityFunctions);
                                    window.updateTitle(OrdreFunctionDetailPane.this);
                                }
                            });
                        }
                        catch (DatabaseException e)
                        {
                            // After a failed query the table stays as cleared above, and the title
                            // is not refreshed.
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
            else
            {
                // Without an order the table stays empty, and the title is refreshed at once so
                // the count reads "(0)".
                window.updateTitle(OrdreFunctionDetailPane.this);
            }
        }

        @Override
        public int getColumnCount()
        {
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ActivityFunction af = this.data.get(rowIndex);
            switch (columnIndex)
            {
            case 0:
                return af.getFunksjon().getName();
            case 1:
                return dateFormat.format(af.getFraTid());
            case 2:
                // Columns 1 and 2 split the start into date and time, while column 3 shows only
                // the end time, without its date.
                return timeFormat.format(af.getFraTid());
            case 3:
                return timeFormat.format(af.getTilTid());
            default:
                // The price is truncated, not rounded, so 149.9 shows as 149; a missing price
                // shows as an empty cell.
                Float price = af.getPrice();
                return price != null ? (int) price.floatValue() : "";
            }
        }

        @Override
        public void objectsRemoved(final List<DataObject> objects)
        {
            // Each watcher callback defers its work to the event thread, the same thread where
            // load adds its results.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        ActivityFunction af = (ActivityFunction) objects.get(i);
                        remove(af);
                    }
                }
            });
        }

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
                        ActivityFunction af = (ActivityFunction) objects.get(i);
                        // contains relies on ActivityFunction equality, so an object already on
                        // display, for example one the load also returned, is not added twice.
                        if (!data.contains(af))
                        {
                            // New rows go to the end rather than into start-time order, and each
                            // one is announced as a single-row insert.
                            data.add(af);
                            fireTableRowsInserted(data.size() - 1, data.size() - 1);
                        }
                    }
                }
            });
        }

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
                        ActivityFunction af = (ActivityFunction) objects.get(i);
                        // The row keeps its existing instance and copies the new values into it
                        // through update; only that row is then redrawn.
                        int index = data.indexOf(af);
                        if (index >= 0)
                        {
                            data.get(index).update(af);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }
    }

    /**
     * Lists people either for the selected function or, when none is selected, for the whole
     * current order; it follows the same lock and generation checks as Model.
     */
    private class PersonModel extends DXAbstractTableModel<ActivityPerson> implements DataObjectContainer
    {
        private final Object loadLock = new Object();
        private volatile int loadCount;

        public void load(final ActivityFunction af)
        {
            final int generation = ++loadCount;
            DatabaseWatcher.getInstance().release(this);
            this.clear();
            // With neither a function nor an order there is nothing to query, so the table simply
            // stays cleared. Unlike Model, this path never touches the window title.
            if (af != null || ordre != null)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Query query;
                        if (af != null)
                        {
                            // A function is matched on its function id, activity id and start
                            // time, so only people booked for that exact slot of that activity are
                            // listed.
                            query = new Query(
                                    ActivityPerson.DEFAULT_SQL + " and ape.funksjon_id = ? and ape.aktivitet_id = ? and ape.tid_fra = ?",
                                    Connection.getInstance().getPartner().getPartnerID(),
                                    af.getFunksjon().getId(), af.getAktivitet().getId(), af.getFraTid());
                        }
                        else
                        {
                            // The ordre field is read when this thread runs, not when load was
                            // called.
                            query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?",
                                    Connection.getInstance().getPartner().getPartnerID(),
                                    ordre.getOrdreID());
                        }
                        try
                        {
                            // As in Model, an earlier load drops its registration before a later
                            // one is made.
                            final List<ActivityPerson> activityPersonList;
                            synchronized (loadLock)
                            {
                                if (generation != loadCount)
                                {
                                    return;
                                }
                                activityPersonList = DataObject.load(
                                        ActivityPerson.class, PersonModel.this,
                                        query.sql, query.args);
                                if (generation != loadCount)
                                {
                                    // As in Model, the registration made for a stale request is
                                    // undone before returning.
                                    DatabaseWatcher.getInstance().release(PersonModel.this);
                                    return;
                                }
                            }
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (generation != loadCount)
                                    {
                                        return;
                                    }
                                    // No title update follows, because the count shown in the
                                    // title comes only from the function table.
                                    PersonModel.this.addAll(activityPersonList);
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
        }

        @Override
        public int getColumnCount()
        {
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ActivityPerson person = data.get(rowIndex);
            switch (columnIndex)
            {
            case 0:
                return person.getPerson().getFirstName();
            case 1:
                return person.getPerson().getLastName();
            case 2:
                // These times come from the person's activity, whereas the delete description uses
                // the person's own start and end times.
                return dateFormat.format(person.getAktivitet().getTidFra());
            case 3:
                return timeFormat.format(person.getAktivitet().getTidFra());
            default:
                return timeFormat.format(person.getAktivitet().getTidTil());
            }
        }

        @Override
        public void objectsRemoved(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        ActivityPerson ap = (ActivityPerson) objects.get(i);
                        remove(ap);
                    }
                }
            });
        }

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
                        ActivityPerson ap = (ActivityPerson) objects.get(i);
                        // Duplicates are judged by equality and skipped, as in Model.
                        if (!data.contains(ap))
                        {
                            add(ap);
                        }
                    }
                }
            });
        }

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
                        ActivityPerson ap = (ActivityPerson) objects.get(i);
                        int index = data.indexOf(ap);
                        if (index >= 0)
                        {
                            data.get(index).update(ap);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events fired while a selection is still being adjusted are ignored, so only
        // the final selection triggers a load.
        if (!e.getValueIsAdjusting())
        {
            if (table.getSelectedRow() >= 0)
            {
                // The view row index is passed straight to the model as its row index.
                ActivityFunction activityFunction = model.get(table.getSelectedRow());
                personModel.load(activityFunction);
            }
            else
            {
                // With no row selected, the table again lists every person on the current order.
                personModel.load(null);
            }
        }
    }

    /**
     * Removes the selected person from their function and lowers that function's count by one.
     */
    private class PersonRemoveProxy implements DeleteProxy
    {
        @Override
        public boolean canDelete()
        {
            // Delete is offered only while a person row is selected.
            return OrdreFunctionDetailPane.this.personTable.getSelectedRow() >= 0;
        }

        @Override
        public String getDeleteActionName()
        {
            return "fjerne";
        }

        @Override
        public void delete()
        {
            // The person is captured before the dialog runs, so a later change of selection does
            // not change what gets removed.
            final ActivityPerson activityPerson = OrdreFunctionDetailPane.this.personModel.get(OrdreFunctionDetailPane.this.personTable.getSelectedRow());
            new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner", String.format("Fjerner %s", getDeleteDescription()), new RunnableTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Finds the function this person fills by activity, function and start
                        // time; the partner id scopes the query as in the table loads.
                        List<ActivityFunction> result = DataObject.load(ActivityFunction.class,
                                ActivityFunction.DEFAULT_SQL
                                        + " and akt.id = ? and fun.id = ? and afu.tid_fra = ?",
                                Connection.getInstance().getPartner().getPartnerID(),
                                activityPerson.getAktivitet().getId(),
                                activityPerson.getFunksjon().getId(),
                                activityPerson.getFraTid());
                        // If no function matches, the person is still deleted and no count is
                        // changed. If several match, only the first is adjusted.
                        if (result.size() > 0)
                        {
                            ActivityFunction af = result.get(0);
                            af.updateAntall(-1);
                        }
                        // The count is lowered before the person row is deleted, so a failure in
                        // delete leaves the lowered count in place.
                        activityPerson.delete();
                        // Both classes are reloaded, because both the person row and the
                        // function's count changed.
                        DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                        DatabaseWatcher.getInstance().reload(ActivityFunction.class);
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        @Override
        public String getDeleteDescription()
        {
            ActivityPerson ap = OrdreFunctionDetailPane.this.personModel.get(OrdreFunctionDetailPane.this.personTable.getSelectedRow());
            // Builds the person's name, the function in brackets, the start date, and the start
            // and end times; it falls back to "ingenting" when get yields no person.
            return ap != null ? String.format("%s (%s) %s %s - %s", ap.getPerson().getName(), ap.getFunksjon().getName(), TextUtil.formatDate(ap.getFraTid()), TextUtil.formatTime(ap.getFraTid()), TextUtil.formatTime(ap.getTilTid())) : "ingenting";
        }
    }

    /**
     * Removes a whole function from the order, together with every person assigned to it.
     */
    private class ActivityFunctionDeleteProxy implements DeleteProxy
    {
        @Override
        public boolean canDelete()
        {
            return OrdreFunctionDetailPane.this.table.getSelectedRow() >= 0;
        }

        @Override
        public String getDeleteActionName()
        {
            return "fjerne";
        }

        @Override
        public void delete()
        {
            // The function is captured before the dialog runs, so a later change of selection does
            // not change what gets removed.
            final ActivityFunction af = OrdreFunctionDetailPane.this.model.get(OrdreFunctionDetailPane.this.table.getSelectedRow());
            new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner", String.format("Fjerner %s", getDeleteDescription()), new RunnableTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // People are matched on the same three keys that PersonModel uses and are
                        // deleted first, so no person row is left for a function that no longer
                        // exists.
                        Database.execute("delete from aktivitet_person where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
                                af.getAktivitet().getId(),
                                af.getFunksjon().getId(),
                                af.getFraTid());
                        // If the person delete above throws, this line is never reached and the
                        // function is kept.
                        af.delete();
                        // Both classes are reloaded, because the function and its people were
                        // deleted together.
                        DatabaseWatcher.getInstance().reload(ActivityFunction.class);
                        DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        @Override
        public String getDeleteDescription()
        {
            ActivityFunction af = OrdreFunctionDetailPane.this.model.get(OrdreFunctionDetailPane.this.table.getSelectedRow());
            // Builds the activity name, start date, and start and end times, or "ingenting" when
            // get yields no function.
            return af != null? String.format("%s %s %s - %s", af.getAktivitet().getNavn(), TextUtil.formatDate(af.getFraTid()), TextUtil.formatTime(af.getFraTid()), TextUtil.formatTime(af.getTilTid())) : "ingenting";
        }
    }
}
