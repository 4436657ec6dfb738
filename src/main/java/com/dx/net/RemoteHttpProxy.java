/*
 * Lets callers use an interface whose calls run on a remote server over HTTP. On the server,
 * getInstance returns the local object from RemoteObjectServlet. Elsewhere it returns a
 * java.lang.reflect.Proxy, and each call on it goes to invoke. invoke sends the interface and
 * method names in the query string and posts the serialized Arguments to /rmi/ on a localhost
 * tunnel port. It reads back a Result, then either rethrows the server's exception or returns the
 * value.
 */
package com.dx.net;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.Util;

import java.awt.event.ActionListener;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class RemoteHttpProxy implements InvocationHandler {

    private Class<?> intrf;

    private static final String UTF_8 = "UTF-8";

    /**
     * Read from Settings once, when the class loads, with defaults; it is exposed through getPort
     * and getHost but not used by invoke.
     */
    private static final int WEB_PORT = Settings.getInstance().getValueAsInteger("ebillett-server", 8080);

    private static final String HOST = Settings.getInstance().getValue("ebillett-server-host", "app-server.example");

    public RemoteHttpProxy(Class<?> intrf) {
        this.intrf = intrf;
    }

    public static <T> T getInstance(Class<T> intrf) {
        if (RemoteObjectRepository.isOnServer()) {
            return RemoteObjectServlet.getInstance(intrf);
        }
        // The proxy implements only intrf, so every call on it, including toString, goes through
        // invoke.
        return (T) Proxy.newProxyInstance(RemoteHttpProxy.class.getClassLoader(), new Class[] { intrf },
                new RemoteHttpProxy(intrf));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Arguments arguments = new Arguments(args, method.getParameterTypes());
            // Only the method name identifies the method; parameter types go in the Arguments
            // signature. Example: ActionListener.actionPerformed gives
            // class=java.awt.event.ActionListener&method=actionPerformed.
            String params = String.format("%s=%s&%s=%s", URLEncoder.encode("class", UTF_8),
                URLEncoder.encode(intrf.getName(), UTF_8), URLEncoder.encode("method", UTF_8),
                URLEncoder.encode(method.getName(), UTF_8));
            URL url = null;
            if (Util.isDevel()) {
                url = new URL("http://localhost:" + SshTunnelService.ensureConnect(SshTunnel.JAVA_HOST)
                        + "/rmi/?" + params);
            } else {
                url = new URL("http://localhost:" + SshTunnelService.ensureConnect(SshTunnel.JAVA_HOST)
                        + "/rmi/?" + params);
            }
            System.out.println(url.toString());
            URLConnection connection = IOUtil.openConnection(url, false);
            // On an HTTP connection, writing a body turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(out);
            output.writeObject(arguments);
            output.flush();
            out.flush();

            // The response is read only after the whole argument object has been written and
            // flushed.
            ObjectInputStream input = new ObjectInputStream(connection.getInputStream());

            Result result = (Result) input.readObject();
            if (result.getException() != null) {
                // The server's exception is rethrown as it is. A checked exception that the
                // interface method does not declare reaches the caller wrapped in
                // UndeclaredThrowableException by the proxy machinery.
                throw result.getException();
            } else {
                String s = "";
                return result.getResult();
            }
        } catch (InvalidClassException e) {
            throw new RuntimeException(
                    "Det er en annen versjon p\u00e5 serveren enn den du kj\u00f8rer, logg ut og inn igjen for \u00e5 oppdatere");
        }
    }

    /**
     * Sends a single remote ActionListener.actionPerformed(null) call.
     */
    public static void main(String[] args) {
        ActionListener listener = getInstance(ActionListener.class);
        listener.actionPerformed(null);
    }

    public static String getHost() {
        return HOST;
    }

    public static int getPort() {
        return WEB_PORT;
    }

}
