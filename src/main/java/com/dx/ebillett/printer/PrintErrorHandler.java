/*
 * Dialog shown after a failed print. It tells the operator what went wrong and how many tickets
 * windowPrint saw acknowledged, then lets them cancel the rest or continue. display() shows it and
 * blocks the caller until actionPerformed records the choice and notifies. That happens on either
 * button or on closing the window.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

public class PrintErrorHandler extends JDialog implements ActionListener {
    public static final int CANCEL = 0;

    public static final int CONTINUE = 1;

    private GlidingWindowPrint windowPrint;

    private int errorCode;

    /**
     * Holds the message as HTML, read-only and transparent over the dialog.
     */
    private JTextPane textPane = new JTextPane(new HTMLDocument());

    private JButton btnCancel = new JButton("Avbryt");

    private JButton btnContinue = new JButton("Fortsett");

    @SuppressWarnings("unused")
    private int selected;

    public PrintErrorHandler(GlidingWindowPrint windowPrint, int errorCode) throws HeadlessException {
        super(MainFrame.getMainFrame(), "Utskrift feilet");

        this.windowPrint = windowPrint;
        this.errorCode = errorCode;

        textPane.setEditable(false);
        textPane.setContentType("text/html");
        textPane.setOpaque(false);
        Container root = getContentPane();
        root.setLayout(new BorderLayout());
        root.add(textPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 3));
        buttonPanel.add(btnCancel);
        buttonPanel.add(btnContinue);
        btnCancel.addActionListener(this);
        btnContinue.addActionListener(this);
        root.add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The window is passed as the event source, which is not btnCancel, so closing the
                // window counts as CONTINUE.
                actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
            }
        });

        // The message joins the text for the printer code, the count from getPrintedTickets() and
        // the cancel-or-continue question.
        StringBuffer msgBuffer = new StringBuffer("<html><body><b>").append(createErrorMessage(this.errorCode)).append("</b><br>");
        msgBuffer.append(this.windowPrint.getPrintedTickets()).append(" ble skrevet ut OK. <br>");
        msgBuffer
                .append("Vil du fortsette etter at feilen er rettet eller vil du avbryte og annulere de resterende billettene?");
        msgBuffer.append("</body></html>");
        textPane.setText(msgBuffer.toString());
    }

    /**
     * Blocks the calling thread on this dialog's monitor until a button or the close control sets
     * the choice and notifies; the returned errorCode then holds CANCEL or CONTINUE, no longer the
     * printer code.
     */
    public int display() {
        setSize(300, 200);
        // The dialog is shown and the wait entered while holding this monitor. A choice made
        // before the wait begins blocks in actionPerformed until the wait releases the monitor, so
        // its notification is not missed.
        synchronized (this) {
            setVisible(true);
            GuiUtil.centerOn(this, MainFrame.getMainFrame());
            Util.wait(this);
        }
        dispose();
        return errorCode;
    }

    public void actionPerformed(ActionEvent e) {
        // The field is set before notifying, so display() returns the choice.
        if(e.getSource() == btnCancel) {
            errorCode = CANCEL;
            synchronized (this) {
                notifyAll();
            }
        } else {
            errorCode = CONTINUE;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Texts are chosen by Printer's constants. UNKNOWN_ERROR (301) and any other unmatched code
     * get the default text with the number appended.
     */
    private String createErrorMessage(int errorCode) {
        switch (errorCode) {
        case Printer.NO_PAPER:
            return "Tomt for papir i skriveren.";
        case Printer.PRINT_HEAD_UP:
            return "Lokket på skriveren er åpent";
        case Printer.PRINTER_TIMED_OUT:
            return "Fikk ikke svar fra skriveren. "
                    + "Sjekk at den er koblet til og riktig port er valgt";
        default:
            return "Ukjent feil: " + errorCode;
        }
    }
}
