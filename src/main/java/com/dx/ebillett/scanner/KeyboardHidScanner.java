/*
 * Acts as an HIDScanner for a barcode scanner that types into the keyboard. One detector marks a
 * scan's start with Shift+4 or the currency sign and its end with a newline. Finished strings from
 * scan() go to every listener, in the order they were added.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.util.HIDInput;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardHidScanner implements HIDScanner
{

    /**
     * The one detector sits in a list, and getInputs() returns that same list rather than a copy.
     */
    private ArrayList<HIDInput> input = new ArrayList<HIDInput>(Arrays.asList(new HidInput1()));
    private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();

    public void scan(String scanned) {
        for (int i=0; i<listeners.size(); i++) {
            WedgeScannerListener listener = listeners.get(i);
            listener.scan(scanned);
        }
    }

    public void addWedgeScannerListener(WedgeScannerListener listener) {
        listeners.add(listener);
    }

    public void removeWedgeScannerListener(WedgeScannerListener listener) {
        listeners.remove(listener);
    }

    public List<HIDInput> getInputs() {
        return input;
    }

    private class HidInput1 implements HIDInput {

        public boolean isStartBarcode(KeyEvent keyEvent) {
            // Shift+4 or the currency sign marks the start of a scan
            return (keyEvent.getKeyCode() == KeyEvent.VK_4 && keyEvent.isShiftDown()) || keyEvent.getKeyChar() == '¤';
        }

        public boolean stillInStartBarcode(KeyEvent keyEvent) {
            // A bare Shift press counts as still being in the start sequence, because typing
            // Shift+4 produces a separate Shift key event before the 4.
            return keyEvent.getKeyCode() == KeyEvent.VK_SHIFT;
        }

        public boolean isEndBarcode(KeyEvent keyEvent) {
            // A newline character ends the scan.
            return keyEvent.getKeyChar() == '\n';
        }
    }

}
