// Stand-in for com.jeans.trayicon.TrayIconPopupSimpleItem (Windows tray icon library, not served by any registry).
package com.jeans.trayicon;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class TrayIconPopupSimpleItem {

	final String name;
	final List<ActionListener> listeners = new ArrayList<ActionListener>();
	boolean isDefault;

	public TrayIconPopupSimpleItem(String name) {
		this.name = name;
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
