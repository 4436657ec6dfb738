package com.dx.ebillett.reports;

import java.text.DateFormatSymbols;

import javax.swing.JComboBox;

/**
 * Combo box with the twelve month names; the index is 0-based, getSelectedMonth 1-based.
 */
public class SelectMonthCombo extends JComboBox {

    public SelectMonthCombo() {
        // getMonths has a thirteenth entry for calendars with thirteen months, so only the first
        // twelve are added. Names follow the default locale.
        String[] months = new DateFormatSymbols().getMonths();
        for (int i = 0; i < 12; i++) {
            addItem(months[i]);
        }
    }

    /**
     * The selected month as 1 (January) to 12.
     */
    public int getSelectedMonth() {
        return getSelectedIndex() + 1;
    }
}
