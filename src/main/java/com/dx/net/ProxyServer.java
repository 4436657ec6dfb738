/*
 * HTTP forwarding proxy. startProxy sets running and starts a thread in run, which binds the
 * listening socket, tells listeners it has started and accepts clients, handling each one on its
 * own thread. A handler reads the request line and headers, rewrites the request to a path-only
 * form, sends it with any Content-Length body to a fixed target host, then relays the response
 * headers and body back, echoing the bodies to standard output. stopProxy clears running and
 * closes the listening socket, which makes accept fail so run ends and reports proxyStopped. Every
 * message sent to listeners goes through logEvent, which adds a timestamp.
 */
package com.dx.net;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Logger.LogType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Very simple HTTP proxy-server. Currently prints all HTTP traffic to console
 * and doesn't support proxy-authentication.
 */
public class ProxyServer implements Runnable {

    /**
     * Set before the accept thread starts and cleared by stopProxy; the accept loop checks it only
     * after an accept returns.
     */
    private boolean running = false;

    /**
     * Listeners are called in the order they were added, from the accept thread.
     */
    private ArrayList<ProxyServerListener> listeners = new ArrayList<ProxyServerListener>();

    private int port = 8888;

    /**
     * Short date and time style, used as the prefix of every event message.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * Created in run and closed and nulled by stopProxy.
     */
    private ServerSocket serverSocket;

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns at once; the port is bound on the new thread, so proxyStarted fires only after
     * binding succeeds.
     */
    public void startProxy() {
        running = true;
        logEvent("Starting proxy");
        new Thread(this).start();
    }

    /**
     * Has no effect when the proxy is not running. Closing the socket makes the blocked accept
     * throw, and because running is already false, run logs a requested stop rather than an error.
     */
    public void stopProxy() {
        if (running) {
            running = false;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    ExceptionHandler.handle(e);
                }
                serverSocket = null;
            }
        }
    }

    private void fireProxyStarted() {
        logEvent("Proxy started");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).proxyStarted();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void run() {
        try {
            // If binding fails, for example because the port is in use, the catch logs the error
            // while running is still true, and proxyStopped still fires.
            serverSocket = new ServerSocket(port);
            fireProxyStarted();
            while (running) {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            ReadLineInputStream reader = new ReadLineInputStream(socket.getInputStream());
                            // First line: GET / HTTP/1.1
                            String first = reader.readLine();
                            Logger.log(LogType.DEBUG, first);
                            // The second line is read and discarded
                            reader.readLine();
                            // A request line with fewer than three space-separated tokens makes
                            // nextToken throw NoSuchElementException, which the IOException
                            // handler does not catch; the finally block still closes the client
                            // socket.
                            StringTokenizer tokenizer = new StringTokenizer(first, " ");
                            String method = tokenizer.nextToken();
                            String path = tokenizer.nextToken();
                            String httpVersion = tokenizer.nextToken();
                            // The host starts after any "://", otherwise at 0, and ends at the
                            // next slash. Example: for the target h:81/a, index stays 0 and index2
                            // is 4, so host is h:81 and realPath is /a; the colon split below then
                            // gives port 81 and host h.
                            int index = path.indexOf("://");
                            if (index < 0) {
                                index = 0;
                            } else {
                                index = index + 3;
                            }
                            int index2 = path.indexOf("/", index);
                            if (index2 < 0) {
                                index2 = path.length();
                            }

                            String host = path.substring(index, index2);

                            int port = 80;
                            // With no slash after the host the path is empty, and it becomes "/".
                            String realPath = index2 < path.length() ? path.substring(index2 + 1) : "";

                            if (realPath.length() == 0) {
                                realPath = "/";
                            } else {
                                realPath = "/" + realPath;
                            }

                            // Only a colon after the first character is taken as a port separator;
                            // a non-numeric port throws NumberFormatException.
                            index = host.indexOf(":");

                            if (index > 0) {
                                port = Integer.valueOf(host.substring(index + 1));
                                host = host.substring(0, index);
                            }

                            // Requests are always forwarded to a fixed host
                            host = "proxy-target.example";

                            // The port parsed from the request, or 80, is kept even though the
                            // host was replaced.
                            Socket outSocket = new Socket(host, port);
                            PrintStream out = new TeePrintStream(outSocket.getOutputStream());

                            String connection = String.format("%s %s %s", method, realPath, httpVersion);
                            logEvent(String.format("%s:%d - %s", host, port, connection));
                            // Only the path is forwarded in the request line, because the target
                            // receives the request directly rather than as a proxy.
                            out.printf("%s\n", connection);

                            String line;
                            int expected = 0;
                            // Headers are copied up to the first empty line. Content-Length is
                            // matched by a case-sensitive prefix, and any "Host: " header is
                            // rewritten to the target host.
                            for (line = reader.readLine(); line.length() > 0; line = reader.readLine()) {
                                if (line.startsWith("Content-Length")) {
                                    index = line.indexOf(":");
                                    expected = Integer.valueOf(line.substring(index + 1).trim());
                                }
                                if (line.startsWith("Host: ")) {
                                    out.println("Host: " + host);
                                } else {
                                    out.println(line);
                                }
                            }
                            out.println();

                            InputStream in = socket.getInputStream();
                            OutputStream outs = outSocket.getOutputStream();
                            // A body is forwarded only when Content-Length was positive; requests
                            // without it send no body.
                            if (expected > 0) {
                                byte[] buf = new byte[1024];
                                int totalread = 0;
                                int read;
                                while (totalread < expected && (read = in.read(buf)) != -1) {
                                    totalread += read;
                                    // Trims the last read so that exactly expected bytes are
                                    // forwarded. Example: expected 1500 with two 1024-byte reads
                                    // gives a total of 2048 and a diff of 548, so only 476 bytes
                                    // of the second read are written, and the loop then stops.
                                    if (totalread > expected) {
                                        int diff = totalread - expected;
                                        read = read - diff;
                                    }
                                    byte[] b = new byte[read];
                                    System.arraycopy(buf, 0, b, 0, read);
                                    // The body is echoed as text in the platform default charset.
                                    System.out.print(new String(b));
                                    System.out.flush();
                                    if (read > 0) {
                                        outs.write(buf, 0, read);
                                    }
                                }
                            }
                            System.out.println();

                            // The response head is relayed line by line up to the blank line; the
                            // body is then copied raw.
                            reader = new ReadLineInputStream(outSocket.getInputStream());

                            out = new TeePrintStream(socket.getOutputStream());
                            for (line = reader.readLine(); line.length() > 0; line = reader.readLine()) {
                                out.println(line);
                            }
                            out.println();
                            in = outSocket.getInputStream();
                            outs = socket.getOutputStream();
                            byte[] buf = new byte[1024];
                            int read;
                            // The response body has no length check, so copying lasts until the
                            // target closes its connection.
                            while ((read = in.read(buf)) != -1) {
                                byte[] b = new byte[read];
                                System.arraycopy(buf, 0, b, 0, read);
                                System.out.print(new String(b));
                                System.out.flush();
                                outs.write(buf, 0, read);
                            }

                            // The client socket is closed again in finally; closing an already
                            // closed socket has no effect.
                            socket.close();
                            outSocket.close();

                        } catch (IOException e) {
                            ExceptionHandler.handle(e);
                            logEvent(e.getMessage());
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                ExceptionHandler.handle(e);
                            }
                        }

                    }
                }).start();
            }
        } catch (IOException e) {
            // When running is false the exception came from stopProxy closing the socket, so it is
            // reported as a requested stop rather than an error.
            ExceptionHandler.handle(e);
            if (running) {
                logEvent(e.getMessage());
            } else {
                logEvent("Server requested to stop");
            }
        }
        // Reached both after a stop request and after a failure to bind or accept.
        fireProxyStopped();
    }

    /**
     * Adds the timestamp; with no listeners the message is dropped.
     */
    private void logEvent(String event) {
        String eventLog = String.format("%s: %s", dateFormat.format(new Date()), event);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).event(eventLog);
        }
    }

    private void fireProxyStopped() {
        logEvent("Proxy stopped");
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).proxyStopped();
        }
    }

    public void addListener(ProxyServerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProxyServerListener listener) {
        listeners.remove(listener);
    }
}
