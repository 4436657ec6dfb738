package com.dx.ebillett.backend;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Add selected seats in a seat layout diagram
 * @see SalEditor 
 */
public class SalEditorAddAction extends GenericAction {
	private SalEditorDialog dialog;
	
	public SalEditorAddAction(SalEditorDialog dialog){
		super("Legg til ","Legg til sete igjen",loadImageIcon("dx", "add.png"));
		this.dialog = dialog;
		// Starts disabled. The dialog is expected to enable it when seats are selected.
		setEnabled(false);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.addSelected();
	}
}
