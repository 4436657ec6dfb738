/*
 * Modal dialog that shows the details of one e-ticket, looked up by its ticket number. The
 * constructor builds a SearchEbillettResult panel in a scroll pane with a close button. It then
 * starts a background thread that queries the ticket rows and hands the result, or a
 * DatabaseException, back to the event dispatch thread. Callers construct the dialog and then call
 * display, which blocks in setVisible until the dialog closes. The query may finish either before
 * or after the dialog appears.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ticket;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SearchEbillettResultDialog extends JDialog {
    /**
     * Filled only from the event dispatch thread, through invokeLater.
     */
    private SearchEbillettResult result;

    /**
     * billettID is matched against the ticket_id column, not the row id.
     */
    public SearchEbillettResultDialog(Dialog parent, long billettID) throws HeadlessException {
        super (parent, "Ebillett detaljer", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        result = new SearchEbillettResult();
        content.add(new JScrollPane(result), BorderLayout.CENTER);
        
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btnOK = new JButton("Lukk");
        pnlButtons.add(btnOK);
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        content.add(pnlButtons, BorderLayout.SOUTH);
        
        // The query runs off the event dispatch thread so the constructor returns at once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Same columns and joins as the showticket link in SearchEbillettResult, but
                    // filtered on i1.ticket_id instead of the receipt id. Only rows with quantity
                    // above zero are kept, and left joins keep tickets that have no seat or
                    // reservation.
                    final List<Ticket> tickets = DataObject.load(Ticket.class, 
                            "select ixshow.sal as sal, ixshow.tittel as tittel, " +
                            "ixshow.heading as partner, " +
                            "Sete.number as sete, " +
                            "Sete.id as seat_id, " +
                            "Sete.description as sdesc, " +
                            "i1.status, " +
                            "ixshow.salversjon_id, " +
                            "Seatgroup.name as gruppe, " +
                            "if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
                            "if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
                            "i1.date_time_sold as solgt, " +
                            "ixshow.dato as dato, " +
                            "reservasjon.res_nr, " +
                            "ixshow.kl as kl, " +
                            "ebreceipt.id as ebreceiptid, " +
                            "i1.antall as antall, " +
                            "ixshow_prices.text as kategori, " +
                            "i1.times_printed as times_printed, " +
                            "i1.price, " +
                            "i1.id, " +
                            "i1.ticket_id as bid, " +
                            "i1.c_no as cc, " +
                            "ebreceipt.mailadr as epost, " +
                            "i1.used as used, " +
                            "i1.used_date_time as used_date_time, " +
                            "i2.date_time_sold as annulled_date_time, " +
                            "i1.used_by as used_by, " +
                            "i1.person_id " +
                            "from (((((((" +
                            "ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) " +
                            "left join ixusers on i1.user_id = ixusers.user_id) " +
                            "left join Sete on i1.sete_id = Sete.id) " +
                            "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                            "left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
                            "left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
                            "left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " + 
                            "left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " + 
                            "left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
                            "left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id" +
                            ", ixshow, ixshow_prices where " +
                            "i1.show_id = ixshow.frs_id " +
                            "and i1.price_id = ixshow_prices.price_id " + 
                            "and i1.antall > 0 " +
                            "and i1.ticket_id = ?", Long.valueOf(billettID));
                    // Handed to the event dispatch thread, so the panel can be filled after the
                    // dialog is already visible.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            result.showTickets(tickets);
                        }
                    });
                } catch (final DatabaseException e) {
                    // Only DatabaseException is caught. The variable is final so the inner
                    // Runnable can capture it, and the error is shown on the event dispatch
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            GuiUtil.showError(e);
                        }
                    });
                }
            }
        }).start();
        
    }
    
    /**
     * Fixed 600 by 400 size, then centred and shown. Because the dialog is modal, setVisible
     * returns only after Lukk disposes it.
     */
    public void display () {
        setSize(600, 400);
        GuiUtil.center(this);
        setVisible(true);
    }
    
}
