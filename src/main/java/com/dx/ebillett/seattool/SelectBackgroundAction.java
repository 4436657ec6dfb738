/*
 * Opens a colour chooser, seeded with the graphics panel's current background, and applies the
 * chosen colour as the new background.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

public class SelectBackgroundAction extends GenericAction {
	private GraphicsPanel graphicsPanel;

	/**
	 * Action klasse for å velge en farge til bakgrunnen på graphics panel. 
	 */
	public SelectBackgroundAction(GraphicsPanel graphicsPanel) {
		super("Bakgrunn", "Velg bakgrunn");
		this.graphicsPanel = graphicsPanel;
	}

	@Override
	public void actionPerformed(@SuppressWarnings("unused") ActionEvent event) {
		Color color = JColorChooser.showDialog(MainFrame.getMainFrame(), "Velg bakgrunn", graphicsPanel.getBackground());
		// showDialog returns null when the user cancels, which leaves the background unchanged.
		if (color != null) {
			graphicsPanel.setBackground(color);
		}
	}
}
