package com.dx.ebillett.gui.wizard;

import javax.swing.JPanel;

/**
 * One step of a wizard, with a name (the step title) and a description shown above it.
 */
public abstract class WizardPage extends JPanel {
	private String name;
	private String description;

	/**
	 * name becomes the header title and description the line under it; a null description shows as
	 * empty.
	 */
	public WizardPage(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Whether the user may go on from this page.
	 */
	public abstract boolean canContinue();

	/**
	 * Called when the page is shown.
	 */
	public void pageSelected() {
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
