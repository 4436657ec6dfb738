/*
 * Load-tests a request server by starting client threads, each sending an f01 request over a fresh
 * socket and then holding for seven seconds. Every request's round-trip time is added to a shared
 * per-method Entry under the entries lock. A Statistics thread reads those entries and the live
 * client list under the same lock once a second. It prints average times and appends last and
 * average values to a CSV file.
 */
package com.dx.tools;

import com.dx.common.IOUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

public class StressTestDXWebsrv extends Thread {

	private static int MAX_NUMBER_OF_THREAD = 500;
	private long ebreceiptID = 0;
	private int arrNr = 1652;
	private String sessionID = TextUtil.md5(String.valueOf(System.currentTimeMillis()));
	private int refNr = 0;
	private static HashMap<Long, Boolean> receiptMap = new HashMap<>();
	/**
	 * Live clients. Adds, removes and the size read in Statistics all synchronize on entries
	 * rather than on this list.
	 */
	private static ArrayList<StressTestDXWebsrv> clients = new ArrayList<>();
	private static HashMap<String, Entry> entries = new HashMap<>();
	private Random random = new Random();
	private int threadNumber;
	private static PrintStream csvFile;
	private int port;
	private static int nbrWebServers = 1;
	private static int defaultPort = 90;

	public StressTestDXWebsrv(int threadNumber) {
		this.threadNumber = threadNumber;
		ebreceiptID = getEbreceiptID();
		// With more than one server configured, clients spread over consecutive ports from
		// defaultPort by id modulo the server count. With one server, every client uses
		// defaultPort.
		this.port = nbrWebServers > 1 ? defaultPort + (int) (ebreceiptID % nbrWebServers) : defaultPort;
		synchronized(entries) {
			clients.add(this);
		}
	}

	@Override
	public void run() {
		try {
			// The seven-second hold happens only when f01 returned a ref; either way the client
			// then removes itself.
			if (f01()) {
				int slumpTid = 7000;
				sleep(slumpTid);
			}
			synchronized(entries) {
				clients.remove(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the last seven digits of the current millis, a value from 0 to 9999999. Calls within
	 * the same millisecond get the same value.
	 */
	private static synchronized long getEbreceiptID() {
		String str = String.valueOf(System.currentTimeMillis());
		return Long.valueOf(str.substring(str.length() - 7));
	}

	private static void add(String method, int spent) {
		synchronized (entries) {
			Entry entry = entries.get(method);
			if (entry == null) {
				entry = new Entry();
				entries.put(method, entry);
			}
			entry.add(spent);
		}
	}

	private boolean f01() throws IOException {
		String prisAnt = "001010120";
		// The session id is right-aligned in 32 columns, followed by sixteen zeros, the literal b,
		// the price and count field, the arrangement number and the receipt id as utref.
		String result = request("f01", String.format("f01%32s0000000000000000b%s&arrnr=%d%s&utref=%d&", sessionID, prisAnt, arrNr, "", ebreceiptID), true);
		Properties properties = Util.parseParamString(result);
		String ref = properties.getProperty("ref");
		if (ref != null) {
			// Integer.valueOf throws on a non-numeric ref, and run catches that and prints the
			// trace.
			refNr = Integer.valueOf(ref);
			return true;
		} else {
			System.err.print(result);
			System.err.flush();
			return false;
		}
	}

	private void f04() throws IOException {
		request("f04", String.format("f04%32s%08d&ref=%d", sessionID, ebreceiptID, refNr), true);
	}

	private void f06() throws IOException {
		request("f06", String.format("f06%32s%08d", sessionID, ebreceiptID), true);
	}

	private void f02() throws IOException {
		request("f02", String.format("f02xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx%08d&f2=%s&f3=%s&f6=%s&f7=%s&", ebreceiptID, "4925xxxxxx0004", "100", "", "tester@mail.example"), true);
	}

	private String request(String method, String request, boolean printResult) throws IOException {
		// Timing starts after the socket has connected, so the recorded time covers only writing
		// the request and reading until the stream ends.
		Socket socket = new Socket("203.0.113.10", port);
		long start = System.currentTimeMillis();
		socket.getOutputStream().write(request.getBytes());
		socket.getOutputStream().flush();
		byte[] bytes = IOUtil.readFully(socket.getInputStream());
		long end = System.currentTimeMillis();
		add(method, (int) (end - start));
		String result = new String(bytes);
		socket.close();
		return result;
	}

	public static void main(String[] args) throws IOException {
		csvFile = new PrintStream(new FileOutputStream("c:\\tmp\\dxwebsrv-statistics.csv"));
		// Entries are seeded here so Statistics never gets a null entry for a method that has not
		// run yet.
		entries.put("f01", new Entry());
		entries.put("f02", new Entry());
		entries.put("f04", new Entry());
		entries.put("f06", new Entry());
		new Statistics().start();
		// The loop bound is 1, so this starts one client.
		for (int i = 0; i < 1; i++) {
			new StressTestDXWebsrv(i).start();
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static class Entry {

		long total = 0;
		int requests = 0;
		int last;

		public void add(int spent) {
			total += spent;
			requests++;
			last = spent;
		}

		public int getAverage() {
			// Integer average. Spends of 10, 20 and 25 give 55 / 3 = 18, and 0 is returned before
			// any request.
			return requests > 0 ? (int) (total / requests) : 0;
		}

		@Override
		public String toString() {
			// Gives one CSV column pair, "last;average".
			return String.format("%d;%d", last, getAverage());
		}
	}

	private static class Statistics extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					sleep(1000);
					// Holding the lock keeps the four entries and the client count consistent with
					// each other within one printed line. An interrupt is swallowed and the loop
					// goes on.
					synchronized (StressTestDXWebsrv.entries) {
						Entry f01Entry = StressTestDXWebsrv.entries.get("f01");
						Entry f02Entry = StressTestDXWebsrv.entries.get("f02");
						Entry f04Entry = StressTestDXWebsrv.entries.get("f04");
						Entry f06Entry = StressTestDXWebsrv.entries.get("f06");

						System.out.println(
							String.format("f01: %10d | f04: %10d | f06: %10d | f02: %10d | running threads: %d",
								f01Entry.getAverage(),
								f04Entry.getAverage(),
								f06Entry.getAverage(),
								f02Entry.getAverage(),
								clients.size()));

						StressTestDXWebsrv.csvFile.println(String.format("%s;%s;%s;%s;%d", f01Entry.toString(), f04Entry.toString(), f06Entry.toString(), f02Entry.toString(), clients.size()));
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
