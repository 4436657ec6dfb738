/*
 * Shows and edits the room allotments of one booking place for the open project: a table lists
 * them and a form below edits the selected one, beside a room overview. Selecting a place makes
 * the inner Model fetch allotments on a worker thread and add them on the Swing thread, and its
 * DataObjectContainer callbacks keep the rows current afterwards. When the table selection moves
 * and a field has changed, the user is asked whether to save; saveValues then grows or shrinks the
 * per-day room rows to fit the new period and count before saving the allotment. Dropping people,
 * bookings or artists on a row books them into that allotment.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The page is both the change sink for its own form fields and the action listener of the type
 * combo box. setEfestivalWindow must be called before select or any watcher callback, because
 * Model uses window to refresh the title.
 */
public class AlotmentDetailPage extends JPanel implements DetailPage<BookingPlace>, ChangeListener, ActionListener {
    private DateFormat dateFormat;
    private Model model;
    private DXTable table;
    private EfestivalWindow window;
    private RoomOverview roomOverview;
    private JPanel main;
    private JTextArea txtNote;
    private DateField dfFrom;
    private DateField dfTo;
    private JComboBox cmbType;
    private NumberTextField txtRooms;
    private VerifyNumberTextField txtPrice;
    private NumberTextField txtBeds;
    private JTextField txtStandard;
    private DateField dfCancel;
    /**
     * Holds one tracker per form field; isChanged and clearChanges walk the whole list, so a new
     * editable field needs an entry here to count as an edit.
     */
    private ArrayList<Change> changes;
    private ArrayList<ChangeListener> listeners;
    private DateFieldChange fromChange;
    private DateFieldChange toChange;
    private TxtChange roomsChange;
    private TypeModel typeModel;
    /**
     * Row whose values the form shows and that saveValues writes back to. It is updated only after
     * the save-or-reload decision, so during that decision it still points at the row the user
     * left.
     */
    private int lastSelectedRow;
    /**
     * Couples the From and To fields; reload stops it while it sets both dates, so loading one
     * date does not adjust the other.
     */
    private final FromToDateTimeFieldHandler dateTimeHandler;
    /**
     * Couples From with the cancel date in the same way as dateTimeHandler.
     */
    private final FromToDateTimeFieldHandler dateTimeCancelHandler;

    public AlotmentDetailPage() {
        // $$$setupUI$$$ must run first because it creates the fields that the Change trackers and
        // handlers below wrap.
        super(new SplitLayout(false, 450));
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        model = new Model();
        // The table overrides tooltips so hovering over the Belegg cell of a row shows that
        // allotment's note. A null result means no tooltip, which happens outside that column,
        // below the last row, or when the note is empty.
        table = new DXTable(model) {
            @Override
            public String getToolTipText(MouseEvent event) {
                int column = GuiUtil.getColumnForX(this, event.getX());
                if (column == Model.COL_BELEGG) {
                    int row = GuiUtil.getRowForY(this, event.getY());
                    if (row >= 0) {
                        RoomAlotment alotment = AlotmentDetailPage.this.model.get(row);
                        String note = alotment.getNote();
                        if (note.length() > 0) {
                            return note;
                        }
                    }
                }
                return null;
            }
        };
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();
        lastSelectedRow = -1;
        fromChange = new DateFieldChange(dfFrom, this);
        changes.add(fromChange);
        toChange = new DateFieldChange(dfTo, this);
        changes.add(toChange);
        changes.add(new ComboBoxChange(cmbType, this));
        roomsChange = new TxtChange(txtRooms, this);
        changes.add(roomsChange);
        changes.add(new TxtChange(txtPrice, this));
        changes.add(new TxtChange(txtBeds, this));
        changes.add(new TxtChange(txtStandard, this));
        changes.add(new TxtChange(txtNote, this));
        // dfCancel may be left empty, since a null cancel date is allowed and the table shows it
        // as blank.
        changes.add(new DateFieldChange(dfCancel));
        dfCancel.setAllowNull(true);
        txtPrice.setHorizontalAlignment(SwingConstants.RIGHT);
        // The combo box uses TypeModel so typeModel.get and select work with RoomType values;
        // actionPerformed then fills in a default bed count.
        typeModel = new TypeModel(cmbType);
        cmbType.setModel(typeModel);
        cmbType.addActionListener(this);
        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);
        table.configureColumn(Model.COL_HALTA, "", 20);
        table.configureColumn(Model.COL_FROM, "Fra", 50);
        table.configureColumn(Model.COL_TO, "Til", 50);
        table.configureColumn(Model.COL_CANCEL, "Kans.", 50);
        table.configureColumn(Model.COL_NUMBER, "Ant", 30);
        table.configureColumn(Model.COL_TYPE, "Type", 60);
        table.configureColumn(Model.COL_BEDS, "Seng", 30);
        table.configureColumn(Model.COL_STANDARD, "Standard", 60);
        table.configureColumn(Model.COL_PRICE, "Avt pris", 40);
        table.configureColumn(Model.COL_BELEGG, "Belegg", 40);
        table.configureColumn(Model.COL_NOTE, "", 20);
        table.setRenderer(new Renderer());
        table.setDropTarget(new DXDropTarget(table));
        ToolTipManager.sharedInstance().registerComponent(table);
        // The table only accepts drops. drag returns null, and it accepts person, booking and
        // artist flavors.
        table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop((DataFlavor) null, new DataFlavor[]{EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.BOOKING_DATA_FLAVOR, EfestivalDataFlavors.ARTIST_DATA_FLAVOR}) {
            @Override
            public Object drag(JComponent c, DataFlavor flavor) {
                return null;
            }

            @Override
            public boolean drop(Point location, DataFlavor flavor, Object object) {
                if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)) {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0) {
                        RoomAlotment alotment = model.get(row);
                        BookingManager.doBooking(alotment, Arrays.asList((Person) object));
                        return true;
                    }
                } else if (flavor.equals(EfestivalDataFlavors.BOOKING_DATA_FLAVOR)) {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0) {
                        RoomAlotment alotment = model.get(row);
                        ((RoomBookingDND) object).handle(table, alotment);
                        return true;
                    }
                } else {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0) {
                        RoomAlotment alotment = model.get(row);
                        try {
                            List<Person> persons = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", ((Artist) object).getId());
                            BookingManager.doBooking(alotment, persons, null, null);
                            return true;
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean drop(Point location, DataFlavor flavor, List list) {
                if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)) {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0) {
                        RoomAlotment alotment = model.get(row);
                        BookingManager.doBooking(alotment, list);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void exportDone(JComponent source, Transferable data, int action) {
            }
        }));
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    if (isChanged() && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
                            @Override
                            public void run() {
                                try {
                                    saveValues();
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            reload();
                                        }
                                    });
                                } catch (DatabaseException e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        }, true);
                    } else {
                        reload();
                    }
                    lastSelectedRow = table.getSelectedRow();
                }
            }
        });
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(new StripedScrollPane(table), BorderLayout.CENTER);
        pnl.add(main, BorderLayout.SOUTH);
        // Form and table go on the left of the split, and the room overview for the selected
        // allotment goes on the right.
        add(pnl, "LEFT");
        roomOverview = new RoomOverview();
        add(new JScrollPane(roomOverview), "RIGHT");
        dateTimeHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);
        dateTimeCancelHandler = new FromToDateTimeFieldHandler(dfFrom, dfCancel);
    }

    /**
     * Fills the form from the selected allotment, or with defaults (today, zero counts, dobbel, no
     * cancel date) when nothing is selected. clearChanges at the end keeps these loaded values
     * from counting as user edits.
     */
    private void reload() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            RoomAlotment alotment = model.get(row);
            try {
                dateTimeHandler.stopHandling();
                dateTimeCancelHandler.stopHandling();
                dfFrom.setDate(alotment.getFrom());
                dfTo.setDate(alotment.getTo());
                dfCancel.setDate(alotment.getCancelDate());
                dateTimeCancelHandler.reset();
                dateTimeHandler.reset();
            } finally {
                dateTimeHandler.startHandling();
                dateTimeCancelHandler.startHandling();
            }
            txtRooms.setValue(alotment.getNumber());
            txtBeds.setValue(alotment.getBeds());
            txtPrice.setValue(alotment.getAgreedPrice());
            txtStandard.setText(alotment.getStandard());
            typeModel.select(alotment.getType());
            txtNote.setText(alotment.getNote());
            // The overview loads on its own thread; see loadRoomOverview.
            loadRoomOverview(alotment);
        } else {
            Date now = new Date();
            dfFrom.setDate(now);
            dfTo.setDate(now);
            cmbType.setSelectedIndex(-1);
            cmbType.setSelectedItem(null);
            txtRooms.setValue(0);
            txtBeds.setValue(0);
            txtPrice.setValue(0);
            txtStandard.setText("");
            typeModel.select(RoomType.dobbel);
            txtNote.setText("");
            dfCancel.setDate(null);
            roomOverview.clear();
        }
        clearChanges();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Alotment";
    }

    /**
     * Replaces the rows with the place's allotments and resets both date handlers. The rows arrive
     * later, from Model.load's worker thread.
     */
    @Override
    public void select(BookingPlace place) {
        model.load(place);
        dateTimeCancelHandler.reset();
        dateTimeHandler.reset();
    }

    @Override
    public void saveValues() throws DatabaseException {
        RoomAlotment alotment = model.get(lastSelectedRow);
        // Goes ahead when neither date changed, or when no booked room of this allotment lies
        // before the new From or after the new To. For example, shortening a period whose last day
        // has a booking leads to the error dialog at the end.
        if (!(fromChange.isChanged() || toChange.isChanged()) || (Database.count("select count(*) from rom where romtildeling_id = ? and booked = true and (dato < ? or dato > ?)", alotment.getId(), dfFrom.getDate(), dfTo.getDate()) <= 0)) {
            if (roomsChange.isChanged()) {
                // The new number of rooms must cover every room sequence that already has bookings
                List<DefaultDataObject> rooms = DataObject.load(DefaultDataObject.class, "select count(*) as antall, sekvens from rom where romtildeling_id = ? and booked is true group by sekvens", alotment.getId());
                // rooms holds one row per sequence that has bookings. If sequences 0, 2 and 4 have
                // bookings, rooms.size() is 3, so asking for 2 rooms is refused.
                if (rooms.size() > txtRooms.getValue().intValue()) {
                    JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det vil bli for få rom med denne endringen.", "Kan ikke endre", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            GregorianCalendar cal = new GregorianCalendar();
            if (fromChange.isChanged()) {
                // Make sure rooms are in the table
                if (dfFrom.getDate().compareTo(alotment.getFrom()) < 0) {
                    int days = Util.getDays(dfFrom.getDate(), alotment.getFrom());
                    cal.setTime(dfFrom.getDate());
                    // Starting at the new From and stepping one day at a time, this creates rows
                    // for sequences 0 to number-1. number is still the old count, so sequences
                    // added by the count step below are filled in separately over the whole new
                    // period.
                    for (int i = 0; i < days; i++) {
                        for (int j = 0; j < alotment.getNumber(); j++) {
                            new Room(alotment, j, cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else {
                    // Delete rooms
                    Database.execute("delete from rom where romtildeling_id = ? and dato < ?", alotment.getId(), dfFrom.getDate());
                }
                loadRoomOverview(alotment);
            }
            if (toChange.isChanged()) {
                // A later To adds days after the old end. A date not later than the old To deletes
                // rows dated after the new To.
                if (dfTo.getDate().compareTo(alotment.getTo()) > 0) {
                    // When the end moves later, day counting starts at the old To date. The old
                    // last date already has rooms, so the loop starts on the day after it.
                    int days = Util.getDays(alotment.getTo(), dfTo.getDate());
                    cal.setTime(alotment.getTo());
                    cal.add(Calendar.DATE, 1);
                    for (int i = 0; i < days; i++) {
                        for (int j = 0; j < alotment.getNumber(); j++) {
                            new Room(alotment, j, cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else {
                    // Delete rooms
                    Database.execute("delete from rom where romtildeling_id = ? and dato > ?", alotment.getId(), dfTo.getDate());
                }
                loadRoomOverview(alotment);
            }
            if (roomsChange.isChanged()) {
                // diff is the old count minus the new count. A negative diff means rooms are
                // added. New rooms take the lowest sequences not in use, so going from 3 to 5 rooms
                // with sequences 0 to 2 creates sequences 3 and 4 on every day from From onward.
                int diff = (alotment.getNumber() - txtRooms.getValue().intValue());
                if (diff < 0) {
                    diff = diff * -1;
                    // Days here come from the edited From and To fields, because the date changes
                    // above have already been applied to the room rows. Both ends get rooms.
                    int days = Util.getDays(dfFrom.getDate(), dfTo.getDate()) + 1;
                    cal.setTime(dfFrom.getDate());
                    int[] sequences = new int[diff];
                    // Scans s upward from 0 and takes each sequence with no room rows at all until
                    // diff are found. If rows exist for 0 and 2, adding two rooms takes 1 and 3.
                    for (int s = 0, n = 0; n < diff; s++) {
                        if (Database.count("select count(*) from rom where romtildeling_id = ? and sekvens = ?", alotment.getId(), s) == 0) {
                            sequences[n++] = s;
                        }
                    }
                    for (int i = 0; i < days; i++) {
                        for (int j = 0; j < diff; j++) {
                            new Room(alotment, sequences[j], cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else {
                    // Delete unused rooms
                    for (int i = alotment.getNumber() - 1; i >= 0 && diff > 0; i--) {
                        if (Database.count("select count(*) as antall, sekvens from rom where romtildeling_id = ? and sekvens = ? and booked is true group by sekvens", alotment.getId(), i) == 0) {
                            Database.execute("delete from rom where romtildeling_id = ? and sekvens = ?", alotment.getId(), i);
                            diff--;
                        }
                    }
                }
                loadRoomOverview(alotment);
            }
            // The allotment fields are set only after the room rows are adjusted, because the
            // steps above compare the form against the stored From, To and number.
            alotment.setFrom(dfFrom.getDate());
            alotment.setTo(dfTo.getDate());
            alotment.setNumber(txtRooms.getValue().intValue());
            alotment.setBeds(txtBeds.getValue().intValue());
            alotment.setAgreedPrice(txtPrice.getValue().floatValue());
            alotment.setStandard(txtStandard.getText());
            alotment.setType(typeModel.get());
            alotment.setNote(txtNote.getText());
            alotment.setCancelDate(dfCancel.getDate());
            alotment.save();
            // Type and bed count live on every room row too, so each save pushes them to all rows
            // of this allotment, whether or not they changed.
            Database.execute("update rom set type = ?, plasser = ? where romtildeling_id = ?", alotment.getType().toString(), alotment.getBeds(), alotment.getId());
            DatabaseWatcher.getInstance().reload(RoomAlotment.class);
            DatabaseWatcher.getInstance().reload(Room.class);
            DatabaseWatcher.getInstance().reload(RoomBooking.class);
            DatabaseWatcher.getInstance().reload(BookingDetail.class);
        } else {
            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det finnes rom som er booket i perioden, kan ikke endre perioden.", "Kan ikke endre", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public String getAdditionalInformation() {
        // Row count in parentheses, for example "(4)" with four allotments.
        return String.format("(%d)", model.getRowCount());
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    @Override
    public boolean isChanged() {
        // With no selected row, edits are never reported, so a selection change from nothing never
        // prompts to save.
        if (table.getSelectedRow() < 0) {
            return false;
        }
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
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

    /**
     * Stops the model listening to the watcher, empties the table and overview, and releases both
     * date handlers.
     */
    @Override
    public void cleanup() {
        model.cleanup();
        roomOverview.clear();
        dateTimeCancelHandler.cleanup();
        dateTimeHandler.cleanup();
    }

    @Override
    public void changed(BookingPlace place) {
        // Nothing to do here
    }

    /**
     * Builds text with the room count, the type and the short-format From and To dates of the
     * selected allotment.
     */
    public String getDeleteDescription() {
        RoomAlotment alotment = model.get(table.getSelectedRow());
        return String.format("%d %s, %s - %s", alotment.getNumber(), alotment.getType().toString(), dateFormat.format(alotment.getFrom()), dateFormat.format(alotment.getTo()));
    }

    public RoomAlotment getSelected() {
        return model.get(table.getSelectedRow());
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Starts a new thread on each call, so the room overview loads without blocking the caller;
     * saveValues can start up to three in one save.
     */
    private void loadRoomOverview(final RoomAlotment alotment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                roomOverview.load(alotment);
            }
        }).start();
    }

    @Override
    public void change(Change change) {
        for (int i = 0; i < listeners.size(); i++) {
            ChangeListener changeListener = listeners.get(i);
            changeListener.change(this);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        RoomType type = typeModel.get();
        switch (type) {
            case dobbel:
                txtBeds.setValue(2);
                break;
            case enkel:
                txtBeds.setValue(1);
                break;
        }
    }

    /**
     * Draws the table cells. Numbers are shown as whole values, so an agreed price of 1250.5 shows
     * as 1250, and the usage and note columns are drawn as a color and an icon instead of text.
     */
    private class Renderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Number) value = ((Number) value).intValue();
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(null);
            // Each call starts from a white background, so the fill color of the usage column does
            // not carry over to other cells drawn by this shared renderer.
            if (!isSelected) setBackground(Color.white);
            switch (column) {
                case Model.COL_CANCEL:
                case Model.COL_FROM:
                case Model.COL_TO:
                case Model.COL_TYPE:
                case Model.COL_STANDARD:
                    setHorizontalAlignment(LEFT);
                    break;
                case Model.COL_HALTA:
                    // The usage percentage sets the color: below 90 is green, 90 to 99 is yellow,
                    // and 100 or more is red.
                    int percentage = (Integer) value;
                    if (percentage < 90) {
                        setBackground(Color.green);
                    } else if (percentage < 100) {
                        setBackground(Color.yellow);
                    } else {
                        setBackground(Color.red);
                    }
                    setOpaque(true);
                    setText("");
                    break;
                case Model.COL_NOTE:
                    // There is no break here, so note cells fall into default and are also
                    // right-aligned.
                    setText("");
                    setIcon((Boolean) value ? ImageLoader.loadImageIcon("icons", "note.png") : null);
                default:
                    setHorizontalAlignment(RIGHT);
            }
            return this;
        }

        @Override
        public boolean isOpaque() {
            return true;
        }
    }

    /**
     * Table model of the allotments of one booking place. As a DataObjectContainer it gets added,
     * removed and changed allotments, and each callback applies them to data on the Swing thread.
     */
    private class Model extends DXAbstractTableModel<RoomAlotment> implements DataObjectContainer {
        private static final int COL_HALTA = 0;
        private static final int COL_FROM = 1;
        private static final int COL_TO = 2;
        private static final int COL_CANCEL = 3;
        private static final int COL_NUMBER = 4;
        private static final int COL_TYPE = 5;
        private static final int COL_BEDS = 6;
        private static final int COL_STANDARD = 7;
        private static final int COL_PRICE = 8;
        private static final int COL_BELEGG = 9;
        private static final int COL_NOTE = 10;

        /**
         * Stops watching the previous rows, empties the table and updates the title before the
         * async fetch. Nothing is loaded when the place is null or no project is open. The query
         * also returns brukt, the count of rows joined from booked rooms.
         */
        public void load(final BookingPlace bookingPlace) {
            DatabaseWatcher.getInstance().release(this);
            clear();
            window.updateTitle(AlotmentDetailPage.this);
            if (bookingPlace != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
                final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<RoomAlotment> alotments = DataObject.load(RoomAlotment.class, Model.this, "select romtildeling.*, count(*) as brukt, rom.id as dummy from romtildeling left join rom on romtildeling.id = rom.romtildeling_id and rom.booked is true where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? group by romtildeling.id", bookingPlace.getId(), ordre.getOrdreID());
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    Model.this.addAll(alotments);
                                    window.updateTitle(AlotmentDetailPage.this);
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        @Override
        public int getColumnCount() {
            // One column per COL_ constant, 11 in all.
            return COL_NOTE + 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            RoomAlotment alotment = data.get(rowIndex);
            switch (columnIndex) {
                case COL_BELEGG:
                    // Usage is rounded up unless its fraction is below 0.01. For example, 89.5
                    // gives floor(90.49) = 90, and 89.005 gives 89.
                    return String.format("%d%%", (int) Math.floor(alotment.getUsage() + 0.99));
                case COL_BEDS:
                    return alotment.getBeds();
                case COL_CANCEL:
                    Date cancelDate = alotment.getCancelDate();
                    return cancelDate != null ? dateFormat.format(cancelDate) : "";
                case COL_FROM:
                    return dateFormat.format(alotment.getFrom());
                case COL_NUMBER:
                    return alotment.getNumber();
                case COL_PRICE:
                    float price = alotment.getAgreedPrice();
                    // A zero price is returned as an empty String, so the renderer shows a blank
                    // cell instead of 0.
                    return price == 0 ? "" : price;
                case COL_STANDARD:
                    return alotment.getStandard();
                case COL_TO:
                    return dateFormat.format(alotment.getTo());
                case COL_TYPE:
                    return alotment.getType().toString();
                case COL_HALTA:
                    return (int) Math.floor(alotment.getUsage() + 0.99);
                default:
                    // Only COL_NOTE reaches default. It returns whether a note exists, and the
                    // renderer turns that into an icon.
                    return alotment.getNote().length() > 0;
            }
        }

        @Override
        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        int index = data.indexOf(alotment);
                        if (index >= 0) {
                            data.remove(index);
                            fireTableRowsDeleted(index, index);
                        }
                    }
                    window.updateTitle(AlotmentDetailPage.this);
                }
            });
        }

        @Override
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        if (!data.contains(alotment)) {
                            data.add(alotment);
                            fireTableRowsInserted(data.size() - 1, data.size() - 1);
                        }
                    }
                    window.updateTitle(AlotmentDetailPage.this);
                }
            });
        }

        @Override
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        int index = data.indexOf(alotment);
                        if (index >= 0) {
                            data.get(index).update(alotment);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }

        public void cleanup() {
            DatabaseWatcher.getInstance().release(this);
            clear();
        }
    }

    /**
     * Builds the detail form in a 7-column grid. Labels sit in columns 1 and 5, fields in columns
     * 3 and 7, and the even rows and columns are gaps. Standard spans columns 3 to 7, and the note
     * area spans the whole width in row 11.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:22px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:70px:noGrow,top:6dlu:noGrow,center:9px:noGrow"));
        main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra");
        main.add(lblFrom, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateField();
        main.add(dfFrom, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo = new JLabel();
        lblTo.setText("Til");
        main.add(lblTo, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateField();
        main.add(dfTo, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRooms = new JLabel();
        lblRooms.setText("Antall rom");
        main.add(lblRooms, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtRooms = new NumberTextField();
        main.add(txtRooms, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrice = new JLabel();
        lblPrice.setText("Avtalt pris");
        main.add(lblPrice, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPrice = new VerifyNumberTextField();
        main.add(txtPrice, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        main.add(lblType, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbType = new JComboBox();
        main.add(cmbType, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBeds = new JLabel();
        lblBeds.setText("Antall senger");
        main.add(lblBeds, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtBeds = new NumberTextField();
        main.add(txtBeds, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblStandard = new JLabel();
        lblStandard.setText("Standard");
        main.add(lblStandard, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane noteScrollPane = new JScrollPane();
        main.add(noteScrollPane, new CellConstraints(1, 11, 7, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScrollPane.setViewportView(txtNote);
        txtStandard = new JTextField();
        main.add(txtStandard, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCancel = new JLabel();
        lblCancel.setText("Kanselleringsdato");
        main.add(lblCancel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfCancel = new DateField();
        main.add(dfCancel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the detail form panel that $$$setupUI$$$ built, which the constructor puts under the
     * table.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
