package com.dx.ebillett.reports;

import com.dx.common.Settings;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Logs the current user in on the HTML report site once per connection and keeps the PHP session
 * id that the report URLs carry (PHPSESSID). The login page is Settings "report-login-url".
 */
public class HttpLoginHandler implements ConnectionListener {
    private static HttpLoginHandler instance;
    private String sessionID;

    private HttpLoginHandler() {
        // Registered once, because the only instance is created once. Connection events then clear
        // the session.
        Connection.getInstance().addConnectionListener(this);
    }

    public static synchronized HttpLoginHandler getInstance() {
        if (instance == null) {
            instance = new HttpLoginHandler();
        }
        return instance;
    }

    /**
     * Posts user name, password and partner id to the login page unless a session already exists,
     * and takes the session id from the PHPSESSID cookie of the answer.
     */
    public synchronized void tryLogin() throws IOException {
        // A failed login leaves sessionID null, so the next call tries again.
        if (sessionID != null) {
            return;
        }
        AccessToken token = Connection.getInstance().getAccessToken();
        String loginUrl = Settings.getInstance().getValue("report-login-url", "http://www.reports.example/ebillett/login.php");
        // A null password is sent as an empty field. The partner id is appended without encoding.
        String body = "username=" + URLEncoder.encode(token.getUsername(), "UTF-8")
                + "&password=" + URLEncoder.encode(token.getPassword() == null ? "" : token.getPassword(), "UTF-8")
                + "&pid=" + Connection.getInstance().getPartner().getPartnerID();

        HttpURLConnection http = (HttpURLConnection) new URL(loginUrl).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // Redirects are not followed, so the cookie is read from the login answer itself. A 3xx
        // answer with PHPSESSID counts as success.
        http.setInstanceFollowRedirects(false);
        // Connecting and reading each give up after 10 seconds.
        http.setConnectTimeout(10000);
        http.setReadTimeout(10000);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = http.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        int status = http.getResponseCode();
        String session = parseSessionID(http.getHeaderFields());
        // The answer body is never read, only closed. getErrorStream can return null, hence the
        // check.
        InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
        if (in != null) {
            in.close();
        }
        // Both a 4xx or 5xx status and a missing cookie count as failure.
        if (status >= 400 || session == null) {
            throw new IOException("Innlogging på rapportserveren feilet (" + status + ")");
        }
        sessionID = session;
    }

    /**
     * Finds PHPSESSID in the Set-Cookie headers, or null.
     */
    static String parseSessionID(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // HttpURLConnection lists the status line under a null key. Header names are matched
            // ignoring case.
            if (entry.getKey() == null || !entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String cookie : entry.getValue()) {
                // For example, "PHPSESSID=abc12; path=/" splits into two parts, and the first
                // gives "abc12".
                String[] parts = cookie.split(";");
                for (String part : parts) {
                    String p = part.trim();
                    if (p.startsWith("PHPSESSID=")) {
                        return p.substring("PHPSESSID=".length());
                    }
                }
            }
        }
        return null;
    }

    /**
     * The session id, or an empty string before a successful login.
     */
    public String getSessionID() {
        // Before login, view's URL ends in "PHPSESSID=" with no value.
        return sessionID == null ? "" : sessionID;
    }

    public void connect() throws Exception {
        // A new connection may have another user, so the old session is dropped and the next
        // tryLogin logs in again.
        sessionID = null;
    }

    public void disconnect() {
        sessionID = null;
    }

    public String getDescription() {
        return "Rapportinnlogging";
    }
}
