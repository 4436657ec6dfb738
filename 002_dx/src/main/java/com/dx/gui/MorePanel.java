/*
 * Puts a given component next to a button that runs the supplied action, and clears the button's
 * text so the action's name is not shown as its label.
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
    public MorePanel(JComponent component, Action showAction) {
        super(new FlowLayout());
        JButton btnGo = new JButton(showAction);
        // JButton(Action) copies the action's name into the button text, so the text is emptied
        // only after construction.
        btnGo.setText("");

        add(component, BorderLayout.CENTER);
        add(btnGo, BorderLayout.EAST);
    }
    
    public static void main(String[] args) {
        JPanel cnt = new JPanel(new FlowLayout());
        // Demo that builds one panel with a combo box and an action that does nothing.
        cnt.add(new MorePanel(new JComboBox(), new GenericAction() {
            public void actionPerformed(ActionEvent e) {
            }
        }));
    }
}
