/*
 * A modal date-picker dialog with a DXCalendar and OK and Cancel buttons. display() loads a date,
 * centers the dialog on a parent frame and blocks until a button closes it, then reports whether
 * OK was pressed. getDate() reads the chosen date afterwards.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectDateDialog extends JDialog implements ActionListener {

    private Component parent;
    private DXCalendar calendar;
    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Starts true, so closing the window without either button counts as cancelled.
     */
    private boolean cancelled = true;

    public SelectDateDialog(Component parent) throws HeadlessException {
        // Has no owner frame; parent is used only to center the dialog.
        super((Frame)null,"Velg dato", true);
        this.parent = parent;
        Container content = this.getContentPane();
        content.setLayout (new BorderLayout());
        this.calendar = new DXCalendar(true);
        content.add (calendar, BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel (new FlowLayout (FlowLayout.RIGHT));
        this.btnOK = new JButton ("OK");
        pnlButtons.add (this.btnOK);
        this.btnCancel = new JButton ("Avbryt");
        pnlButtons.add (this.btnCancel);
        add (pnlButtons, BorderLayout.SOUTH);
        btnOK.addActionListener (this);
        btnCancel.addActionListener (this);
    }

    public SelectDateDialog() {
        this(null);
    }

    /**
     * When no parent was given, it is looked up from comp the first time. Because the dialog is
     * modal, setVisible blocks until actionPerformed disposes it.
     */
    public boolean display(Component comp, Date d) {
        if (parent == null) {
            parent = GuiUtil.getFrame(comp);
        }
        calendar.setDate(d);
            pack();
        if (parent != null) {
            GuiUtil.centerOn(this, parent);
        }
        setVisible(true);
        return !cancelled;
    }

    public void actionPerformed(ActionEvent e) {
        // Either button ends the dialog; only a click on Cancel marks it cancelled.
        cancelled = e.getSource() == this.btnCancel;
        this.dispose();
    }

    public Date getDate() {
        return calendar.getDate();
    }
}
