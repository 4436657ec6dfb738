/*
 * Records sales of a show after the fact: a table shows one row per price category with an
 * editable count, and OK turns those counts into one purchase, one purchase item per row and one
 * ticket per unit. The table model loads the categories on a background thread and adds the rows
 * on the event thread. Each count edit recomputes the net total and decides whether OK is enabled.
 * On OK, shows with seats pick and lock free seats before creating seat-bound tickets, while other
 * shows create tickets directly, flipping those for negative rows. Both paths end by passing the
 * net total to the show's sold count.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Purchase;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.User;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyNumberTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Registers sales for a show after the fact.
 *
 */
@SuppressWarnings("serial")
public class PostSaleDialog extends JDialog implements ActionListener {
    /**
     * The show being registered; its free and sold counts bound the total that updateEnabled
     * accepts, and its ID scopes every query.
     */
    private Show show;
    private DXTable table = new DXTable();
    private JButton btnOK = new JButton("OK");
    private JButton btnCancel = new JButton("Avbryt");
    /**
     * Holds one Entry per price category; the sale methods read its data list directly rather than
     * going through the table.
     */
    private Model model;
    /**
     * Only performSale reads the selection here; the seat path always tickets under the logged-in
     * user from the access token.
     */
    private DXComboBox cmbUsers = new DXComboBox();
    private DXDataObjectComboModel userModel;

    public PostSaleDialog(Show show) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Etterregistrering av salg for " + show.getTittel());
        this.show = show;
        this.model = new Model();
        table.setModel(model);
        final Container content = getContentPane();
        content.setLayout(new BorderLayout());
        final JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The free count is read once when the dialog is built and is not refreshed after edits.
        pnlTop.add(new JLabel("Ledig: " + show.getLedig()));
        pnlTop.add(cmbUsers);
        content.add(pnlTop, BorderLayout.NORTH);
        content.add(new StripedScrollPane(table), BorderLayout.CENTER);
        final JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        this.btnOK.addActionListener(this);
        this.btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
        table.setEditor(new Editor());
        table.setRenderer(new Renderer());
        table.configureColumn(0, "Kategori", 200);
        table.configureColumn(1, "Antall", 60);
        // Every row starts at count 0, and updateEnabled treats a zero total as nothing to
        // register, so OK stays off until a count is edited.
        btnOK.setEnabled(false);
        // Offers only users of the current partner whose inaktiv flag is null or false.
        this.userModel = new DXDataObjectComboModel(User.class, "select * from ixusers where p_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID());
        this.cmbUsers.setModel(userModel);
    }

    /**
     * Checks the net total against the show: a negative total is a correction and may not exceed
     * what is sold, a positive one may not exceed what is free. Example: total -3 with 5 sold
     * enables OK; total 4 with 2 free disables it. Rows of +5 and -2 net to 3, which is checked
     * against the free count.
     */
    private void updateEnabled() {
        int total = this.model.getTotal();
        if (total < 0) {
            btnOK.setEnabled(total * -1 <= show.getSolgt());
        } else if (total > 0) {
            btnOK.setEnabled(total <= show.getLedig());
        } else {
            btnOK.setEnabled(false);
        }
    }

    public void display() {
        setSize(400, 300);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * One table row: a price category and the count to register, which may be negative for a
     * correction.
     */
    private class Entry {

        public Entry(Category category, int antall) {
            this.category = category;
            this.antall = antall;
        }

        Category category;
        int antall;
        Seat seat;
    }

    private class Renderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Category text is left-aligned and counts right-aligned, matching the editor's
            // right-aligned field.
            setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
            return this;
        }

    }

    private class Model extends AbstractTableModel {

        public Model() {
            // Loading runs off the event thread so the dialog can open while the query runs; if it
            // fails, the error is shown and the table stays empty.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final List<Category> categories = DataObject.load(Category.class, "select * from ixshow_prices where show_id = ?", show.getShowID());
                        // Need to wrap around invokeLater because we want these changes to be done by the EDT.
                        // firing events from another thread does not work
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < categories.size(); i++) {
                                    Category category = categories.get(i);
                                    data.add(new Entry(category, 0));
                                }
                                fireTableRowsInserted(0, data.size() - 1);
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        /**
         * Rows are only added inside the invokeLater block and changed through setValueAt, so the
         * list is mutated on the event thread.
         */
        ArrayList<Entry> data = new ArrayList<Entry>();

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            // The value comes from Editor.getCellEditorValue as an Integer, and a negative value
            // is stored as-is.
            Integer antall = (Integer) aValue;
            entry.antall = antall;
            fireTableRowsUpdated(rowIndex, rowIndex);
            // Re-evaluates the OK button after every committed edit, so the button always reflects
            // the current rows.
            updateEnabled();
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            return columnIndex == 0 ? entry.category.getTekst() : Integer.valueOf(entry.antall);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 1;
        }

        /**
         * Net sum of all row counts, so negative rows offset positive ones. Example: rows 2, -1
         * and 0 give 1.
         */
        public int getTotal() {
            int total = 0;
            for (int i = 0; i < data.size(); i++) {
                Entry entry = data.get(i);
                total += entry.antall;
            }
            return total;
        }

    }

    /**
     * A minimal TableCellEditor that keeps its own listener list instead of extending a Swing base
     * editor.
     */
    private class Editor implements TableCellEditor {

        private VerifyNumberTextField txtField = new VerifyNumberTextField();

        public Editor() {
            txtField.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            txtField.setText(String.valueOf(value));
            // Deferred to the event queue so the selection happens after the table has installed
            // the returned field, letting typed digits replace the old value.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    txtField.selectAll();
                }
            });
            return txtField;
        }

        @Override
        public Object getCellEditorValue() {
            // Parses the field text; text that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            return Integer.valueOf(txtField.getText());
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning false asks the table not to change its selection when editing starts.
            return false;
        }

        @Override
        public boolean stopCellEditing() {
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).editingStopped(event);
            }
            // Always accepts the edit; the notified listeners then fetch getCellEditorValue and
            // write it through Model.setValueAt.
            return true;
        }

        @Override
        public void cancelCellEditing() {
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).editingCanceled(event);
            }
        }

        private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

        @Override
        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
        }

    }

    /**
     * Both buttons end with dispose. OK first runs the sale inside a RunnableDialog task, where
     * any exception is caught and shown via GuiUtil.showError instead of propagating.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.btnOK) {
            new RunnableDialog("Registrerer", "Registrerer salg", new RunnableTask() {

                @Override
                public void run() {
                    try {
                        if (show.hasSeats()) {
                            // The task itself is passed so the seat path can update the progress
                            // message between steps.
                            performSaleSeats(this);
                        } else {
                            performSale();
                        }
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }

            }, true);
        }
        dispose();
    }

    /**
     * Rejects any negative row before anything is written, then creates the purchase records,
     * takes the first free seats and locks them as sold. It then creates one seat-bound ticket per
     * unit, linked to its category's purchase item, and adds the total to the sold count.
     */
    private void performSaleSeats(RunnableTask runnableTask) throws Exception {
        // Negative corrections are not supported for numbered shows
        for (int i = 0; i < model.data.size(); i++) {
            Entry entry = model.data.get(i);
            if (entry.antall < 0) {
                throw new Exception("Minus-korreksjoner av nummererte forestillinger er foreløpig ikke støttet.");
            }
        }
        Map<Long, PurchaseItem> purchaseItemMap = generatedPurchaseAndItems();

        // Locks needed seats
        runnableTask.setMessage("Låser seter");
        int total = model.getTotal();
        LinkedList<Seat> lockingSeats = new LinkedList<Seat>();
        SectionInternalModel.getInstance().getSalVersjon(show);
        // Free seats are those with status 0 in sete_salg for this show; the first total of them,
        // in query order, are taken.
        List<Seat> seats = DataObject.load(Seat.class, "select Sete.* from Sete, sete_salg where sete_salg.show_id = ? and sete_salg.status = 0 " +
                "and Sete.id = sete_salg.sete_id", this.show.getShowID());
        for (int i = 0; i < seats.size(); i++) {
            Seat seat = seats.get(i);
            lockingSeats.add(seat);
            if (lockingSeats.size() == total) {
                break;
            }
        }
        // Fewer free seats than the total requested aborts the sale with an exception.
        if (lockingSeats.size() != total) {
            throw new Exception("Ikke nok ledige seter");
        }
        // A failed lock aborts before any ticket is created.
        if (!SeatTransaction.lockSeats(lockingSeats, show.getShowID(), SeatStatus.SOLD, null)) {
            throw new Exception("Kunne ikke låse seter, prøve igjen.");
        }

        runnableTask.setMessage("Gjennomfører salg");
        for (int i = 0; i < model.data.size(); i++) {
            Entry entry = model.data.get(i);
            for (int j = 0; j < entry.antall; j++) {
                // Since every count is non-negative here, the sum of all rows equals total, so the
                // list empties exactly. Example: rows 2 and 1 give total 3; three seats are locked
                // and the first row takes the last two.
                Seat seat = lockingSeats.removeLast();
                TicketVar ticket = new TicketVar(show, entry.category, Connection.getInstance().getAccessToken().getUserID(), seat);
                ticket.create(Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(Connection.getInstance().getAccessToken().getLocationPos()), show.getDato());
                // Looks up the item created for this row's category by its standard price ID.
                ticket.setPurchaseItemID(purchaseItemMap.get(entry.category.getStandardPriceID()).getID());
                ticket.save();
            }
        }
        show.updateSolgtAntall(total);
    }

    /**
     * Creates one purchase for the whole registration and one saved purchase item per row,
     * including rows with count 0. The items are returned keyed by standard price ID for linking
     * tickets.
     */
    private Map<Long, PurchaseItem> generatedPurchaseAndItems() throws DatabaseException {
        Map<Long, PurchaseItem> result = new HashMap<Long, PurchaseItem>();
        // Finn total purchase value
        int amountInt = 0;
        for (int i = 0; i < model.data.size(); i++) {
            Entry entry = model.data.get(i);
            // Amounts are kept as price times 100. Example: count 2 at price 150 adds 2 * 150 *
            // 100 = 30000.
            amountInt += entry.antall * (int) entry.category.getPrice() * 100;
        }
        Purchase purchase = DataObject.create(Purchase.class, Connection.getInstance().getPartner().getPartnerID(), amountInt);
        // Create purchase items
        for (int i = 0; i < model.data.size(); i++) {
            Entry entry = model.data.get(i);
            PurchaseItem purchaseItem = DataObject.create(PurchaseItem.class);
            purchaseItem.setShowID(show.getShowID());
            purchaseItem.setCount(entry.antall);
            purchaseItem.setText(entry.category.getTekst());
            purchaseItem.setItemPriceInt((int) entry.category.getPrice() * 100);
            purchaseItem.setPurchaseID(purchase.getId());
            purchaseItem.setPriceCategoryID(entry.category.getStandardPriceID());
            purchaseItem.save();
            result.put(entry.category.getStandardPriceID(), purchaseItem);
        }
        return result;
    }

    /**
     * Creates one ticket per unit without seats. The user picked in the combo, if any, replaces
     * the logged-in user as ticket owner.
     */
    private void performSale() throws DatabaseException {
        int totalt = 0;
        long userId = Connection.getInstance().getAccessToken().getUserID();
        User user = (User) this.cmbUsers.getSelectedItem();
        if (user != null) {
            userId = user.getBrukerID();
        }
        Map<Long, PurchaseItem> purchaseItemMap = generatedPurchaseAndItems();
        for (int i = 0; i < model.data.size(); i++) {
            Entry entry = model.data.get(i);
            int antall = entry.antall;
            boolean minus = false;
            if (antall < 0) {
                minus = true;
                // A negative row is turned into that many tickets, each flipped. Example: -2 gives
                // two flipped tickets.
                antall *= -1;
            }
            for (int j = 0; j < antall; j++) {
                TicketVar ticket = new TicketVar(show, entry.category, userId);
                if (minus) {
                    ticket.flipAntall();
                }
                ticket.create(Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(Connection.getInstance().getAccessToken().getLocationPos()));
                ticket.setPurchaseItemID(purchaseItemMap.get(entry.category.getStandardPriceID()).getID());
                ticket.save();
            }
            // Adds the signed count, so correction rows lower the sold count passed to
            // updateSolgtAntall.
            totalt += entry.antall;
        }
        show.updateSolgtAntall(totalt);
    }

}
