/*
 * Action labelled for hardware setup that, when fired, builds a SetupHardwareDialog on a new
 * thread while the shared loading page shows a port-checking message.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.hardware.SetupHardwareDialog;

import java.awt.event.ActionEvent;

public class SetupAction extends GenericAction {
    public SetupAction() {
        super("Maskinvare", "Oppsett av maskinvare", ImageLoader.loadImageIcon("dx", "computer_edit.png"));
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Sjekker porter");
                    new SetupHardwareDialog();
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();

    }
}
