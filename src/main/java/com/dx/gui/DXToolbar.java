/*
 * Tool bar whose action buttons are not focusable, are painted by FocusButtonUI, and are repainted
 * whenever their action fires a property change. Items are laid out left to right with no gaps,
 * and the bar starts as not floatable. The touch flag is read in createActionComponent, so
 * setUseTouchButtons affects only buttons created after the call.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class DXToolbar extends JToolBar {
    private boolean touchButtons = false;
    
    public DXToolbar() {
        super();
        //not floatable by default
        setFloatable(false);
        // A flow layout with zero gaps packs the buttons edge to edge instead of using JToolBar's
        // own layout.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    @Override
    protected JButton createActionComponent(Action action) {
        JButton button = super.createActionComponent(action);
        button.setFocusable(false);
        button.setUI(new FocusButtonUI(touchButtons));
        // Any property change on the action triggers a repaint, so FocusButtonUI shows the
        // action's current state.
        action.addPropertyChangeListener(new ButtonPropertyListener(button));
        button.setBackground(getBackground());
        return button;
    }

    @Override
    public void addSeparator() {
        // Every separator has the fixed size 10 by 20, whatever the orientation.
        super.addSeparator(new Dimension(10, 20));
    }

    public void removeAction(Action action) {
        Component component;
        for (int i = 0; i < getComponentCount(); i++) {
            component = getComponent(i);
            if (component instanceof JButton && ((JButton) component).getAction() != null) {
                // Only the first button bound to this action is removed, and the loop stops there,
                // so it never reads indices after the removal shifted them.
                if (((JButton) component).getAction().equals(action)) {
                    remove(component);
                    revalidate();
                    repaint();
                    break;
                }
            }
        }
    }
    
    public void setUseTouchButtons(boolean touchButtons) {
        this.touchButtons = touchButtons;
    }

    private class ButtonPropertyListener implements PropertyChangeListener {
        private JButton button;

        public ButtonPropertyListener(JButton button) {
            this.button = button;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            button.repaint();
        }
    }
}
