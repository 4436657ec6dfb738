/*
 * Menu action that runs a bank reconciliation off the event thread, as `BankAvstemming.display`
 * requires. When the reconciliation returns a receipt, the action then shows it in a result
 * dialog.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class BankAvstemmingAction extends GenericAction {
    public BankAvstemmingAction() {
        super("Avstem bankterminal", "Avstem bankterminal");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String result = new BankAvstemming().display();
                // A null receipt means the reconciliation failed, and its error has already been
                // shown.
                if (result != null) {
                    new BankAvstemmingResult(result).display();
                }
            }
        }).start();
    }
}
