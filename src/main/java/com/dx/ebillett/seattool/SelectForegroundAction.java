/*
 * Opens a colour chooser, seeded with the graphics panel's current foreground, and applies the
 * chosen colour.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

public class SelectForegroundAction extends GenericAction {
	private GraphicsPanel graphicsPanel;
	
	public SelectForegroundAction(GraphicsPanel graphicsPanel) {
		super("Forgrunn", "Velg forgrunn");
		this.graphicsPanel = graphicsPanel;
	}

	@Override
	public void actionPerformed(@SuppressWarnings("unused") ActionEvent event) {
		Color color = JColorChooser.showDialog(MainFrame.getMainFrame(), "Velg forgrunn", graphicsPanel.getForeground());
		// A null result means the chooser was cancelled, so the foreground is kept.
		if (color != null) {
			graphicsPanel.setForeground(color);
		}
	}
}
