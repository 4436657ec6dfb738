package com.dx.tools;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

/**
 * Polls the system clipboard and keeps a history of the texts put on it, newest first; a text
 * copied again moves to the top instead of being listed twice.
 */
public class ClipboardWatcher extends Thread {
	public static final int MAX_ENTRIES = 100;
	private static final long INTERVAL = 500;

	private Clipboard clipboard;
	private List<String> history = new ArrayList<String>();
	private List<ClipboardListener> listeners = new ArrayList<ClipboardListener>();
	private String last;

	public ClipboardWatcher() {
		this(Toolkit.getDefaultToolkit().getSystemClipboard());
	}

	public ClipboardWatcher(Clipboard clipboard) {
		super("ClipboardWatcher");
		this.clipboard = clipboard;
	}

	public synchronized void addClipboardListener(ClipboardListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeClipboardListener(ClipboardListener listener) {
		listeners.remove(listener);
	}

	public void run() {
		while (!isInterrupted()) {
			check();
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Reads the clipboard once; a text different from the last one read is added to the history
	 * and the listeners get the new history.
	 */
	public void check() {
		String text;
		try {
			if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor))
				return;
			text = (String) clipboard.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			// The clipboard may be busy with another program; try again next time
			return;
		}
		if (text == null || text.length() == 0 || text.equals(last))
			return;
		last = text;
		ClipboardEvent event;
		List<ClipboardListener> copy;
		synchronized (this) {
			history.remove(text);
			history.add(0, text);
			while (history.size() > MAX_ENTRIES)
				history.remove(history.size() - 1);
			event = new ClipboardEvent(this, new ArrayList<String>(history));
			copy = new ArrayList<ClipboardListener>(listeners);
		}
		for (int i = 0; i < copy.size(); i++)
			copy.get(i).contentsAdded(event);
	}
}
