package com.dx.gui;

import com.dx.common.GenericAction;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;

/**
 * Large flat button for an action, text under the icon; toggle actions keep a pressed state.
 */
public class BigToggleFocusButton extends JButton {

	public BigToggleFocusButton(Action action) {
		super(action);
		if (action instanceof GenericAction && ((GenericAction) action).isToggleAction()) {
			// A toggle model keeps the button selected after a click, so the action's on or off
			// state stays visible.
			setModel(new JToggleButton.ToggleButtonModel());
		}
		// Clicking the button leaves keyboard focus where it was.
		setFocusable(false);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setFont(getFont().deriveFont(Font.BOLD, 14f));
	}

	/**
	 * Always the touch-size FocusButtonUI, whatever the look and feel installs.
	 */
	public void setUI(ButtonUI ui) {
		super.setUI(new FocusButtonUI(true));
	}
}
