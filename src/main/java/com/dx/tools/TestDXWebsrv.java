/*
 * Load-tests a remote DX function service with many concurrent threads. Each thread repeats a call
 * sequence: f01, then f04 and f05 when f01 returns no melding, and always f99 with cause CANCEL.
 * main creates the shared Statistics before it starts 100 worker threads and one reporter thread,
 * so every callMethod can record into it. Only the duration of f01 calls is recorded, and the
 * reporter prints the counters about once per second.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.net.RemoteHttpProxy;

import java.util.Properties;
import java.util.Random;

public class TestDXWebsrv extends Thread {


	public static final int PID=71;

	public static final int WAIT_TIME = 100;

	private DXRemote dxRemote = RemoteHttpProxy.getInstance(DXRemote.class);

	private Random random = new Random();

	private String name;

	/**
	 * Numbers sent as arrnr, one picked at random for each doIt; with the single entry, every call
	 * uses 102.
	 */
	private static int[] arrNrs = new int[]{
		102
	};

	/**
	 * Shared by all worker threads and assigned in main before any thread starts, because
	 * callMethod uses it without a null check.
	 */
	private static Statistics statistics;

	private static int nrThreads=100;

	public static void main(String[] args) {

		statistics = new Statistics();
		for (int i=0;i<nrThreads	;i++) {
			new TestDXWebsrv(String.format("Thread-%d",i+1)).start();
		}
		new Thread(statistics).start();
	}

	static class Statistics implements Runnable {

		private int nbr=0;
		private long totalExecutionTime=0;
		private int totalExecuted=0;

		public void run() {
			long start = System.currentTimeMillis();
			while (true) {
				try {
					Thread.sleep(1000);
					// Holding the monitor makes count, total time and total executed read as one
					// consistent snapshot, since the synchronized update methods lock the same
					// object.
					synchronized(this) {
						int count = getCount();
						if (count > 0) {
							long executionTime = getExecutionTime();
							// Integer division, e.g. 4500 ms over 30 calls prints 150; count
							// cannot be zero here because of the check above.
							long averageExecutionTime = executionTime / count;
							System.out.println(String.format("% 7d % 6d % 6d % 7d",count,averageExecutionTime,getTotalExecuted(),System.currentTimeMillis()-start));
						}
					}

				} catch (InterruptedException e) {
					//ignore
				}
			}
		}

		public synchronized void count() {
			nbr++;
		}

		public synchronized void reset() {
			totalExecutionTime=0;
			nbr=0;
		}

		public synchronized void executed(long executionTime) {
			this.totalExecutionTime += executionTime;
			this.totalExecuted++;
			nbr++;
		}

		public synchronized int getTotalExecuted() {
			return totalExecuted;
		}

		public synchronized int getCount() {
			return nbr;
		}

		public synchronized long getExecutionTime() {
			return totalExecutionTime;
		}
	}

	public TestDXWebsrv(String name) {
		this.name = name;
		setDaemon(false);
		setName(name);
	}

	public void run() {
		boolean run=true;
			while (run) {

				try {
					// Pauses 100, 200 or 300 ms before each sequence so the threads do not fire in
					// lockstep.
					Thread.sleep((random.nextInt(3)+1) * WAIT_TIME);
					doIt(arrNrs[random.nextInt(arrNrs.length)]);
					Thread.sleep(random.nextInt(3)+1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * Counts consecutive rad[i] entries from index 0 and stops at the first gap or at 100, so keys
	 * after a gap are ignored.
	 */
	private int getRowCount(Properties Result) {
		for (int i=0;i<100;i++) {
			if(Result.get(String.format("rad[%d]", i)) == null) return i;
		}
		return 100;
	}

    /**
     * Returns the first bookable seat as {row index, seat number}, where the seat number is the
     * position in the row string plus that row's stkol offset. Example: astr[0]=5, rad[0]="EE-AA",
     * stkol[0]=1 finds position 3 and returns {0, 4}; null means no scanned row has an available
     * seat.
     */
    public int[] findSeatRow(Properties f04Result) {
        Integer maxRows = getRowCount(f04Result);
        int startRow = 0;

        // Rows are read from index 0 up to maxRows - 1, the same range getRowCount counts. Each
        // scanned row needs rad, astr and stkol entries, or the parse or charAt fails.
        for (int i=startRow;i<maxRows+startRow;i++) {
            String row = f04Result.getProperty(String.format("rad[%d]",i));
            int numberSeats = Integer.valueOf(f04Result.getProperty(String.format("astr[%d]",i)));
            for (int a=0;a<numberSeats;a++) {
                long sete = Long.valueOf(String.format("%d%04d",i,a));

                char radAv = row.charAt(a);
                if(getStatus(radAv) == SeatStatus.AVAILABLE) {
                    return new int[] {i,a + Integer.valueOf(f04Result.getProperty(String.format("stkol[%d]",i)))};
                }
            }
        }
        return null;
    }

    // Seat codes that cannot be booked
    private SeatStatus getStatus(char val) {

        switch (val) {
            case 'E':
            case 'v':
            case 'e':
            case '*':
            case 'R':
            case '-':
            case ' ':
                return SeatStatus.LOCKED;
            default:
                return SeatStatus.AVAILABLE;
        }
    }

	public void doIt(int arrNR) throws Exception {

		// Session id and utref both come from the clock; utref is the last 8 digits, e.g.
		// 1234567890123 gives 67890123.
		String session_id = TextUtil.md5(String.valueOf(System.currentTimeMillis()).getBytes());
		String now = String.valueOf(System.currentTimeMillis());
		String utref = now.substring(now.length() - 8);
		// The three numbers are zero-padded to 3, 2 and 4 digits, so 1, 1, 150 appear as 001010150
		// after the b.
		String sqlParam = String.format("f01%s0000000000000000b%03d%02d%04d&arrnr=%d&utref=%s&",session_id,1,1,150,arrNR,utref);

		Properties f01Result = callMethod(sqlParam, true);

        Thread.sleep(WAIT_TIME);

        String ref = null;
		String melding = f01Result.getProperty("melding");
		// A melding in the f01 reply skips seat lookup and booking; ref then stays null and is
		// formatted as the text null in the f99 call.
		if(melding == null) {
			ref = f01Result.getProperty("ref");

			String sqlParam2 = String.format("f04%s%s&ref=%s", session_id, utref, ref);
			Properties f04Result = callMethod(sqlParam2, true);

            Thread.sleep(WAIT_TIME);
            int [] rowSeat = findSeatRow(f04Result);

            if(rowSeat != null) {

                String sqlParam3 = String.format("f05%s%s&ref=%s&rad=%d&sete=%d", session_id, utref, ref, rowSeat[0], rowSeat[1]);
                Properties f05Result = callMethod(sqlParam3, true);
                Thread.sleep(WAIT_TIME);
            }

		}

		// Runs on both paths so that each session ends with a cancel; false asks for no result.
		String sqlParam3 = String.format("f99%s%s&ref=%s&cause=CANCEL", session_id, utref, ref);
		Properties f99Result = callMethod(sqlParam3, false);
	}

	private Properties callMethod(String sqlParam, boolean returnResult) throws Exception{
		long start = System.currentTimeMillis();
		Properties f01Result = dxRemote.callDxFunction(PID, sqlParam,returnResult);
		if(sqlParam.startsWith("f01")) {
				statistics.executed(System.currentTimeMillis() - start);
		}
		return f01Result;
	}

}
