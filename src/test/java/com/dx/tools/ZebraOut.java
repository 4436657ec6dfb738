package com.dx.tools;

import java.io.File;
import java.nio.file.Files;

/**
 * What the ticket printer stand-in (.ci/services: CUPS queue "zebra" to socat) wrote to log/zebra.out.
 */
public class ZebraOut {
	private static final File FILE = new File("log/zebra.out");

	public static long size() {
		return FILE.length();
	}

	/**
	 * The text written after the given size, once it holds the given text (waits up to 20 seconds).
	 */
	public static String after(long size, String text) throws Exception {
		String written = "";
		for (int i = 0; i < 100 && !written.contains(text); i++) {
			Thread.sleep(200);
			byte[] all = Files.readAllBytes(FILE.toPath());
			written = new String(all, (int) size, all.length - (int) size, "Cp865");
		}
		return written;
	}
}
