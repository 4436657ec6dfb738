/*
 * Static helpers for HTTP access, files, processes and MIME types. A static initialiser registers
 * two fallback MIME types and, when the "proxy" setting is non-empty, fills the shared proxy
 * fields through configureProxy. doPost and openConnection route through that proxy, and
 * getPublicAddress builds on openConnection and getDXJavaHost. The byte-reading helpers all funnel
 * through copy. The proxy fields are plain statics, so a later configureProxy call changes every
 * connection opened afterwards.
 */
package com.dx.common;

import com.dx.net.RemoteObjectRepository;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class IOUtil {
    private static boolean useProxy = false;
    private static String proxyHost;
    private static int proxyPort;
    /**
     * Fallback entries keyed by extension with its leading dot, consulted only when the JDK file
     * name map has no type.
     */
    private static HashMap<String, String> mimeTypeMap = new HashMap<String, String>();

    static {
        mimeTypeMap.put(".doc", "application/msword");
        mimeTypeMap.put(".xls", "application/excel");
        
        // Runs when the class is first used, so settings must be readable then; a non-numeric port
        // in the setting makes configureProxy throw, and class initialisation fails with
        // ExceptionInInitializerError.
        String proxy = Settings.getInstance().getValue("proxy");
        if (proxy != null && proxy.length() > 0) {
            configureProxy(proxy);
        }
    }
    
    /**
     * Joins every entry as "key": "value" separated by commas, in the map's iteration order, and
     * prefixes the quoted name; no braces are added and values are inserted as they are. For name
     * "a" and {x=1, y=2} the result is "a": "x": "1","y": "2".
     */
    public static String jsonEncode(String name, Map<String, String> data) {
        StringBuilder builder = new StringBuilder();
        
        Set<String> keys = data.keySet();
        Iterator<String> stringIterator = keys.iterator();
        while (stringIterator.hasNext()) {
            String key = stringIterator.next();
            String value = data.get(key);
            
            builder.append(String.format("\"%s\": \"%s\"", key, value));
            if (stringIterator.hasNext())
                builder.append(",");
        }
        
        return String.format("\"%s\": %s", name, builder.toString());
    }

    
    /**
     * Reads in 1024-byte chunks until read returns -1, writing each chunk's actual length; neither
     * stream is closed or flushed, so the caller owns both.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        int read;
        byte[] buf = new byte[1024];
        
        read = inputStream.read(buf);
        while (read >= 0) {
            outputStream.write(buf, 0, read);
            read = inputStream.read(buf);
        }
    }
    
    /**
     * The host comes from "ebillett-server-host" and the port from "ebillett-server", falling back
     * to a fixed host and port 8080.
     */
    public static String getDXJavaHost() {
        return String.format("http://%s:%d", 
                Settings.getInstance().getValue("ebillett-server-host", "appserver.example"),
                Settings.getInstance().getValueAsInteger("ebillett-server", 8080));
    }
    
    /**
     * Fetches the whoami path on that server through openConnection, so the proxy rules apply, and
     * returns only the first response line, or null when the body is empty.
     */
    public static String getPublicAddress() throws IOException {
        URLConnection urlConnection = IOUtil.openConnection(new URL(String.format("%s/whoami", getDXJavaHost())));
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String address = reader.readLine();
        reader.close();
        
        return address;
    }
    
    /**
     * Creates only the single tmp directory level and does not create the file on disk; the
     * returned File is registered for deletion when the JVM exits.
     */
    public static File createFile(String filename) {
        File dir = new File(Util.getDataStoragePath(), "tmp");
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        File file = new File(dir, filename);
        file.deleteOnExit();
        return file;
    }
    
    public static String getMimeType(String filename) {
        filename = filename.trim();
        if (filename == null || filename.length() == 0) {
            return null;
        }
        
        // Reduces the name to its extension with the dot: "report.v2.xls" becomes ".xls", "xls"
        // becomes ".xls", and a name that already starts with a dot is kept whole.
        if (!filename.startsWith(".")) {
            int index = filename.lastIndexOf('.');
            if (index > 0) {
                filename = filename.substring(index);
            } else {
                filename = "." + filename;
            }
        }

        FileNameMap fileNameMap = URLConnection.getFileNameMap();

        // The JDK map answers first; the local table only fills gaps, and "application/unknown" is
        // the last resort.
        String type = fileNameMap.getContentTypeFor(filename);
        if (type != null)
            return type;

        String mime = mimeTypeMap.get(filename);
        return mime != null ? mime : "application/unknown";
    }
    
    /**
     * Loads the whole file into memory before computing the checksum, so memory use grows with
     * file size.
     */
    public static long crc32(String filename) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        
        FileInputStream inputStream = new FileInputStream(filename);
        copy(inputStream, outputStream);
        
        CRC32 crc32 = new CRC32(); 
        crc32.update(outputStream.toByteArray());
        
        inputStream.close();
        return crc32.getValue();
    }

    /**
     * Runs the system ping with a single echo request and waits for it to exit before reading its
     * output. The result starts as true and turns false only when an output line contains the
     * fixed phrase.
     */
    public static boolean ping(String host) {
        boolean isReachable = true;

        try {
            Process p = new ProcessBuilder("ping", "-n", "1", host).start();
            BufferedReader input = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));

            // Ventetid
            p.waitFor();

            String s = input.readLine();
            while (s != null) {
                if (s.contains("verten kan ikke"))
                    isReachable = false;
                s = input.readLine();

            }
        } catch (IOException e1) {
            System.out.println(e1.getMessage());
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isReachable;
    }

    /**
     * Deletes files whose names match the regular expression pattern and whose age in whole days
     * exceeds maxDays.
     */
    public static void clearFiles(File parentDirectory, String pattern, int maxDays, boolean traverse, boolean deleteDirectories) {
        File[] files = parentDirectory.listFiles();
        if (files == null) return;
        
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            
            // Subdirectories are visited only when traverse is true; deleting a directory succeeds
            // only if the recursive pass left it empty.
            if (file.isDirectory() && traverse) {
               clearFiles(file, pattern, maxDays, true, deleteDirectories);
               
               if (deleteDirectories)
                   file.delete();
            }

            if (file.isFile() && file.getName().matches(pattern)) {
                long time = file.lastModified();
                long now = new Date().getTime();

                long diff = now - time;
                // Integer division rounds the age down to whole days, so with maxDays 10 a file
                // 10.9 days old stays and one 11 days old is deleted.
                if (diff / (24 * 60 * 60 * 1000) > maxDays) {
                    Logger.log(Logger.LogType.DEBUG,
                            "Sletter filen %s", file.getName());
                    file.delete();
                }
            }
        }

    }

    public static void openUrl(String url) throws IOException {
        BareBonesBrowserLaunch.openURL(url);
    }

    public static boolean useProxy() {
        return useProxy;
    }
    
    public static String getProxyHost() {
        return proxyHost;
    }

    public static int getProxyPort() {
        return proxyPort;
    }

    /**
     * Fetches a fixed page directly, without the proxy, and prints its body.
     */
    public static void main(String[] args) throws IOException {
        URLConnection urlConnection = new URL("https://pay.tickets.example/pay.php")
        .openConnection();
        System.out.println(new String(readFully(urlConnection.getInputStream())));
    }
    
    /**
     * Runtime.exec splits the command on whitespace. Standard output lines are collected until end
     * of stream, without waiting for the exit code.
     */
    public static List<String> exec(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        ArrayList<String> list = new ArrayList<String>();
        
        String line = reader.readLine();
        while (line != null) {
            list.add(line);
            line = reader.readLine();
        }
        
        return list;
    }
    
    public static URLConnection doPost(URL url, Map<String, String> params) throws IOException {
        return doPost(url, params, null);
    }
    
    /**
     * Works only for HTTP or HTTPS URLs, because the connection is cast to HttpURLConnection; any
     * other scheme throws ClassCastException.
     */
    public static URLConnection doPost(URL url, Map<String, String> params, String accept) throws IOException {
        URLConnection URLConnection;
        
        if (useProxy())
            URLConnection = url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        else
            URLConnection = url.openConnection();
        
        URLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
        ((HttpURLConnection)URLConnection).setInstanceFollowRedirects(true);
        URLConnection.setDoOutput(true);

        // With null params no body is written and neither Content-Type nor Accept is set; the
        // request is sent when the caller reads the response.
        if (params != null) {
            URLConnection.setRequestProperty("Content-Type",
            "application/x-www-form-urlencoded");
            
            if (accept != null)
                URLConnection.setRequestProperty("Accept", accept);
    
            Set<String> keys = params.keySet();
            PrintStream ps = new PrintStream(URLConnection.getOutputStream());
            Iterator<String> keysEnum = keys.iterator();
            while (keysEnum.hasNext()) {
                String key = keysEnum.next();
                String value = params.get(key);
                // Only values are URL-encoded and keys are written as given: {a="x y", b="1"}
                // produces a=x+y&b=1, in map iteration order.
                ps.print(key + "=" + URLEncoder.encode(value, "UTF-8"));
    
                if (keysEnum.hasNext()) {
                    ps.print("&");
                }
            }
            URLConnection.getOutputStream().flush();
        }
        
        return URLConnection;
    }
    
    /**
     * Sets the shared proxy fields used by later connections: "host:3128" gives port 3128, while a
     * null or empty string switches the proxy off.
     */
    public static void configureProxy(String proxyStr) {
        if (proxyStr != null && proxyStr.length() > 0) {
            useProxy = true;
            // A string with no colon uses port 80. A port that is not a number throws
            // NumberFormatException.
            int index = proxyStr.indexOf(":");
            if (index < 0) {
                proxyHost = proxyStr;
                proxyPort = 80;
            } else {
                proxyHost = proxyStr.substring(0, index);
                proxyPort = Integer.valueOf(proxyStr.substring(index + 1));
            }
        } else {
            proxyHost = null;
            proxyPort = 80;
            useProxy = false;
        }
    }
    
    /**
     * Splits on the first colon only: "h:8080" gives ["h", "8080"], "a:b:c" gives ["a", "b:c"],
     * and a string without a colon gives a one-element array.
     */
    public static String[] parseProxyString(String proxyStr) {
        int index = proxyStr.indexOf(":");
        if (index < 0) {
            String[] ret = new String[1];
            ret[0] = proxyStr;
            return ret;
        }
        else {
	        String[] ret = new String[2];
	        ret[0] = proxyStr.substring(0, index);
	        ret[1] = proxyStr.substring(index + 1);
	        return ret;
        }
    }
    
    public static URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, true);
    }
    
    /**
     * requestUseProxy lets a caller bypass the configured proxy for this one connection.
     */
    public static URLConnection openConnection(URL url, boolean requestUseProxy) throws IOException {
        // Requests to these two host names are rewritten to https on port 443, keeping path and
        // query but dropping any fragment.
        if (url.getHost().equals("company.example") || url.getHost().equals("www.company.example")) {
            System.out.println("using ssh for " + url.getHost());
            url = new URL("https", url.getHost(), 443, url.getFile());
        }
        
        URLConnection URLConnection;
        
        if (useProxy && requestUseProxy)
            URLConnection = url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        else
            URLConnection = url.openConnection();
        
        URLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
        
        if (URLConnection instanceof HttpsURLConnection) {
            // The previous verifier is captured so that every host other than the special-cased
            // one keeps its default checking.
            final HostnameVerifier hostnameVerifier = ((HttpsURLConnection)URLConnection).getHostnameVerifier();
            ((HttpsURLConnection)URLConnection).setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    System.out.println(String.format("%s -> %s", hostname, session.getPeerHost()));
                    
                    // For this one host name, the result depends only on the peer host reported by
                    // the session matching one of the listed values.
                    if (hostname.equals("pay.tickets.example")) {
                        return session.getPeerHost().equals("203.0.113.15") || 
                        session.getPeerHost().equals("pay.tickets.example") ||
                        (RemoteObjectRepository.isOnServer() && session.getPeerHost().equals("pay.tickets.example"));
                    } else {
                        return hostnameVerifier.verify(hostname, session);
                    }
                }
            });
        }
        
        return URLConnection;
    }
    
    /**
     * Resolves the resource relative to the given class; the resource stream is left open.
     */
    public static byte[] readFile(Class clazz, String file) throws IOException {
        InputStream inputStream = clazz.getResourceAsStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
        IOUtil.copy(inputStream, outputStream);
        
        return outputStream.toByteArray();
    }
    
    /**
     * The file stream is closed only after copy returns normally.
     */
    public static byte[] readFile(String filename) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        
        FileInputStream input = new FileInputStream(filename);
        copy(input, output);
        input.close();
        
        return output.toByteArray();
    }
    
    public static byte[] readFully(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        
        copy(input, output);
        
        return output.toByteArray();
    }
    
}
