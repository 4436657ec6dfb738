/*
 * Wraps the browser's editor in a popup with OK and Avbryt buttons. OK reads "Opprett" when the
 * editor has no object and stays disabled until the editor reports a change. Clicking OK saves
 * through the editor and asks the browser to reload; either button then closes the popup.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ReferenceDataDialog<T> extends JPanel implements ChangeListener, ActionListener
{
	private JButton btnOK;
	private JButton btnCancel;
	private ReferenceDataBrowser browser;
	private ReferenceDataEditor editor;
	private DXPopup popup;
	
	public ReferenceDataDialog(ReferenceDataBrowser browser, ReferenceDataEditor editor) {
		this.browser = browser;
		this.editor = editor;
		setLayout(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton(editor.getObject() == null ? "Opprett" : "OK");
		btnCancel = new JButton("Avbryt");

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.setEnabled(false);
		// Gives the editor the class it needs to create a new instance when save runs with no
		// object selected.
		editor.setClazz(browser.getClazz());
		add(editor, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		popup = new DXPopup(browser, this, "Rediger " + editor.getDescription());
		popup.open();
		// Registered last, replacing the browser as the editor's listener, so every field change
		// re-evaluates whether OK is enabled.
		editor.setChangeListener(this);
	}
	public void change(Change change)
	{
		btnOK.setEnabled(editor.isChanged());
	}
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOK)
			try
			{
				editor.save();
				browser.reload();
			}
			catch (DatabaseException e1)
			{
				GuiUtil.showError(e1);
			}
		// Runs for both buttons and also after a failed save, so the popup closes whatever the
		// outcome.
		popup.close();
	}
}
