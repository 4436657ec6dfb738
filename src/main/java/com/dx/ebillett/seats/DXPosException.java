/*
 * Checked exception thrown when the native terminal library fails to initialise; its message
 * carries the formatted init error.
 */
package com.dx.ebillett.seats;

public class DXPosException extends Exception {

    public DXPosException() {
        super();
    }

    public DXPosException(String s) {
        super(s);
    }

    public DXPosException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public DXPosException(Throwable throwable) {
        super(throwable);
    }
}
