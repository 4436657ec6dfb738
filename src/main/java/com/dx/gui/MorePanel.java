/*
 * Places a component next to a button built from an Action; the button's text is cleared so it
 * shows only the action's icon, if it has one.
 */
package com.dx.gui;

import com.dx.common.GenericAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MorePanel extends JPanel {

    public MorePanel(JComponent comp, Action action) {
        // FlowLayout places the two children left to right in the order they are added.
        super(new FlowLayout());
        JButton btnGo = new JButton(action);
        btnGo.setText("");
        add(comp, BorderLayout.CENTER);
        add(btnGo, BorderLayout.EAST);
    }

    /**
     * Builds the panel with an empty combo box and a no-op action; no window is shown.
     */
    public static void main(String[] args) {
        JPanel cnt = new JPanel(new FlowLayout());
        cnt.add(new MorePanel(new JComboBox(), new GenericAction() {
            public void actionPerformed(ActionEvent e) {
            }
        }));
    }
    
}
