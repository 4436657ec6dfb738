/*
 * Toggles fast-scan mode. The selected state is read from the "fast-scan" setting, which defaults
 * to true when unset. Each toggle writes the new state back, so the choice persists through
 * Settings.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GenericAction;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

public class FastScanningAction extends GenericAction {

    public FastScanningAction() {
        super("Hurtig scanning", "Slipper automatisk inn ved scanning");
        setSelected(Settings.getInstance().getValueAsBoolean("fast-scan",true));
    }

    public void actionPerformed(ActionEvent e) {
        flipSelected();
        Settings.getInstance().setValue("fast-scan", isSelected());
    }

}
