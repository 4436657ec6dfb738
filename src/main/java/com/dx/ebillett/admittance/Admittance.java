/*
 * Builds and starts the admittance screen: a scrolling entry list, an info panel and a key pad,
 * with the key pad and a card reader both feeding their input into the list. main initialises look
 * and feel, printers, setup, network and keyboard handling, then creates the single panel, stores
 * it for getInstance and shows it in a MainFrame. Scanner input goes from the keyboard manager to
 * the card reader and key pad, and from them to the list.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LargeScrollBarUI;
import com.dx.gui.Spacer;
import com.dx.hentomat.HentomatPanel;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class Admittance extends JPanel {

    private JPanel foregroundPanel;
    private boolean cursorShown = false;

    /**
     * Assigned only in main, so getInstance returns null until main has created the panel.
     */
    private static Admittance admittance;
    public static Admittance getInstance() {
        return admittance;
    }

    private InfoPanel infoPanel = new InfoPanel();
    private AdmittanceList admittanceList = new AdmittanceList();
    private KeyPad keyPad = new KeyPad();
    private AdmittanceCreditCardReader ccreader = new AdmittanceCreditCardReader();

    public Admittance() {
        foregroundPanel = new HentomatPanel(new BorderLayout());

        JScrollPane scroll = new JScrollPane(admittanceList);
        JScrollBar scrollBar = new JScrollBar();
        scrollBar.setUI(new LargeScrollBarUI());
        scroll.setVerticalScrollBar(scrollBar);
        scroll.setBorder(null);
        // The list column is 500 pixels wide; the zero height is left to BorderLayout, which
        // stretches the west region to the panel's height.
        scroll.setPreferredSize(new Dimension(500, 0));
        foregroundPanel.add(scroll, BorderLayout.WEST);

        foregroundPanel.add(new Spacer(0, 100), BorderLayout.NORTH);
        foregroundPanel.add(infoPanel, BorderLayout.CENTER);
        // Both input sources feed the same list, so key pad entries and card reads go through the
        // list's scan handling.
        keyPad.addKeyPadListener(admittanceList);
        ccreader.addWedgeScannerListener(admittanceList);
        foregroundPanel.add(keyPad, BorderLayout.EAST);
        foregroundPanel.add(new Spacer(0, 100), BorderLayout.SOUTH);

        foregroundPanel.setOpaque(false);
        GuiUtil.opaqueChildren(foregroundPanel, false);

        setLayout(new BorderLayout());
        add(foregroundPanel, BorderLayout.CENTER);

        GenericAction.loadAction(LogoutAction.class);
        GenericAction.loadAction(BlowMeUpAction.class);
        GenericAction.loadAction(ShowSelectAllowShowsDialogAction.class);
    }

    public void setInfo(InfoFactory.Info info) {
        infoPanel.setInfo(InfoFactory.getEntry(info));
    }

    public void setInfo(HtmlEntry entry) {
        infoPanel.setInfo(entry);
    }

    private void hideCursor() {
        // A transparent 16x16 image used as a custom cursor, with its hotspot at the top-left,
        // hides the pointer.
        Cursor hiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.createEmptyImage(16, 16), new Point(0, 0), "hiddencursor");
        setCursor(hiddenCursor);
    }

    public static void main(String[] args) throws Exception {
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        PrinterManager.initialize();

        Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Innslipp", "innnslipp.exe"));
        Setup.initialize();
        Setup.getInstance();
        EBConnect.initialize();
        DXKeyboardManager dxKeyboardManager = DXKeyboardManager.getInstance();
        // Registers the application-specific manager as the global keyboard manager; the card
        // reader and key pad are attached to it further down, once the panel exists.
        KeyboardManager.setInstance(dxKeyboardManager);

        admittance = new Admittance();
        Connection.getInstance().addConnectionListener(SelectAllowShowsDialog.getInstance());
        Connection.getInstance().addConnectionListener(AdmittanceUserCache.getInstance());

        // The card reader and key pad get scanner input from the keyboard manager; the card reader
        // then forwards its digit buffer to the list.
        dxKeyboardManager.addWedgeScannerListener(admittance.ccreader);
        dxKeyboardManager.addWedgeScannerListener(admittance.keyPad);
        new MainFrame("Innslipp", admittance);
    }

    /**
     * Toggles between the default pointer and the hidden one; cursorShown starts false and the
     * constructor never hides the pointer, so the first call sets the default cursor.
     */
    public void flipShowCursor() {
        if (!cursorShown) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            cursorShown = true;
        } else {
            hideCursor();
            cursorShown = false;
        }
    }

}
