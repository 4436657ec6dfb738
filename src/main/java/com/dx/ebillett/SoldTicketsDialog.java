/*
 * Shows a modal two-pane dialog: receipts on the left and, for the selected receipt, its tickets
 * on the right, with a button that hands the selected tickets to the SoldTicketAction. Picking a
 * receipt clears the ticket model and loads that receipt's tickets from the database through a
 * RunnableDialog. The rows are then added on the event thread, and all of them are preselected
 * only when none is used or annulled. Each selection change keeps the action button enabled only
 * while every selected ticket is valid. The static getCreditCardTickets is a separate lookup that
 * finds a partner's tickets by the trailing digits of a card number.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SoldTicketsDialog extends JDialog implements ListSelectionListener, SecureObject, ActionListener {
   /**
    * Ticket table that drops Enter key events (key code VK_ENTER or char 10), so Enter does not
    * reach the table's own key handling.
    */
   private DXTable table = new DXTable(){
      protected void processKeyEvent(KeyEvent e) {
         if (e.getKeyCode()!= KeyEvent.VK_ENTER && (int) e.getKeyChar() != 10)
         super.processKeyEvent(e);
      }
   };
   private JButton btnDoIt;
   /**
    * Receives the selected tickets both from the button and from the Enter handling in
    * processKeyEvent; its name is used as the button label.
    */
   private SoldTicketAction action;
   private Model model;
   private DXTable receiptTable;
   private EbreceiptModel receiptModel;

   /**
    * Builds and lays out both tables, fills the receipt model from the given list and then shows
    * the dialog; because the dialog is modal, setVisible(true) at the end blocks until the dialog
    * is disposed.
    */
   public SoldTicketsDialog(SoldTicketAction action, List<Ebreceipt> receipts) throws HeadlessException {
      super(MainFrame.getMainFrame(), "Kjøpte billetter", true);
      this.action = action;
      model = new Model();
      table.setModel(model);
      table.configureColumn(0, "ID", 60);
      table.configureColumn(1, "Tittel",120);
      table.configureColumn(2, "Kategori",120);
      table.configureColumn(3, "Status",60);
      table.configureColumn(4, "utref",120);
      table.configureColumn(5, "ccvn",120);
      getRootPane().setDefaultButton(btnDoIt);
      // The dialog itself listens to ticket selection changes, so valueChanged below decides
      // whether the action button is enabled.
      table.getSelectionModel().addListSelectionListener(this);
      table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      Container contentPane = getContentPane();
      JPanel centerPanel = new JPanel(new SplitLayout(true, 0.4f));
      centerPanel.add(new StripedScrollPane(table), "RIGHT");
      receiptModel = new EbreceiptModel();
      receiptModel.addAll(receipts);
      receiptTable = new DXTable(receiptModel);
      receiptTable.configureColumn(0, "Kjøpt", 60);
      receiptTable.configureColumn(1, "KL", 60);
      receiptTable.configureColumn(2, "Arrangement",200);
      receiptTable.configureColumn(3, "#", 40);
      receiptTable.configureColumn(4, "CCVN", 100);
      receiptTable.configureColumn(5, "Epost", 200);
      receiptTable.configureColumn(6, "Mobil", 120);
      // Only the final selection event loads tickets, so one click does not start several database
      // loads while the selection is still adjusting.
      receiptTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting())
            select(receiptModel.get(receiptTable.getSelectedRow()));
         }
      });
      centerPanel.add(new StripedScrollPane(receiptTable), "LEFT");
      contentPane.setLayout(new BorderLayout());
      contentPane.add(centerPanel,BorderLayout.CENTER);
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton btnLukk = new JButton("Lukk");
      btnLukk.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }

      });
      buttonPanel.add(btnLukk);
      // The button starts disabled; selectValidRows or valueChanged enables it once a valid set of
      // tickets is selected.
      btnDoIt = new JButton(action.getName());
      btnDoIt.setEnabled(false);
      btnDoIt.addActionListener(this);
      buttonPanel.add(btnDoIt);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
      setSize(900,600);
      GuiUtil.centerOn(this, MainFrame.getMainFrame());
      btnDoIt.setEnabled(false);
      setVisible(true);
   }

   /**
    * Clears the ticket table first, so a null receipt leaves it empty; otherwise it runs the load
    * inside a RunnableDialog.
    */
   private void select(final Ebreceipt receipt) {
      model.clear();
      if (receipt != null) {
         new RunnableDialog(this, "Henter", "Henter billetter", new RunnableTask() {
            public void run() {
               try {
                  // Same column list as getCreditCardTickets, but restricted to tickets whose
                  // ebreceipt_id equals the receipt's id instead of by partner and card number.
                  final List<TicketVar> tickets = DataObject.load(TicketVar.class,
                     "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, " +
                     "ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, " +
                     "ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
                     "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, " +
                     "ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, " +
                     "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, " +
                     "ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, " +
                     "Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
                     "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, " +
                     "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, " +
                     "ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
                     "ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                     "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                     "where ixshow_tickets.p_id = ixpartner.partner_id " +
                     "and ixshow_tickets.show_id = ixshow.frs_id " +
                     "and ixshow_tickets.price_id = ixshow_prices.price_id  " +
                     "and ixshow_tickets.ebreceipt_id = ?",
                     Long.valueOf(receipt.getId()));
                  // The loaded list is handed to invokeLater so that the Swing table model is
                  // changed and rows are selected on the event dispatch thread.
                  SwingUtilities.invokeLater(new Runnable(){
                     public void run() {
                        model.addAll(buildString(tickets));
                        selectValidRows();
                     }
                  });
               } catch (DatabaseException e) {
                  // A failed load shows the error and leaves the ticket table empty, since it was
                  // cleared before the load.
                  GuiUtil.showError(e);
               }
            }

         }, true);
      }
   }

   /**
    * Typing Enter runs the action without closing the dialog, unlike the button, and only while
    * the button is enabled, so an invalid selection is never submitted this way.
    */
   protected void processKeyEvent(KeyEvent e) {
      if (!e.isConsumed() && ((e.getKeyCode() == KeyEvent.VK_ENTER || (int) e.getKeyChar() == 10)) && e.getID() == KeyEvent.KEY_TYPED)
         if (btnDoIt.isEnabled())  doIt();
   }

   private void doIt() {
      try {
action.doIt(getSelectedTickets());
      } catch (Exception e) {
         GuiUtil.showError(e);
      }
   }

   /**
    * Selects every row and enables the button only if no ticket is used or annulled; one invalid
    * ticket leaves the selection cleared and the button disabled. With no tickets, the loop finds
    * nothing invalid, so the button is enabled.
    */
   private void selectValidRows() {
      table.clearSelection();
      int index = 0;
      boolean validRows = true;
      for (int i = 0; i < model.getRowCount(); i++) {
         Entry entry = model.get(i);
         if  (!entry.isValid()) {
            validRows = false;
            break;
         }
      }
      if (validRows) {
         table.getSelectionModel().addSelectionInterval(0, model.getRowCount()-1);

      }
      btnDoIt.setEnabled(validRows);
   }

   /**
    * Maps the selected view rows straight to model indexes, so this relies on the table not being
    * sorted or filtered.
    */
   private ArrayList<TicketVar> getSelectedTickets() {
      ArrayList<TicketVar> entries = new ArrayList<TicketVar>();
      int[] rows = table.getSelectedRows();
      for (int i = 0; i < rows.length; i++) {
         entries.add(model.get(rows[i]).ticket);
      }
      return entries;
   }

   private TicketVar getSelectedTicket() {
      return model.get(table.getSelectedRow()).ticket;
   }


   /**
    * Wraps each loaded ticket in an Entry in load order, so model row i matches ticket i.
    */
   private List<Entry> buildString(List<TicketVar> tickets) {
      ArrayList<Entry> entries = new ArrayList<Entry>();
      for (int i = 0; i < tickets.size(); i++) {
         TicketVar ticket = tickets.get(i);
         entries.add(new Entry(ticket));
      }
      return entries;
   }

   /**
    * Six columns: zero-padded ticket id, show, category, status, receipt id and card number; any
    * index above 4 falls to the card number.
    */
   private class  Model extends DXAbstractTableModel<Entry> {

      public int getColumnCount() {
         return 6;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         Entry entry = data.get(rowIndex);
         switch (columnIndex) {
            case 0 : return TextUtil.format(entry.ticket.getBillettID(), '0', 9);
            case 1 : return entry.show ;
            case 2 : return entry.category  ;
            // Used takes precedence over annulled, so a ticket that is both shows "Brukt"; a valid
            // ticket shows an empty status.
            case 3 : if (entry.ticket.isUsed()) {
                return "Brukt";
            } else if (entry.ticket.isAnnulled()) {
               return "Annullert";
            }
            return "";
            case 4 : return entry.ticket.getEbreceiptID();
            default  : return entry.ticket.getCreditCardNumber();
         }
      }
   }
   /**
    * Caches the show and category text at construction; the status checks and the print count are
    * read from the ticket each time.
    */
   private static class Entry {
      String show;
      String category;

      public Entry(TicketVar ticket) {
         this.ticket = ticket;
         show = ticket.getShow();
         category = ticket.getKategori();
      }

      TicketVar ticket;
      /**
       * For example, show "Konsert", antall 2, category "Voksen" and 3 prints gives "Konsert, 2
       * Voksen (reprint 3 " plus TextUtil.multi("gang", 3) and ")"; with 0 prints the bracket is
       * left out.
       */
      public String toString() {
         int timesPrinted = ticket.getTimesPrinted();
         return (show + ", " + ticket.getAntall() +  " " + category + (timesPrinted > 0 ? " (reprint " + timesPrinted + " " + TextUtil.multi("gang", timesPrinted) + ")" :""));
      }

      /**
       * A ticket is actionable only if it is neither used nor annulled; both selectValidRows and
       * valueChanged use this check.
       */
      public boolean isValid() {
         return !ticket.isUsed() && !ticket.isAnnulled();
      }

   }

   /**
    * Enables the button first and disables it at the first selected invalid row; an empty
    * selection therefore leaves it enabled, and the action then receives an empty list.
    */
   public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         btnDoIt.setEnabled(true);
         int[] rows = table.getSelectedRows();
         for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            if (!model.get(row).isValid()) {
               btnDoIt.setEnabled(false);
               return;
            }

         }

      }
   }

   public int getAuthorizationLevel() {
      return 3;
   }

   public String getDescription() {
      return "Slipp inn";
   }

   /**
    * Button handler: runs the action on the selected tickets, reports any exception, and disposes
    * the dialog in every case, including after a failure.
    */
   public void actionPerformed(ActionEvent e) {
      try {
         action.doIt(getSelectedTickets());
      } catch (Exception e1) {
         MainFrame.showError(this, e1.getMessage(), "Feil oppstod", e1);
      } finally {
         dispose();
      }
   }

   /**
    * The LIKE pattern "%" + ccPrefix matches card numbers that end with the given digits, limited
    * to the logged-in partner's shows; constraint is appended to the SQL as raw text. Returns null
    * when the user cancels the disambiguation prompt.
    */
   public static List<TicketVar> getCreditCardTickets(String ccPrefix, String constraint) throws DatabaseException {
      		List<TicketVar> soldTickets = DataObject.load(TicketVar.class,
            "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, " +
               "ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, " +
               "ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
               "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, " +
               "ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, " +
               "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, " +
               "ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, " +
               "Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, " +
               "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, " +
               "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, " +
               "ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
               "ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
               "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
               "where ixshow_tickets.p_id = ixpartner.partner_id " +
               "and ixshow_tickets.show_id = ixshow.frs_id " +
               "and ixshow_tickets.price_id = ixshow_prices.price_id and ixshow.p_id = ? " +
            "and ixshow_tickets.c_no like ?" + (constraint != null ? constraint : ""),
      Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), "%" + ccPrefix);
      // Checks whether the matches belong to more than one card by comparing each card number with
      // the first one.
      if (soldTickets.size() > 0) {
         String c_no = soldTickets.get(0).getCreditCardNumber();
         boolean difference = false;
         for (int i = 0; i < soldTickets.size(); i++) {
            TicketVar ticketVar = soldTickets.get(i);
            TicketVar ticket = ticketVar;
            if (!ticket.getCreditCardNumber().equals(c_no)) {
               difference = true;
               break;
            }
         }
         if (difference) {
            // Several cards share the trailing digits, for example "4111…1234" and "5500…1234" for
            // prefix "1234", so the user is asked for the leading digits; an empty or cancelled
            // answer aborts with null.
            SimpleInputDialog firstDigitInput = new SimpleInputDialog(MainFrame.getMainFrame(), "Flere match", "Sifrene matcher flere ulike kredittkort. Oppgi 6 første siffer");
            String firstDigits = firstDigitInput.getInput();
            if (firstDigits == null || firstDigits.length() == 0) {
               return null;
            }
            // Keeps only tickets whose card number starts with the entered digits and replaces the
            // list contents in place; if none match, the result is empty.
            ArrayList<TicketVar> washed = new ArrayList<TicketVar>();
            for (int i = 0; i < soldTickets.size(); i++) {
               if (soldTickets.get(i).getCreditCardNumber().startsWith(firstDigits))
                  washed.add(soldTickets.get(i));
            }
            soldTickets.clear();
            soldTickets.addAll(washed);
         }
      } else {
         // No match on six digits: retry with the last four
         if (ccPrefix.length() == 6) {
           // For example, "123456" becomes "3456"; the recursive call has a four-character prefix,
           // so it cannot recurse again.
           return getCreditCardTickets(ccPrefix.substring(2), constraint);
         }
      }
      return soldTickets;
   }

   /**
    * Seven columns for the receipt list: formatted date, formatted time, show, count, card, e-mail
    * and mobile; any index above 5 falls to the mobile number.
    */
   private class EbreceiptModel extends DXAbstractTableModel<Ebreceipt> {
      public int getColumnCount() {
         return 7;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         Ebreceipt receipt = data.get(rowIndex);
         switch (columnIndex) {
            case 0 : return TextUtil.formatDate(receipt.getDato());
            case 1 : return TextUtil.formatTime(receipt.getTidspunkt());
            case 2 : return receipt.getShow();
            case 3 : return receipt.getAntall();
            case 4 : return receipt.getCc();
            case 5 : return receipt.getMailAddr();
            default : return receipt.getMobileNumber();
         }
      }
   }
}
