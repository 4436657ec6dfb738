/*
 * Modal dialog that runs a bank terminal reconciliation on a worker thread started by the
 * constructor. The worker waits for the DXPos library to finish initialising, requests
 * administration operation 3, and polls for completion every 100 ms while showing status text. It
 * then disposes the dialog. `display` shows the dialog on the event thread. It afterwards returns
 * the merchant receipt, or null when `status` was set to 9.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.ebillett.seats.DXPosException;
import com.dx.ebillett.seats.DXPosInterface;
import com.dx.ebillett.seats.DXPosLib;
import com.dx.gui.HourGlassAnimator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class BankAvstemming extends JDialog implements Runnable {

    private JLabel lblMessage = new JLabel("Kjører avstemming");
    private HourGlassAnimator animator = new HourGlassAnimator(lblMessage);
    // 9 = reconciliation failed, 10 = completed
    private int status = 10;
    /**
     * Set by the worker and read by `display` on the event thread; `volatile` makes the write
     * visible there.
     */
    private volatile boolean finished;


    static {
        GuiUtil.disableEscape(BankAvstemming.class);
    }


    public BankAvstemming() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Bankavstemming", true);
        // The user cannot close the dialog; only the worker's `dispose` calls end it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content);
        content.add(lblMessage);
        lblMessage.setText("Kjører avstemming");
        content.setBorder(new EmptyBorder(4,4,4,4));

        // The worker starts before display() makes the modal dialog visible; display() leaves it
        // unshown if the worker has already finished.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            animator.startAnimation();

            DXPosInterface dxPosLib = DXPosLib.getInstance();

            // Polls every 100 ms with no time limit and ignores interrupts, so the worker waits
            // for as long as initialisation takes.
            while (dxPosLib.dxPosGetInitFinished() != 1) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                }
            }

            int initError = dxPosLib.dxPosGetInitError();
            // An init error sets `status` to 9; the `finally` block then also stops the animation
            // and marks the work finished.
            if (initError != 0) {
                GuiUtil.showError(this, new Throwable(String.format("init got error (%d)", initError)));
                status = 9;
                dispose();
            }
            else {
                // 3 = reconciliation
                dxPosLib.dxPosAdministration(3);

                // Polling continues only while the completion code is 1. Any other code ends the
                // loop, and codes other than 9 leave `status` at 10, so `display` returns the
                // receipt.
                int result = 0;
                do {
                    synchronized (this) {
                        // This local variable hides the `status` field, which is why the switch
                        // writes `this.status`.
                        String status = DXPosLib.getStatus();
                        // A blank status string leaves the previous message on the label.
                        if (status.trim().length() > 0) setMessage(status);

                        result = dxPosLib.dxPosGetCompleted();

                        switch (result) {
                            case 9: {
                                this.status = 9;
                                GuiUtil.showError("Feil", String.format("Avstemming feilet: %s", DXPosLib.getError()));
                                dispose();
                                break;
                            }
                            case 10: {
                                dispose();
                                break;
                            }
                        }
                    }

                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                    }
                } while (result == 1);
            }

        }
        catch (DXPosException e) {
            // Terminal errors are shown and counted as a failed reconciliation.
            GuiUtil.showError(e);
            status = 9;
        }
        finally {
            // Runs on every exit path, so `finished` is always set and the dialog always disposed,
            // even after an exception.
            animator.stopAninimation();
            finished = true;
            dispose();
        }
    }

    /**
     * Must not be called on the event thread: `invokeAndWait` throws an Error there, and this
     * catch handles only Exceptions. `setVisible` on a modal dialog blocks until the worker
     * disposes it, so `status` is final by the time it is read.
     */
    public String display() {
        pack();
        GuiUtil.center(this);
        // Shown on the event thread, where the worker's dispose() runs too, so a reconciliation
        // that has already ended leaves it unshown rather than open for good.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (!finished) setVisible(true);
                }
            });
        }
        catch (Exception e) {
            // Rethrows the interrupt or invocation failure from `invokeAndWait` as an unchecked
            // exception.
            throw new RuntimeException(e);
        }

        if (status == 9) return null;
        return DXPosLib.getMerchantReceipt();
    }

    private void setMessage(String messsage) {
        lblMessage.setText(messsage);
    }
}
