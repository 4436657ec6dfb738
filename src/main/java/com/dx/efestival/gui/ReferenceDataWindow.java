/*
 * Internal frame that hosts a browser and offers to save pending edits on close. dispose asks the
 * browser whether its editor holds an object with changes, and if the user answers yes, saves it.
 * The frame is disposed whatever the answer or the save's outcome.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JOptionPane;

public class ReferenceDataWindow extends DXInternalFrame
{
	private ReferenceDataBrowser browser;
	
	public ReferenceDataWindow(String title, ReferenceDataBrowser browser)
	{
		super(title);
		this.browser = browser;
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(browser, BorderLayout.CENTER);
	}
	
	public void dispose() {
		if (browser.shouldChange()) {
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre " + browser.getSaveDescription() + "?", "Lagre?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				try {
					browser.save();
				}
				catch (DatabaseException ex) {
					GuiUtil.showError(ex);
				}
		}
		// Reached in every case, including after a save error.
		super.dispose();
	}
}
