/*
 * Starts the no-seat version of the application. It sets the look and feel, removes a leftover
 * restart file and creates the shared singletons. It then builds the main page, connects the card
 * reader and the barcode scanner to the page's show table, and opens the main frame.
 */
package com.dx.ebillett.gui;

import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.CreditCardReaderListener;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;

import java.io.File;

import javax.swing.UIManager;

public class EbillettNoSeats {
    public static void main(String[] args) throws Exception {
        // The values are set only if Ebillett.main has not already set them, so launching this
        // class directly still works.
        if (Connection.getInstance().getApplicationValues() == null) {
            Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
        }
        
        if (Util.isWindows()) {
            // On Windows the TinyLookAndFeel class is used; on other platforms the system look and
            // feel is used.
            UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        }
        else {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }

        // Any restart.bat left in the working directory is deleted on start.
        File restartFile = new File(Util.getWorkingDirectory(), "restart.bat");
        if (restartFile.exists()) {
            restartFile.delete();
        }

        ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

        // The managers and configuration singletons are created here, before MainPage is built, so
        // the page and frame find them initialised.
        Setup.initialize();
        Setup.getInstance();
        
        EBConnect.initialize();
        CashRegisterManager.getInstance();
        InternalModel.initialize(false);
        PrinterManager.getInstance();
        Configuration.getInstance();
        KeyboardManager.setInstance(DXKeyboardManager.getInstance());

		final MainPage mainPage = new MainPage();
        
        // Both readers are registered with the same keyboard manager, and each forwards its scans
        // to the main page's show table.
        CreditCardReader reader = new CreditCardReader();
        reader.addWedgeScannerListener(new CreditCardReaderListener(mainPage.getShowTable()));
        DXKeyboardManager.getInstance().addWedgeScannerListener(reader);
        
        KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
        wedgeScanner.addWedgeScannerListener(new KeyboardWedgeScannerListener(mainPage.getShowTable()));
        DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);

        SectionInternalModel.initialize();
        
        new SalModel();

        MainFrame frame = new MainFrame("ebillett", mainPage);
    }
}
