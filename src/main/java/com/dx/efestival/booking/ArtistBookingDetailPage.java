/*
 * Shows the room bookings for one artist in the open project and lets the user edit them. The left
 * table lists one Entry per booking, and the right side shows a form for the selected booking next
 * to a table of the persons booked into it. Model.load fills the left table on a background thread
 * and then adds the rows on the event thread. A selection change goes through valueChanged: it
 * offers to save pending edits into the row being left, then reload copies the new row into the
 * form and loads its persons. Dropping persons onto the left table inserts rombooking_person rows,
 * and dragging rows out of the person table deletes them from the selected booking. Every Change
 * tracker in changes, including bookingPersonModel, reports to this page, and the page passes each
 * report on to its own listeners.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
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
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ArtistBookingDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener, ChangeListener {

    /**
     * Short locale date format, used only for the two date columns in Model.getValueAt.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private Model model;
    private SearchAndSortTable table;
    /**
     * Listeners added by the surrounding window; change() notifies each of them with this page as
     * the source.
     */
    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    private JTextField txtSearch = new JTextField();
    private EfestivalWindow window;

    private JPanel main;
    private JCheckBox chkSmoke;
    private JTextArea txtNote;
    private JTextField txtType;
    private JTextField txtBeds;
    private VerifyNumberTextField txtAntall;
    private VerifyNumberTextField txtPrice;
    /**
     * Trackers that isChanged and clearChanges walk together: three text fields, the smoke
     * checkbox and bookingPersonModel, which holds pending price and bill edits per row.
     */
    private ArrayList<Change> changes = new ArrayList<Change>();
    private BookingPersonModel bookingPersonModel;
    private DXTable bookingPersonTable;
    /**
     * Set only at the end of valueChanged, so while a new selection is being handled these still
     * point at the row the user is leaving, and saveValues writes there.
     */
    private int lastSelectedRow = -1;
    private Entry lastSelectedEntry = null;

    /**
     * $$$setupUI$$$ must run first, because it creates main and the form fields that the code
     * below adds to the layout and wraps in Change trackers; without it those would still be null.
     */
    public ArtistBookingDetailPage() {
        super(new SplitLayout(false, 400));
        $$$setupUI$$$();
        model = new Model();
        // Sorting and filtering reorder view rows, so each view row goes through getOrigRow before
        // it indexes model; hovering column 2 shows the entry's joined names.
        table = new SearchAndSortTable(model) {
            @Override
            public String getToolTipText(MouseEvent event) {
                int row = GuiUtil.getRowForY(this, event.getY());
                int column = GuiUtil.getColumnForX(this, event.getX());
                if (row >= 0 && column == 2) {
                    return ArtistBookingDetailPage.this.model.get(getOrigRow(row)).getNames();
                }
                return null;
            }
        };

        // The search field sits above the booking table; each edit to it re-runs SpeedFilter
        // through the document listener below.
        JPanel pnlLeft = new JPanel(new BorderLayout());
        pnlLeft.add(txtSearch, BorderLayout.NORTH);
        pnlLeft.add(new StripedScrollPane(table));
        add(pnlLeft, "LEFT");
        // The right half is split again, into the booking form (main) on the left and the person
        // table on the right.
        JPanel pnlRight = new JPanel(new SplitLayout(true, 200));
        add(pnlRight, "RIGHT");
        pnlRight.add(main, "LEFT");
        bookingPersonModel = new BookingPersonModel();
        bookingPersonTable = new DXTable(bookingPersonModel);
        // The renderer turns numbers into whole values and draws the bill column as a checkbox,
        // and the editor handles the price and bill columns that BookingPersonModel.isCellEditable
        // allows.
        bookingPersonTable.setRenderer(new PersonBookingRenderer());
        bookingPersonTable.setEditor(new Editor());
        Proxies.applyCapabilities(bookingPersonTable, new PersonRemoveProxy());
        // A Swing component asks for getToolTipText only while it is registered with the shared
        // ToolTipManager, so the override above needs this call.
        ToolTipManager.sharedInstance().registerComponent(table);
        // Column indexes 0 to 5 must match the cases in Model.getValueAt.
        table.configureColumn(0, "Sted", 120);
        table.configureColumn(1, "Fra", 60);
        table.configureColumn(2, "Til", 60);
        table.configureColumn(3, "Pris", 40, DefaultTableCellRenderer.RIGHT);
        table.configureColumn(4, "Ant", 30, DefaultTableCellRenderer.RIGHT);
        table.configureColumn(5, "Gjester", 190);
        table.addFilter(new SpeedFilter());
        table.setRenderer(new Renderer());
        pnlRight.add(new StripedScrollPane(bookingPersonTable), "RIGHT");
        txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            @Override
            public void documentChanged(DocumentEvent e) {
                table.updateFiltering();
            }
        });
        // The booking table only takes drops, in the person flavor; drag below returns null, so
        // nothing can be dragged out of it.
        table.setDropTarget(new DXDropTarget(table));
        table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop( (DataFlavor)null, EfestivalDataFlavors.PERSON_DATA_FLAVOR) {
            @Override
            public boolean drop(Point location, DataFlavor flavor, Object object) {
                int row = GuiUtil.getRowForY(table, location.y);
                if (row >= 0) {
                    final Entry entry = model.get(table.getOrigRow(row));
                    if (entry.isArtist) {
                        return false;
                    }
                    boolean doIt = true;
                    if (entry.persons.size() >= entry.beds) {
                        doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Dette rommet er allerede fullt. Vil du fortsette?",
                        "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                    }
                    if (doIt) {
                        // The insert runs off the event thread, so drop returns true before the
                        // row exists; the reload afterwards lets watchers of BookingDetail pick up
                        // the new person.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    book(object, entry.bookingID);
                                    DatabaseWatcher.getInstance().reload(BookingDetail.class);
                                } catch (DatabaseException e) {
                                    GuiUtil.showError(e);
                                }
                            }
                        }).start();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean drop(Point location, DataFlavor flavor, List list) {
                int row = GuiUtil.getRowForY(table, location.y);
                if (row >= 0) {
                    final Entry entry = model.get(table.getOrigRow(row));
                    if (entry.isArtist) {
                        return false;
                    }
                    boolean doIt = true;
                    if (entry.persons.size() + list.size() > entry.beds) {
                        doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Rommet vil bli overfylt. Vil du fortsette?",
                        "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                    }
                    if (doIt) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Inserts run in list order; if one fails, the exception skips
                                    // the remaining inserts and the reload.
                                    for (int i = 0; i < list.size(); i++) {
                                        book(list.get(i), entry.bookingID);
                                    }
                                    DatabaseWatcher.getInstance().reload(model);
                                } catch (DatabaseException e) {
                                    GuiUtil.showError(e);
                                }
                            }
                        }).start();
                        return true;
                    }
                }
                return false;
            }

            // A Person is linked by id only. Any other object is cast to PersonBooking, as sent by
            // the person table's drag, and keeps its price and bill flag in the new booking.
            private void book(Object object, long bookingID) throws DatabaseException {
                if (object instanceof Person) {
                    Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)",
                        ((Person)object).getId(), bookingID);
                } else {
                    PersonBooking personBooking = (PersonBooking) object;
                    Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)",
                        personBooking.getPersonID(), bookingID, personBooking.getPrice(), personBooking.isBill());
                }
            }

            @Override
            public void exportDone(JComponent source, Transferable data, int action) {
                super.exportDone(source, data, action);
            }

            @Override
            public Object drag(JComponent c, DataFlavor flavor) {
                return null;
            }
        }));
        bookingPersonTable.configureColumn(0, "Fornavn", 120);
        bookingPersonTable.configureColumn(1, "Etternavn", 120);
        bookingPersonTable.configureColumn(2, "Pris", 70);
        bookingPersonTable.configureColumn(3, "Faktureres", 60);
        bookingPersonTable.configureColumn(4, "Mobilnummer", 80);
        bookingPersonTable.configureColumn(5, "Epost", 200);
        bookingPersonTable.setDragEnabled(true);
        // The person table only exports, in the person flavor; its drop always refuses.
        bookingPersonTable.setTransferHandler(new DXTransferHandler(
                new AbstractDragAndDrop(EfestivalDataFlavors.PERSON_DATA_FLAVOR, (DataFlavor)null) {
                    public boolean drop(Point location, DataFlavor flavor, Object object) {
                        return false;
                    }

                    public Object drag(JComponent c, DataFlavor flavor) {
                        // Returns one PersonBooking for a single selected row, a list for several,
                        // and null otherwise; these shapes match the two drop overloads on the
                        // booking table.
                        if (c == bookingPersonTable) {
                            if (bookingPersonTable.getSelectedRowCount() == 1) {
                                return bookingPersonModel.get(bookingPersonTable.getSelectedRow());
                            }
                            else if (bookingPersonTable.getSelectedRowCount() > 1) {
                                ArrayList<PersonBooking> list = new ArrayList<PersonBooking>();
                                int[] rows = bookingPersonTable.getSelectedRows();
                                for (int i = 0; i < rows.length; i++) {
                                    int row = rows[i];
                                    list.add(bookingPersonModel.get(row));
                                }
                                return list;
                            }
                        }
                        return null;
                    }


                    // Once the other side has accepted the drop (any action but NONE), the dragged
                    // rows are treated as moved. The selection is read again here, so it is
                    // expected to be the same rows that drag returned.
                    public void exportDone(JComponent source, Transferable data, int action) {
                        if (action != TransferHandler.NONE) {
                            final ArrayList<PersonBooking> list = new ArrayList<PersonBooking>();
                            if (bookingPersonTable.getSelectedRowCount() == 1) {
                                PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
                                list.add(personBooking);
                            } else if (bookingPersonTable.getSelectedRowCount() > 1) {
                                int[] rows = bookingPersonTable.getSelectedRows();
                                for (int i = 0; i < rows.length; i++) {
                                    int row = rows[i];
                                    list.add(bookingPersonModel.get(row));
                                }
                            }
                            // The rows leave the person table at once; the database delete follows
                            // on a background thread, for the booking selected in the left table.
                            bookingPersonModel.removeAll(list);
                            final Entry bookingEntry = model.get(table.getOrigSelectedRow());
                            new Thread(new Runnable() {
                                public void run() {
                                    // Builds the id list for the IN clause: person ids 4 and 9
                                    // give "4,9", so the statement ends in "person_id in (4,9)".
                                    StringBuffer whereBuf = new StringBuffer();
                                    for (int i = 0; i < list.size(); i++) {
                                        PersonBooking personBooking = list.get(i);
                                        whereBuf.append(String.valueOf(personBooking.getPersonID()));
                                        if (i < list.size() - 1) {
                                            whereBuf.append(",");
                                        }
                                    }
                                    try {
                                        Database.execute(String.format("delete from rombooking_person where rombooking_id = ? and person_id in (%s)", whereBuf.toString()),
                                                 bookingEntry.bookingID);
                                    } catch (DatabaseException e) {
                                        GuiUtil.showError(e);
                                    }
                                }
                            }).start();
                        }
                    }
                }));
        // Registered after the models exist, because valueChanged reads both tables.
        table.getSelectionModel().addListSelectionListener(this);
        changes.add(new TxtChange(txtNote, this));
        changes.add(new CheckboxChange(chkSmoke, this));
        changes.add(new TxtChange(txtAntall, this));
        changes.add(new TxtChange(txtPrice, this));
        // Edits in the person table reach change() through this listener, and bookingPersonModel
        // also counts in isChanged and clearChanges like the form fields.
        bookingPersonModel.addChangeListener(this);
        changes.add(bookingPersonModel);
        Proxies.applyCapabilities(table, new DeleteBookingProxy());

    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Model.load clears the current rows before it starts loading for the new artist.
     */
    public void select(Artist object) {
        model.load(object);
    }

    /**
     * Writes the form back into the row that was selected before the selection moved, not the
     * current one; when no row was held before, nothing is written.
     */
    public void saveValues() throws DatabaseException {
        Entry entry = lastSelectedEntry;
        if (entry == null) {
            return;
        }
        entry.smoke = chkSmoke.isSelected();
        entry.note= txtNote.getText();
        // The number fields are narrowed here: the count is truncated to an int and the price
        // becomes a float.
        entry.antall = txtAntall.getValue().intValue();
        entry.price = txtPrice.getValue().floatValue();
        // Pending person price and bill edits are saved before the booking row itself is written.
        bookingPersonModel.saveValues();
        entry.save();
    }

    /**
     * Shown next to the page name in the window title, for example "(3)" for three bookings; an
     * empty table gives null.
     */
    public String getAdditionalInformation() {
        int rows = model.getRowCount();
        return rows > 0 ? String.format("(%d)", rows) : null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    /**
     * The page counts as changed as soon as any one tracker reports a change.
     */
    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }
        return false;
    }

    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void cleanup() {
    }

    public void changed(Artist object) {
    }

    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Overnatting";
    }

    /**
     * Adjusting events are skipped so that one selection change is handled once. With unsaved
     * edits the user chooses: yes saves inside a RunnableDialog task and then reloads on the event
     * thread, while no reloads at once and drops the edits.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (isChanged()) {
                if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
                        public void run() {
                            try {
                                saveValues();

                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        reload();
                                    }
                                });
                            } catch (DatabaseException ex) {
                                GuiUtil.showError(ex);
                            }
                        }
                    }, true);
                } else {
                    reload();
                }
            } else {
                reload();
            }
            // Updated last, so that while the decision above is taken these fields still refer to
            // the row being left.
            lastSelectedRow = table.getOrigSelectedRow();
            lastSelectedEntry = lastSelectedRow >= 0 ? model.get(lastSelectedRow) : null;
        }
    }

    private void reload() {
        // The form shows the first selected row, mapped to its model index through
        // getOrigSelectedRow.
        if (table.getSelectedRow() >= 0) {
            Entry entry = model.get(table.getOrigSelectedRow());
            txtNote.setText(entry.note);
            chkSmoke.setSelected(entry.smoke);
            txtType.setText(entry.type);
            txtBeds.setText(String.valueOf(entry.beds));
            txtPrice.setValue(entry.price);
            txtAntall.setValue(entry.antall);
            // Price and count can be edited only for artist bookings; for person bookings the
            // count comes from the booked persons.
            txtPrice.setEditable(entry.isArtist);
            txtAntall.setEditable(entry.isArtist);
            bookingPersonModel.load(entry.bookingID);
        } else {
            txtNote.setText("");
            chkSmoke.setSelected(false);
            txtType.setText("");
            txtBeds.setText("");
            // A negative id makes bookingPersonModel clear its rows and load nothing.
            bookingPersonModel.load(-1);
        }
        // Every tracker is reset after the fields are filled, so isChanged starts out false for
        // the newly shown row.
        clearChanges();
    }

    /**
     * Any tracker's change is passed on to the page's listeners with this page as the source, not
     * the tracker.
     */
    public void change(Change change) {
        for (int i = 0; i < changeListeners.size ();i++) {
            ChangeListener changeListener = changeListeners.get(i);
            changeListener.change(this);
        }
    }

    /**
     * Builds the booking form panel.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Odd columns hold the components and even columns are fixed gaps; rows 1, 3 and 5 hold
        // content with gap rows between them. Column 13 and row 5 grow, so the note area takes the
        // extra space.
        main.setLayout(new FormLayout("fill:d:noGrow,left:6dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:40px:noGrow,left:5dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
        main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Booking", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblAntall = new JLabel();
        lblAntall.setText("Antall");
        main.add(lblAntall, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAntall = new VerifyNumberTextField();
        main.add(txtAntall, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrice = new JLabel();
        lblPrice.setText("Pris");
        main.add(lblPrice, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPrice = new VerifyNumberTextField();
        main.add(txtPrice, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkSmoke = new JCheckBox();
        chkSmoke.setText("Røyk");
        // The smoke checkbox spans columns 1 to 3, over the count label and its field.
        main.add(chkSmoke, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        main.add(lblType, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtType = new JTextField();
        // Type and beds come from the room and are only shown; Entry.save does not write them.
        txtType.setEditable(false);
        main.add(txtType, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBeds = new JLabel();
        lblBeds.setText("Senger");
        main.add(lblBeds, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtBeds = new JTextField();
        txtBeds.setEditable(false);
        main.add(txtBeds, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane noteScrollPane = new JScrollPane();
        // The note area spans all 13 columns of the last row and fills it both ways.
        main.add(noteScrollPane, new CellConstraints(1, 5, 13, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScrollPane.setViewportView(txtNote);
    }

    public JComponent $$$getRootComponent$$$() {
        return main;
    }

    /**
     * Case-insensitive substring match on an entry's joined names: a search of " Ab " is trimmed
     * and lowercased to "ab" and matches "xab,y". A blank or whitespace-only search keeps every
     * row.
     */
    private class SpeedFilter implements TableSearchFilter {
        public boolean matches(int row, SearchAndSortTableModel model) {
            String txt = txtSearch.getText().trim().toLowerCase();
            if (txt.length() > 0) {
                // row here is a model index, so it goes straight to the outer model without
                // getOrigRow.
                Entry entry = ArtistBookingDetailPage.this.model.get(row);
                return entry.getNames().toLowerCase().contains(txt);
            } else {
                return true;
            }
        }
    }

    /**
     * One row of the booking table. It is either a person booking, with persons keyed by person
     * id, or an artist booking, marked by isArtist and carrying the artist name in personsNames.
     * personsNames caches the joined names, and null means getNames must rebuild it.
     */
    private class Entry {
        long bookingID;
        Date from;
        Date to;
        boolean smoke;
        boolean bill;
        float price;
        String note;
        private String type;
        private int beds;
        private String hotell;
        String personsNames = null;
        HashMap<Long,String> persons = new HashMap<Long,String>();
        int antall = 0;
        boolean isArtist = false;

        /**
         * Person-booking row. Every detail adds its person to the map, and antall is set to the
         * number of details given.
         */
        private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note,
                      String type, int beds, List<BookingDetail> objects, String hotell) {
            this.bookingID = bookingID;
            this.from = from;
            this.to = to;
            this.smoke = smoke;
            this.bill = bill;
            this.price = price;
            this.note = note;
            this.type = type;
            this.beds = beds;
            this.hotell = hotell;
            for (int i = 0; i < objects.size(); i++) {
                BookingDetail object = objects.get(i);
                persons.put(object.getPersonID(), object.getName());
            }
            antall = objects.size();
        }

        /**
         * Artist-booking row. persons stays empty, so getNames returns the artist name stored in
         * personsNames, or an empty string if that name is null. antall comes from the booking
         * itself.
         */
        private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, int antall, String artist, String hotell) {
            this.bookingID = bookingID;
            this.from = from;
            this.to = to;
            this.smoke = smoke;
            this.bill = bill;
            this.price = price;
            this.note = note;
            this.type = type;
            this.beds = beds;
            personsNames = artist;
            this.antall = antall;
            this.hotell = hotell;
            isArtist = true;
        }

        /**
         * Writes only the editable booking fields back to the rombooking row with this id; dates,
         * room type, beds and persons stay untouched.
         */
        public void save() throws DatabaseException {
            Database.execute("update rombooking set royk = ?, faktureres = ?, kommentar = ?, pris = ?, antall = ? where id = ?",
                                smoke, bill, note, price, antall, bookingID);
        }

        /**
         * An entry is overbooked when more are counted than there are beds, for example 3 in 2
         * beds; Renderer paints such rows red.
         */
        public boolean isOverBooked() {
            return antall > beds;
        }

        /**
         * Removes the person, drops the cached names and lowers the count. Returns true once no
         * person is left, which tells objectsRemoved to delete the whole row.
         */
        public boolean remove(BookingDetail object) {
            persons.remove(object.getPersonID());
            personsNames = null;
            antall--;
            return persons.size() == 0;
        }

        /**
         * Adds the person to the map, raises the count and appends the name to the cached string.
         */
        public void add(BookingDetail object) {
            persons.put(object.getPersonID(), object.getName());
            antall++;
            personsNames += String.format(",%s", object.getName());
        }

        /**
         * Copies the booking-level fields from a fresh detail and re-puts the person so a changed
         * name shows. antall is left alone; objectsAdded raises it when the person is new.
         */
        public void changed(BookingDetail object) {
           smoke = object.isSmoke();
           bill = object.isBill();
           price = object.getPrice();
           note = object.getNote();
           persons.remove(object.getPersonID());
           persons.put(object.getPersonID(), object.getName());
           beds = object.getBeds();
           type = object.getType();
           personsNames = null;
        }

        /**
         * Joins the names in HashMap iteration order, which need not follow insertion order, and
         * caches the result until remove or changed clear it.
         */
        public String getNames() {
            if (personsNames == null) {
                Collection<String> names = persons.values();
                StringBuffer buf = new StringBuffer();
                for (Iterator<String> stringIterator = names.iterator();
                     stringIterator.hasNext();) {
                    String s = stringIterator.next();
                    buf.append(s);
                    if (stringIterator.hasNext()) {
                        buf.append(",");
                    }
                }

                personsNames = buf.toString();
            }
            return personsNames;
        }
    }

    /**
     * Table model for the booking table. As a DataObjectContainer it receives added, changed and
     * removed BookingDetail objects and patches its rows to match.
     */
    private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer {
        public int getColumnCount() {
            return 6;
        }

        /**
         * Clears the rows and releases this model from DatabaseWatcher before anything new loads.
         * Without an artist or an open project the table stays empty.
         */
        public void load(Artist artist) {
            clear();
            DatabaseWatcher.getInstance().release(this);
            if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
                long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
                final long artistID = artist.getId();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Returns one row per booked person per booking, for persons linked to
                            // the artist through artist_person, limited to the open order's room
                            // allocations. This model is passed as the container here, and not for
                            // the artist query below.
                            List<BookingDetail> result = DataObject.load(BookingDetail.class, Model.this,
                                    "select distinct rombooking.id, overnattingssted.navn as overnattingssted, person.id as " +
                                        "person_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, " +
                                            "rom.type, rom.plasser, person.fornavn, person.etternavn, rombooking.fra, rombooking.til " +
                                                "from person, romtildeling, artist_person, overnattingssted, rombooking, rom, rombooking_person " +
                                                "where artist_person.artist_id = ? and romtildeling.ordre_id = ? and artist_person.person_id = person.id " +
                                                        "and rom.romtildeling_id = romtildeling.id " +
                                                            "and romtildeling.overnattingssted_id = overnattingssted.id " +
                                                                "and rombooking.id = rom.rombooking_id " +
                                                                    "and rombooking.id = rombooking_person.rombooking_id " +
                                                                        "and person.id = rombooking_person.person_id " +
                                                                    "order by fra, rombooking.id", artistID, ordreID);
                            final ArrayList<Entry> entries = new ArrayList<Entry>();
                            // Groups the detail rows by booking id so each booking becomes one
                            // Entry. The HashMap does not keep the query's date order, so entry
                            // order follows its key order.
                            HashMap<Long, List<BookingDetail>> map = new HashMap<Long, List<BookingDetail>>();
                            for (int i = 0; i < result.size(); i++) {
                                BookingDetail object = result.get(i);
                                List<BookingDetail> list = map.get(object.getId());
                                if (list == null) {
                                    list = new ArrayList<BookingDetail>();
                                    map.put(object.getId(), list);
                                }
                                list.add(object);
                            }
                            Set<Long> keys = map.keySet();
                            for (Iterator<Long> longIterator = keys.iterator();
                                 longIterator.hasNext();) {
                                Long key =  longIterator.next();
                                List<BookingDetail> objects = map.get(key);
                                if (objects != null && objects.size() > 0) {
                                    BookingDetail object = objects.get(0);
                                    // All details in a group share one booking id, so the first
                                    // one supplies the booking-level fields.
                                    Entry entry = new Entry(object.getId(), object.getFrom(), object.getTo(),
                                            object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(),
                                                    object.getType(), object.getBeds(), objects, object.getHotell());
                                    entries.add(entry);
                                }
                            }
                            // Returns bookings given to the artist directly through
                            // rombooking_artist. Each becomes its own artist Entry, added after
                            // the person bookings.
                            List<BookingDetailArtist> artists = DataObject.load(BookingDetailArtist.class,
                                    "select distinct rombooking.id, overnattingssted.navn as overnattingssted, rombooking.antall," +
                                            " artist.id as artist_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar," +
                                            " rom.type, rom.plasser, artist.navn, rombooking.fra, rombooking.til " +
                                            "from artist, overnattingssted, romtildeling, rombooking, rom, rombooking_artist " +
                                            "where artist.id = ? and romtildeling.ordre_id = ? " +
                                                "and romtildeling.overnattingssted_id = overnattingssted.id " +
                                                    "and rom.romtildeling_id = romtildeling.id " +
                                                    "and rombooking.id = rom.rombooking_id " +
                                                    "and rombooking.id = rombooking_artist.rombooking_id " +
                                                    "and artist.id = rombooking_artist.artist_id " +
                                        "order by fra, rombooking.id",
                                    artistID, ordreID);
                            for (int i = 0; i < artists.size(); i++) {
                                BookingDetailArtist bookingDetailArtist = artists.get(i);
                                Entry entry = new Entry(bookingDetailArtist.getId(), bookingDetailArtist.getFrom(),
                                        bookingDetailArtist.getTo(), bookingDetailArtist.isSmoke(),
                                                bookingDetailArtist.isBill(), bookingDetailArtist.getPrice(),
                                                        bookingDetailArtist.getNote(), bookingDetailArtist.getType(),
                                                                bookingDetailArtist.getBeds(), bookingDetailArtist.getAntall(),
                                                                        bookingDetailArtist.getName(), bookingDetailArtist.getHotell());
                                entries.add(entry);
                            }
                            // Rows are added on the event thread, and the title then shows the new
                            // count. window must have been set through setEfestivalWindow by this
                            // point.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    addAll(entries);
                                    window.updateTitle(ArtistBookingDetailPage.this);
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        /**
         * Prices of 0 show as an empty cell; other prices are truncated to whole units, so 1499.9
         * shows as "1499,-". Column 5 and any higher index show the joined names.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch (columnIndex) {
                case 0: return entry.hotell;
                case 1: return dateFormat.format(entry.from);
                case 2: return dateFormat.format(entry.to);
                case 3: return entry.price == 0.0f ? null : String.format("%d,-", (int)entry.price);
                case 4: return entry.antall;
                default:
                    return entry.getNames();
            }
        }

        /**
         * Linear search by booking id that returns the first matching row, or -1 when the booking
         * is not shown.
         */
        private int findIndex(BookingDetail object) {
            long id = object.getId();
            for (int i = 0; i < data.size(); i++) {
                Entry entry = data.get(i);
                if (entry.bookingID == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Runs on the event thread and ignores anything that is not a BookingDetail. Taking one of
         * two persons out of a booking leaves antall at 1 and updates the row; taking out the last
         * one deletes the row.
         */
        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail)objects.get(i);
                            int index = findIndex(object);
                            if (index >= 0) {
                                Entry entry = data.get(index);
                                if (entry.remove(object)) {
                                    data.remove(index);
                                    fireTableRowsDeleted(index, index);
                                } else {
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        }
                    }
                    window.updateTitle(ArtistBookingDetailPage.this);
                }
            });
        }

        /**
         * For a known booking the fields are refreshed and antall rises only when the person id is
         * new, so a repeated notice does not count twice. An unknown booking is appended as a new
         * single-person row.
         */
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail)objects.get(i);
                            int index = findIndex(object);
                            if (index >= 0) {
                                Entry entry = data.get(index);
                                boolean newPerson = !entry.persons.containsKey(object.getPersonID());
                                entry.changed(object);
                                if (newPerson) {
                                    entry.antall++;
                                }
                                fireTableRowsUpdated(index, index);
                            } else {
                                data.add(new Entry(object.getId(), object.getFrom(), object.getTo(),
                                    object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(),
                                        object.getType(), object.getBeds(), Arrays.asList(object), object.getHotell()));
                                fireTableRowsInserted(data.size() - 1, data.size() - 1);
                            }
                        }
                        window.updateTitle(ArtistBookingDetailPage.this);
                    }
                }
            });
        }

        /**
         * Refreshes the booking fields and the person's name in place; the count does not change.
         */
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail)objects.get(i);
                            int index = findIndex(object);
                            if (index >= 0) {
                                data.get(index).changed(object);
                                fireTableRowsUpdated(index, index);
                            }
                        }
                    }
                    window.updateTitle(ArtistBookingDetailPage.this);
                }
            });
        }
    }

    /**
     * Overbooked rows are drawn in red even when selected; all other rows use the table's normal
     * or selection foreground.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setHorizontalAlignment(column == 2 || column == 3 ? RIGHT : LEFT);
            // The renderer gets a view row, so it is mapped through getOrigRow before the entry is
            // looked up.
            if (model.get(ArtistBookingDetailPage.this.table.getOrigRow(row)).isOverBooked()) {
                setForeground(Color.red);
            } else {
                setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            }
            return this;
        }
    }

    /**
     * Deletes the selected booking after the user confirms, and its row leaves the table before
     * the database work starts.
     */
    private class DeleteBookingProxy implements DeleteProxy {
        public boolean canDelete() {
            return table.getSelectedRow() >= 0;
        }

        public String getDeleteActionName() {
            return "fjerne";
        }

        public void delete() {
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig fjerne denne bookingen?",
                "Fjerne booking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                final Entry entry = ArtistBookingDetailPage.this.model.get(table.getOrigSelectedRow());
                ArtistBookingDetailPage.this.model.remove(entry);
                new Thread(new Runnable() {
                    public void run() {
                        // Person and artist links are deleted before the rombooking row. The rooms
                        // are then freed by their rombooking_id, and reloading RoomBooking and
                        // Room lets other views see the freed rooms.
                        try {
                            Database.execute("delete from rombooking_person where rombooking_id = ?", entry.bookingID);
                            Database.execute("delete from rombooking_artist where rombooking_id = ?", entry.bookingID);
                            Database.execute("delete from rombooking where id = ?", entry.bookingID);
                            Database.execute("update rom set booked = false where rombooking_id = ?", entry.bookingID);
                            DatabaseWatcher.getInstance().reload(RoomBooking.class);
                            DatabaseWatcher.getInstance().reload(Room.class);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public String getDeleteDescription() {
            Entry entry = ArtistBookingDetailPage.this.model.get(table.getOrigSelectedRow());
            return "booking for " + entry.personsNames;
        }
    }

    /**
     * Persons in the selected booking. Price and bill edits stay in changes, keyed by row index,
     * and getValueAt shows them over the stored values until saveValues writes them. The page
     * treats this model as one of its Change trackers.
     */
    private class BookingPersonModel extends DXAbstractTableModel<PersonBooking>  implements DataObjectContainer, Change {

        private HashMap<Integer, ChangeEntry> changes = new HashMap<Integer, ChangeEntry>();
        private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
        /**
         * Counts loads. A result is added only if no newer load started meanwhile: load(10) and
         * then load(11) before the first query returns leaves thisLoad 1 against loadCount 2, so
         * the older rows are dropped.
         */
        private int loadCount = 0;

        public int getColumnCount() {
            return 6;
        }

        /**
         * Stops watching the previous booking's objects and clears the rows first, and drops the
         * results of an earlier load; a negative id leaves the table empty.
         */
        public void load(final long bookingID) {
            DatabaseWatcher.getInstance().release(this);
            clear();
            final int thisLoad = ++loadCount;
            if (bookingID >= 0) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final List<PersonBooking> personList = DataObject.load(PersonBooking.class,
                                    "select * from rombooking_person, person where rombooking_person.rombooking_id = ? " +
                                            "and rombooking_person.person_id = person.id", bookingID);
                            // An empty result adds nothing; the table was already cleared above.
                            if (personList.size() > 0) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        if (thisLoad == loadCount) {
                                            addAll(personList);
                                        }
                                    }
                                });
                            }
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }


        /**
         * Only price (column 2) and bill (column 3) can be edited.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 2 || columnIndex == 3;
        }

        /**
         * Applies each pending edit to its PersonBooking and saves it. The pending map is not
         * emptied here; the reload after a save clears it through clearChanges.
         */
        public void saveValues() throws DatabaseException {
            Set<Integer> set = changes.keySet();
            for (Iterator<Integer> integerIterator = set.iterator();
                 integerIterator.hasNext();) {
                Integer row = integerIterator.next();
                PersonBooking personBooking = data.get(row);
                ChangeEntry changeEntry = changes.get(row);
                if (changeEntry.price != null) {
                    personBooking.setPrice(changeEntry.price);
                }
                if (changeEntry.bill != null) {
                    personBooking.setBill(changeEntry.bill);
                }
                personBooking.save();
            }
        }

        /**
         * Column 2 values arrive as a Double from the price editor; any other column is taken as
         * the bill Boolean. If the edit brings a row back to its stored values, its pending entry
         * is removed, so typing the old price again clears the unsaved state.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            ChangeEntry changeEntry = changes.get(rowIndex);
            if (changeEntry == null) {
                changeEntry = new ChangeEntry();
                changes.put(rowIndex, changeEntry);
            }
            if (columnIndex == 2) {
                changeEntry.price = ((Double)aValue).floatValue();
            } else {
                changeEntry.bill = (Boolean)aValue;
            }
            if (!changeEntry.isChanged(data.get(rowIndex))) {
                changes.remove(rowIndex);
            }
            // Listeners are told after every edit, even one that removed the pending entry, so the
            // page can check isChanged again.
            fireChange();
        }

        public void fireChange() {
            for (int i = 0; i < listeners.size(); i++) {
                ChangeListener changeListener = listeners.get(i);
                changeListener.change(this);
            }
        }

        /**
         * A pending price or bill edit wins over the stored value, so the table shows what
         * saveValues will write.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            PersonBooking personBooking = data.get(rowIndex);
            ChangeEntry changeEntry = changes.get(rowIndex);
            switch (columnIndex) {
                case 0: return personBooking.getFirstName();
                case 1: return personBooking.getLastName();
                case 2: return changeEntry != null && changeEntry.price != null ? changeEntry.price.floatValue() : personBooking.getPrice();
                case 3: return changeEntry != null && changeEntry.bill != null ? changeEntry.bill.booleanValue() : personBooking.isBill();
                case 4: return personBooking.getPhone();
                default:
                    return personBooking.getEmail();
            }
        }


        /**
         * Each notified object is cast to PersonBooking and found by equals; objects not shown are
         * skipped.
         */
        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking)objects.get(i);
                        int index = data.indexOf(person);
                        if (index >= 0) {
                            data.remove(index);
                            fireTableRowsDeleted(index, index);
                        }
                    }
                }
            });
        }

        /**
         * An object already present by equals is not added a second time.
         */
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking)objects.get(i);
                        if (!data.contains(person)) {
                            data.add(person);
                            int index = data.size() - 1;
                            fireTableRowsInserted(index, index);
                        }
                    }
                }
            });
        }

        /**
         * The row keeps its own instance and copies the notified object's values into it.
         */
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking)objects.get(i);
                        int index = data.indexOf(person);
                        if (index >= 0) {
                            data.get(index).update(person);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }

        public boolean isChanged() {
            return changes.size() > 0;
        }

        public void clearChanges() {
            changes.clear();
        }

        public void addChangeListener(ChangeListener listener) {
            listeners.add(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            listeners.remove(listener);
        }

        public void cleanup() {
            listeners.clear();
        }
    }

    /**
     * Pending edits for one person row; a null field means that column has not been edited.
     */
    private class ChangeEntry {

        Float price;
        Boolean bill;

        /**
         * Reports a change only for fields that are set and differ from the stored PersonBooking
         * values.
         */
        boolean isChanged(PersonBooking personBooking) {
            if (price != null) {
                if (!price.equals(personBooking.getPrice())) {
                    return true;
                }
            }
            if (bill != null) {
                if (!bill.equals(personBooking.isBill())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the selected person from the booking: the database delete runs in a RunnableDialog
     * task, the row leaves the table on the event thread, and the BookingDetail reload lets the
     * booking table update its row.
     */
    private class PersonRemoveProxy implements DeleteProxy {
        public boolean canDelete() {
            return bookingPersonTable.getSelectedRow() >= 0;
        }

        public String getDeleteActionName() {
            return "fjerne";
        }

        public void delete() {
            final PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
            new RunnableDialog(GuiUtil.getMainFrame(), "", String.format("Fjerner %s", personBooking.getName()), new RunnableTask() {
                public void run() {
                    try {
                        personBooking.delete();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                bookingPersonModel.remove(personBooking);
                            }
                        });
                        DatabaseWatcher.getInstance().reload(BookingDetail.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        public String getDeleteDescription() {
            PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
            // Falls back to fixed text when the model returns no row for the current selection.
            if (personBooking != null) {
                return personBooking.getName();
            }
            return "ingenting";
        }
    }

    /**
     * Numbers show as whole values and zero shows as blank, so 350.75 shows as 350 and 0.0 as an
     * empty cell. Column 3 is drawn with one shared checkbox.
     */
    private class PersonBookingRenderer extends DefaultTableCellRenderer {
        private JCheckBox chkBox = new JCheckBox();
        
        private PersonBookingRenderer() {
            chkBox.setHorizontalAlignment(CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Number) {
                value = ((Number)value).intValue();
                if (((Integer)value).intValue() == 0) {
                    value = "";
                }
            }
            // super is called first so the label's colors and opacity are set, and the checkbox
            // then copies them to match selection and row stripes.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 3) {
                chkBox.setSelected((Boolean)value);
                chkBox.setOpaque(isOpaque());
                chkBox.setBackground(getBackground());
                return chkBox;
            } else {
                setHorizontalAlignment(column == 2 ? RIGHT : LEFT);
            }
            return this;
        }
    }

    /**
     * One editor serves both editable columns. editingColumn records which one is active, so
     * getCellEditorValue returns the price value or the checkbox state.
     */
    private class Editor extends AbstractTableCellEditor implements ActionListener {
        private JCheckBox chkBox = new JCheckBox();
        private VerifyNumberTextField txtPrice = new VerifyNumberTextField();
        private int editingColumn;

        private Editor() {
            chkBox.setHorizontalAlignment(SwingConstants.CENTER);
            txtPrice.setHorizontalAlignment(SwingConstants.RIGHT);
            // A checkbox click ends editing at once, so the toggle reaches setValueAt without an
            // extra commit step.
            chkBox.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editingColumn = column;
            switch (column) {
                case 2:
                    // The value comes from BookingPersonModel.getValueAt column 2, which yields a
                    // float that is cast to Float here.
                    txtPrice.setValue((Float)value);
                    // Selecting all waits for invokeLater, so it runs after the table has put the
                    // field in place and the first keystroke replaces the old price.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            txtPrice.selectAll();
                        }
                    });
                    return txtPrice;
                case 3:
                    chkBox.setSelected((Boolean)value);
                    return chkBox;
            }
            // No other column gets an editor; the model already allows editing only columns 2 and
            // 3.
            return null;    
        }

        public Object getCellEditorValue() {
            if (editingColumn == 2) {
                return txtPrice.getValue();
            }
            return chkBox.isSelected();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        /**
         * Returning false means starting an edit does not change the table's row selection.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }
}
