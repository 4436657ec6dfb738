package com.dx.ebillett.gui.hardware;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.common.SerialPortModel;
import com.dx.common.Settings;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Hardware setup: printer type, its serial port or Windows printer, and the scanner port. The
 * constructor looks up the ports and then shows the dialog.
 */
public class SetupHardwareDialog extends JDialog implements ActionListener {
	/**
	 * Holds the enum constants. The renderer below shows their descriptions.
	 */
	private JComboBox cmbType = new JComboBox(PrinterType.values());
	private JComboBox cmbPrinterPort = new JComboBox();
	private JComboBox cmbPrinterName = new JComboBox();
	private JComboBox cmbScannerPort = new JComboBox();
	private JButton btnTest = new JButton("Test utskrift");
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");

	public SetupHardwareDialog() {
		// Modal, so setVisible blocks until the dialog closes.
		super(MainFrame.getMainFrame(), "Oppsett av maskinvare", true);
		Settings settings = Settings.getInstance();
		try {
			cmbPrinterPort.setModel(new SerialPortModel());
			cmbScannerPort.setModel(new SerialPortModel());
		} catch (LinkageError e) {
			// no serial driver (RXTX native library) on this machine: no ports to choose
			Logger.log(Logger.LogType.WARN, "Finner ingen serieporter: %s", e);
		}
		// Null flavor and attributes list every print service. Its name is what gets stored.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			cmbPrinterName.addItem(service.getName());
		}
		cmbType.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value instanceof PrinterType ? ((PrinterType) value).getDescription() : value, index, isSelected, cellHasFocus);
			}
		});
		try {
			// A stored value that names no constant throws IllegalArgumentException and falls back
			// to the serial Zebra.
			cmbType.setSelectedItem(PrinterType.valueOf(settings.getValue("printer-type", PrinterType.ZEBRA_LP2844.toString())));
		} catch (IllegalArgumentException e) {
			cmbType.setSelectedItem(PrinterType.ZEBRA_LP2844);
		}
		cmbPrinterPort.setSelectedItem(settings.getValue("printer-port", null));
		// A non-editable JComboBox selects only items in its list, so a stored printer that is no
		// longer installed is not selected. A null value clears the selection.
		cmbPrinterName.setSelectedItem(settings.getValue("printer-name", null));
		cmbScannerPort.setSelectedItem(settings.getValue("scanner-port", null));

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addRow(fields, 0, "Skrivertype", cmbType);
		addRow(fields, 1, "Skriverport", cmbPrinterPort);
		addRow(fields, 2, "Windows-skriver", cmbPrinterName);
		addRow(fields, 3, "Scannerport", cmbScannerPort);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnTest);
		buttons.add(btnOK);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		cmbType.addActionListener(this);
		btnTest.addActionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		getRootPane().setDefaultButton(btnOK);
		GuiUtil.enableEscape(this);
		updateEnabled();
		pack();
		GuiUtil.centerOn(this, MainFrame.getMainFrame());
		// Deferred so the constructor returns before the modal setVisible blocks.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setVisible(true);
			}
		});
	}

	private void addRow(JPanel panel, int row, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 3, 3, 10);
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(field, c);
	}

	private PrinterType getPrinterType() {
		return (PrinterType) cmbType.getSelectedItem();
	}

	private void updateEnabled() {
		PrinterType type = getPrinterType();
		// Only the serial model uses a port. The USB model enables neither field.
		cmbPrinterPort.setEnabled(type == PrinterType.ZEBRA_LP2844);
		cmbPrinterName.setEnabled(type == PrinterType.ZEBRA_WINDOWS_PRINTER || type == PrinterType.WINDOWS_A4);
	}

	/**
	 * Stores the choices and drops the cached printer so the next print uses them.
	 */
	private void save() throws Exception {
		Settings settings = Settings.getInstance();
		settings.setValue("printer-type", getPrinterType().toString());
		// An empty choice leaves the value stored earlier untouched.
		if (cmbPrinterPort.getSelectedItem() != null) {
			settings.setValue("printer-port", cmbPrinterPort.getSelectedItem().toString());
		}
		if (cmbPrinterName.getSelectedItem() != null) {
			settings.setValue("printer-name", cmbPrinterName.getSelectedItem().toString());
		}
		if (cmbScannerPort.getSelectedItem() != null) {
			settings.setValue("scanner-port", cmbScannerPort.getSelectedItem().toString());
		}
		// If flush throws, reset is not reached and the cached printer stays in place.
		settings.flush();
		PrinterManager.getInstance().reset();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmbType) {
			updateEnabled();
		} else if (e.getSource() == btnCancel) {
			dispose();
		} else if (e.getSource() == btnOK) {
			try {
				save();
				dispose();
			} catch (Exception ex) {
				MainFrame.showError(this, ex.getMessage(), "Feil under lagring", ex);
			}
		} else if (e.getSource() == btnTest) {
			try {
				// Saved first so the test uses the chosen settings. They stay stored even if the
				// dialog is then cancelled.
				save();
			} catch (Exception ex) {
				MainFrame.showError(this, ex.getMessage(), "Feil under lagring", ex);
				return;
			}
			// Printing runs off the event thread so the dialog stays responsive. The message boxes
			// are opened from this thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						Printer printer = PrinterManager.getInstance().getPrinter();
						ArrayList<Printable> tickets = new ArrayList<Printable>();
						tickets.add(new TicketVar());
						printer.print(tickets);
						MainFrame.showInfo(SetupHardwareDialog.this, "Testbilletten er sendt til skriveren", "Testbillett skrevet ut");
					} catch (Exception ex) {
						MainFrame.showError(SetupHardwareDialog.this, ex.getMessage(), "Utskrift feilet", ex);
					}
				}
			}).start();
		}
	}
}
