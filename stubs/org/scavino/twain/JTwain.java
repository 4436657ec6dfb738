// Stand-in for org.scavino.twain.JTwain (TWAIN camera/scanner bridge, Windows native, not served by any registry).
// The device is not present here: TWAIN is reported unavailable and nothing is acquired.
package org.scavino.twain;

public class JTwain {

	private static final JTwain instance = new JTwain();

	public static JTwain getInstance() {
		return instance;
	}

	public boolean isTwainAvailble() {
		return false;
	}

	public String[] getAvailableSources() {
		return new String[0];
	}

	/** Path of the acquired image file; null when nothing was acquired. */
	public String acquire(String source) throws Exception {
		return null;
	}
}
