/*
 * Callbacks that a DXDesktopPane sends after a component is added to or removed from it.
 */
package com.dx.ebillett.gui;

public interface DXDesktopPaneListener {

	public void internalFrameAdded(DXDesktopEvent event);
	public void internalFrameRemoved(DXDesktopEvent event);
}
