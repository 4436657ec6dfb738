/*
 * Toolbar action that, when fired, makes its fixed input handler the active tool of an
 * ImageEditor. The editor passes the handler on to its panel, where selecting the already active
 * handler switches it off instead.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SelectInputHandlerAction extends GenericAction {
	private InputHandler		inputHandler;
	private ImageEditor			editor;

	public SelectInputHandlerAction (ImageEditor editor, InputHandler inputHandler, String title, String longDescription, Icon icon) {
		super (title, longDescription, icon);
		this.editor = editor;
		this.inputHandler = inputHandler;
	}

	public void actionPerformed (ActionEvent e) {
		editor.setInputHandler (inputHandler);
	}
}
