/*
 * Tracks replies from the printer for a batch of tickets, so the sending thread never has more
 * than windowSize tickets waiting for an answer. The constructor discards input that is already
 * buffered and starts a reader thread running run(). That thread reads reply bytes one at a time.
 * ACK frees a window slot and counts a printed ticket, and XON/XOFF set or clear the canPrint
 * flag. A NACK, 7 seconds without a first ACK, or a read failure stores a PrintException and ends
 * the thread. The sender calls tryQueue() after each ticket and waitFor() after the last one; both
 * block on this object's monitor and rethrow the stored exception once woken.
 */
package com.dx.ebillett.printer;

import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.TextUtil;

import java.io.IOException;
import java.io.InputStream;

public class GlidingWindowPrint implements Runnable {

	private InputStream input;

	private int tickets;

	private int windowSize;

	/**
	 * Counts tickets sent but not yet acknowledged. tryQueue raises it, each ACK lowers it, and
	 * both do so under this object's monitor.
	 */
	private int currentInWindow = 0;

	private int printedTickets = 0;
	
	private PrintException exception;
	
	// TODO ikke fint med statiske..
	private static final int NACK = 0x15;
	
	private static final int ACK = 6;
	
	private static final int XON = 17;
	
	private static final int XOFF = 19;
	
	/**
	 * A one-element array that is both the XON/XOFF flag and the lock canPrint() waits on. It
	 * starts true, so sending may begin before any XON arrives.
	 */
	private boolean[] canPrint = { true };
	
	public GlidingWindowPrint(InputStream input, int tickets, int windowSize) {
		this.input = input;
		this.tickets = tickets;
		this.windowSize = windowSize;
		clearInputQueue();
		new Thread(this, "LPPrinter-checker").start();
	}
	
	private void clearInputQueue() {
		try {
			// Skips bytes left over from earlier exchanges so they are not read as replies to this
			// batch; this runs before the reader thread starts.
			input.skip(input.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void canPrint() throws InterruptedException {
		synchronized (canPrint) {
			// Waits at most once while XOFF holds. Any notifyAll on the array, including the one
			// sent on failure, releases the caller without checking the flag again.
			if(!canPrint[0]) {
				canPrint.wait();
			}
		}
	}
	
	public void waitFor() throws PrintException {
		// Runs only when the errorhandling setting is on (default true). It loops until every
		// ticket is acknowledged, each pass first holding back during XOFF and then sleeping until
		// the reader's next notification; interrupts are ignored and the pass repeats.
		if(Settings.getInstance().getValueAsBoolean("errorhandling", true)) {
			synchronized(this) {
				if(exception != null) {
					throw exception;
				}
			}
			while(printedTickets < tickets) {
				try {
					canPrint();
					synchronized(this) {
						if(exception != null) {
							throw exception;
						}
						if(printedTickets < tickets) {
							wait();
						}
						if(exception != null) {
							throw exception;
						}
					}
				} catch(InterruptedException e) {
					
				}
			}
		}
	}
	
	/**
	 * Claims a window slot for a ticket that was just sent. With windowSize 5, the first five
	 * calls return at once; the sixth waits until an ACK or a failure notifies, then takes the
	 * freed slot.
	 */
	public void tryQueue() throws PrintException {
		synchronized (this) {
			if(exception != null) {
				throw exception;
			} else if(currentInWindow < windowSize) {
				currentInWindow++;
			} else {
				boolean ready = false;
				while(!ready) {
					try {
						wait();
						if(exception != null) {
							throw exception;
						}
						currentInWindow++;
						ready = true;
					} catch(InterruptedException e) {
						
					}
				}
			}
		}		
	}
	
	public void run() {
		byte[] buf = new byte[1];
		try {
			long start = System.currentTimeMillis();
			// Set by the first ACK only; after that the 7000 ms check below never fires.
			boolean printerReplied = false;
			while(printedTickets < tickets) {
				int read = input.read(buf, 0, 1);
				if(read > 0) {
					switch(buf[0]) {
						case ACK:
							Logger.log(Logger.LogType.DEBUG, "Print ok");
							printerReplied = true;
							synchronized (this) {
								currentInWindow--;
								printedTickets++;
								// XXX litt upresist om vi venter til alle er tomme eller stopper ved første OK.. ?
								notifyAll();
							}							
							continue;
						case NACK:
							String error = errorCode();
							Logger.log(Logger.LogType.ERROR, "Print NOT ok: " + error);
							// Only the first two characters of the error reply form the code, for
							// example "07" from "0712".
							Integer errorCode = TextUtil.safeNumberFormat(error.substring(0, Math.min(2, error.length())));
							exception = new PrintException(errorCode, tickets - printedTickets);
							synchronized(this) {
								notifyAll();
							}
							synchronized(canPrint) {
								canPrint.notifyAll();
							}
							return;
						case XON:
							synchronized(canPrint) {
								canPrint[0] = true;
								canPrint.notifyAll();
							}							
							Logger.log(Logger.LogType.DEBUG, "Printer is ready to receive data");
							continue;
						case XOFF:
							synchronized(canPrint) {
								canPrint[0] = false;
								canPrint.notifyAll();
							}							
							Logger.log(Logger.LogType.DEBUG, "Printer is exhausted");
							continue;
						default:
							new Throwable("Unknown code from printer: " + buf[0]).printStackTrace();
							continue;
					}
				}
				// Reached only when a read returns no byte, because every handled byte continues
				// the loop.
				long now = System.currentTimeMillis();
				if(!printerReplied && start + 7000 <= now) {
					exception = new PrintException(Printer.PRINTER_TIMED_OUT, tickets - printedTickets);
					synchronized(this) {
						notifyAll();
					}
					synchronized(canPrint) {
						canPrint.notifyAll();
					}
					return;
				}
			}
		} catch(Exception e) {
			// Reader failures are stored and all waiters are notified so a blocked caller rethrows
			// the error.
			exception = new PrintException(Printer.UNKNOWN_ERROR, tickets - printedTickets);
			synchronized(this) {
				notifyAll();
			}
			synchronized(canPrint) {
				canPrint.notifyAll();
			}
			return;
		}
	}
	
	public int getInQueue() {
		return currentInWindow;
	}
	
	/**
	 * Collects the error text that follows a NACK, one byte at a time, until a read returns 0 or
	 * an XOFF arrives. The XOFF is left out because i is used as the length.
	 */
	private String errorCode() throws IOException {
		byte[] buf = new byte[128];
		int i = 0;
		while(input.read(buf, i, 1) != 0) {
			if(buf[i] == XOFF) {
				return bufToString(buf, i);
			}
			i++;
		}
		return bufToString(buf, i);		
	}

	private String bufToString(byte[] buf, int read) {
		byte[] readBytes = new byte[read];
		System.arraycopy(buf, 0, readBytes, 0, read);
		return new String(readBytes);
	}
	
	/**
	 * Counts tickets not yet handed to the window: with 10 tickets, 3 printed and 5 in the window,
	 * 2 remain.
	 */
	public int getRemainingTickets() {
		return tickets - (printedTickets + currentInWindow);
	}

	public int getPrintedTickets() {
		return printedTickets;
	}
	
}
