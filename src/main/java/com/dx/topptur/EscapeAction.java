/*
 * Handles the Escape key by focus owner: a field inside an EditPersonPanel sends focus back to the
 * frame's person table, and a focused PersonSaleTable handles escape itself.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.util.DXKeyboardManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class EscapeAction extends GenericAction {

	public EscapeAction() {
		super("escape", "escape", null, "ESCAPE");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Component focusOwner = DXKeyboardManager.getInstance().getFocusOwner();
		Component parent = GuiUtil.getParent(focusOwner, EditPersonPanel.class);
		// Any other focus owner, outside an EditPersonPanel, makes Escape do nothing.
		if (!(focusOwner instanceof PersonSaleTable) && parent != null) {
			TopTourSaleFrame parent2 = (TopTourSaleFrame) GuiUtil.getParent(parent, TopTourSaleFrame.class);
			parent2.focusPersonTable();
		} else if (focusOwner instanceof PersonSaleTable) {
			((PersonSaleTable)focusOwner).handleEscape();
		}
	}
}
