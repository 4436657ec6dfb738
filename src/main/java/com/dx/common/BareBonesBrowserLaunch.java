package com.dx.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the user's web browser.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) throws IOException {
		// Desktop browsing is tried first. The command-line openers are started without waiting,
		// so their failures go unreported.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (URISyntaxException e) {
				// A malformed URL is reported as an IOException, like the launch failures.
				throw new IOException(e.getMessage(), e);
			}
		} else if (Util.isWindows()) {
			Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
		} else if (System.getProperty("os.name", "").toLowerCase().startsWith("mac")) {
			Runtime.getRuntime().exec(new String[] { "open", url });
		} else {
			Runtime.getRuntime().exec(new String[] { "xdg-open", url });
		}
	}
}
