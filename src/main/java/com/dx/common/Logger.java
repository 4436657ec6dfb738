/*
 * Asynchronous logger: callers queue entries through the static log method, and one daemon thread
 * drains the queue. That thread writes each entry to standard output and appends it to a per-day
 * file in the log directory under data storage. The singleton is created on first use, which also
 * starts that thread and a one-off cleanup of log files older than ten days. DEBUG entries are
 * dropped unless the "logDebug" setting is true.
 */
package com.dx.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Logger extends Thread {
	private static Logger instance;
	
	private boolean logDebug = false;
	
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private DateFormat fileDateFormat = new SimpleDateFormat("dd.MM.yy");
	/**
	 * Queue shared by callers and the writer thread; every access is synchronised on this list.
	 */
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	
	public static enum LogType { INFO, WARN, ERROR, DEBUG };
	
    private Logger() {
    	this.logDebug = Settings.getInstance().getValueAsBoolean("logDebug", false);
    	
    	// As a daemon, the writer thread does not keep the JVM running.
    	this.setDaemon(true);
    	this.start();
    	
    	// remove old logs
    	new Thread(new Runnable() {
    		public void run() {

    		    // Non-recursive: only files named log_*.log directly in the log directory and more
    		    // than ten whole days old are deleted.
    		    IOUtil.clearFiles(new File(Util.getDataStoragePath(), "log"), "log_.*\\.log", 10, false, false);
    		}
    	}).start();
    }
    
    private static Logger getInstance() {
        if (instance == null)
            instance = new Logger();
        
        return instance;
    }
    
    public static void log(LogType logType, String message, Object... args) {
    	// The message is formatted before the DEBUG check, so a format error throws even for an
    	// entry that would be dropped.
    	Logger.getInstance().doLog(logType, String.format(message, args));
    }
    
    private void doLog(LogType logType, String message) {
    	if (logType == LogType.DEBUG && !this.logDebug)
    		return;
    	
    	// Frame 0 is doLog and frame 1 is log, so index 2 is the code that called Logger.log,
    	// whose file, line and method appear in the entry.
    	StackTraceElement stackTrace = new Throwable().getStackTrace()[2];
    	
    	synchronized (this.entries) {
    		this.entries.add(new Entry(logType, message, stackTrace));
    		this.entries.notify();
    	}
    }
    
    public void run() {
    	while (true) {
    		try {
		    	ArrayList<Entry> copy = new ArrayList<Entry>();
		    	synchronized (this.entries) {
		    		// A single check instead of a loop is enough, because copying and clearing an
		    		// empty list does no harm.
		    		if (this.entries.size() == 0)
		    			this.entries.wait();

		    		copy.addAll(this.entries);
		    		this.entries.clear();
		    	}
		    	
		    	// Entries are written outside the lock so callers never wait on file output; each
		    	// write stamps the current time, not the time log was called.
		    	for (int i = 0; i < copy.size(); i++) {
		    		Entry entry = copy.get(i);
		    		Date date = new Date();
		    		
		    		entry.log(System.out, date);
		    		
		    		File logDir = new File(Util.getDataStoragePath(), "log");
		    		if (!logDir.exists())
		    			logDir.mkdir();
		    		
		    		// One file per day, named from the dd.MM.yy date, opened in append mode and
		    		// closed again after each entry.
		    		File logFile = new File(logDir, "log_" + fileDateFormat.format(date) + ".log");
		    			
		    		try {
		    			PrintStream out = new PrintStream(new FileOutputStream(logFile, true));
		    			entry.log(out, date);
		    			out.close();
		    		} catch (FileNotFoundException e) {
		    			// Log to file feiler
		    		}
		    	}
		    	
		    	copy.clear();
	    	} catch (InterruptedException e) { }
    	}
    }
    
    /**
     * Keeps a string within the column width by keeping its tail: a 25-character name with length
     * 20 becomes "+" plus its last 19 characters.
     */
    private String ensureSize(String classMethod, int length) {
    	if (classMethod.length() > length)
    		classMethod = "+" + classMethod.substring(classMethod.length() - length + 1);
    	return classMethod;
    }
    
    public static void main(String[] args) {
    	log(LogType.ERROR, "yo");
    }

    private class Entry {
    	private LogType logType;
    	private String message;
    	private StackTraceElement stackTrace;
    	
    	public Entry(LogType logType, String message, StackTraceElement stackTrace) {
    		this.logType = logType;
    		this.message = message;
    		
    		// Only one trailing newline is removed.
    		if (this.message.endsWith("\n"))
    			this.message = this.message.substring(0, this.message.length() - 1);
    		
    		this.stackTrace = stackTrace;
    	}
    	
		public void log(PrintStream output, Date date) {
			// Columns are the level, date, source file, zero-padded line number (42 prints as
			// 00042), class.method() and the message.
			output.printf("%-5s  %s  %-20s  %05d  %-40s  %s\n", 
					this.logType.toString(),
					dateFormat.format(date),
					ensureSize(this.stackTrace.getFileName(), 20),
					this.stackTrace.getLineNumber(),
					ensureSize(String.format("%s.%s()", this.stackTrace.getClassName(), this.stackTrace.getMethodName()), 40),
					this.message);
		}
    }
}
