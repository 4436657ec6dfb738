// Stand-in for com.jeans.trayicon.TrayIconException (Windows tray icon library, not served by any registry).
package com.jeans.trayicon;

public class TrayIconException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrayIconException(String message) {
		super(message);
	}
}
