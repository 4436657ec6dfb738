package com.dx.tools;

import java.util.EventObject;
import java.util.List;

/**
 * The clipboard history after a change, newest entry first.
 */
public class ClipboardEvent extends EventObject {
	private List<String> data;

	public ClipboardEvent(Object source, List<String> data) {
		super(source);
		this.data = data;
	}

	public List<String> getData() {
		return data;
	}
}
