package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog to pick a month and year; the period is the first to the last day of that month.
 * Starts on the previous month.
 */
public class MonthSelector extends JDialog implements ActionListener {
    private SelectMonthCombo cmbMonth = new SelectMonthCombo();
    private JSpinner spnYear;
    private JButton btnOK = new JButton("OK");
    private JButton btnCancel = new JButton("Avbryt");
    private boolean ok = false;

    public MonthSelector() {
        super(GuiUtil.getMainFrame(), "Velg måned", true);
        GregorianCalendar cal = new GregorianCalendar();
        // Subtracting a month also moves the year, so in January the dialog opens on December of
        // the year before.
        cal.add(Calendar.MONTH, -1);
        // The combo index is 0-based like Calendar.MONTH, so the two map one to one.
        cmbMonth.setSelectedIndex(cal.get(Calendar.MONTH));
        spnYear = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.YEAR), 2000, 9999, 1));
        // The "#" pattern shows the year without a grouping separator, so 2025 is not shown as
        // 2,025.
        spnYear.setEditor(new JSpinner.NumberEditor(spnYear, "#"));

        JPanel pnlSelect = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlSelect.setBorder(new EmptyBorder(3, 3, 3, 3));
        pnlSelect.add(cmbMonth);
        pnlSelect.add(spnYear);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlSelect, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
    }

    /**
     * Shows the dialog and returns true when OK was pressed.
     */
    public boolean displayDialog() {
        // Reset so that closing the window after an earlier OK returns false. The modal setVisible
        // blocks until dispose.
        ok = false;
        pack();
        GuiUtil.center(this);
        setVisible(true);
        return ok;
    }

    public void actionPerformed(ActionEvent e) {
        ok = e.getSource() == btnOK;
        dispose();
    }

    public Date getFrom() {
        // Midnight at the start of the first day, local time.
        GregorianCalendar cal = new GregorianCalendar(((Number) spnYear.getValue()).intValue(), cmbMonth.getSelectedIndex(), 1);
        return cal.getTime();
    }

    public Date getTo() {
        GregorianCalendar cal = new GregorianCalendar(((Number) spnYear.getValue()).intValue(), cmbMonth.getSelectedIndex(), 1);
        // getActualMaximum follows the month and leap years, so February gives 28 or 29. The time
        // stays 00:00 of that last day.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }
}
