/*
 * An empty panel with a BorderLayout, ready for child components.
 */
package com.dx.ebillett.seats;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SalgsLogPanel extends JPanel {
	public SalgsLogPanel() {
		super(new BorderLayout());
	}
}
