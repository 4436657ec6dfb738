/*
 * Counts requests per script path and HTTP method in a web server access log and prints the
 * totals. main matches each line of the fixed log file against a combined-log-format pattern and
 * takes the method and path from the quoted request. It then increments a counter held in a
 * two-level map, from script to method to Entry. After the whole file is read, it prints every
 * script followed by its methods and counts. Output order follows HashMap iteration and is not
 * sorted.
 */
package com.dx.tools;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
public class ParseAccessLog {
    public static void main(String[] args) {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ParseAccessLog"));
        EBConnect.initialize();

        HashMap<String, HashMap<String, Entry>> map = new HashMap<String, HashMap<String, Entry>>();

        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(new File("c:\\tmp\\access.log"))));
            String line = input.readLine();
            while (line != null) {
                // The pattern requires a numeric byte count and non-empty quoted referer and
                // user-agent fields. A line that does not match, such as one with "-" as its size,
                // is skipped without being counted.
                String logEntryPattern = "^([\\d.]+) (\\S+) (\\S+) \\[([\\w:/]+\\s[+\\-]\\d{4})\\] \"(.+?)\" (\\d{3}) (\\d+) \"([^\"]+)\" \"([^\"]+)\"";
                Pattern p = Pattern.compile(logEntryPattern);
                Matcher matcher = p.matcher(line);
                if (matcher.matches()) {
                    // Group 5 is the quoted request line, for example "GET /kjop.php?id=3
                    // HTTP/1.1".
                    String request = matcher.group(5);
                    int index = request.indexOf(' ');
                    // A request with no space, or one that starts with a space, gives an index of
                    // 0 or less and is ignored.
                    if (index > 0) {
                        String method = request.substring(0, index);
                        String script = request.substring(index + 1);
                        int nextIndex = script.indexOf('?');
                        // Cutting at the query string makes different parameters count as one
                        // script. In the example, the method is "GET" and the script is
                        // "/kjop.php".
                        if (nextIndex > 0) script = script.substring(0, nextIndex);

                        HashMap<String, Entry> methodMap = map.get(script);
                        if (methodMap == null) {
                            methodMap = new HashMap<String, Entry>();
                            map.put(script, methodMap);
                        }

                        Entry entry = methodMap.get(method);
                        if (entry == null) {
                            entry = new Entry();
                            methodMap.put(method, entry);
                        }

                        entry.increment();
                    }
                }

                line = input.readLine();
            }

            Set<String> scripts = map.keySet();
            Iterator<String> iterator = scripts.iterator();
            while (iterator.hasNext()) {
                String script = iterator.next();
                System.out.println(script);
                HashMap<String, Entry> methodMap = map.get(script);
                Set<String> methods = methodMap.keySet();
                Iterator<String> stringIterator = methods.iterator();
                while (stringIterator.hasNext()) {
                    String method = stringIterator.next();
                    Entry entry = methodMap.get(method);
                    // Prints the method right-aligned in 6 characters and the count left-aligned
                    // in 6, under the script line.
                    System.out.println(String.format("      %6s: %-6s", method, entry));
                }
            }
        }
        catch (Exception e) {
            // A read failure prints the trace and skips the report, but the program still exits
            // with status 0.
            e.printStackTrace();
        }

        System.exit(0);
    }

    // Mutable counter, so a count stored in the map is updated in place without putting it back.
    // toString gives the bare count for printing.
    private static class Entry {
        int count = 0;
        public void increment() {
            count++;
        }

        public String toString() {
            return String.valueOf(count);
        }
    }
}
