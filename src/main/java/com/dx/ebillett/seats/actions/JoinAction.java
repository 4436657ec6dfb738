/*
 * Action that merges the selected shopping-basket rows into one. setShoppingBasketGUI must be
 * called first to subscribe the action to the table selection. It is enabled only when more than
 * one row is selected and ShoppingBasket reports them as the same category.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An action for joining tickets in the shopping basket.
 * 
 */
@SuppressWarnings("serial")
public class JoinAction extends GenericAction implements ListSelectionListener {
	// Instance variables/components ///////////////////////////////////////////
	private ShoppingBasketGUI shoppingBasketGUI;

	// Constructor /////////////////////////////////////////////////////////////
	public JoinAction() {
		super("Samle", "Samle rader i handlekurv", ImageLoader.loadImageIcon("dx", "join.png"), "control J");
		setEnabled(false);
	}

	// Methods /////////////////////////////////////////////////////////////////
	/**
	 * Registers a ShoppingBasketGUI to join rows on.
	 * 
	 * @param shoppingBasketGUI
	 *            ShoppingBasketGUI to register.
	 */
	public void setShoppingBasketGUI(ShoppingBasketGUI shoppingBasketGUI) {
		this.shoppingBasketGUI = shoppingBasketGUI;
		shoppingBasketGUI.getSelectionModel().addListSelectionListener(this);
	}

	// Interface implementations ///////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		int row = shoppingBasketGUI.getSelectedRow();
		int[] rows = shoppingBasketGUI.getSelectedRows();
		// Clearing fires valueChanged with nothing selected, which disables the action until the
		// reselection below.
		shoppingBasketGUI.getSelectionModel().clearSelection();
		ShoppingBasket.getInstance().join(rows);
		// Reselects the old lead index, capped at the new row count. For example, with row 3
		// selected and five rows shrinking to four, min(3, 4) selects index 3.
		int toSelect = Math.min(row, ShoppingBasket.getInstance().getRowCount());
		shoppingBasketGUI.getSelectionModel().setSelectionInterval(toSelect, toSelect);
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			setEnabled(shoppingBasketGUI.getSelectedRowCount() > 1 && ShoppingBasket.getInstance().isSameCategory(shoppingBasketGUI.getSelectedRows()));
		}
	}
}
