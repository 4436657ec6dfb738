package com.dx.tools;

import static org.junit.Assert.assertEquals;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * ClipboardHistory's watcher: new texts go on top, a text copied again moves up.
 */
public class ClipboardWatcherTest {
	@Test
	public void keepsTheHistoryNewestFirst() {
		Clipboard clipboard = new Clipboard("test");
		ClipboardWatcher watcher = new ClipboardWatcher(clipboard);
		final List<List<String>> events = new ArrayList<List<String>>();
		watcher.addClipboardListener(new ClipboardListener() {
			public void contentsAdded(ClipboardEvent event) {
				events.add(event.getData());
			}
		});
		for (String text : new String[] {"en", "to", "to", "tre", "en"}) {
			clipboard.setContents(new StringSelection(text), null);
			watcher.check();
		}
		// The repeated "to" is not a change
		assertEquals(4, events.size());
		assertEquals(Arrays.asList("en", "tre", "to"), events.get(3));
	}
}
