package com.dx.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane whose viewport is a StripedViewport, drawing column lines down the whole view.
 */
public class StripedScrollPane extends JScrollPane {

	public StripedScrollPane() {
		this(null);
	}

	public StripedScrollPane(Component view) {
		super();
		// super() installs a plain viewport; this replaces it, so the view ends up inside the
		// striped one.
		setViewport(new StripedViewport(view));
	}
}
