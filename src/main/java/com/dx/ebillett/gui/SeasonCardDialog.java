/*
 * Modal dialog titled for selling season cards, owned by the application's main frame, with no
 * components added.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;

import java.awt.HeadlessException;

import javax.swing.JDialog;

public class SeasonCardDialog extends JDialog {
    public SeasonCardDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Selg sesongkort", true);
    }
}
