/*
 * Joins a borderless text field and a small ".." button into one panel so the pair looks like a
 * single input box under one etched border. Callers read and write the text through the panel or
 * reach the field and button through getters. Listeners added to the panel fire on button clicks,
 * not on Enter in the field.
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

    private JTextField textField = new JTextField();
    private JButton button = new JButton("..");

    public MoreTextField() {
        super(new BorderLayout());

        // Returning zero insets means the etched line is drawn but takes no room, so the children
        // reach the panel edge.
        setBorder(new EtchedBorder(EtchedBorder.LOWERED) {
            public Insets getBorderInsets(Component c, Insets insets) {
                insets.set(0, 0, 0, 0);
                return insets;

            }
        });
        // The field's own border is removed so that only the outer etched border shows.
        textField.setBorder(null);

        // BorderLayout gives the EAST child its preferred width, so the button stays 18 pixels
        // wide while its height follows the field.
        button.setPreferredSize(new Dimension(18, 14));
        
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public void setText(String text) {
        textField.setText(text);
    }
    
    public JTextField getTextField() {
        return textField;
    }
    
    public String getText() {
        return textField.getText();
    }
    
    /**
     * Registers on the button only; actions in the text field do not reach these listeners.
     */
    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    public Document getDocument() {
        return textField.getDocument();
    }

    public JButton getButton() {
        return button;
    }

    public static void main(String[] args)
    {
        final MoreTextField field = new MoreTextField();
        JPanel pnl = new JPanel(new FlowLayout());
        pnl.add(field);
        final JFrame frame = GuiUtil.createFrame(pnl, 300, 200);

        // Demo: clicking the button shows a "Clicked" dialog over the frame.
        field.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                JOptionPane.showMessageDialog(frame, "Clicked");
            }
        });
    }
}
