// Stand-in for com.jeans.trayicon.WindowsTrayIcon (Windows tray icon library, not served by any registry).
// Hands on to java.awt.SystemTray where the desktop has one; otherwise showing the icon runs its default item.
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class WindowsTrayIcon {

	private static final List<TrayIcon> shown = new ArrayList<TrayIcon>();

	private final TrayIcon trayIcon;

	public static void initTrayIcon(String appName) {
	}

	/**
	 * The callback is ignored in this stub, so it is never called, unlike the library, which
	 * passes Windows messages to it.
	 */
	public static void setWindowsMessageCallback(TrayIconCallback callback) {
	}

	public static void cleanUp() {
		synchronized (shown) {
			for (TrayIcon icon : shown)
				SystemTray.getSystemTray().remove(icon);
			shown.clear();
		}
	}

	private final List<ActionListener> defaultListeners = new ArrayList<ActionListener>();

	/**
	 * Width and height are ignored here; the image is scaled to the tray's size instead.
	 */
	public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
		trayIcon = SystemTray.isSupported() ? new TrayIcon(image) : null;
		if (trayIcon != null)
			trayIcon.setImageAutoSize(true);
	}

	public void setPopup(TrayIconPopup popup) {
		PopupMenu menu = new PopupMenu();
		for (TrayIconPopupSimpleItem item : popup.items) {
			MenuItem menuItem = new MenuItem(item.name);
			for (ActionListener listener : item.listeners) {
				menuItem.addActionListener(listener);
				if (item.isDefault && trayIcon != null)
					trayIcon.addActionListener(listener);
				else if (item.isDefault)
					defaultListeners.add(listener);
			}
			menu.add(menuItem);
		}
		if (trayIcon != null)
			trayIcon.setPopupMenu(menu);
	}

	public void setVisible(boolean visible) {
		if (trayIcon == null) {
			// no tray on this desktop: showing the icon runs its default item, as a double click would,
			// once the thread that shows it (the program's start) is done and its window is set
			if (visible) {
				final Thread starter = Thread.currentThread();
				new Thread(new Runnable() {
					public void run() {
						try {
							starter.join();
						} catch (InterruptedException e) {
							return;
						}
						java.awt.EventQueue.invokeLater(new Runnable() {
							public void run() {
								for (ActionListener listener : defaultListeners)
									listener.actionPerformed(new java.awt.event.ActionEvent(WindowsTrayIcon.this, java.awt.event.ActionEvent.ACTION_PERFORMED, "show"));
							}
						});
					}
				}).start();
			}
			return;
		}
		synchronized (shown) {
			try {
				if (visible && !shown.contains(trayIcon)) {
					SystemTray.getSystemTray().add(trayIcon);
					shown.add(trayIcon);
				} else if (!visible && shown.remove(trayIcon)) {
					SystemTray.getSystemTray().remove(trayIcon);
				}
			} catch (AWTException e) {
				// no tray on this desktop: nothing is shown
			}
		}
	}
}
