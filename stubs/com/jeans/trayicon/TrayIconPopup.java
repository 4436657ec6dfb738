// Stand-in for com.jeans.trayicon.TrayIconPopup (Windows tray icon library, not served by any registry).
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup {

	final List<TrayIconPopupSimpleItem> items = new ArrayList<TrayIconPopupSimpleItem>();

	public void addMenuItem(TrayIconPopupSimpleItem item) {
		items.add(item);
	}
}
