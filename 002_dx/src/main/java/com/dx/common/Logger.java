/*
 * Queues log messages from any thread and writes them on one daemon background thread, both to
 * standard output and to a per-day file in the log directory under the data storage path. The
 * static log method formats the message, drops DEBUG entries unless the logDebug setting is true,
 * records the caller's stack frame and appends an Entry to the shared list. The writer thread
 * moves pending entries into a local copy under the list's lock and prints them outside it, so
 * callers never wait on file I/O. The singleton is created on the first log call, which also reads
 * Settings.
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

public class Logger extends Thread
{
	private static Logger		instance;

	private ArrayList<Entry>	entries		= new ArrayList<Entry>();

	public enum LogType
	{
		INFO, WARN, ERROR, DEBUG
	};

	private DateFormat			dateFormat;

	private DateFormat			fileDateFormat;
	
	private boolean				logDebug	= false;

	private Logger()
	{
		logDebug = Settings.getInstance().getValueAsBoolean("logDebug", false);

		this.dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		this.fileDateFormat = new SimpleDateFormat("dd.MM.yy");

		setDaemon(true);
		// The constructor starts the writer thread itself. As a daemon, it does not keep the JVM
		// running.
		start();
		
		new Thread(new Runnable() {
			public void run()
			{
				// IOUtil.clearFiles runs on log_.*\.log files in the log directory on its own
				// short-lived thread, so the first log call does not wait for it.
				IOUtil.clearFiles(new File(Util.getDataStoragePath(), "log"), "log_.*\\.log", 10, false, false);
			}
		}).start();
	}

	private static Logger getInstance()
	{
		if (instance == null)
		{
			instance = new Logger();
		}

		return instance;
	}

	public static void log(LogType logType, String message, Object... args)
	{
		// String.format applies args here even when none are passed, so a literal percent sign in
		// a message must be written as %%.
		getInstance().doLog(logType, String.format(message, args));
	}

	private void doLog(LogType logType, String message)
	{
		if (logType == LogType.DEBUG)
		{
			if (!logDebug)
				return;
		}

		// Index 0 is doLog and index 1 is the static log method, so index 2 is the code that
		// called Logger.log. Reaching doLog by any other path would record the wrong frame.
		StackTraceElement stackTrace = new Throwable().getStackTrace()[2];

		synchronized (entries)
		{
			entries.add(new Entry(logType, message, stackTrace));
			// Wakes the writer thread if it is blocked in run waiting on an empty list.
			entries.notify();
		}
	}

	public void run()
	{
		while (true)
		{
			try
			{
				ArrayList<Entry> copy = new ArrayList<Entry>();

				synchronized (entries)
				{
					if (entries.size() == 0)
					{
						entries.wait();
					}

					copy.addAll(entries);
					entries.clear();
				}

				for (int i = 0; i < copy.size(); i++)
				{
					Entry entry = copy.get(i);

					// Entries are stamped with the time they are written, not the time they were
					// logged. The same Date also picks the day's file.
					Date date = new Date();

					entry.log(System.out, date);

					File logDir = new File(Util.getDataStoragePath(), "log");
					if (!logDir.exists())
					{
						logDir.mkdir();
					}

					// The dd.MM.yy format gives one file per day. It is opened in append mode and
					// closed again after every single entry.
					File logFile = new File(logDir, "log_" + fileDateFormat.format(date) + ".log");

					try
					{
						PrintStream out = new PrintStream(new FileOutputStream(logFile, true));
						entry.log(out, date);
						out.close();
					}
					catch (FileNotFoundException e)
					{
					}
				}

				copy.clear();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private class Entry
	{
		private LogType			logType;

		private String			message;

		private StackTraceElement	stackTrace;

		public Entry(LogType logType, String message, StackTraceElement stackTrace)
		{
			this.logType = logType;
			this.message = message;

			// Only one trailing newline is removed, because the printf format in log adds its own.
			if (message.endsWith("\n"))
			{
				this.message = message.substring(0, this.message.length() - 1);
			}

			this.stackTrace = stackTrace;
		}

		public void log(PrintStream output, Date date)
		{
			// The columns are: type padded to 5, short date and time, source file name fitted to
			// 20, line number zero-padded to 5 digits, Class.method() fitted to 40, then the
			// message.
			output.printf("%-5s  %s  %-20s  %05d  %-40s  %s\n",
						  logType.toString(),
						  dateFormat.format(date),
						  ensureSize(stackTrace.getFileName(), 20),
						  stackTrace.getLineNumber(),
						  ensureSize(String.format("%s.%s()", stackTrace.getClassName(), stackTrace.getMethodName()), 40),
						  message);
		}
	}

	/**
	 * A string longer than length keeps its last length-1 characters behind a '+', so the result
	 * is exactly length long. For example, the 22-character "VeryLongClassName.java" at 20 becomes
	 * "+yLongClassName.java". Shorter strings come back unchanged, and printf pads them.
	 */
	private String ensureSize(String classMethod, int length)
	{
		if (classMethod.length() > length)
		{
			classMethod = "+" + classMethod.substring(classMethod.length() - length + 1);
		}

		return classMethod;
	}

	public static void main(String[] args)
	{
		Logger.log(LogType.ERROR, "yo");
	}
}
