/*
 * Toggle action, bound to alt F11, that switches the main frame in and out of full screen. Its
 * initial selected state comes from the window-fullscreen setting, which defaults to false.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class BlowMeUpAction extends GenericAction {

    public BlowMeUpAction() {

        super("Fullskjerm", "Sl\u00E5 p\u00E5/av fullskjerm", null, "alt F11", true, Settings.getInstance().getValueAsBoolean("window-fullscreen", false));
    }

    public void actionPerformed(ActionEvent e) {

        // Flips the selection first so that blowUp receives the new state.
        setSelected(!isSelected());
        MainFrame.getMainFrame().blowUp(isSelected());
    }
}
