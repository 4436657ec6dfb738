// Stand-in for com.jeans.trayicon.TrayIconCallback (Windows tray icon library, not served by any registry).
package com.jeans.trayicon;

public interface TrayIconCallback {
	int callback(int msgId);
}
