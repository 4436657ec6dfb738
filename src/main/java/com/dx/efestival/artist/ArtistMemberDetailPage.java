/*
 * Provides the "Medlemmer" detail page for an artist: a table of the artist's members on the left
 * and an editable form for the selected member on the right. Selecting an artist loads the table;
 * selecting a row fills the form and resets change tracking, so only later user edits mark the
 * page as changed. Saving copies the form into the selected member and writes it on a background
 * thread, then asks DatabaseWatcher to reload members. The page also deletes a member's link to
 * the artist, creates travel routes for selected members (optionally copied from the artist's
 * first route), and lets rows be dragged onto room allotments to start a booking whose dates come
 * from the artist's travel details.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingManager;
import com.dx.efestival.booking.RoomAlotment;
import com.dx.efestival.booking.RoomBookingDND;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ArtistMemberDetailPage extends JPanel implements DetailPage<Artist>, ChangeListener, ListSelectionListener, DeleteProxy {
    /**
     * Form panel built by $$$setupUI$$$; it becomes the right half of the split, while the page
     * itself is the root returned by getComponent.
     */
    private JPanel main;
    private JTextField txtFirstname;
    private JTextField txtLastname;
    private JTextField txtAddr1;
    private JTextField txtAddr2;
    private JTextField txtPostalCode;
    private JTextField txtPost;
    private DateField dfBirth;
    private JTextField txtPhone;
    private JTextField txtMobile;
    private JTextField txtEmail;
    private JRadioButton rdFast;
    private JRadioButton rdGuest;
    private JRadioButton rdCrew;
    private JRadioButton rdMgmt;
    private JTextArea txtNote;
    private DXTable table;
    /**
     * Table model holding the current artist's members; row indexes from the table are passed
     * straight to model.get, so rows are not sorted or filtered between view and model.
     */
    private ArtistMemberModel model;
    /**
     * One Change tracker per editable field or button group; isChanged and clearChanges walk this
     * list, so any new form field must be added here to count as an edit.
     */
    private ArrayList<Change> changes;
    private ArrayList<ChangeListener> listeners;
    /**
     * Artist last passed to select(Artist); the travel-route action and the drag handler read it
     * later, so it must be set before either is used.
     */
    private Artist artist;
    /**
     * Member shown in the form and the target of saveValues; it is reassigned on every settled
     * table selection.
     */
    private ArtistMember member;
    /**
     * Pane refreshed after travel routes are created; it is only assigned through
     * setTravelRouteDetailPane.
     */
    private TravelRouteDetailPane travelRouteDetailPane;

    public ArtistMemberDetailPage() {
        // Builds the form fields first, because the Change trackers and button group below wrap
        // those field objects.
        $$$setupUI$$$();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();

        // Local split container holding the table on the left and the form panel (the field main)
        // on the right; 400 is passed as the split layout's second argument.
        JPanel main = new JPanel(new SplitLayout(false, 400));
        setLayout(new BorderLayout());
        add(main, BorderLayout.CENTER);
        DXToolbar toolbar = new DXToolbar();
        add(toolbar, BorderLayout.NORTH);

        // The action is both a toolbar button and a selection listener on the table, so its
        // enabled state follows the row selection.
        AddMemberTravelRouteAction addRouteAction = new AddMemberTravelRouteAction();
        toolbar.add(addRouteAction);
        model = new ArtistMemberModel();
        table = new DXTable(model);
        main.add(new StripedScrollPane(table), "LEFT");
        main.add(this.main, "RIGHT");

        table.configureColumn(0, "Fornavn", 150);
        table.configureColumn(1, "Etternavn", 150);
        table.configureColumn(2, "Type", 80);
        // Grouping makes the four type buttons mutually exclusive, and the same group is tracked
        // below as a single change source.
        ButtonGroup group = GuiUtil.groupButtons(rdFast, rdGuest, rdCrew, rdMgmt);

        // A birth date is optional, so the date field accepts and starts with null rather than
        // forcing a date.
        dfBirth.setAllowNull(true);
        dfBirth.setDate(null);

        // Every tracker reports to this page's change method, which forwards the event to
        // registered listeners with the page itself as the source.
        changes.add(new ButtonGroupChange(group, this));
        changes.add(new TxtChange(txtFirstname, this));
        changes.add(new TxtChange(txtLastname, this));
        changes.add(new TxtChange(txtAddr1, this));
        changes.add(new TxtChange(txtAddr2, this));
        changes.add(new TxtChange(txtPostalCode, this));
        changes.add(new TxtChange(txtPost, this));
        changes.add(new TxtChange(txtPhone, this));
        changes.add(new TxtChange(txtMobile, this));
        changes.add(new TxtChange(txtEmail, this));
        changes.add(new DateFieldChange(dfBirth, this));
        changes.add(new TxtChange(txtNote, this));
        GuiUtil.configureLineWrap(txtNote);

        // The page's own selection listener is added before the action's, so the form is filled
        // before the action recomputes whether it is enabled.
        table.getSelectionModel().addListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(addRouteAction);
        // Lets the shared proxy machinery pick up the delete capability this page implements
        // (canDelete, delete, getDeleteDescription).
        Proxies.applyCapabilities(table, this);
        table.setDragEnabled(true);
        table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(EfestivalDataFlavors.BOOKING_DATA_FLAVOR, (DataFlavor) null) {
            // Nothing can be dropped onto the members table; returning false refuses every drop,
            // so the table only serves as a drag source.
            @Override
            public boolean drop(Point location, DataFlavor flavor, Object object) {
                return false;
            }

            // Packs the selected members into an ArtistDND: one selected row uses the
            // single-person constructor, two or more build a list in selection order; with no
            // selection, or a drag from another component, null is returned.
            public Object drag(JComponent c, DataFlavor flavor) {
                if (c == table) {
                    if (table.getSelectedRowCount() == 1) {
                        return new ArtistDND(model.get(table.getSelectedRow()));
                    } else if (table.getSelectedRowCount() > 1) {
                        ArrayList<Person> list = new ArrayList<Person>();
                        int[] rows = table.getSelectedRows();
                        for (int i=0;i<rows.length;i++) {
                            int row = rows[i];
                            list.add(model.get(row));
                        }
                        return new ArtistDND(list);
                    }
                }
                return null;
            }
        }));
    }

    /**
     * No field rules are checked here; any form content is accepted for saving.
     */
    @Override
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Medlemmer";
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Stores the artist for later actions and reloads the member table; the form is only refilled
     * once the table selection changes.
     */
    @Override
    public void select(Artist object) {
        this.artist = object;
        model.load(object);
    }

    public void changed(Artist object) {
    }

    /**
     * Fills the form from the given member, or blanks every field when null; it ends by clearing
     * the change trackers so loading values is not seen as a user edit.
     */
    public void select(ArtistMember object) {
        if (object != null) {
            txtFirstname.setText(object.getFirstName());
            txtLastname.setText(object.getLastName());
            txtAddr1.setText(object.getAddr1());
            txtAddr2.setText(object.getAddr2());
            txtPostalCode.setText(object.getPostalCode());
            txtPost.setText(object.getPost());
            txtPhone.setText(object.getTelephone());
            txtMobile.setText(object.getMobilePhone());
            txtEmail.setText(object.getEmail());
            dfBirth.setDate(object.getBirth());
            txtNote.setText(object.getNote());

            // Maps the member type to its radio button; any type not matched falls back to the
            // guest button.
            switch (object.getType()) {
                case gjest:
                    rdGuest.setSelected(true);
                    break;
                case management:
                    rdMgmt.setSelected(true);
                    break;
                case crew:
                    rdCrew.setSelected(true);
                    break;
                case fast:
                    rdFast.setSelected(true);
                    break;
                default:
                    rdGuest.setSelected(true);
                    break;
            }
        } else {
            txtFirstname.setText("");
            txtLastname.setText("");
            txtAddr1.setText("");
            txtAddr2.setText("");
            txtPostalCode.setText("");
            txtPost.setText("");
            txtPhone.setText("");
            txtMobile.setText("");
            txtEmail.setText("");
            dfBirth.setDate(null);
            // Each button is deselected one at a time; whether the group then shows no selection
            // depends on ButtonGroup rules.
            rdCrew.setSelected(false);
            rdGuest.setSelected(false);
            rdMgmt.setSelected(false);
            rdFast.setSelected(false);
            txtNote.setText("");

        }
        // Must run after all the setters above, since the trackers take the freshly loaded values
        // as their new unchanged baseline.
        clearChanges();
    }

    /**
     * Writes every form field into the selected member on the calling thread, then performs the
     * database save on a new thread so the UI is not blocked while it runs.
     */
    @Override
    public void saveValues() throws DatabaseException {
        member.setFirstName(txtFirstname.getText());
        member.setLastName(txtLastname.getText());
        member.setPostalCode(txtPostalCode.getText());
        member.setPost(txtPost.getText());
        member.setAddr1(txtAddr1.getText());
        member.setAddr2(txtAddr2.getText());
        member.setTelephone(txtPhone.getText());
        member.setMobilePhone(txtMobile.getText());
        member.setEmail(txtEmail.getText());
        member.setBirth(dfBirth.getDate());
        member.setNote(txtNote.getText());

        // Checks the buttons in a fixed order (fast, crew, management); if none is selected the
        // member is saved as a guest.
        if (rdFast.isSelected()) {
            member.setType(ArtistMember.Type.fast);
        } else if (rdCrew.isSelected()) {
            member.setType(ArtistMember.Type.crew);
        } else if (rdMgmt.isSelected()) {
            member.setType(ArtistMember.Type.management);
        } else {
            member.setType(ArtistMember.Type.gjest);
        }
        // Captures the member in a final local so the background save keeps this member even if a
        // new table selection replaces the field meanwhile.
        final ArtistMember theMember = member;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    theMember.save();
                    // Runs only after a successful save, so other views reload members only when
                    // the write has gone through; failures go to the shared exception handler
                    // instead.
                    DatabaseWatcher.getInstance().reload(ArtistMember.class);
                } catch (DatabaseException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }).start();
    }

    @Override
    public String getAdditionalInformation() {
        return null;
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window) {
    }

    /**
     * Reports true as soon as any tracker reports a change; with no trackers it would report
     * false.
     */
    @Override
    public boolean isChanged() {
        for (int i=0;i<changes.size();i++) {
                    Change change = changes.get(i);
                    if (change.isChanged()) {
                        return true;
                    }
                }
        return false;
    }

    /**
     * Resets every tracker, so isChanged returns false until the user edits a field again.
     */
    @Override
    public void clearChanges() {
        for (int i=0;i<changes.size();i++) {
                    Change change = changes.get(i);
                    change.clearChanges();
                }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void cleanup() {
    }

    /**
     * Every field change is re-broadcast to all listeners with this page as the argument, so
     * listeners see the page, not the individual field.
     */
    @Override
    public void change(Change change) {
        for (int i=0;i<listeners.size();i++) {
                    listeners.get(i).change(this);
                }
    }

    /**
     * Ignores intermediate events while the user is still dragging a selection and acts only once
     * it settles; the lead selected row becomes the current member and fills the form.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            member = model.get(table.getSelectedRow());
            select(member);
        }
    }

    /**
     * Deleting is offered only while a table row is selected.
     */
    @Override
    public boolean canDelete() {
        return table.getSelectedRow() >= 0;
    }

    /**
     * Removes the selected member from the current artist inside a progress dialog; the member is
     * read from the selection before the dialog starts, so later selection changes do not alter
     * which one is removed.
     */
    @Override
    public void delete() {
        final ArtistMember member = model.get(table.getSelectedRow());
        new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", "Sletter", new RunnableTask() {
            @Override
            public void run() {
                try {
                    // Deletes only the artist_person link row for this artist and person; the
                    // person record itself is left in place, then members are reloaded so the
                    // table drops the row.
                    Database.execute("delete from artist_person where artist_id = ? and person_id = ?", member.getArtistID(), member.getId());
                    DatabaseWatcher.getInstance().reload(ArtistMember.class);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }, true);
    }

    @Override
    public String getDeleteDescription() {
        // Builds the text for the delete confirmation from the form, which shows the selected
        // member; for example first name Kari and last name Nordmann gives "Kari Nordmann".
        return String.format("%s %s", txtFirstname.getText(), txtLastname.getText());
    }

    @Override
    public String getDeleteActionName() {
        return null;
    }

    /**
     * Toolbar action that gives each selected member a new travel route, optionally copying the
     * details of the artist's first route in the open project.
     */
    private class AddMemberTravelRouteAction extends GenericAction implements ListSelectionListener {
        private AddMemberTravelRouteAction() {
            super("Reiserute", "Legg til reiserute for medlem", ImageLoader.loadImageIcon("icons", "anchor.png"));
            // Starts disabled; valueChanged enables it once a project is open and a row is
            // selected.
            setEnabled(false);
        }

        /**
         * Collects the selected members on the calling thread before the dialog opens, so the task
         * works on the selection as it was when the action fired.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            final ArrayList<ArtistMember> members = new ArrayList<ArtistMember>();
            int[] rows = table.getSelectedRows();
            for (int i=0;i<rows.length;i++) {
                int row = rows[i];
                members.add(model.get(row));
            }
            new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til reiserute", new RunnableTask() {
                @Override
                public void run() {
                    try {
                        // Loads the travel routes linked to the current artist and limited to the
                        // open project's order id; the artist must have been set by
                        // select(Artist).
                        java.util.List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute.id and reiserute.prosjekt_id = ?", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
                        // The copy question is asked only when at least one route exists; with no
                        // routes copy is false and each member gets an empty route.
                        boolean copy = routes.size() > 0 ? JOptionPane.showConfirmDialog(getDialog(), "Vil du bruke hovedreiserutensom utgangspunkt?", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION : false;
                        // The main route's details are only needed (and only available) when copying
                        java.util.List<TravelRouteDetail> details = copy
                                ? DataObject.load(TravelRouteDetail.class, "select * from reiserute_detalj where reiserute_id = ?", routes.get(0).getId())
                                : new ArrayList<TravelRouteDetail>();

                        // Each member gets a fresh TravelRoute linked through a reiserute_person
                        // row; for example 3 selected members and a first route with 4 details,
                        // with copying chosen, give 3 routes, 3 link rows and 12 copied details.
                        for (int i=0;i<members.size();i++) {
                            ArtistMember member = members.get(i);
                            TravelRoute travelRoute = DataObject.create(TravelRoute.class);
                            Database.execute("insert into reiserute_person (reiserute_id, person_id) values (?, ?)", travelRoute.getId(), member.getId());

                            // The same loaded detail objects are copied onto every new route, so
                            // every member starts from identical details.
                            if (copy) {
                                for (int j=0;j<details.size();j++) {
                                    TravelRouteDetail detail = details.get(j);
                                    detail.copy(travelRoute);
                                }
                            }
                        }

                        // Refreshes the travel-route pane after all members are processed; it runs
                        // only if no DatabaseException occurred, and the pane must have been set
                        // through setTravelRouteDetailPane.
                        travelRouteDetailPane.reloadMembers();
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        /**
         * Re-evaluated on every selection event, including adjusting ones, so the button follows
         * the selection closely.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
        }
    }

    /**
     * Drag payload carrying one or more persons; when dropped on a room allotment it books those
     * persons with dates taken from the artist's travel details.
     */
    class ArtistDND extends RoomBookingDND {
        private ArtistDND(java.util.List<Person> persons) {
            super(persons);
        }

        private ArtistDND(Person person) {
            super(person);
        }

        /**
         * The drop object is cast to RoomAlotment, so this handler expects to be dropped only
         * where a room allotment is the drop object.
         */
        @Override
        public void handle(JComponent target, Object dropObject) {
            // Captures the artist on the event thread before the background work starts, so a
            // later artist selection does not change which artist's dates are used.
            final Artist artist = ArtistMemberDetailPage.this.artist;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Date from = null;
                        Date to = null;
                        // Groups the artist's travel details by type and takes the latest
                        // tidspunkt_til for each, giving at most one row per type.
                        List<DefaultDataObject> travel = DataObject.load(DefaultDataObject.class,
                                "select type, max(tidspunkt_til) as dato from reiserute_detalj, reiserute_artist where reiserute_artist.artist_id = ? and reiserute_artist.reiserute_id = reiserute_detalj.reiserute_id group by type", artist.getId());
                        // The first row sets from if its type is ankomst and to otherwise; a null
                        // date leaves the value null. Type strings must match a
                        // TravelRouteDetail.Type constant name because valueOf is used.
                        if (travel.size() > 0) {
                            DefaultDataObject first = travel.get(0);
                            if (TravelRouteDetail.Type.valueOf((String) first.getValue("type")) == TravelRouteDetail.Type.ankomst) {
                                from = first.isSet("dato") ? (Date) first.getValue("dato") : null;
                            } else {
                                to = first.isSet("dato") ? (Date) first.getValue("dato") : null;
                            }
                        }
                        // A second row is handled the same way; for example rows ankomst with date
                        // A and another type with date B give from = A and to = B, whichever order
                        // they come in, while no rows leave both null.
                        if (travel.size() > 1) {
                            DefaultDataObject second = travel.get(1);
                            if (TravelRouteDetail.Type.valueOf((String) second.getValue("type")) == TravelRouteDetail.Type.ankomst) {
                                from = second.isSet("dato") ? (Date) second.getValue("dato") : null;
                            } else {
                                to = second.isSet("dato") ? (Date) second.getValue("dato") : null;
                            }
                        }
                        // Books the persons carried by this payload into the dropped allotment,
                        // passing the derived dates, which may be null.
                        BookingManager.doBooking((RoomAlotment) dropObject, persons, from, to);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Must be called before the travel-route action runs, since the action refreshes this pane
     * after creating routes.
     */
    public void setTravelRouteDetailPane(TravelRouteDetailPane travelRouteDetailPane) {
        this.travelRouteDetailPane = travelRouteDetailPane;
    }

    /**
     * Builds the form panel: details on the left above the type buttons, with the note area in a
     * right column spanning both.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Three columns (content, 4dlu gap, growing column) and three rows (details, 4dlu gap,
        // growing row) for the outer form.
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow"));
        final JPanel pnlDetails = new JPanel();
        // Field labels sit in column 1 and fields in columns 3 to 7, on odd rows 1 to 15 separated
        // by 4dlu gap rows.
        pnlDetails.setLayout(new FormLayout("fill:p:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:6dlu:noGrow,fill:200px:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFirstname = new JLabel();
        lblFirstname.setText("Fornavn");
        pnlDetails.add(lblFirstname, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLastname = new JLabel();
        lblLastname.setText("Etternavn");
        pnlDetails.add(lblLastname, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAddress = new JLabel();
        lblAddress.setText("Adresse");
        pnlDetails.add(lblAddress, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAddr1 = new JTextField();
        // Spans 5 columns (3 to 7) so the first address line covers the full form width; name and
        // second address fields do the same.
        pnlDetails.add(txtAddr1, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtFirstname = new JTextField();
        pnlDetails.add(txtFirstname, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLastname = new JTextField();
        txtLastname.setText("");
        pnlDetails.add(txtLastname, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPostalCode = new JLabel();
        lblPostalCode.setText("Postnummer");
        pnlDetails.add(lblPostalCode, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBirth = new JLabel();
        lblBirth.setText("Fødselsdato");
        pnlDetails.add(lblBirth, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPost = new JLabel();
        lblPost.setText("Sted");
        pnlDetails.add(lblPost, new CellConstraints(5, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPostalCode = new JTextField();
        pnlDetails.add(txtPostalCode, new CellConstraints(3, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPost = new JTextField();
        pnlDetails.add(txtPost, new CellConstraints(7, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAddr2 = new JTextField();
        pnlDetails.add(txtAddr2, new CellConstraints(3, 7, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfBirth = new DateField();
        pnlDetails.add(dfBirth, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPhone = new JLabel();
        lblPhone.setText("Telefon");
        pnlDetails.add(lblPhone, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblMobile = new JLabel();
        lblMobile.setText("Mobil");
        pnlDetails.add(lblMobile, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblEmail = new JLabel();
        lblEmail.setText("Epost");
        pnlDetails.add(lblEmail, new CellConstraints(5, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPhone = new JTextField();
        pnlDetails.add(txtPhone, new CellConstraints(3, 13, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtMobile = new JTextField();
        pnlDetails.add(txtMobile, new CellConstraints(3, 15, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtEmail = new JTextField();
        pnlDetails.add(txtEmail, new CellConstraints(7, 13, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlNote = new JPanel();
        pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // Placed in column 3 spanning rows 1 to 3, so the note area takes the full height beside
        // both the details and the type panel.
        main.add(pnlNote, new CellConstraints(3, 1, 1, 3, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlNote.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane spNote = new JScrollPane();
        pnlNote.add(spNote, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        spNote.setViewportView(txtNote);
        final JPanel pnlType = new JPanel();
        pnlType.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        // The type panel sits in row 3 under the details, with the four radio buttons in columns
        // 1, 3, 5 and 7.
        main.add(pnlType, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        rdFast = new JRadioButton();
        rdFast.setText("Fast medlem");
        pnlType.add(rdFast, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdGuest = new JRadioButton();
        rdGuest.setText("Gjest");
        pnlType.add(rdGuest, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdCrew = new JRadioButton();
        rdCrew.setText("Crew");
        pnlType.add(rdCrew, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        rdMgmt = new JRadioButton();
        rdMgmt.setText("Management/byrå");
        pnlType.add(rdMgmt, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the form panel, not this page, which getComponent returns instead.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
