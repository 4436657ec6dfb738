package com.dx.gui;

/**
 * Told when a SplitDockPanel opens or closes its side panel.
 */
public interface SplitDockListener {

	/**
	 * source is the SplitDockPanel, and open is the new state. It is sent only when the state
	 * actually changes.
	 */
	void dockingChanged(Object source, boolean open);
}
