/*
 * A menu item driven by a GenericAction: text, mnemonic, tooltip and selection are read from the
 * action on each call. Selectable actions show a check or blank icon that follows the action's
 * TOGGLE property, and every icon is passed through GuiUtil.ensureSize at 16 by 16.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class DXMenuItem extends JMenuItem implements PropertyChangeListener {
    private static final ImageIcon EMPTY_ICON = ImageLoader.loadImageIcon("dx", "empty_11.png");
    private static final ImageIcon SELECTED_ICON = ImageLoader.loadImageIcon("dx", "check.png");

    /**
     * The action must be a GenericAction, since it is cast without a check.
     */
    public DXMenuItem(Action a) {
        super(a);
        if (((GenericAction) a).isSelectable()) {
            a.addPropertyChangeListener(this);
            updateIcon(((GenericAction) a).isSelected());
        }
        else if (((GenericAction) a).getSmallIcon() != null) {
            setIcon(((GenericAction) a).getSmallIcon());
        }
        else {
            setIcon(ImageLoader.loadImageIcon("dx", "empty_11.png"));
        }
    }

    public void setIcon(Icon defaultIcon) {
        super.setIcon(GuiUtil.ensureSize(defaultIcon, 16, 16));
    }

    private void updateIcon(boolean selected) {
        setIcon(selected ? SELECTED_ICON : EMPTY_ICON);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The new value of TOGGLE must be a Boolean; other property changes are ignored.
        if (evt.getPropertyName().equals("TOGGLE")) {
            updateIcon( ((Boolean) evt.getNewValue()).booleanValue() );
        }
    }

    public String getText() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            GenericAction genericAction = (GenericAction) action;
            String actionCommandKey = genericAction.getActionCommandKey();
            // For example, name Save with key Ctrl+S gives "Save (Ctrl+S)"; a null or empty key
            // gives just the name.
            if (actionCommandKey != null && actionCommandKey.length() > 0)
                return genericAction.getName() + " ("+actionCommandKey+")";
            return genericAction.getName();
        }
        return super.getText();
    }

    /**
     * Reads the action's state instead of the button model, so the item reports what the action
     * says.
     */
    public boolean isSelected() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).isSelected();
        }
        return super.isSelected();
    }

    public int getMnemonic() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).getMnemonic();
        }
        return super.getMnemonic();
    }

    public String getToolTipText() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).getToolTip();
        }
        return super.getToolTipText();
    }
}
