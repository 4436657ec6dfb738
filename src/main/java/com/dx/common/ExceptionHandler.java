package com.dx.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes caught exceptions to a per-day file under the data storage "log" directory and also to
 * standard error.
 */
public class ExceptionHandler {

    private DateFormat fileDateFormat = new SimpleDateFormat("dd.MM.yy");
    private DateFormat logDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
    private static ExceptionHandler instance;

    /**
     * The cleanup of old error logs runs on its own thread so the first handled exception is not
     * delayed by it.
     */
    private ExceptionHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOUtil.clearFiles(new File(Util.getDataStoragePath(), "log"), "error_.*\\.log", 10, false, false);
            }
        }).start();
    }

    /**
     * Lazily created and unsynchronized, so two threads arriving first at once can each build an
     * instance and start the cleanup twice.
     */
    private static ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public static void handle(Throwable t) {
        getInstance().doHandle(t);
    }

    /**
     * The day-stamped name puts all exceptions from one day into a single file; opening in append
     * mode keeps earlier entries.
     */
    private void doHandle(Throwable t) {
        Date now = new Date();
        String threadName = Thread.currentThread().getName();
        File logDir = new File(Util.getDataStoragePath(), "log");

        if (!logDir.exists()) {
            // Only the last directory level is created, so if the data storage path itself is
            // missing, opening the file fails and the trace goes to standard error only.
            logDir.mkdir();
        }

        File logFile = new File(logDir, "error_" + fileDateFormat.format(now) + ".log");

        FileOutputStream output;
        try {
            output = new FileOutputStream(logFile, true);
            PrintStream ps = new PrintStream(output);
            ps.printf("%s: Exception caught in %s:\n", logDateFormat.format(now), threadName);
            // The stack trace goes through a second stream on the same file output, so it lands
            // after the header line.
            t.printStackTrace(new PrintStream(output));
            ps.println("==================================================================================");
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The trace is printed to standard error even when the file write succeeded, so the
        // console shows it too.
        t.printStackTrace();
    }
}
