package com.dx.hentomat;

import com.dx.common.GenericAction;
import com.dx.common.SmoothLabel;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;

/**
 * Starter hentomaten på nytt (F5): kobler opp skriveren på nytt og setter statusteksten tilbake
 */
@SuppressWarnings("serial")
public class ReloadAction extends GenericAction {
    /**
     * HentomatWedgeListener also puts this text back after a message has been shown for its time.
     */
    public static final String WAITING = "Venter på kort...";
    private SmoothLabel lblStatus;

    public ReloadAction(SmoothLabel lblStatus) {
        super("Last på nytt", "Kobler opp skriveren på nytt", null, "F5");
        this.lblStatus = lblStatus;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The printer is reset first, then the label goes back to the waiting text.
        PrinterManager.getInstance().reset();
        lblStatus.setText(WAITING);
    }
}
