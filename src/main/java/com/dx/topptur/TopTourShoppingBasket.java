/*
 * Keeps a singleton Swing table of people waiting to be sold a ticket, each person paired with a
 * price category. Each row added starts a background check on the shared ThreadPump, and the check
 * marks the row FAILED if that person already holds a live ticket for the current show. The basket
 * is ready for sale only when every row is OK. doTransaction then works on its own thread: it
 * creates one payment transaction, one purchase item per price category and one ticket per row,
 * prints the tickets and raises the show's sold count, and it undoes the sale through rollback on
 * failure. Whether output goes to a layout-file printer for klippekort or to the shared printer
 * depends on ChangePrintAction.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.ThreadPump;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.LPPrinter;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.ComboRenderer;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class TopTourShoppingBasket extends DXTable implements ChangePrintListener {
    /**
     * Created lazily by getInstance, so every caller shares one basket, one model and one listener
     * on ChangePrintAction.
     */
    private static TopTourShoppingBasket instance;
    private Model model;
    /**
     * When false, the sale marks each new ticket as used and prints nothing.
     */
    private boolean printTickets = true;
    /**
     * Runs the Checker tasks off the Swing thread, so the database lookups in Checker do not block
     * the table.
     */
    private ThreadPump pump = new ThreadPump();
    private ArrayList<TopTourShoppingBasketListener> listeners = new ArrayList<>();
    /**
     * A cached LPPrinter, created by getPrinter the first time klippekort printing is selected and
     * reused after that.
     */
    private Printer printer = null;

    @Override
    public void printingChanged(boolean printKlippekort) {
        // getPrinter uses the LPPrinter while klippekort printing is selected and the manager's
        // printer otherwise. Switching the option off therefore closes the cached LPPrinter (if
        // one was ever made), and switching it on closes the manager's printer.
        if (printKlippekort == false) {
            if (printer != null) {
                printer.close();
            }
        }
        else {
            PrinterManager.getInstance().getPrinter().close();
        }
    }

    /**
     * Status shown as the icon in column 0. Every row starts as CHECKING until Checker settles it
     * as OK or FAILED.
     */
    private enum EntryStatus {
        OK,
        FAILED,
        CHECKING
    }
    /**
     * The five columns are status icon, name, category, price and supplier. The supplier column is
     * the only editable one.
     */
    private TopTourShoppingBasket() {
        model = new Model();
        setModel(model);
        configureColumn(0, "", 20);
        configureColumn(1, "Navn", 200);
        configureColumn(2, "Kategori", 150);
        configureColumn(3, "", 80);
        configureColumn(4, "Skole", 150);
        setRenderer(new Renderer());
        setEditor(new Editor());
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Registers this basket so that printingChanged runs whenever the klippekort print option
        // is toggled.
        GenericAction.loadAction(ChangePrintAction.class).addChangePrintListener(this);
    }

    public static TopTourShoppingBasket getInstance() {
        if (instance == null) instance = new TopTourShoppingBasket();
        return instance;
    }

    public void addShoppingBasketListener(TopTourShoppingBasketListener listener) {
        listeners.add(listener);
    }

    public void removeShoppingBasketListener(TopTourShoppingBasketListener listener) {
        listeners.remove(listener);
    }

    private void fireTransactionCompleted(int amount) {
    }

    /**
     * Chooses the printer for the current ChangePrintAction state. The LPPrinter is built once
     * with the layout file topptur.lay and then kept in the field.
     */
    private Printer getPrinter() {
        if (GenericAction.loadAction(ChangePrintAction.class).isSelected()) {
            if (printer == null) {
                printer = new LPPrinter();
                ((LPPrinter) printer).setLayoutFile(new File("topptur.lay"));
            }
            return printer;
        }
        else {
            return PrinterManager.getInstance().getPrinter();
        }
    }

    /**
     * Appends the row in CHECKING state and queues a full Checker pass. Rows that are already
     * settled are skipped by that pass, so only the new row is looked up.
     */
    public Entry add(Person person, Category category) {
        Entry entry = new Entry(person, category);
        model.add(entry);
        pump.run(new Checker());
        return entry;
    }

    /**
     * Does nothing when no row is selected, because getSelectedRow then returns a negative index.
     */
    public void removeSelectedEntry() {
        if (getSelectedRow() >= 0) {
            remove(getSelectedRow());
        }
    }

    public void setSupplier(Long supplierID) {
        if (model.getRowCount() > 0) {
        }
    }

    /**
     * Applies the alias to the most recently added row, which is the last row of the model.
     */
    public void setAliasID(Long aliasID) {
        if (model.getRowCount() > 0) {
            Entry entry = model.get(model.getRowCount() - 1);
            entry.aliasID = aliasID;
        }
    }

    /**
     * Adds up the category prices of all rows. An empty basket gives 0.
     */
    public int getSum() {
        int sum = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            Entry entry = model.get(i);
            sum += entry.category.getPrice();
        }
        return sum;
    }

    public void removeEntry(int index) {
        model.remove(index);
    }

    public boolean isPrintTickets() {
        return printTickets;
    }

    public void setPrintTickets(boolean printTickets) {
        this.printTickets = printTickets;
    }

    @Override
    protected boolean showHeader() {
        return false;
    }

    /**
     * The rows are copied before the worker thread starts. The loop below removes rows from the
     * live model one by one, and the copy keeps the list being sold stable while that happens.
     */
    public void doTransaction() {
        final ArrayList<Entry> entries = new ArrayList<>(model.getData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoadingPage.getInstance().showLoading("Gjennomf\u00f8rer salg");
                HashMap<Long, Integer> categoryCountMap = new HashMap<>();
                HashMap<Long, Category> categoryMap = new HashMap<>();
                ArrayList<TicketVar> tickets = new ArrayList<>();
                SaleTransaction transaction = null;
                try {
                    // The payment transaction is opened first with the basket total and the row
                    // count. Purchase items and tickets point at this transaction, and rollback
                    // refunds it.
                    transaction = PaymentManager.getInstance().createTransaction(getTotalAmount(), entries.size());
                    Show show = TopTourShowManager.getInstance().getShow();
                    // Counts rows per standard price ID and keeps one Category per ID. For
                    // example, rows with price IDs 5, 5 and 7 give counts {5:2, 7:1} and lead to
                    // two purchase items.
                    for (int i = 0; i < entries.size(); i++) {
                        Entry entry = entries.get(i);
                        Integer categoryCount = categoryCountMap.get(entry.category.getStandardPriceID());
                        if (categoryCount == null) {
                            categoryCountMap.put(entry.category.getStandardPriceID(), 1);
                        }
                        else {
                            categoryCountMap.put(entry.category.getStandardPriceID(), categoryCount +1);
                        }
                        categoryMap.put(entry.category.getStandardPriceID(), entry.category);
                    }
                    Set<Long> standardPriceIds = categoryMap.keySet();
                    HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<>();
                    for (Long standardPriceId : standardPriceIds) {
                        Integer count = categoryCountMap.get(standardPriceId);
                        Category category = categoryMap.get(standardPriceId);
                        // One purchase item is saved per distinct price category, with the row
                        // count and the unit price. Each item is tied to the transaction's
                        // purchase, and the ticket loop later looks it up by price ID.
                        PurchaseItem purchaseItem = DataObject.create(PurchaseItem.class);
                        purchaseItem.setShowID(TopTourShowManager.getInstance().getSelectedShow().getShowID());
                        purchaseItem.setCount(count);
                        purchaseItem.setText(category.getTekst());
                        purchaseItem.setItemPriceInt((int) category.getPrice() * 100);
                        purchaseItem.setPurchaseID(transaction.getPurchase().getId());
                        purchaseItem.setPriceCategoryID(category.getStandardPriceID());
                        purchaseItem.save();
                        purchaseItemMap.put(standardPriceId, purchaseItem);
                    }


                    for (int i = 0; i < entries.size(); i++) {
                        Entry entry = entries.get(i);
                        // Creates one ticket per row, in the snapshot's order, for the current
                        // show and the logged-in user, and links it to the person, the transaction
                        // and the category's purchase item.
                        TicketVar ticket = new TicketVar(show, entry.category, Connection.getInstance().getAccessToken().getUserID());
                        ticket.setName(entry.person.getName());
                        ticket.setPersonID(entry.person.getId());
                        ticket.setTransactionID(transaction.getID());
                        ticket.create(Connection.getInstance().getPartner().getPartnerID(), 0);
                        // When printing is off, the ticket is stored as already used.
                        if (printTickets == false) {
                            ticket.setUsed(true);
                        }
                        PurchaseItem purchaseItem = purchaseItemMap.get(entry.category.getStandardPriceID());
                        ticket.setPurchaseItemID(purchaseItem.getID());
                        ticket.save();

                        // The supplier and alias are written straight to the ticket row only when
                        // the row has a supplier.
                        if (entry.supplier != null) {
                            Database.execute("update ixshow_tickets set leverandor_id = ?, alias_id = ? where id = ?", entry.supplier.getId(), entry.aliasID, ticket.getID());
                        }
                        // Each ticket is collected as soon as it is saved. That lets rollback and
                        // the PrintException handler delete exactly the tickets created so far.
                        tickets.add(ticket);
                        // Rows are processed in order, so the first model row is the one just
                        // sold. It is removed on the Swing thread, because model changes must
                        // happen there.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                model.remove(0);
                            }
                        });
                    }
                    if (printTickets) {
                        print(tickets);
                    }
                    // The show's sold count is raised only after printing has succeeded, by the
                    // number of tickets created.
                    Database.execute("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?", tickets.size(), show.getShowID());
                    clear();
                }
                catch (DatabaseException e) {
                    // A database failure undoes the whole sale: the transaction is refunded, its
                    // purchase items are deleted and every ticket is deleted.
                    rollback(tickets, transaction);
                    GuiUtil.showError(e);
                }
                catch (Exception e) {
                    // After a print failure the sale itself stays in place. Only the last
                    // notPrinted tickets are deleted. For example, with 5 tickets and notPrinted =
                    // 2 the loop deletes indexes 4 and 3.
                    if (e instanceof PrintException) {
                        PrintException pe = (PrintException) e;
                        int notPrinted = pe.getNotPrinted();
                        for (int i = tickets.size() - 1; i >= tickets.size() - notPrinted; i--) {
                            try {
                                tickets.get(i).delete();
                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }
                        }
                    }
                    else {
                        // Any other failure undoes the whole sale, the same way as a database
                        // error.
                        rollback(tickets, transaction);
                    }
                    GuiUtil.showError(e);
                }
                finally {
                    // The loading page closes whether the sale succeeded or failed.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * In klippekort mode, the tickets of the first ticket's transaction and show are loaded again
     * together with person and show data. Each one is marked used and wrapped as a Klippekort.
     * This path needs at least one ticket in the list. In the other mode the TicketVars are
     * printed as they are.
     */
    private void print(ArrayList<TicketVar> tickets) throws Exception {
        ArrayList<Printable> toPrint = new ArrayList<>();
        if (GenericAction.loadAction(ChangePrintAction.class).isSelected()) {
            long transID = tickets.get(0).getTransactionID();
            List<RegistrationTicket> registrationTickets = DataObject.load(RegistrationTicket.class,
                    "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, " +
                    "person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, " +
                    "ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id " +
                    "and ixshow_tickets.show_id = ixshow.frs_id and ixshow.frs_id = ? and transaksjons_id = ?", tickets.get(0).getShowID(), transID);
            for (int i = 0; i < registrationTickets.size(); i++) {
                RegistrationTicket ticket = registrationTickets.get(i);
                ticket.use();
                toPrint.add(new Klippekort(ticket));

            }
        }
        else toPrint.addAll(tickets);
        getPrinter().print(toPrint);
    }
    
    
    /**
     * Computes the same total as getSum, but as a float. It reads the live model, so it has to run
     * before any rows are removed.
     */
    private float getTotalAmount() {
        float amount = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            amount += model.get(i).category.getPrice();
        }
        return amount;
    }

    /**
     * Undoes as much as it can. Each failing step shows its error and the remaining steps still
     * run. The refund and purchase-item delete are skipped when no transaction was created.
     */
    private void rollback(ArrayList<TicketVar> tickets, SaleTransaction transaction) {
        if (transaction != null) {
            try {
                // The refund is given the number of tickets already created, not the basket size.
                PaymentManager.getInstance().refundTransaction(transaction, tickets.size());
                Database.execute("DELETE FROM purchase_item WHERE purchase_id = ?", transaction.getPurchase().getId());
            } catch (Exception e) {
                GuiUtil.showError(e);
            }
        }
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticketVar = tickets.get(i);
            try {
                ticketVar.delete();
            } catch (DatabaseException e) {
                GuiUtil.showError(e);
            }
        }
    }

    private void clear() {
    }

    /**
     * Uses Person.equals to stop the same person from being added twice.
     */
    public boolean contains(Person person) {
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.get(i).person.equals(person)) {
                return true;
            }
        }
        return false;
    }

    public void removeLast() {
        if (model.getRowCount() > 0) {
            model.remove(model.getRowCount() - 1);
        }
    }

    /**
     * Runs the queries on the calling thread and fills the table later on the Swing thread. Row i
     * of each list is paired with row i of the others. The left joins return one supplier row and
     * one alias row per registration detail even when none is set, and a null name or alias then
     * means no supplier or no alias.
     */
    public void load(Registration registration) throws DatabaseException {
        final List<Person> persons = DataObject.load(Person.class,
                "select person.* from person, paamelding_detaljer where paamelding_detaljer.paamelding_id = ? and paamelding_detaljer.person_id = person.id " +
                        "order by paamelding_detaljer.person_id", registration.getId());
        final List<Category> categories = DataObject.load(Category.class, "select ixshow_prices.* from ixshow_prices, paamelding_detaljer " +
                "where paamelding_detaljer.paamelding_id = ? and paamelding_detaljer.price_id = ixshow_prices.price_id order by paamelding_detaljer.person_id", registration.getId());
        final List<RegistrationEntry> entries = DataObject.load(RegistrationEntry.class, "select * from paamelding_detaljer where paamelding_id = ?", registration.getId());
        final List<Supplier> suppliers = DataObject.load(Supplier.class, "select paamelding_detaljer.paamelding_id, leverandor.* " +
                "from paamelding_detaljer left join leverandor on paamelding_detaljer.leverandor_id = leverandor.id " +
                "where paamelding_detaljer.paamelding_id = ?", registration.getId());
        final List<SupplierAlias> aliases = DataObject.load(SupplierAlias.class, "select paamelding_detaljer.paamelding_id, leverandor_alias.* " +
                "from paamelding_detaljer left join leverandor_alias on paamelding_detaljer.alias_id = leverandor_alias.id " +
                "where paamelding_detaljer.paamelding_id = ?", registration.getId());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < persons.size(); i++) {
                    Person person = persons.get(i);
                    Entry entry = add(person, categories.get(i));
                    // The stored IDs are copied even when the joined supplier or alias is empty.
                    entry.supplierID = entries.get(i).getSupplierID();
                    entry.aliasID = entries.get(i).getAliasID();
                    Supplier supplier = suppliers.get(i);
                    if (supplier.getName() != null) {
                        entry.supplier = supplier;
                    }
                    SupplierAlias alias = aliases.get(i);
                    if (alias.getAlias() != null) {
                        entry.alias = alias;
                    }
                }
            }
        });
    }

    /**
     * Column 0 shows only a status icon, and column 4 is drawn with a combo-style renderer. The
     * shared label is returned for every other column.
     */
    private class Renderer extends DefaultTableCellRenderer {
        private ComboRenderer cmb = new ComboRenderer();
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The label is reused for every cell, so the icon is cleared first to keep an icon
            // from carrying over into other columns.
            setIcon(null);
            if (column == 0) {
                setText("");
                EntryStatus status = (EntryStatus) value;
                switch (status) {
                    case CHECKING:
                        setIcon(null);
                        break;
                    case FAILED:
                        setIcon(ImageLoader.loadImageIcon("dx", "error.png"));
                        break;
                    default:
                        setIcon(ImageLoader.loadImageIcon("dx", "check.png"));
                }
            }
            // An empty supplier cell is drawn with the warning colour and the prompt "Velg
            // skole...". A filled cell is drawn in the normal background.
            if (column == 4) {
                if (value == null) {
                    cmb.setBackground(EditPersonPanel.WARNING_COLOR);
                    cmb.setValue("Velg skole...");
                }
                else {
                    cmb.setBackground(getBackground());
                    cmb.setValue(value);
                }
                return cmb;
            }
            return this;
        }
    }

    /**
     * One basket row. supplier and alias hold the loaded objects, and supplierID and aliasID hold
     * the IDs that are stored.
     */
    private class Entry {
        Person person;
        Category category;
        EntryStatus status = EntryStatus.CHECKING;
        Supplier supplier;
        Long supplierID;
        Long aliasID;
        public SupplierAlias alias;

        private Entry(Person person, Category category) {
            this.person = person;
            this.category = category;
        }
    }

    /**
     * An empty basket is never valid. Otherwise every row must have passed Checker.
     */
    public boolean isValidForSale() {
        return model.getRowCount() > 0 && model.isValid();
    }

    /**
     * The table model over Entry rows. Only column 4, the supplier, can be edited.
     */
    private class Model extends DXAbstractTableModel<Entry> {
        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Every edit is treated as a supplier change, because only column 4 is editable.
            // Clearing the cell sets supplierID to 0 instead of null.
            Entry entry = data.get(rowIndex);
            if (aValue == null) {
                entry.supplier = null;
                entry.supplierID = 0L;
            }
            else {
                entry.supplier = (Supplier) aValue;
                entry.supplierID = ((Supplier) aValue).getId();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return entry.status;
                case 1:
                    return entry.person.getName();
                case 2:
                    return entry.category.getTekst();
                case 3:
                    return entry.category.getPrice();
                default:
                    // Shows the supplier when there is one and falls back to the alias otherwise.
                    // The value is null when neither is set, which the renderer shows as a
                    // warning.
                    if (entry.supplier == null) return entry.alias;
                    return entry.supplier;
            }
        }

        /**
         * Returns the model's own list, not a copy. doTransaction copies it itself.
         */
        public List<Entry> getData() {
            return data;
        }

        /**
         * Any row still CHECKING or FAILED makes the basket invalid.
         */
        public boolean isValid() {
            for (int i = 0; i < data.size(); i++) {
                Entry entry = data.get(i);
                if (entry.status != EntryStatus.OK) return false;
            }
            return true;
        }
    }

    /**
     * Looks up each CHECKING row against the database and settles it as OK or FAILED.
     */
    private class Checker implements Runnable {
        @Override
        public void run() {
            try {
                // Works on a copy, so rows added or removed on the Swing thread during the pass do
                // not disturb the loop. The entries themselves are shared, so the status change is
                // seen by the model.
                List<Entry> entries = model.copy();
                for (int i = 0; i < entries.size(); i++) {
                    Entry entry = entries.get(i);
                    if (entry.status == EntryStatus.CHECKING) {
                        // A person counts as already registered when they hold a ticket for the
                        // current show that has a null status and a positive antall.
                        int count = Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ? and status is null and antall > 0",
                                TopTourShowManager.getInstance().getShow().getShowID(), entry.person.getId());
                        entry.status = count > 0 ? EntryStatus.FAILED : EntryStatus.OK;
                        // The row is refreshed on the Swing thread so the new icon appears.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                model.update(entry);
                            }
                        });
                    }
                }
            } catch (DatabaseException e) {
                GuiUtil.showError(e);
            }
        }
    }

    /**
     * Edits the supplier cell with a combo box. The combo's list is loaded on connect and emptied
     * on disconnect.
     */
    private class Editor extends AbstractTableCellEditor implements ConnectionListener, ActionListener {
        private DXComboBox cmb = new DXComboBox();

        private Editor() {
            Connection.getInstance().addConnectionListener(this);
            // Picking an item ends the edit straight away, so the choice is committed through
            // setValueAt without another click.
            cmb.addActionListener(this);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            return cmb;
        }

        @Override
        public Object getCellEditorValue() {
            return cmb.getSelectedItem();
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return false;
        }

        @Override
        public void connect() throws Exception {
            // Lists the suppliers of the connected partner in the participant category, sorted by
            // name.
            cmb.setModel(new DXDataObjectComboModel(Supplier.class, "select leverandor.* from leverandor where partner_id = ? and kategori_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID));
        }

        @Override
        public void disconnect() {
            ((DXDataObjectComboModel) cmb.getModel()).clear();
            ((DXDataObjectComboModel) cmb.getModel()).release();
        }

        @Override
        public String getDescription() {
            return "Skoler";
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            stopCellEditing();
        }
    }
}
