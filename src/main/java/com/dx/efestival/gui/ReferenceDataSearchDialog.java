/*
 * Modal dialog around a search panel that returns the object the user picks. The dialog registers
 * itself as the panel's listener; objectSelected stores the object and disposes the dialog, which
 * ends the blocking setVisible call in display. A cancel in the panel reports null, so display
 * then returns null.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JDialog;

public class ReferenceDataSearchDialog<T extends DataObject> extends JDialog implements SelectedListener<T>
{
	private ReferenceDataSearchPanel<T> searchPanel;
	private T object;
	
	public ReferenceDataSearchDialog(String tittel,
			ReferenceDataSearchPanel<T> searchPanel) throws HeadlessException
	{
		super(MainFrame.getMainFrame(), tittel, true);
		this.searchPanel = searchPanel;
		searchPanel.setListener(this);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(searchPanel, BorderLayout.CENTER);
	}
	
	public T display(int width, int height)
	{
		setSize(width, height);
		GuiUtil.center(this);
		// Blocks because the dialog is modal, returning only after objectSelected has disposed it.
		setVisible(true);
		return object;
	}


	public void objectSelected(T object)
	{
		this.object = object;
		dispose();		
	}
}
