/*
 * Static helpers for I/O and networking: copying and reading streams, files and resources;
 * computing the CRC-32 of a file; looking up MIME types; making temp files under the data storage
 * path; removing old files; running ping or a command; and opening or posting HTTP connections.
 * Proxy settings are static state shared by openConnection and doPost. The class initializer reads
 * the "proxy" setting and passes it to configureProxy, and later calls can replace it. Both
 * connection methods send a fixed browser-like User-Agent.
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
   * Fallback for extensions that the JDK file name map does not know; keys include the leading
   * dot.
   */
  private static HashMap<String, String> mimeTypeMap = new HashMap<String, String>();
  static {
    mimeTypeMap.put(".doc", "application/msword");
    mimeTypeMap.put(".xls", "application/excel");
    // This runs once, when the class is first used; a missing or empty value leaves the proxy off.
    String proxy = Settings.getInstance().getValue("proxy");
    if (proxy != null && proxy.length() > 0) {
      configureProxy(proxy);
    }
  }

  /**
   * Produces "name": followed by the pairs joined with commas, in the map's iteration order, with
   * no braces around them; for example, name a and {k=v} give "a": "k": "v". Keys and values are
   * inserted exactly as given.
   */
  public static String jsonEncode(String name, Map<String, String> data) {
    StringBuilder builder = new StringBuilder();
    Set<String> keys = data.keySet();
    String key;
    String value;
    for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
      key = iter.next();
      value = data.get(key);
      builder.append(String.format("\"%s\": \"%s\"", key, value));
      if (iter.hasNext()) {
        builder.append(",");
      }
    }
    return String.format("\"%s\": %s", name, builder.toString());
  }

  /**
   * Copies the remaining content of the input stream to the output stream. Neither stream is closed.
   * 
   * @param inputStream
   * @throws IOException
   */
  public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
    byte[] buffer = new byte[1024];
    int read = inputStream.read(buffer);
    // The loop ends when read returns -1; each chunk of up to 1024 bytes is written as soon as it
    // is read.
    while (read >= 0) {
      outputStream.write(buffer, 0, read);
      read = inputStream.read(buffer);
    }
  }

  public static String getDXJavaHost() {
    return String.format("http://%s:%d", Settings.getInstance().getValue("ebillett-server-host", "appserver.example"), Settings
        .getInstance().getValueAsInteger("ebillett-server", 8080));
  }

  public static String getPublicAddress() throws IOException {
    // Goes through openConnection, so the proxy settings apply; the result is the first line of
    // the /whoami reply, or null if the body is empty.
    URLConnection urlConnection = openConnection(new URL(String.format("%s/whoami", getDXJavaHost())));
    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
    String reply = br.readLine();
    br.close();
    return reply;
  }

  public static File createFile(String filename) {

    // The tmp folder is created if it is missing; the file itself is not created, only marked for
    // deletion when the JVM exits.
    File tmp = new File(Util.getDataStoragePath(), "tmp");
    if (!tmp.exists()) {
      tmp.mkdir();
    }

    File file = new File(tmp, filename);
    file.deleteOnExit();
    return file;
  }

  public static String getMimeType(String fileName) {
    fileName = fileName.trim();
    if (fileName == null || fileName.length() == 0) {
      return null;
    }
    // Reduces the name to its last extension, including the dot: "report.final.xls" becomes
    // ".xls", "pdf" becomes ".pdf", and ".doc" is used as it is. The JDK map is tried first, then
    // mimeTypeMap, then application/unknown.
    if (!fileName.startsWith(".")) {
      int idx = fileName.lastIndexOf('.');
      if (idx > 0) {
        fileName = fileName.substring(idx);
      } else {
        fileName = "." + fileName;
      }
    }

    FileNameMap fileNameMap = URLConnection.getFileNameMap();

    String mimeType = fileNameMap.getContentTypeFor(fileName);
    if (mimeType != null) {
      return mimeType;
    }
    mimeType = mimeTypeMap.get(fileName);
    if (mimeType != null) {
      return mimeType;
    }

    return "application/unknown";
  }

  public static long crc32(String image) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    FileInputStream fileInputStream = new FileInputStream(image);
    IOUtil.copy(fileInputStream, outputStream);
    CRC32 crc = new CRC32();
    // Reads the whole file into memory first; getValue returns the unsigned 32-bit checksum inside
    // a long.
    crc.update(outputStream.toByteArray());
    fileInputStream.close();
    return crc.getValue();
  }

  public static boolean ping(String hostname) {
    boolean isReachable = true;
    try {
      // Sends one ping with the -n count flag and reports unreachable only when an output line
      // contains a fixed phrase; any other output, and any I/O or interrupt failure, yields true.
      Process p = new ProcessBuilder("ping", "-n", "1", hostname).start();
      BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

      p.waitFor();
      String next = br.readLine();
      while (next != null) {
        if (next.contains("verten kan ikke")) {
          isReachable = false;
        }
        next = br.readLine();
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
   * Deletes files whose names match the regex pattern and whose age in whole days exceeds
   * minAgeInDays, recursing into subdirectories when cleanSubDir is set. With removeDir it also
   * tries to delete each subdirectory, which succeeds only if it has become empty. A null listing,
   * for example when dir is not a directory, does nothing.
   */
  public static void clearFiles(File dir, String pattern, int minAgeInDays, boolean cleanSubDir, boolean removeDir) {
    File[] listFiles = dir.listFiles();
    if (listFiles != null) {
      for (int a = 0; a < listFiles.length; a++) {
        File file = listFiles[a];
        if (file.isDirectory() && cleanSubDir) {
          clearFiles(file, pattern, minAgeInDays, true, removeDir);
          if (removeDir) {
            file.delete();
          }
        }
        if (file.isFile() && file.getName().matches(pattern)) {
          long lastModified = file.lastModified();
          long now = new Date().getTime();
          long ageInMillis = now - lastModified;
          // Integer division drops partial days: with minAgeInDays 7, a file 7 days and 23 hours
          // old gives 7 and is kept, while one 8 days old is deleted.
          long ageInDays = ageInMillis / (24 * 60 * 60 * 1000);

          if (ageInDays > minAgeInDays) {
            Logger.log(Logger.LogType.DEBUG, String.format("Sletter filen %s", file.getName()));
            file.delete();
          }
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

  public static void main(String[] args) throws IOException {
    URLConnection urlConnection = new URL("https://pay.tickets.example/checkout.php").openConnection();
    System.out.println(new String(IOUtil.readFully(urlConnection.getInputStream())));
  }

  public static List<String> exec(String command) throws IOException {
    // Runtime.exec splits the command on whitespace; only standard output is collected, line by
    // line, until the end of the stream.
    Process exec = Runtime.getRuntime().exec(command);
    BufferedReader br = new BufferedReader(new InputStreamReader(exec.getInputStream()));
    ArrayList<String> lines = new ArrayList<String>();
    String line;
    for (line = br.readLine(); line != null; line = br.readLine()) {
      lines.add(line);
    }
    return lines;
  }

  public static URLConnection doPost(URL url, Map<String, String> params) throws IOException {
    return doPost(url, params, null);
  }
  
  /**
   * Writes params as a form body of the shape key=value&..., URL-encoding values in UTF-8 but not
   * keys, so {q=a b} sends q=a+b. With params null no body or Content-Type is written and accept
   * is ignored. The cast requires an HTTP or HTTPS URL, and the returned connection is left for
   * the caller to read the response from.
   */
  public static URLConnection doPost(URL url, Map<String, String> params, String accept) throws IOException {
    URLConnection con;
    if (useProxy()) {
      con = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
    } else {
      con = url.openConnection();
    }
    con.setRequestProperty("User-Agent",
        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
    ((HttpURLConnection) con).setInstanceFollowRedirects(true);
    con.setDoOutput(true);
    if (params != null) {
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      if (accept != null) {
        con.setRequestProperty("Accept", accept);
      }
      Set<String> keySet = params.keySet();
      PrintStream printStream = new PrintStream(con.getOutputStream());
      String key;
      String value;
      for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
        key = iter.next();
        value = params.get(key);
        printStream.print(key + "=" + URLEncoder.encode(value, "UTF-8"));
        if (iter.hasNext()) {
          printStream.print("&");
        }
      }
      // Flushing the connection's own stream pushes out what printStream has written; neither
      // stream is closed here.
      con.getOutputStream().flush();
    }

    return con;
  }

  /**
   * If prioxyStr is null or length 0, no proxy is used.
   * 
   * @param proxyStr
   */
  public static void configureProxy(String proxyStr) {
    // Accepts "host" or "host:port", so "proxy.local:3128" sets host proxy.local and port 3128.
    // Without a colon only the host changes, and the previous port is kept (0 before any call). A
    // non-numeric port throws NumberFormatException after useProxy and the host have already been
    // set.
    if (proxyStr != null && proxyStr.length() > 0) {
      useProxy = true;
      int index = proxyStr.indexOf(":");
      if (index < 0) {
        IOUtil.proxyHost = proxyStr;
      } else {
        IOUtil.proxyHost = proxyStr.substring(0, index);
        IOUtil.proxyPort = Integer.valueOf(proxyStr.substring(index + 1)).intValue();
      }
    } else {
      IOUtil.proxyHost = null;
      IOUtil.proxyPort = 80;
      useProxy = false;
    }
  }

  public static String[] parseProxyString(String string) {
    // Splits at the first colon into one or two elements: "h:8080" gives {"h", "8080"} and "h"
    // gives {"h"}.
    int index = string.indexOf(":");
    if (index < 0) {
      return new String[] { string };
    }
    return new String[] { string.substring(0, index), string.substring(index + 1) };
  }

  public static URLConnection openConnection(URL url) throws IOException {
    return openConnection(url, true);
  }

  public static URLConnection openConnection(URL url, boolean useProxy) throws IOException {
    // Requests to these two hosts are rewritten to https on port 443, keeping the path and query
    // whatever the original scheme or port was.
    if(url.getHost().equals("company.example") || url.getHost().equals("www.company.example")) {
      System.out.println("using ssh for "+url.getHost());
      url = new URL("https", url.getHost(), 443, url.getFile());
    }
    URLConnection con;
    // The parameter can only narrow the static setting: a proxy is used only when both are true.
    if (IOUtil.useProxy && useProxy) {
      con = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(IOUtil.proxyHost, IOUtil.proxyPort)));
    } else {
      con = url.openConnection();
    }
    con.setRequestProperty("User-Agent",
        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
    if(con instanceof HttpsURLConnection) {
      // The existing hostname verifier is wrapped, so each check is printed while the decision
      // still comes from that original verifier.
      final HostnameVerifier hostnameVerifier = ((HttpsURLConnection) con).getHostnameVerifier();
      ((HttpsURLConnection) con).setHostnameVerifier(new HostnameVerifier() {
  
        @Override
        public boolean verify(String hostname, SSLSession session) {
          System.out.println(String.format("%s -> %s", hostname, session.getPeerHost()));
          return hostnameVerifier.verify(hostname, session);
        }
  
      });
    }
    return con;
  }

  public static byte[] readFile(Class clazz, String resource) throws IOException {
    // The resource is resolved relative to clazz unless it starts with a slash; a missing resource
    // gives a null stream, and copy then throws NullPointerException.
    InputStream inputStream = clazz.getResourceAsStream(resource);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    copy(inputStream, baos);
    return baos.toByteArray();
  }

  public static byte[] readFile(String filename) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    FileInputStream fis = new FileInputStream(filename);
    copy(fis, baos);
    fis.close();

    return baos.toByteArray();

  }

  /**
   * Reads to the end of the stream; the caller keeps ownership of the stream and closes it.
   */
  public static byte[] readFully(InputStream inputStream) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    copy(inputStream, baos);
    return baos.toByteArray();
  }
}
