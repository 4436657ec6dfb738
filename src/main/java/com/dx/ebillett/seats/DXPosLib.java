/*
 * Wraps the native dxPosLib terminal library as one lazily created JNA proxy, plus static helpers
 * that read text results through a shared 1024-byte buffer. getInstance must have succeeded before
 * any helper is called, since the helpers call straight through instance.
 */
package com.dx.ebillett.seats;

import com.sun.jna.Native;

public abstract class DXPosLib implements DXPosInterface {
    private static DXPosInterface instance;
    /**
     * Every text getter shares this buffer and each native call overwrites it, so the String is
     * built before the next call.
     */
    private static byte[] msg = new byte[1024];

    /**
     * Loads and initialises the native library on first use only; a failed init throws and clears
     * the instance, so later calls try init again.
     */
    public static DXPosInterface getInstance() throws DXPosException {
        if (instance == null) {
            instance = Native.loadLibrary("dxPosLib", DXPosInterface.class);
            int result = instance.dxPosInit(0);
            if (result != 0) {
                String error = String.format("Kunne ikke initiere terminal: %d (%d: %s)", result, instance.dxPosGetInitError(), getError());
                instance = null;
                throw new DXPosException(error);
            }
        }
        return instance;
    }

    public static String getError() {
        instance.dxPosGetMerchantReceipt(msg, msg.length);
        return getString(msg);
    }

    public static String getReceiptData() {
        instance.dxPosGetReceiptData(msg, msg.length);
        return getString(msg);
    }

    public static String getStatus() {
        instance.dxPosGetStatus(msg, msg.length);
        return getString(msg);
    }

    /**
     * Decodes with the platform charset and cuts at the first NUL; for example, the bytes O, K, 0
     * give "OK". With no NUL, all 1024 characters are kept.
     */
    private static String getString(byte[] msg) {
        String s = new String(msg);
        int index = s.indexOf(0);
        if (index < 0) {
            return s;
        } else {
            return s.substring(0, index);
        }
    }

    public static String getMerchantReceipt() {
        instance.dxPosGetMerchantReceipt(msg, msg.length);
        return getString(msg);

    }
}
