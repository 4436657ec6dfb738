/*
 * Action on control D that finds the EfestivalWindow enclosing the focused component and moves
 * focus into its selected detail tab. Nothing happens when no component has focus or the focus
 * lies outside such a window.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

public class FocusDetailComponentAction extends GenericAction {
	public FocusDetailComponentAction() {
		super("Velg detaljer", "Velg detaljer", null, "control D");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focusOwner != null) {
			EfestivalWindow efestivalWindow = (EfestivalWindow)GuiUtil.getSuperParent(focusOwner, EfestivalWindow.class);
			if (efestivalWindow != null) {
				efestivalWindow.focusDetails();
			}
		}
	}

}
