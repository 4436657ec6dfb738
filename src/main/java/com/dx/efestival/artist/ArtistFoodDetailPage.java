/*
 * Shows and edits the meals planned for one artist in the open project: a text area for the
 * artist's food needs, a table of its activities of type 'bespisning', and a table of the persons
 * linked to the selected meal. The host calls select with an artist, which reloads the meal table
 * on a background thread. Choosing a meal row loads its persons and enables the transport action.
 * Database watcher callbacks keep both tables in step with changes made elsewhere. Edits such as
 * dropping persons, deleting meals and removing persons run their database work on their own
 * threads and then update the tables on the event thread.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A detail page for an Artist that also listens to the meal table's selection, so that the person
 * table and the transport action follow the selected meal.
 */
public class ArtistFoodDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener
{
    /**
     * Holds the meals of the current artist. It is reloaded by select and cleared by cleanup.
     */
    private ActivityModel activityModel = new ActivityModel();
    /**
     * Holds the persons linked to the meal selected in activityTable. It is empty whenever no meal
     * row is selected.
     */
    private PersonModel personModel = new PersonModel();
    private DXTable activityTable = new DXTable(activityModel);
    private DXTable personTable = new DXTable(personModel);
    private EfestivalWindow window;
    /**
     * The artist last passed to select. It is null before the first selection and when the host
     * selects nothing.
     */
    private Artist artist;
    /**
     * Kept as a field so that select and valueChanged can switch it on and off as a meal row is or
     * isn't selected.
     */
    private AddTransportAction addTransportAction;
    
    private JTextArea txtFood = new JTextArea();
    /**
     * Tracks edits to txtFood and backs isChanged, clearChanges and the change listener methods.
     */
    private TxtChange change = new TxtChange(txtFood);
    
    public ArtistFoodDetailPage()
    {
        super(new BorderLayout());
        
        // The food text sits on the left. The right side is split again into the meal table and
        // the person table.
        JPanel content = new JPanel(new SplitLayout(false, 250));
        JPanel pnlFood = new JPanel(new BorderLayout());
        pnlFood.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Matvaner/krav"));
        pnlFood.add(new JScrollPane(txtFood));
        content.add(pnlFood, "LEFT");
        
        JPanel pnlMain = new JPanel(new SplitLayout(false, 250, true));
        content.add(pnlMain, "RIGHT");
        add(content, BorderLayout.CENTER);
        
        pnlMain.add(new StripedScrollPane(activityTable), "LEFT");
        pnlMain.add(new StripedScrollPane(personTable), "RIGHT");
        
        DXToolbar toobar = new DXToolbar();
        toobar.add(new AddActivityAction());
        addTransportAction = new AddTransportAction();
        toobar.add(addTransportAction);
        add(toobar, BorderLayout.NORTH);
        
        // Column indices must match the order used in ActivityModel.getValueAt: date, time, meal
        // name, then location.
        activityTable.configureColumn(0, "Dato", 60);
        activityTable.configureColumn(1, "KL", 40);
        activityTable.configureColumn(2, "Måltid", 200);
        activityTable.configureColumn(3, "Hvor", 200);
        
        GuiUtil.configureLineWrap(txtFood);
        
        // A left double-click on a selected meal opens that meal's food dialog.
        activityTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() > 1)
                {
                    if (SwingUtilities.isLeftMouseButton(e))
                    {
                        if (activityTable.getSelectedRow() >= 0)
                        {
                            final Activity activity = activityModel.get(activityTable.getSelectedRow());
                            // The dialog's constructor can throw DatabaseException, so it is built
                            // on its own thread to keep that work off the event thread.
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        new ArtistAddFoodDialog(activity).display();
                                    } catch (DatabaseException e1)
                                    {
                                        GuiUtil.showError(e1);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        
        // Column 0 shows the first name and column 1 the last name, as in PersonModel.getValueAt.
        personTable.configureColumn(0, "Fornavn", 120);
        personTable.configureColumn(1, "Etternavn", 120);
        
        // Each change of meal selection reloads the person table through valueChanged.
        activityTable.getSelectionModel().addListSelectionListener(this);
        
        // Dropping persons on a meal row links them to that meal; see DragNDrop.
        activityTable.setTransferHandler(new DXTransferHandler(new DragNDrop()));
        // The delete capability on each table works on a different target: on persons it only
        // removes the link to the meal, on meals it deletes the meal itself.
        Proxies.applyCapabilities(personTable, new RemovePerson());
        Proxies.applyCapabilities(activityTable, new DeleteActivity());
        
    }

    @Override
    public boolean validateValues() throws DatabaseException
    {
        // Free text needs no checks, so saving is never blocked here.
        return true;
    }

    @Override
    public String getName()
    {
        return "Bespisning";
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * The order matters: the person table is cleared first, then the meal reload starts. The
     * transport action is switched off because the reloaded table starts with no row selected.
     * clearChanges runs after setText, so the text just loaded starts out as unchanged. A null
     * artist leaves every table and the text area empty.
     */
    @Override
    public void select(Artist object)
    {
        this.artist = object;
        personModel.select(null);
        activityModel.select(object);
        addTransportAction.setEnabled(false);

        txtFood.setText(artist == null ? "" : artist.getFood());
        clearChanges();        
    }

    @Override
    public void saveValues() throws DatabaseException
    {
        // Copies the edited text into the artist and writes it with save.
        artist.setFood(txtFood.getText());
        artist.save();
    }

    @Override
    public String getAdditionalInformation()
    {
        // Becomes the suffix of the window title; for example, three loaded meals give "(3)".
        return String.format("(%d)", activityModel.getRowCount());
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }
    
    /**
     * Asks the window to redraw its title, which picks up getAdditionalInformation. It needs
     * setEfestivalWindow to have been called before any meal load or watcher callback arrives.
     */
    private void updateWindow()
    {
        window.updateTitle(this);        
    }

    @Override
    public boolean isChanged()
    {
        return change.isChanged();
    }

    @Override
    public void clearChanges()
    {
        change.clearChanges();
    }

    @Override
    public void addChangeListener(ChangeListener listener)
    {
        change.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener)
    {
        change.removeChangeListener(listener);
    }

    @Override
    public void cleanup()
    {
        // Selecting null bumps the load generation and releases the watcher, so a load that is
        // still running drops its result instead of filling the table.
        activityModel.select(null);
    }

    /**
     * The page reacts only to select. It does not react to changes reported for the current
     * artist.
     */
    @Override
    public void changed(Artist object)
    {
        // Do nothing.
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Ignores the events fired while the selection is still changing, so the persons are
        // loaded once per final selection.
        if (!e.getValueIsAdjusting())
        {
            if (activityTable.getSelectedRow() >= 0)
            {
                // PersonModel.select runs its query on the calling thread, which here is the event
                // thread.
                personModel.select(activityModel.get(activityTable.getSelectedRow()));
            }
            else
            {
                personModel.select(null);
            }

            addTransportAction.setEnabled(activityTable.getSelectedRow() >= 0);
        }
    }

    /**
     * Loads the meals on a worker thread and, as a DataObjectContainer, applies watcher callbacks
     * to its rows on the event thread.
     */
    private class ActivityModel extends DXAbstractTableModel<Activity> implements DataObjectContainer
    {
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        /**
         * Counts select calls. A load compares its own number with this value to find out whether
         * a newer selection has replaced it. It is volatile because the worker threads read a
         * value that the event thread writes.
         */
        private volatile int generation;
        /**
         * Makes the worker threads run their loads one at a time, so two loads never query or
         * register at the same moment.
         */
        private final Object loadLock = new Object();

        public void select(final Artist artist)
        {
            // The number is taken before the table is cleared. From then on, any older load that
            // is still running sees a mismatch. For example, select(A) gets 1 and select(B) gets
            // 2; A's thread then finds 1 != 2 and drops its result.
            final int thisLoad = ++generation;
            // Releases the registration from the previous load, so callbacks for the old artist's
            // meals stop reaching this model.
            DatabaseWatcher.getInstance().release(this);
            clear();
            // Nothing is loaded without an artist or without an open project. The table then stays
            // cleared.
            if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen())
            {
                // The order is read here, on the selecting thread, so the query uses the project
                // that was open at the time of selection.
                final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        synchronized (loadLock)
                        {
                        try
                        {
                            // A load that waited on loadLock behind a newer select returns before
                            // it runs its query.
                            if (thisLoad != generation)
                            {
                                return;
                            }
                            // Passing the model as the container ties the loaded meals to this
                            // model's watcher callbacks. The rows come back sorted by start time.
                            final List<Activity> meals = DataObject.load(Activity.class, ActivityModel.this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning' order by tid_fra", ordre.getOrdreID(), artist.getId());
                            // A newer selection drops this result and the watcher registration
                            // that came with it.
                            if (thisLoad != generation)
                            {
                                DatabaseWatcher.getInstance().release(ActivityModel.this);
                                return;
                            }
                            // An empty result adds no rows and does not refresh the title.
                            if (meals.size() > 0)
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        // Checks the generation a third time, because another
                                        // select can run between scheduling this task and the
                                        // moment the event thread runs it.
                                        if (thisLoad != generation)
                                        {
                                            return;
                                        }
                                        addAll(meals);
                                        updateWindow();
                                    }
                                });
                            }
                        }
                        catch (DatabaseException e)
                        {
                            // A load error is shown to the user and leaves the table empty.
                            GuiUtil.showError(e);
                        }
                        }
                    }
                }).start();
            }
        }
        
        @Override
        public int getColumnCount()
        {
            return 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Columns 0 and 1 both come from the start time, formatted with the short date and
            // short time formats of the default locale.
            Activity activity = data.get(rowIndex);
            switch (columnIndex)
            {
                case 0:
                    return dateFormat.format(activity.getActivityStart());
                case 1:
                    return timeFormat.format(activity.getActivityStart());
                case 2:
                    return activity.getNavn();
                case 3:
                // Column 3, and any index past it, shows the location.
                default:
                    return activity.getLokasjon();
            }
        }

        @Override
        public void objectsRemoved(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The title is refreshed once for each removed meal, so the count stays
                    // correct after every removal.
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Activity activity = (Activity)objects.get(i);
                        remove(activity);
                        updateWindow();
                    }
                }
            });
        }

        @Override
        public void objectsAdded(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Activity activity = (Activity)objects.get(i);
                        // A meal that is already shown is skipped, because the initial load and
                        // the watcher can report the same object. The check uses equals.
                        if (!data.contains(activity))
                        {
                            add(activity);
                            updateWindow();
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
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Activity activity = (Activity)objects.get(i);
                        // Only meals already in the table are updated. Changes to meals that are
                        // not shown are ignored.
                        int index = data.indexOf(activity);
                        if (index >= 0)
                        {
                            // The existing row object is updated in place instead of being
                            // replaced, so other holders of that object see the new values. Only
                            // that row is repainted.
                            data.get(index).update(activity);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Lists the persons linked to one meal through aktivitet_person and follows the watcher
     * callbacks for them.
     */
    private class PersonModel extends DXAbstractTableModel<Person> implements DataObjectContainer
    {
        /**
         * The meal whose persons are shown. reload compares against it.
         */
        private Activity activity;
        
        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Person person = data.get(rowIndex);
            // Any column other than 0 shows the last name.
            return columnIndex == 0 ? person.getFirstName() : person.getLastName();
        }

        /**
         * Stores the meal, releases the old watcher registration and clears the table. It then
         * queries the database on the calling thread, with no generation check. Only the step that
         * adds the rows is passed to the event thread.
         */
        public void select(final Activity selectedActivity)
        {
            activity = selectedActivity;
            DatabaseWatcher.getInstance().release(this);
            clear();
            if (selectedActivity != null)
            {
                try
                {
                    final List<Person> persons = DataObject.load(Person.class, this, "select person.* from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id", selectedActivity.getId());
                    // An empty result leaves the table cleared.
                    if (persons.size() > 0)
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                addAll(persons);
                            }
                        });
                    }
                }
                catch (DatabaseException e)
                {
                    GuiUtil.showError(e);
                }
            }
        }

        /**
         * Removal goes through the model's own remove, so the table fires the matching row events.
         */
        @Override
        public void objectsRemoved(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person)objects.get(i);
                        remove(person);
                    }
                }
            });
        }

        @Override
        public void objectsAdded(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person)objects.get(i);
                        // Persons already shown are skipped; the check uses equals.
                        if (!data.contains(person))
                        {
                            add(person);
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
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person)objects.get(i);
                        // Persons that are not shown are ignored. A shown person is updated in
                        // place and only its row is repainted.
                        int index = data.indexOf(person);
                        if (index >= 0)
                        {
                            data.get(index).update(person);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }

        /**
         * Refreshes the table only when the given meal is the one shown. For example, after a drop
         * on row 2 while row 0 is selected, the table keeps showing row 0's persons unchanged.
         */
        public void reload(Activity activity)
        {
            if (activity.equals(this.activity))
            {
                select(activity);
            }
        }
    }

    /**
     * Toolbar action that creates a new meal for the current artist and offers that artist's
     * members in the dialog.
     */
    private class AddActivityAction extends GenericAction
    {
        private AddActivityAction()
        {
            super("Måltid", "Legg til nytt måltid", ImageLoader.loadImageIcon("icons", "cup_add.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Captures the artist when the action fires, so a later select does not change which
            // artist the task uses.
            final Artist artist = ArtistFoodDetailPage.this.artist;
            new RunnableDialog(GuiUtil.getMainFrame(), "Finner medlemmer", "Finner medlemmer", new RunnableTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Runs inside the RunnableDialog task, so the member query and the
                        // dialog's setup happen under the progress dialog and not directly on the
                        // event handler.
                        List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
                        new ArtistAddFoodDialog(artist, members).display();
                    }
                    catch (DatabaseException e1)
                    {
                        GuiUtil.showError(e1);
                    }
                }                
            }, true);
        }
        
    }
    
    /**
     * Toolbar action that plans transport for the selected meal. It starts disabled; valueChanged
     * enables it only while a meal row is selected.
     */
    private class AddTransportAction extends GenericAction
    {
        private AddTransportAction()
        {
            super("Transport", "Legg til ny transport", ImageLoader.loadImageIcon("icons", "lorry.png"));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The action is only enabled while a row is selected, so this reads the meal the user
            // picked.
            final Activity activity = activityModel.get(activityTable.getSelectedRow());
            if (activity != null)
            {
                new RunnableDialog(GuiUtil.getMainFrame(), "Sjekker rombookinger", "Sjekker rombookinger", new RunnableTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The first query finds the lodging places of room bookings in the
                            // current order that are linked directly to the artist through
                            // rombooking_artist.
                            List<BookingPlace> places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_artist, rom where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id", 
                                    ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
                                    artist.getId());
                            
                            // No room booked for the artist itself; look for rooms booked for its members
                            if (places.size() == 0)
                            {
                                places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_person, rom, artist_person where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_person.rombooking_id = rombooking.id and rombooking_person.person_id = artist_person.person_id and artist_person.artist_id = ? and artist_person.prosjekt_id = rombooking.ordre_id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId());
                            }
                            
                            // When several places match, the first one returned is used. When none
                            // match, the dialog receives null.
                            BookingPlace bookingPlace = places.size() > 0 ? places.get(0) : null;
                            // Members are loaded through artist_person. The dialog receives both
                            // this loaded list and artist.getMembers().
                            List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", artist.getId());
                            new ArtistActivityTransportDialog(artist, activity, bookingPlace, members, artist.getMembers()).display();
                        }
                        catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Delete capability for the meal table. It deletes the selected meal together with all of its
     * person links.
     */
    private class DeleteActivity implements DeleteProxy
    {
        @Override
        public boolean canDelete()
        {
            return activityTable.getSelectedRow() >= 0;
        }

        @Override
        public String getDeleteActionName()
        {
            // Returns no action name, unlike RemovePerson, which returns "fjerne".
            return null;
        }

        @Override
        public void delete()
        {
            int row = activityTable.getSelectedRow();
            if (row >= 0)
            {
                // The meal is read on the event thread, before the worker starts, so a change of
                // selection during the delete does not change which meal is deleted.
                final Activity activity = activityModel.get(row);
                
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // The person links are deleted first, so no aktivitet_person rows are
                            // left pointing at the meal once it is gone.
                            Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
                            activity.delete();
                            // The table is not edited here. The row disappears only through what
                            // the watcher reports after this reload request.
                            DatabaseWatcher.getInstance().reload(FoodActivity.class);
                        } catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        @Override
        public String getDeleteDescription()
        {
            int row = activityTable.getSelectedRow();
            // Names the meal about to be deleted, or "ingen" when no row is selected.
            return row >= 0 ? activityModel.get(row).getNavn() : "ingen";
        }
    }

    /**
     * Delete capability for the person table. It only unlinks the person from the selected meal;
     * the person record is kept.
     */
    private class RemovePerson implements DeleteProxy
    {
        @Override
        public boolean canDelete()
        {
            return personTable.getSelectedRow() >= 0;
        }

        @Override
        public String getDeleteActionName()
        {
            return "fjerne";
        }

        @Override
        public void delete()
        {
            int personRow = personTable.getSelectedRow();
            int acctivityRow = activityTable.getSelectedRow();
            // Both a person and a meal must be selected, because the link row is identified by
            // both ids.
            if (personRow >= 0 && acctivityRow >= 0)
            {
                final Person person = personModel.get(personRow);
                final Activity activity = activityModel.get(acctivityRow);
                
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Deletes only the single link between this meal and this person.
                            Database.execute("delete from aktivitet_person where aktivitet_id = ? and person_id = ?", activity.getId(), person.getId());
                            // The row is removed from the model on the event thread, and only
                            // after the delete has succeeded. A failed delete leaves the row in
                            // place.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                               public void run()
                               {
                                   personModel.remove(person);
                               }
                            });
                        } catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        @Override
        public String getDeleteDescription()
        {
            int row = personTable.getSelectedRow();
            // Names the person about to be removed from the meal, or "ingen" when none is
            // selected.
            return row >= 0 ? personModel.get(row).getName() : "ingen";
        }
    }
    
    /**
     * Accepts drops on the meal table and offers no data for dragging out of it.
     */
    private class DragNDrop extends AbstractDragAndDrop
    {
        private DragNDrop()
        {
            // The null argument gives the table no flavor to export. The array lists the two
            // flavors it accepts for drops.
            super((DataFlavor)null, new DataFlavor[] { EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.BOOKING_DATA_FLAVOR });
        }

        @Override
        public boolean drop(Point location, DataFlavor flavor, final Object object)
        {
            // The target meal is the row under the drop point, not the selected row. A drop below
            // the last row finds no row and does nothing.
            int row = GuiUtil.getRowForY(activityTable, location.y);
            if (row >= 0)
            {
                final Activity activity = activityModel.get(row);
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Any dropped object that is neither a Person nor an ArtistDND is accepted
                        // but not acted on.
                        if (object instanceof Person)
                        {
                            Person person = (Person)object;
                            try
                            {
                                // Adds one link with function id 0. The link's from and to times
                                // are copied from the meal's start and end.
                                Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd());
                                
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        // The person table is refreshed only if the meal it shows
                                        // is the one dropped on.
                                        personModel.reload(activity);
                                    }
                                });
                            } catch (DatabaseException e)
                            {
                                GuiUtil.showError(e);
                            }
                        }
                        else if (object instanceof ArtistMemberDetailPage.ArtistDND)
                        {
                            ArtistMemberDetailPage.ArtistDND artistDND = (ArtistMemberDetailPage.ArtistDND)object;
                            List<Person> persons = artistDND.getPersons();
                            try
                            {
                                // One insert runs for each person in the group. If an insert
                                // fails, the loop stops: links already inserted stay in place, and
                                // no reload is scheduled.
                                for (int i = 0; i < persons.size(); i++)
                                {
                                    Person person = persons.get(i);
                                    Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd());
                                }

                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        personModel.reload(activity);
                                    }
                                });                                
                            } catch (DatabaseException e)
                            {
                                GuiUtil.showError(e);
                            }
                        }
                    }
                }).start();
            }
            // Returns false straight away, because the inserts are still running on their own
            // thread when drop returns.
            return false;
        }

        @Override
        public Object drag(JComponent c, DataFlavor flavor)
        {
            // Returns nothing, since the table offers no data for dragging out.
            return null;
        }
    }
}
