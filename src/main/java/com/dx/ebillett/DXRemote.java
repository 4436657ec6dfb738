/*
 * Remote interface whose regulate and getStatus return three counts as DXRemoteValues.
 * callDxFunction sends a raw request string to a partner and returns the parsed reply as
 * Properties.
 */
package com.dx.ebillett;

import java.util.Properties;

public interface DXRemote {
    DXRemoteValues regulate(long p_id, int arrnr, int free) throws Exception;
    DXRemoteValues getStatus(long p_id, int arrnr) throws Exception;
    Properties callDxFunction(long p_id, String request, boolean waitForResponse) throws Exception;
    Properties callDxFunction(long p_id, String request, boolean waitForResponse, int timeout) throws Exception;
}
