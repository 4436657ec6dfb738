/*
 * Declares the native dxPosLib functions that JNA binds by name. DXPosClient polls
 * dxPosGetCompleted against these RESULT codes and keeps looping while it reports PROCESSING or
 * SIGNATURE. The buffer functions take a byte array and its length.
 */
package com.dx.ebillett.seats;

import com.sun.jna.Library;

public interface DXPosInterface extends Library {

    public static final int RESULT_PROCESSING = 1;
    public static final int RESULT_SIGNATURE = 4;
    public static final int RESULT_FAIL = 9;
    public static final int RESULT_SUCCESS = 10;
    public static final int RESULT_CANCEL = 11;

    public int dxPosInit(int mode);

    public int dxPosGetInitFinished();

    public int dxPosPurchase(int amount, int useFix, int cashback, String reference, int signature);

    public int dxPosGetCompleted();

    public int dxPosGetInitError();

    public int dxPosGetError(byte[] msg, int msgLen);

    public int dxPosGetStatus(byte[] msg, int msgLen);

    public int dxPosCancel();

    public int dxPosGetReceiptData(byte[] msg, int msgLen);
    
    public int dxPosGetMerchantReceipt(byte[] msg, int msgLen);
	public int dxPosAdministration(int parm1);
}
