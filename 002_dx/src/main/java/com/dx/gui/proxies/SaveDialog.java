/*
 * Modal yes/no dialog that asks whether to save and lets the user turn the question off for later.
 * A constructor builds the widgets, then init fills in the message and icon and wires both
 * buttons. display sizes, centres and shows the dialog, blocks until a button disposes it, and
 * reports whether Yes was pressed. The ask-again setting it writes is the one shouldShow reads.
 */
package com.dx.gui.proxies;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class SaveDialog extends JDialog implements ActionListener {
    private JPanel main;
    private JLabel lblMessage;
    private JCheckBox chkShowMessageAgain;
    private JButton btnOK;
    private JButton btnCancel;
    private JLabel lblIcon;
    /**
     * Starts true so closing the window without pressing a button counts as No.
     */
    private boolean cancelled = true;

    /**
     * Widgets must be built before init, which uses them; the two constructors differ only in the
     * owner type.
     */
    public SaveDialog(Dialog owner, String message) throws HeadlessException {
        super(owner, "Lagre?", true);
        $$$setupUI$$$();
        init(message);
    }

    public SaveDialog(Frame owner, String message) throws HeadlessException {
        super(owner, "Lagre?", true);
        $$$setupUI$$$();
        init(message);
    }

    private void init(String message) {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        main.setBorder(new EmptyBorder(13, 7, 7, 7));
        lblMessage.setText(message);
        lblIcon.setIcon(ImageLoader.loadImageIcon("dx", "QuestionIcon.png"));
        lblIcon.setVerticalAlignment(SwingConstants.TOP);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        getRootPane().setDefaultButton(btnOK);
    }

    /**
     * Either button stores the setting when the box is unticked, so even answering No stops later
     * prompts and SaveAction then saves without asking.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK)
            cancelled = false;
        if (!chkShowMessageAgain.isSelected()) {
            Settings.getInstance().setValue("show-save-message", false);
        }
        dispose();
    }

    public static boolean shouldShow() {
        // Defaults to true, so the dialog is shown until the setting has been written as false.
        return Settings.getInstance().getValueAsBoolean("show-save-message", true);
    }

    /**
     * setVisible blocks here because the dialog is modal; the width is raised to at least 250
     * pixels, so a packed width of 180 becomes 250.
     */
    public boolean display() {
        pack();
        Dimension size = getSize();
        setSize(Math.max(size.width, 250), size.height);
        GuiUtil.center(this);
        setVisible(true);
        return !cancelled;
    }

    private void $$$setupUI$$$() {
        main = new JPanel();
        // The grid has icon, gap and message columns; its rows hold the message, a gap, the
        // checkbox, a gap and the buttons, with the icon spanning the first three rows.
        main.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:14px:noGrow,top:10dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        lblMessage = new JLabel();
        lblMessage.setText("");
        main.add(lblMessage, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkShowMessageAgain = new JCheckBox();
        // Ticked by default, so the setting only changes when the user unticks it.
        chkShowMessageAgain.setSelected(true);
        chkShowMessageAgain.setText("Spør om å lagre.");
        main.add(chkShowMessageAgain, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        // Button row: Yes in the first column, a 4dlu gap, No in the third.
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new com.jgoodies.forms.layout.CellConstraints(3, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("Ja");
        pnlButtons.add(btnOK, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Nei");
        pnlButtons.add(btnCancel, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblIcon = new JLabel();
        lblIcon.setText("");
        main.add(lblIcon, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 3, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
