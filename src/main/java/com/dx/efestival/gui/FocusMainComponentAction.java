/*
 * Action on control M that finds the EfestivalWindow enclosing the focused component and returns
 * focus to its main list. Nothing happens when no component has focus or the focus lies outside
 * such a window.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

public class FocusMainComponentAction extends GenericAction {
	public FocusMainComponentAction() {
		super("Velg liste", "Velg liste", null, "control M");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focusOwner != null) {
			EfestivalWindow efestivalWindow = (EfestivalWindow)GuiUtil.getSuperParent(focusOwner, EfestivalWindow.class);
			if (efestivalWindow != null) {
				efestivalWindow.focusMainComponent();
			}
		}
	}
}
