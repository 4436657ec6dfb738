package com.dx.tools;

/**
 * Told by ClipboardWatcher when new text has been put on the clipboard.
 */
public interface ClipboardListener {
	void contentsAdded(ClipboardEvent event);
}
