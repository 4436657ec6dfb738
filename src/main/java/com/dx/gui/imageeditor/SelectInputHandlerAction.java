/*
 * An action that switches an ImageEditor to one fixed InputHandler when triggered, so each toolbar
 * button or menu item can select its own tool. Name, description and icon go straight to
 * GenericAction.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SelectInputHandlerAction extends GenericAction {
    private InputHandler inputHandler;
    private ImageEditor editor;

    public SelectInputHandlerAction(ImageEditor editor, InputHandler inputHandler, String name, String description, Icon icon) {
        super(name, description, icon);
        this.editor = editor;
        this.inputHandler = inputHandler;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setInputHandler(inputHandler);
    }
}
