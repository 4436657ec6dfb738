/*
 * Collects card-reader keystrokes into a digit buffer and hands the buffer to registered
 * listeners. The inner input object marks where a read starts ('/'), accepts up to 16 digits and
 * ends the read on Enter. scan then sends the buffered digits to each listener in registration
 * order.
 */
package com.dx.ebillett.admittance;

import com.dx.ebillett.scanner.HIDScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.HIDInput;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class AdmittanceCreditCardReader implements HIDScanner {

    private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();

    private CCInput input = new CCInput();
    private ArrayList<HIDInput> inputs = new ArrayList<HIDInput>();

    public AdmittanceCreditCardReader() {
        inputs.add(input);
    }

    /**
     * The id argument is not used: each listener gets the digits the inner input has buffered
     * since the last '/'.
     */
    public void scan(String id) {
        for (int i = 0; i < listeners.size(); i++) {
            WedgeScannerListener wedgeScannerListener = listeners.get(i);
            wedgeScannerListener.scan(input.buf.toString());
        }
    }

    public List<HIDInput> getInputs() {
        return inputs;
    }
    public void addWedgeScannerListener(WedgeScannerListener listener) {
        listeners.add(listener);
    }
    public void removeWedgeScannerListener(WedgeScannerListener listener) {
        listeners.remove(listener);
    }

    private class CCInput implements HIDInput {

        private StringBuffer buf = new StringBuffer();
        private int lineBreaks = 0;

        /**
         * A '/' starts a new read and discards digits left from the previous one, because the
         * buffer is not cleared after scan.
         */
        public boolean isStartBarcode(KeyEvent keyEvent) {
            if (keyEvent.getKeyChar() == '/') {
                if (buf.length() > 0) {
                    buf = new StringBuffer();
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Any key other than a newline character keeps the read open.
         */
        public boolean stillInStartBarcode(KeyEvent keyEvent) {
            if (keyEvent.getKeyChar() != '\n') {
                return true;
            } else {
                return false;
            }
        }

        private boolean isNumeric(KeyEvent keyEvent) {
            switch (keyEvent.getKeyChar()) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    return true;
                default:
                    return false;
            }
        }

        public boolean isEndBarcode(KeyEvent keyEvent) {
            // Digits are appended only while fewer than 16 are held; a 17th digit, or any other
            // key that is not Enter, is dropped and returns false.
            if (buf.length() < 16 && isNumeric(keyEvent)) {
                buf.append(keyEvent.getKeyChar());
                return false;
            }
            // Enter ends the read only when at least one digit was collected, so a bare Enter does
            // not produce a scan.
            if (buf.length() > 0 && keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                System.out.println(buf);
                return true;
            } else {
                return false;
            }
        }
    }

}
