/*
 * Action that opens a given component in a modal ViewerDialog, with tittel used as both the
 * action's name and the dialog's title.
 */
package com.dx.ebillett.general.gui;

import com.dx.common.GenericAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class OpenViewDialogAction extends GenericAction {

	private Component content;
	private String tittel;
	private int height;
	private int width;
	
	/**
	 * Constructor
	 * @param content
	 * @param tittel
	 * @param height
	 * @param width
	 */
	public OpenViewDialogAction(Component content, String tittel, int height, int width) {
		super(tittel, tittel, null);
		
		this.content = content;
		
		this.height = height;
		this.tittel = tittel;
		this.width = width;
	}

	public void actionPerformed(ActionEvent e) {
		// A new dialog is built around the same content component on every event, and width and
		// height are passed in display's width-then-height order, which differs from the
		// constructor's order.
		new ViewerDialog(tittel, content).display(width, height);
	}
}
