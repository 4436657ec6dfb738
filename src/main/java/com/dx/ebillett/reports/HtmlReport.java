/*
 * Provides the base for reports fetched as HTML from a web server. Subclasses supply init, which
 * collects input such as a show or dates, and generateUrl, which builds the request from that
 * input. save calls init, downloads the page and copies it line by line into a file. view logs in
 * over HTTP, calls init, appends partner, user and session parameters and opens the result in the
 * system browser. Both return false without any request when init does.
 */
package com.dx.ebillett.reports;

import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class HtmlReport implements Report {

    @Override
    public boolean save(File file, Show selectedShow) throws Exception {
        // init must run first because generateUrl reads the fields that init sets.
        if (!init(selectedShow))
            return false;
        URL url = new URL(generateUrl());
        // The reader uses the platform default charset and println writes the platform line
        // separator, so the saved file can differ byte for byte from the server response.
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
        PrintStream output = new PrintStream(new FileOutputStream(file));
        String line = reader.readLine();
        while (line != null) {
            output.println(line);
            line = reader.readLine();
        }
        output.close();
        reader.close();
        return true;
    }

    /**
     * Generate the complete URL for this report.
     *
     * @return Raw url
     */
    protected abstract String generateUrl() throws MalformedURLException;

    /**
     * Display the specified report.
     *
     * @param selectedShow Selected show.
     * @return Flag indicating success.
     */
    @Override
    public boolean view(Show selectedShow) throws Exception {
        // Login runs before the URL is built because the URL carries the session id from this
        // handler.
        HttpLoginHandler.getInstance().tryLogin();
        if (!init(selectedShow))
            return false;
        // generateUrl results already carry a query string, so these parameters are joined with
        // '&'.
        String url = generateUrl()
                + "&pid=" + Connection.getInstance().getPartner().getPartnerID()
                + "&uid=" + Connection.getInstance().getAccessToken().getUserID()
                + "&PHPSESSID=" + HttpLoginHandler.getInstance().getSessionID();
        // Keep password and session id out of the log
        Logger.log(Logger.LogType.DEBUG, url.replaceAll("(pwd|PHPSESSID)=[^&]*", "$1=***"));
        // On Windows the URL is handed to rundll32's FileProtocolHandler. Other systems use the
        // open command.
        if (Util.isWindows())
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
        else
            Runtime.getRuntime().exec("open " + url);
        return true;
    }

    /**
     * Format a date for html request.
     *
     * @param date Input date.
     * @return Formatted date.
     */
    protected String formatDate(Date date) {
        // MONTH is zero-based, so 1 is added. Month and day go through TextUtil.format with '0'
        // and 2, and the year is not padded, so day 5 of March 2020 gives "2020-03-05".
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) + "-"
                + TextUtil.format(cal.get(Calendar.MONTH) + 1, '0', 2) + "-"
                + TextUtil.format(cal.get(Calendar.DAY_OF_MONTH), '0', 2);
    }

    protected String timestamp(Date date) {
        // This uses the same date layout plus the time of day, joined by %20, the URL-encoded
        // space, for example 2020-03-05%2014:07:09.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) + "-"
                + TextUtil.format(cal.get(Calendar.MONTH) + 1, '0', 2) + "-"
                + TextUtil.format(cal.get(Calendar.DAY_OF_MONTH), '0', 2)
                + "%20"
                + TextUtil.format(cal.get(Calendar.HOUR_OF_DAY), '0', 2) + ":"
                + TextUtil.format(cal.get(Calendar.MINUTE), '0', 2) + ":"
                + TextUtil.format(cal.get(Calendar.SECOND), '0', 2);
    }

    @Override
    public String toString() {
        // toString returns the report name, so a Swing list or combo that holds reports displays
        // their names.
        return getName();
    }

    @Override
    public String getSuffix() {
        return ".html";
    }
}
