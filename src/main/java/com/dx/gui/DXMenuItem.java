/*
 * Swing menu item whose text, selection state, mnemonic and tooltip are read live from its
 * GenericAction instead of from the item's own stored properties. Selectable actions get a check
 * or an empty icon, and the item listens to the action so that a "TOGGLE" property change swaps
 * that icon. Other actions show their small icon or an empty one. Every icon passes through the
 * overridden setIcon, which fits it to 16 by 16.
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
    /**
     * Shared blank placeholder, so unchecked selectable items keep the same indent as checked
     * ones.
     */
    private final static ImageIcon EMPTY_ICON = ImageLoader.loadImageIcon("dx", "empty_11.png");
    private final static ImageIcon SELECTED_ICON = ImageLoader.loadImageIcon("dx", "check.png");
    
    public DXMenuItem(Action action) {
        super(action);
        // The action must be a GenericAction: it is cast without an instanceof check, so any other
        // Action type throws ClassCastException here.
        if (((GenericAction) action).isSelectable()) {
            // The action keeps this item as a listener, so later toggles reach propertyChange
            // without the caller doing anything more.
            action.addPropertyChangeListener(this);
            updateIcon(((GenericAction) action).isSelected());
        } else {
            if (((GenericAction) action).getSmallIcon() != null) {
                setIcon(((GenericAction) action).getSmallIcon());
            } else {
                setIcon(ImageLoader.loadImageIcon("dx", "empty_11.png"));
            }
        }
    }

    @Override
    public void setIcon(Icon defaultIcon) {
        // Each icon, including the check and empty ones set by updateIcon, is fit to 16 by 16 so
        // that all items line up in a menu.
        super.setIcon(GuiUtil.ensureSize(defaultIcon, 16, 16));
    }

    private void updateIcon(boolean selected) {
        setIcon(selected ? SELECTED_ICON : EMPTY_ICON);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "TOGGLE" changes the icon; its new value is unboxed, so it must be a non-null
        // Boolean.
        if (evt.getPropertyName().equals("TOGGLE")) {
            updateIcon((Boolean) evt.getNewValue());
        }
    }

    @Override
    public String getText() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            GenericAction genericAction = (GenericAction) action;
            String key = genericAction.getActionCommandKey();
            if (key != null && key.length() > 0) {
                // For example, the name "Save" with the key "Ctrl+S" gives "Save (Ctrl+S)"; a null
                // or empty key gives "Save" alone.
                return genericAction.getName() + " (" + key + ")";
            }
            return genericAction.getName();
        }
        return super.getText();
    }

    @Override
    public boolean isSelected() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).isSelected();
        }
        return super.isSelected();
    }

    @Override
    public int getMnemonic() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).getMnemonic();
        }
        return super.getMnemonic();
    }

    @Override
    public String getToolTipText() {
        Action action = getAction();
        if (action instanceof GenericAction) {
            return ((GenericAction) action).getToolTip();
        }
        return super.getToolTipText();
    }
}
