package com.dx.ebillett.admittance;

import com.dx.ebillett.scanner.WedgeScannerListener;

/**
 * Told about input on the keypad: the text so far (changed), a finished value (scan) and a clear
 * (cancel).
 */
public interface KeyPadListener extends WedgeScannerListener {

    /**
     * Called after every edit with the whole text so far, which may be empty.
     */
    void changed(String value);

    void cancel();
}
