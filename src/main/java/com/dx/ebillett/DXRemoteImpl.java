/*
 * Implements DXRemote by looking up the partner's host and port in ixpartner and exchanging one
 * line of text over a plain socket. regulate and getStatus build request strings and call
 * callDxFunction, waiting for the response. They then read the solgt, reservert and ledig
 * properties from the reply into DXRemoteValues.
 */
package com.dx.ebillett;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.net.RemoteHttpProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class DXRemoteImpl implements DXRemote {
    public DXRemoteValues regulate(long p_id, int arrnr, int free) throws Exception {
        Properties props = callDxFunction(p_id, String.format("f22&arrnr=%d&nytt_ant_ledig=%d", arrnr, free), true);

        // Integer.valueOf throws if any of the three properties is missing or not numeric, so the
        // reply must carry all three.
        return new DXRemoteValues(Integer.valueOf(props.getProperty("solgt")),
                Integer.valueOf(props.getProperty("reservert")),
                Integer.valueOf(props.getProperty("ledig"))
        );
    }

    public DXRemoteValues getStatus(long p_id, int arrnr) throws Exception {
        Properties props = callDxFunction(p_id, String.format("f21&arrnr=%d&", arrnr), true);

        return new DXRemoteValues(Integer.valueOf(props.getProperty("solgt")),
                Integer.valueOf(props.getProperty("reservert")),
                Integer.valueOf(props.getProperty("ledig"))
        );
    }

    public Properties callDxFunction(long p_id, String request, boolean waitForResponse) throws Exception {
        // A timeout of 0 skips setSoTimeout, so the read blocks until a line arrives or the
        // connection closes.
        return callDxFunction(p_id, request, waitForResponse, 0);
    }

    public Properties callDxFunction(long p_id, String request, boolean waitForResponse, int timeoute) throws Exception {
        List<DefaultDataObject> partners = DataObject.load(DefaultDataObject.class, "select ip_adresse, port from ixpartner where partner_id = ?", new Object[]{p_id});
        // Only the first matching partner row is used; finding no row at all is an error.
        if (partners == null || partners.size() == 0) {
            throw new Exception("Finner ikke partner");
        }

        String host = (String) partners.get(0).getValue("ip_adresse");
        Object strPort = partners.get(0).getValue("port");
        // A null or empty port falls back to 89; a stored port of 9000 is used as given.
        if (strPort == null || strPort.equals("")) {
            strPort = "89";
        }

        // toString lets the column arrive either as a number or as a string.
        int port = Integer.valueOf(strPort.toString());

        Socket socket = new Socket(host, port);

        try {
            if (timeoute > 0) {
                // The timeout is given in seconds and converted to milliseconds, so 10 becomes
                // 10000.
                socket.setSoTimeout(timeoute * 1000);
            }
            PrintStream stream = new PrintStream(socket.getOutputStream());
            // The request is sent as one line, and the reply is likewise read as a single line.
            stream.println(request);

            if (!waitForResponse) {
                // When no response is wanted, nothing is read; the finally block still closes the
                // socket.
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String resp = reader.readLine();

            Properties params = Util.parseParamString(resp);

            String status = params.getProperty("status");
            // A missing status counts as success; any value other than ok is thrown as the
            // exception message.
            if (status != null && !status.equals("ok")) {
                throw new Exception(status);
            }
            return params;
        } finally {
            // Closing in finally releases the socket on every path, including exceptions and the
            // early null return.
            socket.close();
        }
    }

    public static void main(String[] args) throws Exception {
        DXRemote remote = RemoteHttpProxy.getInstance(DXRemote.class);
        Properties p = remote.callDxFunction(71L, "fhl", true, 10);

        for (Enumeration<Object> e = p.keys(); e.hasMoreElements();) {
            Object keyO = e.nextElement();
            System.out.println(String.format("%s: %s", keyO.toString(), p.get(keyO)));
        }
    }
}
