/*
 * Shows the room bookings of one accommodation place in the open project and lets the user edit
 * the selected booking and move guests between bookings. select(BookingPlace) runs Model.load,
 * which queries person and artist bookings on a background thread and adds the resulting Entry
 * rows on the event thread. Choosing a row fires valueChanged, which first offers to save pending
 * edits and then calls reload to fill the form and load that booking's guests into
 * BookingPersonModel. Form fields and guest edits are tracked as Change objects in one list, and
 * their notifications are forwarded to the page's own listeners. Dragging guests out of the guest
 * table and dropping them on a booking row writes rombooking_person rows in threads;
 * DatabaseWatcher callbacks then keep both table models in step.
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
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Listens to selection in its own booking table and to Change notifications from the form fields
 * and guest model, which change() relays with the page as source.
 */
public class BookingDetailPage extends JPanel implements DetailPage<BookingPlace>, ListSelectionListener, ChangeListener {

  private DateFormat dateFormat;
  private Model model;
  private SearchAndSortTable table;
  private ArrayList<ChangeListener> changeListeners;
  private JTextField txtSearch;
  private EfestivalWindow window;
  private JPanel main;
  private JCheckBox chkSmoke;
  private JTextArea txtNote;
  private JTextField txtType;
  private JTextField txtBeds;
  private VerifyNumberTextField txtAntall;
  private VerifyNumberTextField txtPrice;
  private ArrayList<Change> changes;
  private BookingPersonModel bookingPersonModel;
  private DXTable bookingPersonTable;
  /**
   * Model row whose values the form currently shows; saveValues writes the form back into this
   * entry, so it must still point at the row that was being edited when a save runs.
   */
  private int lastSelectedRow;

  public BookingDetailPage() {
    // SplitLayout takes "LEFT"/"RIGHT" constraints below; $$$setupUI$$$ must run first because
    // main, txtNote, chkSmoke and the number fields it creates are used further down in this
    // constructor.
    super(new SplitLayout(false, 400));
    $$$setupUI$$$();

    dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    model = new Model();
    table = new SearchAndSortTable(model) {
      // Hovering over column 2 shows the entry's joined guest names; the view row is mapped
      // through getOrigRow because the table may be filtered or sorted.
      public String getToolTipText(MouseEvent event) {
        int row = GuiUtil.getRowForY(this, event.getY());
        int column = GuiUtil.getColumnForX(this, event.getX());
        if (row >= 0 && column == 2) {
          Entry entry = model.get(getOrigRow(row));
          return entry.getNames();
        } else {
          return null;
        }
      }
    };
    changeListeners = new ArrayList<ChangeListener>();
    txtSearch = new JTextField();
    changes = new ArrayList<Change>();
    // -1 means no booking row has been selected yet.
    lastSelectedRow = -1;

    JPanel pnlLeft = new JPanel(new BorderLayout());
    pnlLeft.add(txtSearch, BorderLayout.NORTH);
    pnlLeft.add(new StripedScrollPane(table));
    add(pnlLeft, "LEFT");

    JPanel pnlRight = new JPanel(new SplitLayout(true, 200));
    add(pnlRight, "RIGHT");
    // The right side splits again: the booking form from $$$setupUI$$$ on the left and the guest
    // table on the right.
    pnlRight.add(main, "LEFT");
    bookingPersonModel = new BookingPersonModel();
    bookingPersonTable = new DXTable(bookingPersonModel);
    bookingPersonTable.setRenderer(new PersonBookingRenderer());
    bookingPersonTable.setEditor(new Editor());
    // PersonRemoveProxy supplies the delete behaviour for the guest table.
    Proxies.applyCapabilities(bookingPersonTable, new PersonRemoveProxy());

    // Explicit registration makes Swing's tooltip manager query the overridden getToolTipText,
    // since no fixed tooltip text is ever set on this table.
    ToolTipManager.sharedInstance().registerComponent(table);

    table.configureColumn(0, "Fra", 60);
    table.configureColumn(1, "Til", 60);
    table.configureColumn(2, "Pris", 40, JLabel.RIGHT);
    table.configureColumn(3, "Ant", 30, JLabel.RIGHT);
    table.configureColumn(4, "Gjester", 190);
    // SpeedFilter hides rows whose guest names do not contain the search text; the document
    // listener below reapplies it on every keystroke.
    table.addFilter(new SpeedFilter());
    table.setRenderer(new Renderer());
    pnlRight.add(new StripedScrollPane(bookingPersonTable), "RIGHT");

    txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
      public void documentChanged(DocumentEvent e) {
        table.updateFiltering();
      }
    });

    table.setDropTarget(new DXDropTarget(table));
    // The booking table only receives drops: drag returns null, and the drop methods insert the
    // dropped guests into the booking under the pointer.
    table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop((DataFlavor) null, EfestivalDataFlavors.PERSON_DATA_FLAVOR) {


      // Single-object drop. Artist bookings refuse guests. A room counts as full when its current
      // guests already fill the beds (2 guests, 2 beds asks for confirmation). A Person inserts
      // only the two ids, while a PersonBooking dragged from another booking carries its price and
      // billing flag along. The method returns true as soon as the thread starts, before the
      // insert has finished.
      public boolean drop(Point location, DataFlavor flavor, final Object object) {
        int row = GuiUtil.getRowForY(table, location.y);
        if (row >= 0) {
          final Entry entry = model.get(table.getOrigRow(row));
          if (entry.isArtist) {
            return false;
          }
          boolean doIt = true;
          if (entry.persons.size() >= entry.beds) {
            doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Dette rommet er allerede fullt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
          }
          if (doIt) {

            // Database work runs off the event thread; the watcher reload afterwards is what
            // brings the new guest into the tables through the model callbacks.
            new Thread(new Runnable() {
              public void run() {
                try {
                  if (object instanceof Person) {
                    Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)", ((Person) object).getId(), entry.bookingID);
                  } else {
                    PersonBooking personBooking = (PersonBooking) object;
                    Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)", personBooking.getPersonID(), entry.bookingID, personBooking.getPrice(), personBooking.isBill());
                  }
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

      // List drop checks the count after adding: 1 guest plus 2 dropped into 2 beds gives 3 > 2
      // and asks; 0 plus 2 into 2 beds does not.
      public boolean drop(Point location, DataFlavor flavor, final List list) {
        int row = GuiUtil.getRowForY(table, location.y);
        if (row >= 0) {
          final Entry entry = model.get(table.getOrigRow(row));
          if (entry.isArtist) {
            return false;
          }
          boolean doIt = true;
          if (entry.persons.size() + list.size() > entry.beds) {
            doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Rommet vil bli overfylt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
          }
          if (doIt) {

            new Thread(new Runnable() {
              public void run() {
                try {
                  // Each item is inserted by its own statement; an exception stops the loop, and
                  // rows inserted before it remain.
                  for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof Person) {
                      Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)", ((Person) item).getId(), entry.bookingID);
                    } else {
                      PersonBooking personBooking = (PersonBooking) item;
                      Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)", personBooking.getPersonID(), entry.bookingID, personBooking.getPrice(), personBooking.isBill());
                    }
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

      public void exportDone(JComponent source, Transferable data, int action) {
        super.exportDone(source, data, action);
      }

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
    // The guest table is a drag source only: one selected row drags a single PersonBooking,
    // several rows drag an ArrayList of them, and its drop always refuses.
    bookingPersonTable.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(EfestivalDataFlavors.PERSON_DATA_FLAVOR, (DataFlavor) null) {
      public boolean drop(Point location, DataFlavor flavor, Object object) {
        return false;
      }

      public Object drag(JComponent c, DataFlavor flavor) {
        if (c == bookingPersonTable) {
          if (bookingPersonTable.getSelectedRowCount() == 1) {
            return bookingPersonModel.get(bookingPersonTable.getSelectedRow());
          } else if (bookingPersonTable.getSelectedRowCount() > 1) {
            ArrayList list = new ArrayList();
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

      public void exportDone(JComponent source, Transferable data, int action) {
        // After a completed transfer the dragged guests leave this booking. The list is rebuilt
        // from the current selection, so it relies on the selection being the one that was
        // dragged. Rows go from the table at once and from the database in the background.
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

          bookingPersonModel.removeAll(list);

          // The booking id is read on the event thread before the thread starts, so it names the
          // booking that was shown when the drag ended.
          final Entry bookingEntry = model.get(table.getOrigSelectedRow());

          new Thread(new Runnable() {
            public void run() {
              // Joins the person ids for the IN list, e.g. ids 5 and 9 become "5,9"; the booking
              // id is bound as a parameter.
              StringBuffer whereBuf = new StringBuffer();
              for (int i = 0; i < list.size(); i++) {
                PersonBooking personBooking = list.get(i);
                whereBuf.append(String.valueOf(personBooking.getPersonID()));
                if (i < list.size() - 1) {
                  whereBuf.append(",");
                }
              }

              try {
                Database.execute(String.format("delete from rombooking_person where rombooking_id = ? and person_id in (%s)", whereBuf.toString()), bookingEntry.bookingID);
              } catch (DatabaseException e) {
                GuiUtil.showError(e);
              }
            }
          }).start();

        }
      }
    }));

    // Registered after the table is fully configured, so selection events only arrive once the
    // page is complete.
    table.getSelectionModel().addListSelectionListener(this);


    // isChanged and clearChanges walk this list; each TxtChange or CheckboxChange watches one
    // field and reports back to this page, and the guest model is both a listener source and a
    // tracked Change.
    changes.add(new TxtChange(txtNote, this));
    changes.add(new CheckboxChange(chkSmoke, this));
    changes.add(new TxtChange(txtAntall, this));
    changes.add(new TxtChange(txtPrice, this));
    bookingPersonModel.addChangeListener(this);
    changes.add(bookingPersonModel);

    // DeleteBookingProxy supplies the delete behaviour for the booking table.
    Proxies.applyCapabilities(table, new DeleteBookingProxy());
  }

  private class SpeedFilter implements TableSearchFilter {

    /**
     * Receives a model row index. Matching is a case-insensitive substring test on the joined
     * names: a search of " AB " becomes "ab" and matches "xab,cd". Blank input matches every row.
     */
    public boolean matches(int row, SearchAndSortTableModel model) {
      // match the search text against the guest names
      String txt = txtSearch.getText().trim().toLowerCase();
      if (txt.length() > 0) {
        Entry entry = BookingDetailPage.this.model.get(row);
        return entry.getNames().toLowerCase().contains(txt);
      } else {
        return true;
      }
    }
  }

  public JComponent getComponent() {
    return this;
  }

  /**
   * Reloads the booking list for the given place; the form and guest table are refreshed only by a
   * later selection event.
   */
  public void select(BookingPlace object) {
    model.load(object);
  }

  /**
   * Form values are copied into the entry at lastSelectedRow. Guest price and billing edits are
   * written next, then the rombooking row itself via entry.save.
   */
  public void saveValues() throws DatabaseException {
    Entry entry = model.get(lastSelectedRow);
    entry.smoke = chkSmoke.isSelected();
    entry.note = txtNote.getText();
    entry.antall = txtAntall.getValue().intValue();
    entry.price = txtPrice.getValue().floatValue();

    bookingPersonModel.saveValues();

    entry.save();
  }

  public void cleanup() {
  }

  /**
   * Title suffix such as "(3)" for three bookings; null when the list is empty.
   */
  public String getAdditionalInformation() {
    int rows = model.getRowCount();
    return rows > 0 ? String.format("(%d)", rows) : null;
  }

  public void changed(BookingPlace object) {
  }

  public void setEfestivalWindow(EfestivalWindow window) {
    this.window = window;
  }

  /**
   * True as soon as any tracked field or the guest model reports a pending edit.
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

  /**
   * Resets every tracked Change, so the values now shown become the baseline for later
   * comparisons.
   */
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

  public boolean validateValues() throws DatabaseException {
    return true;
  }

  public String getName() {
    return "Rombookinger";
  }

  /**
   * Acts only once the selection settles. With pending edits the user may save: the save runs in a
   * RunnableDialog and reload is queued on the event thread afterwards. Otherwise reload runs
   * directly and unsaved edits are dropped. lastSelectedRow is updated only after this branch.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      // er noe endret? 
      if (isChanged() && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
          public void run() {
            try {
              saveValues();
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  reload();
                }
              });
            } catch (DatabaseException e) {
              GuiUtil.showError(e);
            }
          }
        }, true);
      } else {
        reload();
      }

      lastSelectedRow = table.getOrigSelectedRow();

    }
  }

  /**
   * Fills the form from the selected entry. Price and antall can be edited only for artist
   * entries. With no selection the text fields and checkbox are cleared and load(-1) empties the
   * guest table, while the price and antall fields keep their previous values. clearChanges runs
   * last so the loaded values are not counted as edits.
   */
  private void reload() {
    if (table.getSelectedRow() >= 0) {
      Entry entry = model.get(table.getOrigSelectedRow());
      txtNote.setText(entry.note);
      chkSmoke.setSelected(entry.smoke);
      txtType.setText(entry.type);
      txtBeds.setText(String.valueOf(entry.beds));
      txtPrice.setValue(entry.price);
      txtAntall.setValue(entry.antall);

      txtPrice.setEditable(entry.isArtist);
      txtAntall.setEditable(entry.isArtist);

      bookingPersonModel.load(entry.bookingID);
    }  else {
      txtNote.setText("");
      chkSmoke.setSelected(false);
      txtType.setText("");
      txtBeds.setText("");

      bookingPersonModel.load(-1);
    }
    clearChanges();
  }

  /**
   * Relays any field or guest-model change to the page's listeners, always passing the page itself
   * rather than the individual Change.
   */
  public void change(Change change) {
    for (int i = 0; i < changeListeners.size(); i++) {
      ChangeListener changeListener = changeListeners.get(i);
      changeListener.change(this);
    }
  }

  private class Renderer extends DefaultTableCellRenderer {

    /**
     * Price and count columns (2 and 3) are right-aligned and the others left-aligned; the
     * renderer is shared, so alignment is set on every call.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      setHorizontalAlignment(column == 2 || column == 3 ? JLabel.RIGHT : JLabel.LEFT);

      // Overbooked rows are red even when selected. The view row is mapped to the model row
      // because the table may be filtered or sorted.
      if (model.get(BookingDetailPage.this.table.getOrigRow(row)).isOverBooked()) {
        setForeground(Color.red);
      } else {
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
      }

      return this;
    }
  }

  /**
   * Table model of Entry rows, one per booking. As a DataObjectContainer it also receives watcher
   * callbacks for BookingDetail objects and merges them into existing rows.
   */
  private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer {


    public int getColumnCount() {
      return 5;
    }

    /**
     * The old rows and watcher registration go first. Nothing is loaded without a place or an open
     * project. ordreID is read on the calling thread before the query thread starts.
     */
    public void load(final BookingPlace bookingPlace) {
      clear();

      DatabaseWatcher.getInstance().release(this);

      if (bookingPlace != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
        final long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
        new Thread(new Runnable() {
          public void run() {
            try {
              // The person query returns one row per guest of each booking, so a booking with
              // three guests appears three times. Model.this is passed as the container, which the
              // artist query below does not do.
              List<BookingDetail> result = DataObject.load(BookingDetail.class, Model.this,
                      "select distinct rombooking.id, overnattingssted.navn as overnattingssted, person.id as person_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, person.fornavn, person.etternavn, rombooking.fra, rombooking.til from " +
                      "person, overnattingssted, romtildeling, rombooking, rom, rombooking_person " +
                      "where romtildeling.overnattingssted_id = ? and " +
                      "romtildeling.ordre_id = ? and " +
                      "rom.romtildeling_id = romtildeling.id and " +
                      "romtildeling.overnattingssted_id = overnattingssted.id and " +
                      "rombooking.id = rom.rombooking_id and " +
                      "rombooking.id = rombooking_person.rombooking_id and " +
                      "person.id = rombooking_person.person_id " +
                      "order by fra, rombooking.id", bookingPlace.getId(), ordreID);


              // Groups rows by booking id: three rows for booking 7 become one Entry whose persons
              // map has three names and whose antall is 3. The HashMap does not keep the query's
              // date order, so entries come out in hash order.
              final ArrayList<Entry> entries = new ArrayList<Entry>();
              final HashMap<Long, List<BookingDetail>> map = new HashMap<Long, List<BookingDetail>>();
              for (int i = 0; i < result.size(); i++) {
                BookingDetail object = result.get(i);
                List<BookingDetail> list = map.get(object.getId());
                if (list == null) {
                  list = new ArrayList<BookingDetail>();
                  map.put(object.getId(), list);
                }
                list.add(object);
              }

              final Set<Long> keys = map.keySet();
              for (Iterator<Long> longIterator = keys.iterator(); longIterator.hasNext();) {
                Long key = longIterator.next();
                List<BookingDetail> objects = map.get(key);
                if (objects != null && objects.size() > 0) {
                  BookingDetail object = objects.get(0);
                  entries.add(new Entry(object.getId(), object.getFrom(), object.getTo(), object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(), object.getType(), object.getBeds(), objects));
                }
              }

              // Each artist booking row becomes one Entry built with the artist constructor;
              // antall comes from rombooking.antall rather than a guest count, and these entries
              // are appended after all person entries.
              List<BookingDetailArtist> artists = DataObject.load(BookingDetailArtist.class,
                                                                  "select distinct rombooking.id, overnattingssted.navn as overnattingssted, rombooking.antall, artist.id as artist_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, artist.navn, rombooking.fra, rombooking.til from " +
                                                                  "artist, romtildeling, overnattingssted, rombooking, rom, rombooking_artist " +
                                                                  "where romtildeling.overnattingssted_id = ? and " +
                                                                  "romtildeling.ordre_id = ? and " +
                                                                  "romtildeling.overnattingssted_id = overnattingssted.id and " +
                                                                  "rom.romtildeling_id = romtildeling.id and " +
                                                                  "rombooking.id = rom.rombooking_id and " +
                                                                  "rombooking.id = rombooking_artist.rombooking_id and " +
                                                                  "artist.id = rombooking_artist.artist_id " +
                                                                  "order by fra, rombooking.id", bookingPlace.getId(), ordreID);
              for (int i = 0; i < artists.size(); i++) {
                BookingDetailArtist bookingDetailArtist = artists.get(i);
                entries.add(new Entry(bookingDetailArtist.getId(),
                                      bookingDetailArtist.getFrom(),
                                      bookingDetailArtist.getTo(),
                                      bookingDetailArtist.isSmoke(),
                                      bookingDetailArtist.isBill(),
                                      bookingDetailArtist.getPrice(),
                                      bookingDetailArtist.getNote(),
                                      bookingDetailArtist.getType(),
                                      bookingDetailArtist.getBeds(),
                                      bookingDetailArtist.getAntall(),
                                      bookingDetailArtist.getName()));
              }

              // Rows are added and the title count updated on the event thread, because this code
              // runs on the loader thread.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  Model.this.addAll(entries);
                  window.updateTitle(BookingDetailPage.this);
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
     * Price 0 shows an empty cell; any other price is cut to whole units with ",-" appended, so
     * 450.75 shows as "450,-".
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Entry entry = data.get(rowIndex);
      switch (columnIndex) {
        case 0:
          return dateFormat.format(entry.from);
        case 1:
          return dateFormat.format(entry.to);
        case 2:
          return entry.price == 0 ? null : String.format("%d,-", (int) entry.price);
        case 3:
          return entry.antall;
        default:
          return entry.getNames();
      }
    }

    /**
     * Linear search by booking id over all rows; returns the first match or -1.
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
     * Each removed BookingDetail is one guest of a booking. entry.remove drops that guest and
     * decrements antall: with two guests the row is only updated, but once the last guest is gone
     * the whole row is deleted.
     */
    public void objectsRemoved(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BookingDetail) {
              BookingDetail object = (BookingDetail) objects.get(i);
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
          window.updateTitle(BookingDetailPage.this);
        }
      });
    }

    /**
     * For a known booking, an unseen person id raises antall, while a known one only has its name
     * and booking fields refreshed. An unknown booking becomes a new one-guest Entry appended at
     * the end of the rows.
     */
    public void objectsAdded(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BookingDetail) {
              BookingDetail object = (BookingDetail) objects.get(i);
              int index = findIndex(object);
              if (index >= 0) {
                Entry entry = data.get(index);
                boolean isNewGuest = !entry.persons.containsKey(object.getPersonID());
                entry.changed(object);
                if (isNewGuest) {
                  entry.antall++;
                }
                fireTableRowsUpdated(index, index);
              } else {
                data.add(new Entry(object.getId(), object.getFrom(), object.getTo(), object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(), object.getType(), object.getBeds(), Arrays.asList(object)));
                fireTableRowsInserted(data.size() - 1, data.size() - 1);
              }
            }
          }

          window.updateTitle(BookingDetailPage.this);
        }
      });
    }

    /**
     * Only rows already shown are updated; changed objects for unknown bookings are ignored.
     */
    public void objectsChanged(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof BookingDetail) {
              BookingDetail object = (BookingDetail) objects.get(i);
              int index = findIndex(object);
              if (index >= 0) {
                Entry entry = data.get(index);
                entry.changed(object);
                fireTableRowsUpdated(index, index);
              }
            }
          }
          window.updateTitle(BookingDetailPage.this);
        }
      });
    }
  }

  /**
   * One booking row. persons maps person id to name; personsNames caches the joined names, and
   * null means rebuild on the next getNames. Artist entries keep persons empty and hold the artist
   * name in personsNames.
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
    String personsNames = null;
    HashMap<Long, String> persons = new HashMap<Long, String>();
    int antall = 0;
    boolean isArtist = false;

    /**
     * antall counts the rows in objects, while persons is keyed by person id, so two rows for the
     * same person add one name but count twice.
     */
    private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, List<BookingDetail> objects) {
      this.bookingID = bookingID;
      this.from = from;
      this.to = to;
      this.smoke = smoke;
      this.bill = bill;
      this.price = price;
      this.note = note;
      this.type = type;
      this.beds = beds;

      for (int i = 0; i < objects.size(); i++) {
        BookingDetail object = objects.get(i);
        persons.put(object.getPersonID(), object.getName());
      }
      antall = objects.size();
    }

    /**
     * isArtist marks this entry so guest drops are refused and price and antall become editable in
     * the form.
     */
    private Entry(long bookingID,
                  Date from,
                  Date to,
                  boolean smoke,
                  boolean bill,
                  float price,
                  String note,
                  String type,
                  int beds,
                  int antall,
                  String artist) {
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

      isArtist = true;
    }

    /**
     * Writes only smoke, bill, note, price and antall; dates, type and beds are not stored from
     * here.
     */
    public void save() throws DatabaseException {
      Database.execute("update rombooking set royk = ?, faktureres = ?, kommentar = ?, pris = ?, antall = ? where id = ?", smoke, bill, note, price, antall, bookingID);
    }

    /**
     * antall 3 with 2 beds is overbooked and drawn red by Renderer; 2 with 2 is not.
     */
    public boolean isOverBooked() {
      return antall > beds;
    }

    /**
     * Clears the name cache so getNames rebuilds it; returns true when no guests remain, which
     * tells objectsRemoved to drop the row.
     */
    public boolean remove(BookingDetail object) {
      persons.remove(object.getPersonID());
      personsNames = null;
      antall--;
      return persons.size() == 0;
    }

    /**
     * Updates the cache in place instead of clearing it.
     */
    public void add(BookingDetail object) {
      persons.put(object.getPersonID(), object.getName());
      antall++;
      personsNames = personsNames + String.format(",%s", object.getName());
    }

    /**
     * Copies the booking-level fields from any of its guest rows and replaces that guest's name.
     * antall is left alone; objectsAdded adjusts it separately.
     */
    public void changed(BookingDetail object) {
      this.smoke = object.isSmoke();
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
     * Names are joined with a bare comma and no space, in HashMap value order; the result is
     * cached until remove or changed clears it.
     */
    public String getNames() {
      if (personsNames == null) {
        Collection<String> names = persons.values();
        StringBuffer buf = new StringBuffer();
        for (Iterator<String> stringIterator = names.iterator(); stringIterator.hasNext();) {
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
   * Builds the booking form panel.
   */
  private void $$$setupUI$$$() {
    // Type and bed count are read-only, and the note area sits in the last, growing row spanning
    // all 13 columns. Antall and price are VerifyNumberTextFields whose editability reload sets
    // per entry.
    main = new JPanel();
    main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:6dlu:noGrow,fill:40px:noGrow,left:6dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
    main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Booking", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JScrollPane noteScrollPane = new JScrollPane();
    main.add(noteScrollPane, new CellConstraints(1, 5, 13, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    txtNote = new JTextArea();
    noteScrollPane.setViewportView(txtNote);
    chkSmoke = new JCheckBox();
    chkSmoke.setText("Røyk");
    main.add(chkSmoke, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblType = new JLabel();
    lblType.setText("Type");
    main.add(lblType, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    txtType = new JTextField();
    txtType.setEditable(false);
    main.add(txtType, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    final JLabel lblBeds = new JLabel();
    lblBeds.setText("Senger");
    main.add(lblBeds, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    txtBeds = new JTextField();
    txtBeds.setEditable(false);
    txtBeds.setHorizontalAlignment(JTextField.RIGHT);
    txtBeds.setText("");
    main.add(txtBeds, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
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
  }

  public JComponent $$$getRootComponent$$$() {
    // Returns the booking form panel rather than the whole page.
    return main;
  }

  /**
   * Guests of the selected booking. Price and billing edits wait in changes, keyed by row index,
   * and are not written to the PersonBooking objects until saveValues. As a Change it lets the
   * page count them as pending edits.
   */
  private class BookingPersonModel extends DXAbstractTableModel<PersonBooking> implements DataObjectContainer, Change {

    private HashMap<Integer, ChangeEntry> changes = new HashMap<Integer, ChangeEntry>();
    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private int loadCount = 0;

    public int getColumnCount() {
      return 6;
    }

    /**
     * Release and clear come first, and results of an earlier load are dropped, so that results or
     * events from the previous booking cannot land in this table. A negative id only empties it.
     */
    public void load(final long bookingID) {
      DatabaseWatcher.getInstance().release(this);
      clear();
      // Each load gets a number, and the event-thread callback adds its results only if no newer
      // load has started. After load(5) then load(8), late results of the first call (number 1)
      // are dropped because loadCount is 2.
      final int thisLoad = ++loadCount;

      if (bookingID >= 0) {
        new Thread(new Runnable() {
          public void run() {
            try {
              final List<PersonBooking> personList = DataObject.load(
                      PersonBooking.class,
                      "select * from rombooking_person, person where rombooking_person.rombooking_id = ? and rombooking_person.person_id = person.id",
                      bookingID);
              // An empty result needs no callback, since clear() already emptied the table.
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
     * Only price (2) and billing (3) can be edited.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex == 2 || columnIndex == 3;
    }

    /**
     * Pending values are applied to their PersonBooking and each is saved. The map is not cleared
     * here; reload's clearChanges does that. Row keys must still match data, so removing rows
     * between an edit and the save shifts which guest gets the value.
     */
    public void saveValues() throws DatabaseException {
      Set<Integer> set = changes.keySet();
      for (Iterator<Integer> integerIterator = set.iterator(); integerIterator.hasNext();) {
        Integer row = integerIterator.next();
        PersonBooking personBooking = data.get((int) row);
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
     * Price values arrive as Double and are stored as float; any other column is treated as the
     * Boolean billing flag. An entry that matches the stored values again is dropped: changing 100
     * to 120 and back to 100 leaves no pending change.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      ChangeEntry changeEntry = changes.get(rowIndex);
      if (changeEntry == null) {
        changeEntry = new ChangeEntry();
        changes.put(rowIndex, changeEntry);
      }

      if (columnIndex == 2) {
        changeEntry.price = ((Double) aValue).floatValue();
      } else {
        changeEntry.bill = (Boolean) aValue;
      }

      if (!changeEntry.isChanged(data.get(rowIndex))) { 
        changes.remove(rowIndex);
      }

      fireChange();
    }

    /**
     * The page is the listener here and forwards the notification through its own change().
     */
    public void fireChange() {
      for (int i = 0; i < listeners.size(); i++) {
        ChangeListener changeListener = listeners.get(i);
        changeListener.change(this);
      }
    }

    /**
     * A pending edit is shown in place of the stored value, so the table displays edits before
     * they are saved.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      PersonBooking personBooking = data.get(rowIndex);
      final ChangeEntry changeEntry = changes.get(rowIndex);
      switch (columnIndex) {

        case 0:
          return personBooking.getFirstName();
        case 1:
          return personBooking.getLastName();
        case 2:
          return changeEntry != null && changeEntry.price != null ? changeEntry.price : personBooking.getPrice();
        case 3:
          return changeEntry != null && changeEntry.bill != null ? changeEntry.bill : personBooking.isBill();
        case 4:
          return personBooking.getPhone();
        default:
          return personBooking.getEmail();
      }
    }

    /**
     * Every object is cast to PersonBooking, and indexOf finds rows by equals, so the callback's
     * objects need not be the same instances as those in data.
     */
    public void objectsRemoved(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            PersonBooking person = (PersonBooking) objects.get(i);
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
     * Objects already contained (by equals) are skipped, so repeated callbacks do not duplicate
     * rows.
     */
    public void objectsAdded(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            PersonBooking person = (PersonBooking) objects.get(i);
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
     * Updates the existing instance in place, so the row keeps its position and its pending-change
     * key.
     */
    public void objectsChanged(final List<DataObject> objects) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          for (int i = 0; i < objects.size(); i++) {
            PersonBooking person = (PersonBooking) objects.get(i);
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

    /**
     * Drops the listeners only; rows and pending edits stay.
     */
    public void cleanup() {
      listeners.clear();
    }
  }

  /**
   * A null field means that column was not edited for the row.
   */
  private class ChangeEntry {
    Float price;
    Boolean bill;

    /**
     * True if any edited field differs from the stored PersonBooking value; unedited fields never
     * count.
     */
    boolean isChanged(PersonBooking booking) {
      if (price != null) {
        if (!price.equals(booking.getPrice())) {
          return true;
        }
      }

      if (bill != null) {
        if (!bill.equals(booking.isBill())) {
          return true;
        }
      }

      return false;
    }

  }

  private class PersonBookingRenderer extends DefaultTableCellRenderer {

    private JCheckBox chkBox;

    private PersonBookingRenderer() {
      chkBox = new JCheckBox();
      chkBox.setHorizontalAlignment(JCheckBox.CENTER);
    }

    /**
     * Numbers are shown truncated to int, with zero blank: 99.9 shows as 99 and 0.0 as an empty
     * cell. The billing column is drawn as a centred checkbox that copies the label's opacity and
     * background, so selection colours carry over.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (value instanceof Number) {
        value = ((Number) value).intValue();
        if ((Integer) value == 0) {
          value = "";
        }
      }
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (column == 3) {
        chkBox.setSelected((Boolean) value);
        chkBox.setOpaque(isOpaque());
        chkBox.setBackground(getBackground());
        return chkBox;
      } else {
        setHorizontalAlignment(column == 2 ? JLabel.RIGHT : JLabel.LEFT);
        return this;
      }
    }
  }

  /**
   * One editor serves both editable columns; editingColumn records which component
   * getCellEditorValue should read.
   */
  private class Editor extends AbstractTableCellEditor implements ActionListener {
    private JCheckBox chkBox;
    private VerifyNumberTextField txtPrice;
    private int editingColumn;

    private Editor() {
      chkBox = new JCheckBox();
      txtPrice = new VerifyNumberTextField();

      chkBox.setHorizontalAlignment(JLabel.CENTER);
      txtPrice.setHorizontalAlignment(JLabel.RIGHT);
      chkBox.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      editingColumn = column;
      switch (column) {
        case 2:
          txtPrice.setValue((float) value);
          // Selecting the text is queued so it happens after the field has been placed in the
          // table and shown.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              txtPrice.selectAll();
            }
          });

          return txtPrice;
        case 3:
          chkBox.setSelected((boolean) value);
          return chkBox;
        default:
          return null;
      }
    }

    /**
     * The price is returned from the number field's getValue, which setValueAt then casts to
     * Double.
     */
    public Object getCellEditorValue() {
      if (editingColumn == 2) {
        return txtPrice.getValue();
      } else {
        return chkBox.isSelected();
      }
    }

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    /**
     * Starting an edit does not change the row selection.
     */
    public boolean shouldSelectCell(EventObject anEvent) {
      return false;
    }

    /**
     * A checkbox click commits at once, so one click toggles billing without another click
     * elsewhere.
     */
    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  }

  private class DeleteBookingProxy implements DeleteProxy {
    public boolean canDelete() {
      return table.getSelectedRow() >= 0;
    }

    /**
     * The row leaves the model before the deletes run. Guest and artist links go first, then the
     * booking, then rom rows pointing at it are marked unbooked, and the RoomBooking and Room
     * watchers are reloaded so other views refresh.
     */
    public void delete() {
      if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig fjerne denne bookingen?", "Fjerne booking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        final Entry entry = model.get(table.getOrigSelectedRow());
        model.remove(entry);
        new Thread(new Runnable() {
          public void run() {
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

    public String getDeleteActionName() {
      return "fjerne";
    }

    public String getDeleteDescription() {
      Entry entry = model.get(table.getOrigSelectedRow());
      // Uses the cached personsNames field directly instead of getNames().
      return "booking for " + entry.personsNames;
    }
  }

  private class PersonRemoveProxy implements DeleteProxy {
    public boolean canDelete() {
      return bookingPersonTable.getSelectedRow() >= 0;
    }

    /**
     * The guest row is read on the event thread. PersonBooking.delete runs as a dialog task, the
     * row is removed on the event thread, and the BookingDetail reload lets the booking list
     * update its names and count through its callbacks.
     */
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

    public String getDeleteActionName() {
      return "fjerne";
    }

    public String getDeleteDescription() {
      PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
      // Falls back to a fixed text when the model returns null for the selected row.
      return personBooking != null ? personBooking.getName() : "ingenting";
    }
  }
}
