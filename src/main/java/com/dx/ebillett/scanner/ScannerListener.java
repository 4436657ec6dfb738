package com.dx.ebillett.scanner;

public interface ScannerListener {
    /**
     * Something requires the monitoring of the export process...
     *
     * @param status A status message
     */
    void status(String status);

    /**
     * Something might go wrong...
     *
     * @param message A message
     * @param type    The type of message
     */
    void message(String message, int type);

    /**
     * The export has been completed.
     *
     * @param message A completion message
     */
    void finished(String message);
}
