/*
 * Keeps a single cached Printer chosen from the printer-type setting and, as a connection
 * listener, checks on connect that the configured serial port exists. getPrinter builds the
 * printer on first use and reuses it until reset closes and drops it, so a changed setting only
 * takes effect after reset.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.hardware.PrinterType;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import javax.swing.JOptionPane;

public class PrinterManager implements ConnectionListener {
	private static PrinterManager instance;
	private Printer printer;
	
	/**
	 * Forces the instance into existence so it registers with Connection before any printer is
	 * requested.
	 */
	public static void initialize() {
		getInstance();
	}
	
	public static PrinterManager getInstance() {
		if (instance == null) {
			instance = new PrinterManager();
		}
		
		return instance;
	}
	
	public PrinterManager() {
		Connection.getInstance().addConnectionListener(this);
	}

	public String createErrorMessage(Exception e1) {
		return e1.getMessage();
	}

	public void reset() {
		if (printer != null) {
			printer.close();
		}
		printer = null;
	}

	public Printer getPrinter() {
		if (printer == null) {
			printer = createNewPrinter();
		}
		
		return printer;
	}

	private Printer createNewPrinter() {
		// An unset type falls back to ZEBRA_LP2844, and a stored name that is not a PrinterType
		// constant makes valueOf throw IllegalArgumentException. Constants not listed get an
		// LPPrinter.
		switch(PrinterType.valueOf(Settings.getInstance().getValue("printer-type", PrinterType.ZEBRA_LP2844.toString()))) {
		case ZEBRA_WINDOWS_PRINTER:
			return new ZebraWindowPrinter();
		case ZEBRA_LP2844:
			return new LPPrinter();
		case WINDOWS_A4:
			return new WindowsPrinter();
		case ZEBRA_LP2844_USB:
			return new UsbLPPrinter();
		default:
			return new LPPrinter();
		}
	}

	@Override
    public void connect() throws Exception {
        // The default here is null, so with no stored type the port check is skipped, even though
        // createNewPrinter would still build an LPPrinter.
        String printerType = Settings.getInstance().getValue("printer-type", null);
        if (printerType != null && printerType.equals(PrinterType.ZEBRA_LP2844.toString())) {
            String port = Settings.getInstance().getValue("printer-port", null);
            if (port != null) {
                try {
                    CommPortIdentifier.getPortIdentifier(port);
                } catch (NoSuchPortException e) {
                    // A missing port only shows a warning, and no exception leaves connect.
                    JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("Finner ikke port %s som er satt opp at skriveren skal være koblet til. Sjekkt at overgang er koblet til PC!", port), "Sjekk skriver", JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    @Override
    public void disconnect() {
    }

    @Override
    public String getDescription() {
        return "Sjekker skrivere";
    }
}
