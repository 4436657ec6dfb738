/*
 * A text field with a small ".." button on its right edge, with one lowered etched border around
 * both. Text, document and field access go straight to the inner field. addActionListener attaches
 * to the button, so callers react to button presses, not to Enter in the field.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Document;

public class MoreTextField extends JPanel {
    private JTextField textField;
    private JButton button;

    public MoreTextField() {
        super(new BorderLayout());

        textField = new JTextField();
        button = new JButton("..");

        // The border reports zero insets, so the etched line is drawn over the panel's outer
        // pixels and the children fill the whole panel.
        setBorder(new EtchedBorder(EtchedBorder.LOWERED) {
            public Insets getBorderInsets(Component c, Insets newInsets) {
                newInsets.set(0, 0, 0, 0);
                return newInsets;
            }
        });
        // With the field's own border removed, the panel's etched border is the only frame.
        textField.setBorder(null);
        // BorderLayout.EAST gives the button its preferred width of 18 pixels and stretches it to
        // the panel's height.
        button.setPreferredSize(new Dimension(18, 14));
        
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public javax.swing.JTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void addActionListener(java.awt.event.ActionListener l) {
        button.addActionListener(l);
    }

    public Document getDocument() {
        return textField.getDocument();
    }

    public JButton getButton() {
	return button;
    }

    /**
     * Demo: shows the field in a frame and reports button clicks in a message dialog.
     */
    public static void main(String args[]) {
        final MoreTextField t = new MoreTextField();
        JPanel pnl = new JPanel(new FlowLayout());
        pnl.add(t);
        final JFrame frame = GuiUtil.createFrame(pnl, 300, 200);
        t.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(frame, "Clicked");
            }
        });
    }
}
