/*
 * Provides a modal dialog for picking a date, shown over the main frame. The constructor builds a
 * calendar preset to yesterday and OK and Avbryt buttons that both call actionPerformed. display
 * resets the result, shows the dialog and blocks until the dialog is disposed. After that, getDate
 * returns the picked date, or null if OK was not pressed. Callers call display and then getDate,
 * and can reuse one instance.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.gui.DXCalendar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DateSelector extends JDialog implements ActionListener {

    private Date date;
    private DXCalendar calendar;
    private JButton btnOK;
    private JButton btnCancel;

    /**
     * Create a new window
     *
     * @throws java.awt.HeadlessException
     */
    public DateSelector() throws HeadlessException {
        // Passing true makes the dialog modal, so setVisible in display blocks until the dialog is
        // disposed or hidden.
        super(GuiUtil.getMainFrame(), "Velg dato", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        calendar = new DXCalendar(true);
        GregorianCalendar cal = new GregorianCalendar();
        // The calendar is preset to one day before today, so opening it on the 10th selects the
        // 9th.
        cal.add(GregorianCalendar.DAY_OF_MONTH, -1);
        calendar.setDate(cal.getTime());
        content.add(calendar, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    /**
     * Stores the selected date when OK is pressed and closes the dialog.
     *
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other source, here Avbryt, leaves date null, which getDate callers treat as a
        // cancel.
        if (e.getSource() == btnOK) {
            date = calendar.getDate();
        }
        dispose();
    }

    public void display() {
        // The date is cleared before each showing so that a reused dialog never returns a date
        // from an earlier run.
        date = null;
        pack();
        GuiUtil.center(this);
        setVisible(true);
    }

    public Date getDate() {
        return date;
    }
}
