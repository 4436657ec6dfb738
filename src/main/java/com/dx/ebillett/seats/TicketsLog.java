/*
 * Shows a modal ticket log for one show, with a toolbar to reprint or annul the selected tickets
 * and to print the whole table. The annul and reprint actions listen to the table's selection and
 * model. Each is enabled only while at least one ticket is selected and none of the selected
 * tickets is annulled or used. Both run their work inside a `RunnableDialog` and refresh the table
 * afterwards, whether or not the work failed. Closing the dialog releases the table.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TicketsLog extends JDialog {

    private Show show;

    private TicketsLogTable table;

    public TicketsLog(Show show) throws HeadlessException {
        // Owned by the main frame and modal, so `setVisible` in `display` blocks until the dialog
        // closes.
        super(GuiUtil.getMainFrame(), "Billettlog", true);
        this.show = show;

        // The table must exist before the actions are built, because their constructors register
        // listeners on it.
        table = new TicketsLogTable(show);

        DXToolbar toolbar = new DXToolbar();
        toolbar.add(new ReprintAction());

        toolbar.add(new AnnullAction());
        toolbar.add(new PrintLogAction());

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(new StripedScrollPane(table));
        content.add(toolbar, BorderLayout.NORTH);

    }

    /**
     * Sizes the dialog to 700×500, centres it and shows it.
     */
    public void display() {
        setSize(700, 500);
        GuiUtil.center(this);
        setVisible(true);
    }


    @Override
    public void dispose() {
        // The table is released before the window is disposed.
        table.release();
        super.dispose();
    }

    private class AnnullAction extends GenericAction implements ListSelectionListener, TableModelListener {

        public AnnullAction() {
            super("Annuller", "Annuller billett", ImageLoader.loadImageIcon("dx", "undo.png"));
            // Starts disabled; the selection and model listeners switch it on once a valid
            // selection exists.
            setEnabled(false);

            table.getSelectionModel().addListSelectionListener(this);
            table.getModel().addTableModelListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int option = JOptionPane.showConfirmDialog(TicketsLog.this, "Vil du virkelig annullere disse billettene?", "Annullere?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            // Any answer other than yes, including closing the prompt, cancels the annulment.
            if (option != JOptionPane.YES_OPTION)
                return;

            new RunnableDialog("Annullerer", "Annullerer billetter", new RunnableTask() {

                @Override
                public void run() {

                    try {
                        List<TicketVar> vars = table.getSelectedTicketVars();
                        ArrayList<Long> ids = new ArrayList<Long>();
                        for (int i = 0; i < vars.size(); i++) {
                            TicketVar ticketVar = vars.get(i);
                            ids.add(ticketVar.getBillettID());
                        }

                        // Starts true and is handed to `returnTickets`; the success message and
                        // log entry appear only if it is still true afterwards.
                        Reference<Boolean> ref = new Reference<Boolean>(true);
                        List<Long> notReturned = TransactionManager.getInstance().returnTickets(ids, true, ref, null);

                        // On partial failure the failed ids are removed first, so the log lists
                        // only annulled ones: with ids [1,2,3] and [2] not returned, the error
                        // names 2 and the log names 1 and 3.
                        if (notReturned != null && notReturned.size() > 0) {
                            ids.removeAll(notReturned);
                            MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(notReturned), "Feil under annulering");
                            ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ids));

                        } else {
                            if (ref.ref) {
                                ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ids));

                                MainFrame.showInfo("<html><body>" + "TA VARE p\u00E5 annullerte billetter og legg de sammen med oppgj\u00f8ret.<br>"
                                        + "Disse telles opp og kontrolleres mot kontantoppgj\u00f8ret." + "</body></html>", "Billett annulert");
                            }
                        }
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }

                    // Runs after both success and error, so the table shows the current ticket
                    // states.
                    table.refresh();

                }
            }, true);


        }

        @Override
        public void valueChanged(ListSelectionEvent e) {

            updateEnabled();

        }

        /**
         * Enabled only for a non-empty selection with no annulled or used ticket: three selected
         * with one used gives disabled.
         */
        private void updateEnabled() {

            List<Ticket> tickets = table.getSelectedTickets();

            setEnabled(tickets.size() > 0);

            for (int i = 0; i < tickets.size(); i++) {

                Ticket ticket = tickets.get(i);
                if (ticket.isAnnulled() || ticket.isUsed()) {
                    setEnabled(false);
                }

            }


        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Ticket states can change when the model changes, so the enabled state is recomputed
            // here too.
            updateEnabled();

        }

    }

    private class ReprintAction extends GenericAction implements ListSelectionListener, TableModelListener {
        public ReprintAction() {
            super("Reprint", "Reprint billett", ImageLoader.loadImageIcon("dx", "print.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
            table.getModel().addTableModelListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new RunnableDialog("Skriver ut", "Skriver ut billetter", new RunnableTask() {

                @Override
                public void run() {
                    try {
                        List<TicketVar> vars = table.getSelectedTicketVars();

                        boolean doPrint = true;
                        int reprint = 0;
                        for (int i = 0; i < vars.size(); i++) {
                            TicketVar ticketVar = vars.get(i);
                            // Takes the highest print count among the selected tickets: counts 0,
                            // 2 and 1 give 2, which is shown in the prompt.
                            reprint = Math.max(ticketVar.getTimesPrinted(), reprint);
                        }

                        // If any selected ticket was printed before, nothing prints unless the
                        // user confirms.
                        if (reprint > 0) {
                            doPrint = false;
                            if (JOptionPane.showConfirmDialog(getDialog(), String.format("En eller flere av billettene er skrevet ut tidligere (%d). Vil du skrive ut likevel?", reprint), "Tidligere skrevet ut", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
                                doPrint = true;
                        }


                        if (doPrint) {

                            // One printer serves all tickets, but each ticket is printed, counted
                            // and saved on its own, so an error partway leaves the earlier tickets
                            // printed and counted.
                            Printer printer = PrinterManager.getInstance().getPrinter();
                            for (int i = 0; i < vars.size(); i++) {
                                TicketVar ticketVar = vars.get(i);
                                printer.print(Arrays.asList(ticketVar));
                                ticketVar.updateTimesPrinted();
                                ticketVar.save();
                            }
                        }
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }

                    table.refresh();

                }
            }, true);

        }

        @Override
        public void valueChanged(ListSelectionEvent e) {

            updateEnabled();

        }

        private void updateEnabled() {

            List<Ticket> tickets = table.getSelectedTickets();

            // Same rule as for annulling: a non-empty selection with no annulled or used ticket.
            setEnabled(tickets.size() > 0);

            for (int i = 0; i < tickets.size(); i++) {

                Ticket ticket = tickets.get(i);
                if (ticket.isAnnulled() || ticket.isUsed()) {
                    setEnabled(false);
                }

            }


        }

        @Override
        public void tableChanged(TableModelEvent e) {
            updateEnabled();

        }

    }

    private class PrintLogAction extends GenericAction {
        private final PrinterJob printerJob = PrinterJob.getPrinterJob();

        private PrintLogAction() {
            super("Skriv ut", "Skriv ut billettlog", ImageLoader.loadImageIcon("icons", "printer.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                // Prints the table scaled to page width, with the page number in the header and
                // fixed text in the footer, after a print dialog; printer errors are shown to the
                // user.
                table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("Side {0}"), new MessageFormat("Billettkontor"), true, null, false);
            } catch (PrinterException e1) {
                GuiUtil.showError(e1);
            }

        }

    }

}
