/*
 * Cancels sold tickets by number. On a background thread it asks for numbers, expands them with
 * parseTicketNumbers and passes them to TransactionManager.returnTickets, which reports tickets it
 * could not cancel, sets a returned flag and fills the list of affected shows. The outcome is
 * logged and shown, then those shows are reloaded in InternalModel and, if it exists, in SalModel.
 * The finally block disposes the loading page on every exit.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReturnTicketAction extends GenericAction {
    public ReturnTicketAction() {
        super("Annuler", "Annuler salg", ImageLoader.loadImageIcon("dx", "undo.png"), "control A", false);
        setCanBeOveridden(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Runs off the event thread so the dialog, database work and reload do not block the
        // caller.
        new Thread(new Runnable() {
            public void run() {
                SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Annuler salg", "Skriv inn billettnummer", true);
                String input = inputDialog.getInput();
                try {
                    // Cancelled or empty input returns here; the finally block still disposes the
                    // loading page even though it was never shown.
                    if (input == null || input.length() <= 0)
                        return;
                    List<Long> ticketNumbers = parseTicketNumbers(input);
                    LoadingPage.getInstance().showLoading("Annulerer kjøp");
                    Reference<Boolean> returned = new Reference<Boolean>(false);
                    ArrayList<Show> shows = new ArrayList<Show>();
                    // returned is an out-parameter set by returnTickets, and shows collects the
                    // shows whose tickets changed.
                    List notRemoved = TransactionManager.getInstance().returnTickets(ticketNumbers, returned, shows);
                    if (notRemoved != null && notRemoved.size() > 0) {
                        // Leaves only the successfully cancelled numbers, which are then logged;
                        // the info reminder is not shown in this branch.
                        ticketNumbers.removeAll(notRemoved);
                        MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(notRemoved), "Feil under annulering", new Throwable());
                        ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));
                    }
                    else if (returned.ref) {
                        ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));
                        MainFrame.showInfo("<html><body>TA VARE på annullerte billetter og legg de sammen med oppgjøret.<br>Disse telles opp og kontrolleres mot kontantoppgjøret.</body></html>", "Billett annulert");
                    }
                    InternalModel.getInstance().reloadShows(shows);
                    if (SalModel.isInitialized()) {
                        // Reloads the seat model only if it already exists.
                        SalModel.getInstance().reload(shows);
                    }
                }
                catch (DatabaseException e1) {
                    MainFrame.showError(e1.getMessage(), "Feil under annulasjon", e1);                    
                }
                catch (NumberFormatException e1) {
                    // Unparsable numbers and reversed ranges from parseTicketNumbers both end
                    // here, quoting the raw input.
                    MainFrame.showError("\"" + input + "\" er ikke gyldig billetnummer", "Ugyldig billettnummer", new Throwable());
                }
                finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Splits on commas and trims each piece; a piece with a dash is an inclusive range, so "123,
     * 127 - 129" gives 123, 127, 128, 129. A range whose end is below its start, or a piece that
     * does not parse as a long, throws NumberFormatException; a leading dash as in "-5" leaves an
     * empty start and fails too.
     */
    private static List<Long> parseTicketNumbers(String text) throws NumberFormatException {
        StringTokenizer tokenizer = new StringTokenizer(text, ",");
        String[] tokens = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            tokens[i++] = tokenizer.nextToken().trim();
        }
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i1 = 0; i1 < tokens.length; i1++) {
            String token = tokens[i1];
            int index = token.indexOf("-");
            if (index >= 0) {
                String sFrom = token.substring(0, index).trim();
                String sTo = token.substring(index + 1).trim();
                long start = Long.valueOf(sFrom);
                long end = Long.valueOf(sTo);
                if (end < start) {
                    throw new NumberFormatException(token + ": slutt større enn start");
                }
                for (long l = start; l <= end; l++) {
                    list.add(l);
                }
            }
            else {
                list.add(Long.valueOf(token));
            }
        }
        return list;
    }

    public static void main(String[] args) {
        List ticketNumbers = ReturnTicketAction.parseTicketNumbers("123, 124, 127  - 129, 132");
        for (int i = 0; i < ticketNumbers.size(); i++) {
            Long aLong = (Long) ticketNumbers.get(i);
            System.out.println(aLong);
        }
    }

}
