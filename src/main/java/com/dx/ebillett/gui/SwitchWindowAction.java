package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Shortcut (ctrl F6) that brings the next window of the desktop pane to front, if the program has
 * one.
 */
public class SwitchWindowAction extends GenericAction {

	public SwitchWindowAction() {
		super("Neste vindu", "Bytt til neste vindu", null, "control F6");
	}

	public void actionPerformed(ActionEvent e) {
		JDesktopPane desktopPane = MainFrame.getDesktopPane();
		if (desktopPane == null) {
			return;
		}
		JInternalFrame[] frames = desktopPane.getAllFrames();
		if (frames.length < 2) {
			return;
		}
		JInternalFrame selected = desktopPane.getSelectedFrame();
		// Stays 0 when no frame is selected. For example, with 3 frames and index 0, the next
		// frame is frames[2].
		int index = 0;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] == selected) {
				index = i;
			}
		}
		// getAllFrames lists the front frame first, so the back-most one is the next in turn.
		JInternalFrame next = frames[(index + frames.length - 1) % frames.length];
		try {
			// An iconified frame is restored before it is brought to front and selected.
			if (next.isIcon()) {
				next.setIcon(false);
			}
			next.toFront();
			next.setSelected(true);
		} catch (PropertyVetoException ex) {
			// The frame refused; stay on the current one.
		}
	}
}
