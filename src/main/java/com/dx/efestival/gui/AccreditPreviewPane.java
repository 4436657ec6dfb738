/*
 * Shows a person's accreditation as a detail page, with a card preview on the left and the
 * accreditation fields plus an activity table on the right. select(Person) resets the pane, loads
 * the newest matching accreditation, and puts the person's category card into the editor. The
 * table model loads activities on its own thread. The create and delete buttons run their database
 * work on new threads, hand UI updates back to the event dispatch thread, and then ask
 * DatabaseWatcher to reload. Edits to the two date fields are tracked through Change objects and
 * written into the current accreditation by saveValues.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Person;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.dom4j.DocumentException;

/**
 * Serves as a detail page, and also receives callbacks from the cache, the project selection, the
 * date fields and the database watcher, so the same select methods are entered from several
 * places.
 */
public class AccreditPreviewPane extends JPanel implements DetailPage<Person>, EfestivalCacheListener, ProjectListener, ChangeListener, DataObjectContainer {
    /**
     * Stays null when the card file fails to load in the constructor, which is why every use
     * checks it first.
     */
    private CardEditorComponent component;
    private Person person;
    /**
     * The card shown for the current person's category, or null; removed and changed compare
     * incoming cards against it.
     */
    private Card card;
    private JPanel main;
    private JLabel lblAccreditedBy;
    private JLabel lblAccreditedDate;
    private JLabel lblLastPrinted;
    private JLabel lblPrints;
    private JPanel pnlTable;

    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private JButton btnDeleteAccreditation;
    private JButton btnCreateAccreditation;
    /**
     * Holds one DateTimeFieldChange for each date field; isChanged and clearChanges walk this
     * list.
     */
    private ArrayList<Change> changes;
    private ArrayList<ChangeListener> listeners;
    /**
     * The accreditation shown, or null; it decides which of the create and delete buttons is
     * enabled.
     */
    private Accreditation accreditation;
    private TableModel model;
    private DXTable table;

    public AccreditPreviewPane() {
        // Must run first, because it creates the date fields, labels, buttons, main and pnlTable
        // that the lines below use.
        $$$setupUI$$$();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();

        model = new TableModel();
        table = new DXTable(model);

        // Null is allowed so an accreditation without dates can be shown, and so select with no
        // accreditation can blank both fields.
        dfFrom.setAllowNull(true);
        dfTo.setAllowNull(true);

        EfestivalCache.getInstance().addCacheListener(this);
        ProjectSelectionManager.getInstance().addProjectListener(this);

        // The pane is passed as the ChangeListener for each field, which links field edits to
        // change(Change).
        changes.add(new DateTimeFieldChange(dfFrom, this));
        changes.add(new DateTimeFieldChange(dfTo, this));

        try {
            // This card only seeds the editor component; the card field is set per category in
            // select(Person).
            Card card = new Card();
            card.loadFile();

            component = new CardEditorComponent(card);

            setLayout(new BorderLayout());
            JPanel pnlBorder = new JPanel(new BorderLayout());
            pnlBorder.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Forhåndsvisning"));
            // Under BorderLayout the west region takes only the preferred width, 400, and is
            // stretched to full height, so the height of 1 has no effect.
            pnlBorder.setPreferredSize(new Dimension(400, 1));
            pnlBorder.add(component, BorderLayout.CENTER);
            add(pnlBorder, BorderLayout.WEST);
            add(main, BorderLayout.CENTER);
        } catch (IOException e) {
            GuiUtil.showError(e);
        } catch (DocumentException e) {
            GuiUtil.showError(e);
        }

        // Column indices match the cases in TableModel.getValueAt.
        table.configureColumn(0, "Aktivitet", 200);
        table.configureColumn(1, "Fra", 100);
        table.configureColumn(2, "Til", 100);

        // Both buttons start disabled until an accreditation is selected or cleared, and
        // select(Accreditation) then enables exactly one of them.
        btnCreateAccreditation.setEnabled(false);
        btnDeleteAccreditation.setEnabled(false);

        btnDeleteAccreditation.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Takes the accreditation and person at click time, so a later selection on the
                // event dispatch thread cannot change what the worker thread deletes or logs.
                final Accreditation accreditation = AccreditPreviewPane.this.accreditation;
                final Person person = AccreditPreviewPane.this.person;
                if (accreditation != null && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig slette akkreditering?", "Slette?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // The delete and the reloads run off the event dispatch thread.
                    new Thread(new Runnable() {
                        @Override public void run() {
                            try {
                                accreditation.delete();
                                ActivityLog.getInstance().add(String.format("Fjernet akkreditering for %s", person.getName()));
                                // The pane is cleared on the event dispatch thread. If
                                // objectsRemoved() runs first, it clears it the same way.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override public void run() {
                                        select((Accreditation) null);
                                    }
                                });
                                // The reload may report the deletion back through objectsRemoved.
                                DatabaseWatcher.getInstance().reload(Accreditation.class);
                                DatabaseWatcher.getInstance().reload(AccreditationCount.class);
                            } catch (DatabaseException e) {
                                // On failure nothing is cleared or reloaded, so the pane keeps
                                // showing the accreditation.
                                ExceptionHandler.handle(e);
                            }
                        }
                    }).start();
                }
            }
        });

        btnCreateAccreditation.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                final Person person = AccreditPreviewPane.this.person;
                // Does nothing without a person, or when the person is not in the current project.
                if (person == null || !EfestivalCache.getInstance().isInProject(person)) return;
                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            // Builds the record from the person, the selected order, the person's
                            // category and the logged-in user's name.
                            final Accreditation accreditation = new Accreditation(person, ProjectSelectionManager.getInstance().getOrdre(), EfestivalCache.getInstance().getCategory(person), Connection.getInstance().getAccessToken().getUsername());
                            // Reads the date fields on the event dispatch thread and waits, so the
                            // dates are set before create() runs; an empty field leaves that date
                            // as the constructor left it.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override public void run() {
                                    if (dfFrom.getDate() != null) accreditation.setValidFrom(dfFrom.getDate());
                                    if (dfTo.getDate() != null) accreditation.setValidTo(dfTo.getDate());
                                }
                            });
                            accreditation.create();
                            ActivityLog.getInstance().add(String.format("La til akkreditering for %s", person.getName()));
                            // This and the select call in the delete handler run on the event
                            // dispatch thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override public void run() {
                                    select(accreditation);
                                }
                            });
                            DatabaseWatcher.getInstance().reload(Accreditation.class);
                            DatabaseWatcher.getInstance().reload(AccreditationCount.class);
                        } catch (DatabaseException e) {
                            ExceptionHandler.handle(e);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag; the accreditation is then neither
                            // created nor logged.
                            Thread.currentThread().interrupt();
                        } catch (InvocationTargetException e) {
                            // Rethrows the failure from the field read as unchecked, which ends
                            // this worker thread.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                }).start();
            }
        });

        // pnlTable was created in $$$setupUI$$$ with a BorderLayout, so the scroll pane fills it.
        pnlTable.add(new StripedScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * No field is checked, so saving is never blocked.
     */
    @Override public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override public String getName() {
        return "Akkreditering";
    }

    @Override public JComponent getComponent() {
        return this;
    }

    /**
     * Does nothing when the same person is selected again. The cache and card callbacks pass the
     * current person back in, so they only refresh the page when the person itself has changed.
     * The project callback clears the person first, so it always reloads.
     */
    @Override public void select(Person person) {
        // Compares by reference, so an equal but separate Person object still triggers a full
        // reload.
        if (person != this.person) {
            this.person = person;
            // Blanks the preview before anything is loaded, so a failed load does not leave the
            // previous person's card on screen.
            if (component != null) component.setPerson(null, null);
            card = null;

            // Runs before the load below, which passes this pane as its container again.
            DatabaseWatcher.getInstance().release(this);

            // Blanks the fields and enables the create button; a found accreditation replaces this
            // below.
            select((Accreditation) null);
            accreditation = null;

            // The table reload starts even for a null person or one outside the project; the model
            // clears itself and checks those cases.
            model.select(person);
            if (person != null) {
                if (EfestivalCache.getInstance().isInProject(person)) {
                    long categoryID = person.getCategoryID();
                    try {
                        // Filters by person, current order and the person's category ID, newest id
                        // first. For rows with ids 12 and 7, only 12 is shown.
                        List<Accreditation> accreditations = DataObject.load(Accreditation.class, this, "select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc", person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), categoryID);
                        // With no rows the pane stays cleared, with the create button enabled.
                        if (accreditations.size() > 0) select(accreditations.get(0));
                    } catch (DatabaseException e) {
                        // A failed load still lets the card be set up below, with no
                        // accreditation.
                        ExceptionHandler.handle(e);
                    }
                    // A negative category ID skips the card, so the preview stays blank.
                    if (categoryID >= 0) {
                        AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                        if (category != null) {
                            card = AccreditationCardModel.getInstance().getCard(category);
                            if (card != null && component != null) {
                                component.setCard(card);
                                // Passes the accreditation found above, which may be null.
                                component.setPerson(person, accreditation);
                                invalidate();
                                // The new card can change the preview's size, so the layout is
                                // redone.
                                revalidate();
                            }
                        }
                    }
                }
            }

            // Clears the tracked edits last, so values loaded here do not count as user changes.
            clearChanges();
        }
    }

    /**
     * Copies one accreditation into the fields and labels, or blanks them all for null; it also
     * sets the buttons and the card's extra data.
     */
    private void select(Accreditation accreditation) {
        this.accreditation = accreditation;
        if (accreditation != null) {
            dfFrom.setDate(accreditation.getValidFrom());
            dfTo.setDate(accreditation.getValidTo());
            lblAccreditedBy.setText(accreditation.getAccreditedBy());
            // The timestamp is shown as date, then a space, then time.
            lblAccreditedDate.setText(String.format("%s %s", TextUtil.formatDate(accreditation.getTimestamp()), TextUtil.formatTime(accreditation.getTimestamp())));
            // Without a print time the label is not written here; only the null branch blanks it.
            if (accreditation.getLastPrinted() != null) lblLastPrinted.setText(String.format("%s", TextUtil.formatDateTime(accreditation.getLastPrinted())));
            lblPrints.setText(String.valueOf(accreditation.getNumberPrints()));
            btnCreateAccreditation.setEnabled(false);
            btnDeleteAccreditation.setEnabled(true);
        } else {
            dfFrom.setDate(null);
            dfTo.setDate(null);
            lblAccreditedBy.setText("");
            lblAccreditedDate.setText("");
            lblLastPrinted.setText("");
            lblPrints.setText("");
            btnCreateAccreditation.setEnabled(true);
            btnDeleteAccreditation.setEnabled(false);
        }

        // The preview is told even when the accreditation is null.
        if (component != null) component.setExtra(accreditation);

        clearChanges();
    }

    /**
     * Writes both dates, including empty ones as null, into the shown accreditation; with no
     * accreditation only the repaint and reset happen.
     */
    @Override public void saveValues() throws DatabaseException {
        if (accreditation != null) {
            accreditation.setValidFrom(dfFrom.getDate());
            accreditation.setValidTo(dfTo.getDate());
            accreditation.save();
        }
        // Repaints so the preview shows the saved dates.
        if (component != null) component.repaint();
        clearChanges();
    }

    @Override public String getAdditionalInformation() {
        return null;
    }

    @Override public void setEfestivalWindow(EfestivalWindow main) {
    }

    @Override public void cleanup() {
    }

    @Override public void changed(Person object) {
    }

    /**
     * True as soon as either date field reports an edit.
     */
    @Override public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) return true;
        }
        return false;
    }

    @Override public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    @Override public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override public void added(Object parent, Object child) {
    }

    @Override public void removed(Object parent, Object child) {
        // Reacts only when the removed card is the one shown for the current person.
        if (child instanceof Card) {
            if (child == card) {
                select(person);
            }
        }
    }

    @Override public void changed(Object parent, Object child) {
        // Any changed card triggers this, not only the one shown.
        if (child instanceof Card) {
            select(person);
        } else if (child instanceof AcreditationGroup) {
            Card newCard = AccreditationCardModel.getInstance().getCard((AcreditationGroup) child);
            // The card for the changed group counts as different when exactly one of the two is
            // null, or when both exist and are not equal. For example, no card shown and the group
            // now has one gives a refresh.
            if ((newCard == null && card != null) || (newCard != null && card == null) || (newCard != null && card != null && !newCard.equals(card))) select(person);
        }
    }

    @Override public void projectChanged(Ordre ordre) {
        // Clears the person first, because select(Person) returns early when the person is the
        // same.
        Person person = this.person;
        this.person = null;
        select(person);
    }

    @Override public void change(Change change) {
        // Forwards each field edit to every registered listener, in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            ChangeListener listener = listeners.get(i);
            listener.change(change);
        }
    }

    /**
     * Reached through the DataObjectContainer registration made by the load in select(Person). The
     * watcher calls from the thread that reloads, so each callback moves its work to the event
     * dispatch thread.
     */
    @Override public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
        // Reads the field on the event dispatch thread, where the buttons also change it.
        Accreditation accreditation = AccreditPreviewPane.this.accreditation;
        if (accreditation != null) {
            for (int i = 0; i < objects.size(); i++) {
                DataObject dataObject = objects.get(i);
                // Clears the pane if any removed object equals the shown accreditation.
                if (dataObject.equals(accreditation)) {
                    select((Accreditation) null);
                }
            }
        }
            }
        });
    }

    @Override public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
        // Assumes the list is not empty and that its first element is an Accreditation. An empty
        // list throws. One for a person no longer shown is ignored.
        Accreditation added = (Accreditation) objects.get(0);
        if (person == null || added.getPersonID() != person.getId()) return;
        accreditation = added;
        select(accreditation);
            }
        });
    }

    @Override public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
        Accreditation accreditation = AccreditPreviewPane.this.accreditation;
        if (accreditation != null) {
            for (int i = 0; i < objects.size(); i++) {
                DataObject dataObject = objects.get(i);
                if (dataObject.equals(accreditation)) {
                    // Shows the object from the list rather than the held one, so the fields take
                    // the reloaded values.
                    select((Accreditation) dataObject);
                }
            }
        }
            }
        });
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // main has one column: row 1 is the accreditation panel, fixed at 159px, row 2 is a gap,
        // and row 3 is the activities panel, which takes the remaining height.
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:grow", "center:159px:noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
        final JPanel pnlAccreditation = new JPanel();
        // Column 1 holds captions, column 3 values and column 5 buttons; odd rows hold content and
        // even rows are 4dlu gaps.
        pnlAccreditation.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlAccreditation, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlAccreditation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Akkreditering", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblValidFrom = new JLabel();
        lblValidFrom.setText("Gyldig fra");
        pnlAccreditation.add(lblValidFrom, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblValidTo = new JLabel();
        lblValidTo.setText("Gyldig til");
        pnlAccreditation.add(lblValidTo, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAccreditedByCaption = new JLabel();
        lblAccreditedByCaption.setText("Akkreditert av");
        pnlAccreditation.add(lblAccreditedByCaption, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAccreditedDateCaption = new JLabel();
        lblAccreditedDateCaption.setText("Akkreditert dato");
        pnlAccreditation.add(lblAccreditedDateCaption, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLastPrintedCaption = new JLabel();
        lblLastPrintedCaption.setText("Sist skrevet ut");
        pnlAccreditation.add(lblLastPrintedCaption, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrintsCaption = new JLabel();
        lblPrintsCaption.setText("Antall utskrifter");
        pnlAccreditation.add(lblPrintsCaption, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateTimeField2();
        pnlAccreditation.add(dfFrom, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateTimeField2();
        pnlAccreditation.add(dfTo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAccreditedBy = new JLabel();
        lblAccreditedBy.setText("");
        pnlAccreditation.add(lblAccreditedBy, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAccreditedDate = new JLabel();
        lblAccreditedDate.setText("");
        pnlAccreditation.add(lblAccreditedDate, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblLastPrinted = new JLabel();
        lblLastPrinted.setText("");
        pnlAccreditation.add(lblLastPrinted, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPrints = new JLabel();
        lblPrints.setText("");
        pnlAccreditation.add(lblPrints, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnDeleteAccreditation = new JButton();
        btnDeleteAccreditation.setText("Slett akkreditering");
        // The delete button sits in row 3, under the create button in row 1.
        pnlAccreditation.add(btnDeleteAccreditation, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCreateAccreditation = new JButton();
        btnCreateAccreditation.setText("Ny akkreditering");
        pnlAccreditation.add(btnCreateAccreditation, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlActivities = new JPanel();
        pnlActivities.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlActivities, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlActivities.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Aktiviteter", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        pnlTable = new JPanel();
        pnlTable.setLayout(new BorderLayout(0, 0));
        pnlActivities.add(pnlTable, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the inner form panel, while getComponent returns the whole pane including the
        // preview.
        return main;
    }

    /**
     * Lists the activities of the selected person in the current order; rows arrive from a
     * background load.
     */
    private class TableModel extends DXAbstractTableModel<ActivityPerson> {
        /**
         * Rises on every select, so a load can tell whether it is still the newest one.
         */
        private int generation;

        @Override public int getColumnCount() {
            return 3;
        }

        /**
         * Column 0 gives the description, column 1 the formatted start, and any other column the
         * formatted end.
         */
        @Override public Object getValueAt(int rowIndex, int columnIndex) {
            ActivityPerson activityPerson = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return activityPerson.getActivityDescription();
                case 1:
                    return TextUtil.formatDateTime(activityPerson.getActivityStart());
                default:
                    return TextUtil.formatDateTime(activityPerson.getActivityEnd());
            }
        }

        public void select(Person person) {
            // Example: selecting A sets 1 and selecting B sets 2; when A's load finishes, its
            // current of 1 no longer equals 2, so its rows are dropped.
            final int current = ++generation;
            // Old rows are removed at once, so the table is empty while the new load runs.
            clear();
            if (person != null) {
                if (EfestivalCache.getInstance().isInProject(person)) {
                    new Thread(new Runnable() {
                        @Override public void run() {
                            try {
                                // The partner ID is bound first, ahead of the order and person
                                // placeholders appended here; rows are sorted by activity start.
                                final List<ActivityPerson> activities = DataObject.load(ActivityPerson.class, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ? and per.id = ? order by akt.tid_fra", Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), person.getId());
                                // Rows are added on the event dispatch thread. A result from an
                                // earlier selection that finishes late is dropped.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override public void run() {
                                        if (current == generation) addAll(activities);
                                    }
                                });
                            } catch (DatabaseException e) {
                                // On failure the table stays empty.
                                ExceptionHandler.handle(e);
                            }
                        }
                    }).start();
                }
            }
        }
    }
}
