/*
 * Modal dialog that shows a reconciliation receipt in a read-only text area, with Close and Print
 * buttons. Print builds an HTML page with the partner, user, cash register and date, followed by
 * the receipt. It sends that page to the printer the user picks.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.HtmlPrintable;
import com.dx.common.TextUtil;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BankAvstemmingResult extends JDialog implements ActionListener {

    private JButton btnClose;
    private JButton btnPrint;
    /**
     * Receipt text, kept for the printed copy.
     */
    private String result;

    public BankAvstemmingResult(String result) {
        super(GuiUtil.getMainFrame(), "Avstemming", true);
        this.result = result;
        getContentPane().setLayout(new BorderLayout());

        JTextArea text = new JTextArea(result);
        text.setEditable(false);
        text.setBorder(null);

        getContentPane().add(text, BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnClose = new JButton("Lukk");
        btnPrint = new JButton("Skriv ut");

        pnlButtons.add(btnClose);
        pnlButtons.add(btnPrint);

        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        btnClose.addActionListener(this);
        btnPrint.addActionListener(this);

    }

    /**
     * The dialog is modal, so this call blocks its caller until the dialog is disposed.
     */
    public void display() {
        setSize(500, 400);
        GuiUtil.center(this);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // One listener serves both buttons and tells them apart by comparing the event source with
        // each button.
        if (e.getSource() == btnClose) {
            dispose();
        }
        else if (e.getSource() == btnPrint) {
            PrinterJob job = PrinterJob.getPrinterJob();
            // If the user cancels the print dialog, nothing is printed and the window stays open.
            if (job.printDialog()) {
                Date now = new Date();
                // Header title for the printout, combining the formatted time, the partner
                // description and the logged-in user name.
                HtmlPrintable printable = new HtmlPrintable(String.format("Bankavstemming %s - %s (%s)", TextUtil.format(now), Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getAccessToken().getUsername()));
                String cashRegister = CashRegisterManager.getInstance().getCashRegister().getName();
                // The receipt goes inside a `pre` block so its line breaks and column alignment
                // are kept.
                String html = String.format("<html><body><h2>Bankavstemming</h2><h1>%s</h1><table><tr><td>Bruker</td><td>%s</td></tr><tr><td>Kasse</td><td>%s</td></tr><tr><td>Dato</td><td>%s</td></tr></table><pre>%s</pre></body></html>", Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getAccessToken().getUsername(), cashRegister, TextUtil.format(now), result);
                printable.setContent(html);
                job.setPrintable(printable);
                try {
                    job.print();
                }
                catch (PrinterException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }

    }
}
