/*
 * Window that lists booking places in a sortable table and drives the detail pages, the insert and
 * delete commands and the reports for the selected place. Each table selection event is recorded
 * in lastIndex and passed on to the listeners registered through addSelectionListener, except
 * while rollbackSelection restores the earlier row; each event passed on also refreshes the
 * enabled state of the two report actions. Creating or deleting places and alotments runs as
 * RunnableDialog tasks, after which DatabaseWatcher reloads the affected classes. The static
 * doBooking overloads book persons or an artist into the rooms of a RoomAlotment through
 * RoomBookingModel and report anyone left without a room.
 */
package com.dx.efestival.booking;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.PdfViewer;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BookingManager extends EfestivalWindow implements EfestivalMainComponent<BookingPlace>, ProjectListener, InsertProxy {

    /**
     * Row source for the table; rows are read back with model.get using getOrigSelectedRow, the
     * counterpart of the getMappedRow call used when selecting a new row.
     */
    private BookingPlaceModel model = new BookingPlaceModel();
    private SearchAndSortTable table = new SearchAndSortTable(model);
    /**
     * Returned as is by getActions, so callers see the same list that the constructor fills.
     */
    private ArrayList<Action> actions = new ArrayList<Action>();
    private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
    /**
     * Listeners registered from outside; the table's own selection listener calls each of them in
     * turn for every event that is not part of a rollback.
     */
    private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
    private BookingPlaceDetailPage detailPage;
    /**
     * True only inside rollbackSelection, so the selection event it causes updates lastIndex but
     * reaches no listener and does not touch the actions.
     */
    private boolean isRollingBack = false;
    /**
     * Row selected before the last selection event, taken even during a rollback; -1 until the
     * first event arrives.
     */
    private int lastIndex = -1;
    /**
     * Offered by doInsert when a project is open and a row is selected, with one entry for a new
     * place and one for a new alotment on the selected place.
     */
    private JPopupMenu popupMenu = new JPopupMenu();
    /**
     * Reused for every new place: the database row is created inside the RunnableDialog task, and
     * the table changes are queued with invokeLater so the model and selection are only touched on
     * the event thread.
     */
    private RunnableTask newPlaceTask = new RunnableTask() {
        @Override
        public void run() {
            try {
                BookingPlace object = DataObject.create(BookingPlace.class);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        model.add(object);
                        // The new row is appended, so the last model row is the new place;
                        // selecting its view row fires the selection listener and updates the
                        // detail pages before the tab is shown.
                        int viewRow = table.getMappedRow(model.getRowCount() - 1);
                        table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
                        GuiUtil.scrollVerticallyTo(table, viewRow);
                        showTab(BookingPlace.class, 0);
                        detailPage.doRequestFocus();
                    }
                });
            } catch (DatabaseException e1) {
                // If creation fails, nothing is added to the model and the selection stays as it
                // was.
                GuiUtil.showError(e1);
            }
        }
    };
    private AlotmentDetailPage alotmentPage;
    private OpenBookingReportAction openBookingReportAction;
    private OpenBillingReport openBillingReport;

    public BookingManager() {
        super("Overnatting");
        table.configureColumn(0, "Navn", 120);
        table.configureColumn(1, "Adresse 1", 120);
        table.configureColumn(2, "Adresse 2", 120);
        table.configureColumn(3, "Postnr", 60);
        table.configureColumn(4, "Sted", 100);
        table.configureColumn(5, "Kontaktperson", 120);
        table.configureColumn(6, "Telefon", 80);
        table.configureColumn(7, "Fax", 80);
        table.configureColumn(8, "Epost", 200);
        // The window itself supplies the insert capability through its InsertProxy methods, while
        // the table gets delete handling for places.
        Proxies.applyCapabilities(this, this);
        Proxies.applyCapabilities(table, new DeleteHotelProxy());
        // detailPage is added first; newPlaceTask later shows tab 0 of BookingPlace and then
        // focuses detailPage.
        detailPage = new BookingPlaceDetailPage();
        addDetailPage(BookingPlace.class, detailPage);
        alotmentPage = new AlotmentDetailPage();
        addDetailPage(BookingPlace.class, alotmentPage);
        // Deletion on the alotment page removes the selected RoomAlotment rather than a place.
        Proxies.applyCapabilities(alotmentPage, new DeleteAlotmentProxy());
        addDetailPage(BookingPlace.class, new BookingDetailPage());
        OpenRoomOverViewAction roomOverviewAction = new OpenRoomOverViewAction();
        // The room overview works on the alotment page's table, not on the place table.
        roomOverviewAction.setTable(alotmentPage.getTable());
        actions.add(roomOverviewAction);
        openBookingReportAction = new OpenBookingReportAction();
        actions.add(openBookingReportAction);
        openBillingReport = new OpenBillingReport();
        actions.add(openBillingReport);
        setMainComponent(this);
        popupMenu.add(new PlaceAction());
        popupMenu.add(new AlotmentAction());
        // Registered last, after both report actions exist, because every forwarded event calls
        // updateActions, which dereferences them.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The index of the event that is not the selected row is recorded, so
                // rollbackSelection returns to the row selected before the change.
                lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
                if (!isRollingBack) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).valueChanged(e);
                    }
                    updateActions();
                }
            }
        });
    }

    /**
     * Called after each forwarded selection change and after a project change, since both report
     * actions need an open project and a selected row.
     */
    private void updateActions() {
        openBookingReportAction.updateEnabled();
        openBillingReport.updateEnabled();
    }

    /**
     * Passes null dates on to TestDropDialog; the dialog alone decides how they are used.
     */
    public static void doBooking(final RoomAlotment alotment, final List<Person> persons) {
        doBooking(alotment, persons, null, null);
    }

    /**
     * Asks for the stay in TestDropDialog and, only if it is confirmed, books the persons in a
     * RunnableDialog task; the dialog values are copied to final locals so the task can read them.
     */
    public static void doBooking(final RoomAlotment alotment, final List<Person> persons, Date from, Date to) {
        TestDropDialog dialog = new TestDropDialog(alotment, from, to);
        if (dialog.display()) {
            final Date start = dialog.getStart();
            final int nights = dialog.getNights();
            final boolean fill = dialog.shouldFill();
            final boolean bill = dialog.shouldBill();
            final float price = dialog.getPrice();
            final boolean smoke = dialog.isSmoke();
            final String note = dialog.getNote();
            new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask() {
                @Override
                public void run() {
                    try {
                        // The end date is start plus the number of nights in days, e.g. a start on
                        // the 10th with 3 nights gives the 13th.
                        Date to = Util.add(start, Calendar.DAY_OF_YEAR, nights);
                        // Rooms of this alotment are loaded in sekvens, dato order and handed to
                        // RoomBookingModel together with the alotment's start date.
                        RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
                        // The dialog's fill flag is passed to both of book's fill parameters; book
                        // returns the persons it could not place.
                        List<Person> notBooked = roomBookingModel.book(start, to, price, bill, fill, fill, smoke, note, persons);
                        if (notBooked.size() > 0) {
                            // The unplaced persons are listed by name as an HTML list in a single
                            // error message; the reloads below still run afterwards.
                            StringBuffer buf = new StringBuffer("<html><body><b>Fant ikke rom for følgende personer:</b><ul>");
                            for (int i = 0; i < notBooked.size(); i++) {
                                Person person = notBooked.get(i);
                                buf.append(String.format("<li>%s</li>", person.getName()));
                            }
                            buf.append("</ul></body></html>");
                            GuiUtil.showError(buf.toString(), "");
                        }
                        // Reloads run after partial success too, so rooms booked before a person
                        // failed show up in other views.
                        DatabaseWatcher.getInstance().reload(Room.class);
                        DatabaseWatcher.getInstance().reload(RoomAlotment.class);
                        DatabaseWatcher.getInstance().reload(BookingDetail.class);
                        DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    /**
     * Books persons with the dates, price, billing, smoking flag and note of an existing
     * RoomBooking without asking through a dialog; book receives false and true for its two fill
     * parameters here.
     */
    public static void doBooking(final RoomAlotment alotment, final RoomBooking booking, final List<Person> persons) {
        new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask() {
            @Override
            public void run() {
                try {
                    RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
                    List<Person> notBooked = roomBookingModel.book(booking.getFrom(), booking.getTo(), booking.getPrice(), booking.isBill(), false, true, booking.isSmoke(), booking.getNote(), persons);
                    if (notBooked.size() > 0) {
                        StringBuffer buf = new StringBuffer("<html><body><b>Fant ikke rom for følgende personer:</b><ul>");
                        for (int i = 0; i < notBooked.size(); i++) {
                            Person person = notBooked.get(i);
                            buf.append(String.format("<li>%s</li>", person.getName()));
                        }
                        buf.append("</ul></body></html>");
                        GuiUtil.showError(buf.toString(), "");
                    }
                    DatabaseWatcher.getInstance().reload(Room.class);
                    DatabaseWatcher.getInstance().reload(RoomAlotment.class);
                    DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }, true);
    }

    /**
     * Same flow as the persons overload, but book takes the artist and returns only a count of
     * people without a room, so the message shows that number rather than names.
     */
    public static void doBooking(final RoomAlotment alotment, final Artist artist, Date from, Date to) {
        TestDropDialog dialog = new TestDropDialog(alotment, from, to);
        if (dialog.display()) {
            final Date start = dialog.getStart();
            final int nights = dialog.getNights();
            final boolean fill = dialog.shouldFill();
            final boolean bill = dialog.shouldBill();
            final float price = dialog.getPrice();
            final boolean smoke = dialog.isSmoke();
            final String note = dialog.getNote();
            new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask() {
                @Override
                public void run() {
                    try {
                        Date to = Util.add(start, Calendar.DAY_OF_YEAR, nights);
                        RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
                        int notBooked = roomBookingModel.book(start, to, price, bill, fill, fill, smoke, note, artist);
                        if (notBooked > 0) {
                            StringBuffer buf = new StringBuffer();
                            GuiUtil.showError(String.format("<html><body><b>Fant ikke rom for %d personer</b></body></html>", notBooked), "");
                        }
                        DatabaseWatcher.getInstance().reload(Room.class);
                        DatabaseWatcher.getInstance().reload(RoomAlotment.class);
                        DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    @Override
    public Component getWestComponent() {
        return null;
    }

    @Override
    public void addSelectionListener(ListSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(ListSelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each call wraps the same table in a new StripedScrollPane.
     */
    @Override
    public Component getComponent() {
        return new StripedScrollPane(table);
    }

    /**
     * getOrigSelectedRow is used, not the view row, because the table may be sorted or filtered
     * differently from the model.
     */
    @Override
    public BookingPlace getSelectedObject() {
        return model.get(table.getOrigSelectedRow());
    }

    /**
     * Restores the row recorded in lastIndex, e.g. after a selection change is refused; the flag
     * keeps the restoring event from reaching listeners and actions.
     */
    @Override
    public void rollbackSelection() {
        isRollingBack = true;
        table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
        isRollingBack = false;
    }

    @Override
    public boolean hasMultipleSelection() {
        return table.getSelectedRowCount() > 1;
    }

    /**
     * Reloads every BookingPlace through DatabaseWatcher rather than refreshing just the saved
     * row; a failure is only shown to the user.
     */
    @Override
    public void saved(BookingPlace object) {
        try {
            DatabaseWatcher.getInstance().reload(BookingPlace.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    @Override
    public int getPrefferedHeight() {
        return 500;
    }

    @Override
    public List<TableSearchFilter> getFilters() {
        return filters;
    }

    @Override
    public List<Action> getActions() {
        return actions;
    }

    @Override
    public void focusMain() {
        table.requestFocusInWindow();
    }

    @Override
    public void cleanupMain() {
        model.cleanup();
        alotmentPage.cleanup();
    }

    /**
     * The place list is reloaded for the new project, and the actions are refreshed because their
     * enabled state depends on whether a project is open.
     */
    @Override
    public void projectChanged(Ordre ordre) {
        model.load();
        updateActions();
    }

    @Override
    public String getSaveDescription() {
        BookingPlace object = getSelectedObject();
        // "<>" stands in for the name when no row is selected.
        return object == null ? "<>" : object.getName();
    }

    @Override
    public boolean canInsert() {
        return true;
    }

    /**
     * Without an open project or a selected row, a new place is created at once; otherwise the
     * popup offers a new place or a new alotment for the selected place.
     */
    @Override
    public void doInsert(ActionEvent e) {
        if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
            createBookingPlace();
        } else if (table.getSelectedRow() < 0) {
            createBookingPlace();
        } else if (e.getSource() instanceof JButton) {
            JButton src = (JButton) e.getSource();
            Point location = GuiUtil.getLocationInWindow(src);
            int height = src.getBounds().height;
            // Opens the popup just below the button that was pressed, in main-frame coordinates.
            popupMenu.show(GuiUtil.getMainFrame(), location.x, location.y + height);
        } else {
            final int selectedRow = table.getSelectedRow();
            int rowHeight = table.getRowHeight();
            // Places the popup under the selected row, assuming every row has the same height: row
            // 3 with rows 16 pixels high gives y = 4 * 16 = 64.
            int y = (selectedRow + 1) * rowHeight;
            popupMenu.show(table, 0, y);
        }
    }

    private void createBookingPlace() {
        new RunnableDialog(GuiUtil.getMainFrame(), "Nytt overnattingssted", "Oppretter nytt overnattingssted", newPlaceTask, true);
    }

    private class PlaceAction extends GenericAction {

        private PlaceAction() {
            super("Nytt overnattingssted", "Legg til nytt overnattingssted");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            createBookingPlace();
        }
    }

    private class AlotmentAction extends GenericAction {

        private AlotmentAction() {
            super("Ny alotment", "Legg til ny alotment");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens AlotmentDialog for the selected place, read through getOrigSelectedRow so
            // sorting does not pick the wrong place.
            new AlotmentDialog(model.get(table.getOrigSelectedRow()), null).display();
        }
    }

    /**
     * Delete handling for the place table; canDelete is checked against the view row, while the
     * place itself is read from the model row.
     */
    private class DeleteHotelProxy implements DeleteProxy {

        @Override
        public boolean canDelete() {
            return table.getSelectedRow() >= 0;
        }

        @Override
        public String getDeleteActionName() {
            return "slette";
        }

        @Override
        public void delete() {
            // The place is read before the task starts, so a later change of selection cannot
            // change which place is deleted.
            final BookingPlace place = model.get(table.getOrigSelectedRow());
            new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", String.format("Sletter %s", place.getName()), new RunnableTask() {
                @Override
                public void run() {
                    try {
                        place.delete();
                        // The reload runs only after a successful delete; on failure the error is
                        // shown and the list keeps its row.
                        DatabaseWatcher.getInstance().reload(BookingPlace.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        @Override
        public String getDeleteDescription() {
            BookingPlace place = model.get(table.getOrigSelectedRow());
            return place.getName();
        }
    }

    /**
     * Delete handling for the alotment page; both the check and the description come from that
     * page's own selection.
     */
    private class DeleteAlotmentProxy implements DeleteProxy {

        @Override
        public boolean canDelete() {
            return alotmentPage.getSelected() != null;
        }

        @Override
        public String getDeleteActionName() {
            return "fjerne";
        }

        @Override
        public void delete() {
            // Captured before the dialog opens, so the task deletes the alotment that was selected
            // when delete was chosen.
            final RoomAlotment alotment = alotmentPage.getSelected();
            new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", String.format("Sletter %s", alotmentPage.getDeleteDescription()), new RunnableTask() {
                @Override
                public void run() {
                    try {
                        alotment.delete();
                        DatabaseWatcher.getInstance().reload(RoomAlotment.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }

        @Override
        public String getDeleteDescription() {
            return alotmentPage.getDeleteDescription();
        }
    }

    /**
     * Starts disabled and is only enabled through updateEnabled once a project is open and a place
     * is selected.
     */
    private class OpenBookingReportAction extends GenericAction {

        private OpenBookingReportAction() {
            super("Oversikt rombooking", "Oversikt rombooking", ImageLoader.loadImageIcon("icons", "book_open.png"));
            setEnabled(false);
        }

        public void updateEnabled() {
            setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The place is read before invokeLater so the report is for the row selected when the
            // action fired.
            final BookingPlace place = model.get(table.getOrigSelectedRow());
            final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
            new DXInternalFrame("Rombooking", viewer).display(800, 600, true);
            // The report is loaded in a later event, queued after the frame has been displayed;
            // the URL carries the partner id, the place id and the id of the open Ordre.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    viewer.load("Rombooking", String.format("%s/reports/efestival/hotellbooking.xml?p_id=%d&hotell_id=%d&ordre_id=%d", IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(), place.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
                }
            });
        }
    }

    /**
     * Same flow as OpenBookingReportAction, but for a different report; its enabled state follows
     * the same rule.
     */
    private class OpenBillingReport extends GenericAction {

        public OpenBillingReport() {
            super("Fakturagrunnlag", "Fakturagrunnlag", ImageLoader.loadImageIcon("icons", "calculator_edit.png"));
            setEnabled(false);
        }

        public void updateEnabled() {
            setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final BookingPlace place = model.get(table.getOrigSelectedRow());
            final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
            new DXInternalFrame("Fakturagrunnalg", viewer).display(800, 600, true);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    viewer.load("Fakturagrunnalg", String.format("%s/reports/efestival/hotellfaktura.xml?p_id=%d&hotell_id=%d&ordre_id=%d", IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(), place.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
                }
            });
        }
    }
}
