package com.dx.efestival.accreditation;

import com.dx.common.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;

/**
 * Lists the installed printers; the chosen one is stored as the setting "accredit-printer", which
 * PrintAccreditCard prints to.
 */
public class SelectPrinterCombo extends JComboBox implements ActionListener {
	public static final String SETTING = "accredit-printer";

	public SelectPrinterCombo() {
		// Null flavor and attributes list every installed service.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService service : services) {
			addItem(service.getName());
		}
		String current = Settings.getInstance().getValue(SETTING);
		if (current != null) {
			// A stored name that is not in the list leaves the first printer selected. That
			// printer is not saved until the user picks one.
			setSelectedItem(current);
		} else {
			setSelectedItem(null);
		}
		setToolTipText("Skriver for akkrediteringskort");
		// Added last, so filling the list and restoring the selection do not overwrite the stored
		// setting.
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Object selected = getSelectedItem();
		// Clearing the selection leaves the stored printer unchanged.
		if (selected != null) {
			Settings.getInstance().setValue(SETTING, selected.toString());
		}
	}
}
