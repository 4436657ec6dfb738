/*
 * Processes web access logs in two stages. First, old reads a raw log, keeps requests to one
 * script after a fixed start date, and writes them as ip;date;time;request lines. Then main reads
 * those lines back and groups requests by IP as Entry objects, where two entries are equal when
 * their request text matches. It prints every IP with more than two kept requests, plus the IP
 * with the most. parseDate and getMonthForDesc turn the log's day/month-name/year form into
 * day.month.year.
 */
package com.dx.tools;

import com.dx.common.TextUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class AccessLogReader {

    public static void main(String[] args) throws Exception {

        String filename = "c:\\tmp\\access.washed.log";
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));

        String line;
        Date currentDato = null;
        HashMap<String, ArrayList<Entry>> errors = new HashMap<String, ArrayList<Entry>>();
        line = br.readLine();
        while (line != null) {
            // Each line must have at least four semicolon-separated fields, or nextToken throws
            // NoSuchElementException.
            StringTokenizer tokenizer = new StringTokenizer(line, ";");
            String ip = tokenizer.nextToken();
            String date = tokenizer.nextToken();
            String time = tokenizer.nextToken();
            String req = tokenizer.nextToken();


            ArrayList<Entry> ipErrors = errors.get(ip);
            if (ipErrors == null) {
                ipErrors = new ArrayList<Entry>();
                errors.put(ip, ipErrors);
            }

            Entry entry = new Entry(req, date);
            // contains uses Entry.equals, which compares only the request, so a request repeated
            // on another date still counts as a duplicate.
            if (!ipErrors.contains(entry)) {

                // A new request is kept only if the list is empty or an earlier kept entry has the
                // same date string. The first kept entry fixes that date, so each list ends up
                // holding the distinct requests from the first date the IP appears. For example,
                // requests A on d1, B on d2 and C on d1 keep A and C.
                boolean add = ipErrors.size() == 0;
                for (int i = 0; i < ipErrors.size(); i++) {
                    Entry e = ipErrors.get(i);
                    if (e.dato.equals(date))
                        add = true;
                }
                if (add)
                    ipErrors.add(entry);
            }
            line = br.readLine();
        }

        // max stays 0 and maxIP stays null when no IP has more than two entries. On a tie, the
        // first IP in HashMap iteration order wins, and that order is unspecified.
        int max = 0;
        String maxIP = null;

        Set<String> ipAdresses = errors.keySet();
        Iterator<String> iterator = ipAdresses.iterator();
        while (iterator.hasNext()) {
            String ipAdress = iterator.next();
            ArrayList<Entry> ipErrors = errors.get(ipAdress);
            if (ipErrors.size() > 2) {
                System.out.println(String.format("------------------%s------------------", ipAdress));
                for (int i = 0; i < ipErrors.size(); i++) {
                    Entry entry = ipErrors.get(i);
                    System.out.println(String.format("   %15s - %s: %s", ipAdress, entry.dato, entry.request));
                }
                if (ipErrors.size() > max) {
                    max = ipErrors.size();
                    maxIP = ipAdress;
                }
            }
        }

        System.out.println(String.format("Max is %s: %s", max, maxIP));
    }

    /**
     * Expects day/Mon/year with an English three-letter month; for example, 7/Mar/y becomes
     * 7.03.y. The day and year pass through unchanged, and only the month is zero-padded.
     */
    private static String parseDate(String date) {
        StringTokenizer tokenizer = new StringTokenizer(date, "/");
        String d = tokenizer.nextToken();
        int m = getMonthForDesc(tokenizer.nextToken());
        String y = tokenizer.nextToken();
        return String.format("%s.%02d.%s", d, m, y);
    }

    /**
     * Matching is case-sensitive, so "mar" or "March" falls through to the exception.
     */
    private static int getMonthForDesc(String desc) {
        if (desc.equals("Jan"))
            return 1;
        if (desc.equals("Feb"))
            return 2;
        if (desc.equals("Mar"))
            return 3;
        if (desc.equals("Apr"))
            return 4;
        if (desc.equals("May"))
            return 5;
        if (desc.equals("Jun"))
            return 6;
        if (desc.equals("Jul"))
            return 7;
        if (desc.equals("Aug"))
            return 8;
        if (desc.equals("Sep"))
            return 9;
        if (desc.equals("Oct"))
            return 10;
        if (desc.equals("Nov"))
            return 11;
        if (desc.equals("Dec"))
            return 12;

        throw new RuntimeException("Finner ikke m\u00e5ned for " + desc);
    }


    /**
     * Holds one request seen from an IP, with the date string it was seen on. dato takes no part
     * in equality or hashing.
     */
    private static class Entry {
        String request;
        String dato;

        private Entry(String request, String dato) {
            this.request = request;
            this.dato = dato;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing an entry with a String compares only its request text.
            if (o instanceof String) {
                return this.request.equals(o);
            }

            if (o == null || getClass() != o.getClass()) return false;

            Entry entry = (Entry) o;

            if (request != null ? !request.equals(entry.request) : entry.request != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return request != null ? request.hashCode() : 0;
        }
    }




    private static void old() throws Exception {
        String filename = "c:\\tmp\\pay.access.log";
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        PrintStream out = new PrintStream(new FileOutputStream("c:\\tmp\\access.washed.log"));

        String line;
        Date start = TextUtil.parseDate("15.05.2012");
        Date currentDato = null;
        HashMap<String, ArrayList<Entry>> errors = new HashMap<String, ArrayList<Entry>>();
        int index = 0, index2 = 0;
        line = br.readLine();
        while (line != null) {
            // Lines without a '-' are skipped. The IP is everything before the character that
            // precedes the first '-', trimmed.
            index = line.indexOf('-');
            if (index >= 0) {
                String ip = line.substring(0, index - 1).trim();

                index = line.indexOf('[');
                index2 = line.indexOf(']');
                // The bracketed timestamp loses its last character before ']'. The date is the
                // part before the first ':', and the time is the eight characters after it, in
                // hh:mm:ss form.
                String dateTimePart = line.substring(index + 1, index2 - 1);
                index = dateTimePart.indexOf(':');
                String time = dateTimePart.substring(index + 1, index + 9);
                String date = parseDate(dateTimePart.substring(0, index));

                index = line.indexOf('\"');
                String req = line.substring(index + 1);
                index = req.indexOf('\"');
                // The request is the text inside the first pair of double quotes, narrowed to what
                // lies between its first and last space. So "GET /a?b HTTP/1.1" yields /a?b, and
                // with only one space everything after it is kept.
                req = req.substring(0, index);
                index = req.indexOf(' ');
                index2 = req.lastIndexOf(' ');
                try {
                    if (index >= 0) {
                        if (index2 > index) {
                            req = req.substring(index + 1, index2);
                        } else {
                            req = req.substring(index + 1);
                        }
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    System.err.println(req);
                    System.err.println(line);
                    System.err.println(index);
                    System.err.println(index2);
                    System.exit(1);
                }
                Date d = TextUtil.parseDate(date);
                // Prints each date that is later than any seen so far, as progress while reading.
                if (currentDato == null || d.getTime() > currentDato.getTime()) {
                    currentDato = new Date(d.getTime());
                    System.out.println(date);
                }

                // Only lines dated strictly after the start date whose request begins with the
                // fixed script prefix are written out, in the semicolon format that main reads.
                if (d.getTime() > start.getTime()) {
                    if (req.startsWith("/ebillett.php?")) {
                        out.println(String.format("%s;%s;%s;%s", ip, date, time, req));

                        ArrayList<Entry> ipErrors = errors.get(ip);
                        if (ipErrors == null) {
                            ipErrors = new ArrayList<Entry>();
                            errors.put(ip, ipErrors);
                        }

                        Entry entry = new Entry(req, date);
                        // Here every distinct request per IP is kept, without the same-date rule
                        // that main applies.
                        if (!ipErrors.contains(entry))
                            ipErrors.add(entry);
                    }
                }
            }

            line = br.readLine();
        }

        Set<String> ipAdresses = errors.keySet();
        Iterator<String> iterator = ipAdresses.iterator();
        while (iterator.hasNext()) {
            String ipAdress = iterator.next();
            ArrayList<Entry> ipErrors = errors.get(ipAdress);
            if (ipErrors.size() > 2) {
                System.out.println(String.format("------------------%s------------------", ipAdress));
                for (int i = 0; i < ipErrors.size(); i++) {
                    Entry entry = ipErrors.get(i);
                    System.out.println(String.format("   %15s - %s: %s", ipAdress, entry.dato, entry.request));
                }
            }
        }
    }


}
