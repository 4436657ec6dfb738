/*
 * Test server that listens on a port given on the command line and starts one thread per accepted
 * connection. Each thread reads once from the client, then sends size bytes of 'A' times times,
 * and closes the socket. The bytes go out either in one write or in 512-byte pieces plus a
 * remainder. The static fields are set once in main, before any connection is accepted, and every
 * Handler thread reads them.
 */
package com.dx.net;

import com.dx.common.Logger;
import com.dx.common.Logger.LogType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Helper-class to receive and transmit data for testing purposes
 */
public class DataTranceiver {

    private static boolean writeAll;

    private static int size;

    private static int BUF_SIZE = 512;

    private static int times;

    public static void main(String[] args) throws IOException {

        if (args.length < 3) {
            Logger.log(LogType.ERROR, "Usage: DataTranceiver <port> <size> <times> [writeall]");
            System.exit(1);
        }

        int port = Integer.valueOf(args[0]);
        size = Integer.valueOf(args[1]);
        // Any fourth argument turns on single-write mode, whatever its value.
        writeAll = args.length > 3;
        times = Integer.valueOf(args[2]);
        ServerSocket ss = new ServerSocket(port);

        Logger.log(LogType.INFO, "Good to go on port %d. Writing %d bytes %d times", port, size, times);
        // The loop never ends; each client gets its own Handler thread, so slow clients do not
        // block new connections.
        while (true) {
            Socket socket = ss.accept();
            Logger.log(LogType.INFO, "Accepted incomming");
            new Handler(socket).start();
        }
    }

    private static class Handler extends Thread {

        private Socket socket;

        private Handler(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            // The request is read once into up to 1024 bytes, and its content is never examined;
            // the read only waits for the client to send something.
            byte[] b = new byte[1024];
            try {
                // Read data from client
                socket.getInputStream().read(b);
                // Send back data to the client
                for (int i = 0; i < times; i++) {
                    if (writeAll) {
                        writeAll();
                    } else {
                        writeFragmentated();
                    }
                }
                socket.getOutputStream().flush();
                // Close socket
                socket.close();
            } catch (IOException e) {
                Logger.log(LogType.ERROR, e.getMessage());
            }
        }

        /**
         * Overwrites every byte with 'A' and returns the same array, so a call can be passed
         * straight to write.
         */
        public byte[] fill(byte[] b) {
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) 'A';
            }
            return b;
        }

        public void writeAll() throws IOException {
            byte[] b = new byte[size];
            socket.getOutputStream().write(fill(b));
            Logger.log(LogType.INFO, "Wrote %d bytes", size);
        }

        public void writeFragmentated() throws IOException {
            // Example: size 1300 gives number 2 and offset 276, so two 512-byte writes are
            // followed by one 276-byte write.
            int number = size / BUF_SIZE;
            int offset = size % BUF_SIZE;
            byte[] b = new byte[BUF_SIZE];
            OutputStream outputStream = socket.getOutputStream();
            for (int i = 0; i < number; i++) {
                outputStream.write(fill(b));
                Logger.log(LogType.INFO, "Wrote %d bytes", BUF_SIZE);
            }
            if (offset > 0) {
                // Reuses the full buffer but writes only its first offset bytes.
                outputStream.write(fill(b), 0, offset);
                Logger.log(LogType.INFO, "Wrote %d bytes", offset);
            }
        }
    }
}
