/*
 * Button for a GenericAction that always installs FocusButtonUI, whatever the look and feel, and
 * is transparent, borderless and not focusable. Toggle actions get a toggle model, and the tool
 * tip is taken from the action.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.gui.FocusButtonUI;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.ButtonUI;

public class FocusButton extends JButton {
    public FocusButton(GenericAction action) {
        super(action);

        // A toggle model keeps a selected state between clicks for actions that report
        // isToggleAction.
        if (action.isToggleAction()) {
            setModel(new JToggleButton.ToggleButtonModel());
        }

        setRolloverEnabled(true);
    }

    /**
     * The ui argument is ignored, so a look-and-feel change still installs a fresh FocusButtonUI
     * after uninstalling the old one.
     */
    public void setUI(ButtonUI ui) {
        if (this.ui != null) {
            this.ui.uninstallUI(this);
        }
        this.ui = new FocusButtonUI();
        this.ui.installUI(this);

        setOpaque(false);
        setBorder(null);
        setFocusable(false);
        setToolTipText(getText());
        revalidate();
        setRolloverEnabled(true);
    }

    /**
     * If no model is set yet, a DefaultButtonModel is created and stored, so callers never get
     * null.
     */
    public ButtonModel getModel() {
        ButtonModel model = super.getModel();
        if(model == null) {
            model = this.model = new DefaultButtonModel();
        }

        return model;
    }

    /**
     * For GenericAction buttons, the action's tool tip takes priority over the text set in setUI.
     */
    public String getToolTipText() {
        Action a = getAction();

        if (a instanceof GenericAction) {
            return ((GenericAction)a).getToolTip();
        }

        return super.getToolTipText();
    }
}
