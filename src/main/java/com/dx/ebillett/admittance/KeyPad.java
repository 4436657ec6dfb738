package com.dx.ebillett.admittance;

import com.dx.ebillett.scanner.HIDScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.HIDInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * On-screen keypad of the admittance station. Values are typed on its buttons or on the keyboard
 * while it has focus (digits, a-f for receipt references, '@'), and OK/Enter hands the value to
 * the listeners' scan. As a keyboard-wedge scanner it also takes barcodes that start with '¤' or
 * Shift+4 and end with Enter.
 */
public class KeyPad extends JPanel implements HIDScanner, ActionListener {
    private static final String OK = "OK";
    private static final String CLEAR = "C";
    private static final String BACK = "<";
    /**
     * Read row by row into the 4x4 grid, so 16 keys fill it exactly.
     */
    private static final String[] KEYS = {"7", "8", "9", BACK, "4", "5", "6", CLEAR, "1", "2", "3", "E", "0", "@", ".", OK};

    private ArrayList<KeyPadListener> keyPadListeners = new ArrayList<KeyPadListener>();
    private ArrayList<WedgeScannerListener> wedgeListeners = new ArrayList<WedgeScannerListener>();
    /**
     * The wedge-scanner handling reads barcode start and end keys from these inputs.
     */
    private ArrayList<HIDInput> inputs = new ArrayList<HIDInput>(Arrays.asList(new BarcodeInput()));
    private StringBuilder value = new StringBuilder();
    private JLabel lblValue = new JLabel(" ", SwingConstants.RIGHT);

    public KeyPad() {
        setLayout(new BorderLayout(0, 6));
        setBorder(new EmptyBorder(6, 6, 6, 6));
        lblValue.setFont(new Font("Dialog", Font.BOLD, 30));
        lblValue.setForeground(Color.white);
        add(lblValue, BorderLayout.NORTH);

        JPanel pnlKeys = new JPanel(new GridLayout(4, 4, 4, 4));
        Font font = new Font("Dialog", Font.BOLD, 26);
        for (int i = 0; i < KEYS.length; i++) {
            JButton button = new JButton(KEYS[i]);
            button.setFont(font);
            // Buttons never take focus, so typed keys and scanner input keep reaching the pad's
            // key listener.
            button.setFocusable(false);
            button.setActionCommand(KEYS[i]);
            button.addActionListener(this);
            button.setPreferredSize(new Dimension(80, 80));
            pnlKeys.add(button);
        }
        add(pnlKeys, BorderLayout.CENTER);

        setFocusable(true);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER: press(OK); break;
                    case KeyEvent.VK_BACK_SPACE: press(BACK); break;
                    case KeyEvent.VK_DELETE: press(CLEAR); break;
                    default:
                        char c = e.getKeyChar();
                        // Only these characters are kept. Other keys, such as arrows or function
                        // keys, are ignored.
                        if (Character.isLetterOrDigit(c) || c == '@' || c == '.' || c == '-' || c == '_') {
                            // Receipt references are read as upper case hex ("E..."), as on the pad; a typed
                            // character is only added, so a typed C is not the pad's Clear key.
                            value.append(c >= 'a' && c <= 'f' ? Character.toUpperCase(c) : c);
                            fireChanged();
                        }
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });
    }

    /**
     * Takes the keyboard when shown, so typed ticket ids reach the pad without a click first.
     */
    public void addNotify() {
        super.addNotify();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Deferred so focus is requested after the pad has been added and made
                // displayable.
                requestFocusInWindow();
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        press(e.getActionCommand());
        // Returns focus to the pad after a button click.
        requestFocusInWindow();
    }

    /**
     * One key of the pad: OK hands over the value and clears it, C clears, &lt; removes the last
     * character, anything else is appended.
     */
    void press(String key) {
        if (OK.equals(key)) {
            String scanned = value.toString();
            // Cleared before listeners run, so a listener sees an empty pad and can start new
            // input. OK on an empty value does nothing.
            value.setLength(0);
            showValue();
            if (scanned.length() > 0) {
                fireScan(scanned);
            }
        } else if (CLEAR.equals(key)) {
            value.setLength(0);
            showValue();
            // Clear tells listeners cancel, not changed.
            for (int i = 0; i < keyPadListeners.size(); i++) {
                keyPadListeners.get(i).cancel();
            }
        } else if (BACK.equals(key)) {
            if (value.length() > 0) {
                value.setLength(value.length() - 1);
            }
            // Listeners are notified even when the value was already empty.
            fireChanged();
        } else {
            value.append(key);
            fireChanged();
        }
    }

    String getValue() {
        return value.toString();
    }

    private void showValue() {
        lblValue.setText(value.length() == 0 ? " " : value.toString());
    }

    private void fireChanged() {
        showValue();
        String text = value.toString();
        for (int i = 0; i < keyPadListeners.size(); i++) {
            keyPadListeners.get(i).changed(text);
        }
    }

    private void fireScan(String scanned) {
        for (int i = 0; i < keyPadListeners.size(); i++) {
            keyPadListeners.get(i).scan(scanned);
        }
        for (int i = 0; i < wedgeListeners.size(); i++) {
            // A listener registered both ways gets each scan only once.
            if (!keyPadListeners.contains(wedgeListeners.get(i))) {
                wedgeListeners.get(i).scan(scanned);
            }
        }
    }

    public void addKeyPadListener(KeyPadListener listener) {
        keyPadListeners.add(listener);
    }

    public void removeKeyPadListener(KeyPadListener listener) {
        keyPadListeners.remove(listener);
    }

    /**
     * A barcode read by the wedge scanner; it replaces whatever was typed.
     */
    public void scan(String scanned) {
        // Typed text is dropped without telling listeners changed.
        value.setLength(0);
        showValue();
        String trimmed = scanned.trim();
        if (trimmed.length() > 0) {
            fireScan(trimmed);
        }
    }

    public List<HIDInput> getInputs() {
        return inputs;
    }

    public void addWedgeScannerListener(WedgeScannerListener listener) {
        wedgeListeners.add(listener);
    }

    public void removeWedgeScannerListener(WedgeScannerListener listener) {
        wedgeListeners.remove(listener);
    }

    private static class BarcodeInput implements HIDInput {
        public boolean isStartBarcode(KeyEvent keyEvent) {
            // The barcode starts with Shift+4 or with the '¤' character.
            return (keyEvent.getKeyCode() == KeyEvent.VK_4 && keyEvent.isShiftDown()) || keyEvent.getKeyChar() == '¤';
        }

        public boolean stillInStartBarcode(KeyEvent keyEvent) {
            // A lone Shift press keeps the start sequence open.
            return keyEvent.getKeyCode() == KeyEvent.VK_SHIFT;
        }

        public boolean isEndBarcode(KeyEvent keyEvent) {
            // Enter ends the barcode.
            return keyEvent.getKeyChar() == '\n';
        }
    }
}
