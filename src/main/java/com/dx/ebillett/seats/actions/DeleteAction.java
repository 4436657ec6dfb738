package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An action for deleting tickets from the shopping basket.
 * 
 */
@SuppressWarnings("serial")
public class DeleteAction extends GenericAction implements ListSelectionListener {
	// Instance variables/components ///////////////////////////////////////////
	private ShoppingBasketGUI shoppingBasketGUI;

	// Constructor /////////////////////////////////////////////////////////////
	public DeleteAction() {
		// Bound to the Delete key. Disabled until a row is selected.
		super("Slett", "Slett fra handlekurven", ImageLoader.loadImageIcon("dx", "delete.png"), "DELETE");
		setEnabled(false);
	}

	// Methods /////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		// Only allow delete when seats are locked.
		if (ShoppingBasket.getInstance().isSeatsLocked()) {
			// Deletes all selected rows. If seats are not locked, the click silently does nothing.
			shoppingBasketGUI.deleteSelectedRows();	
		}
	}

	/**
	 * Registers a ShoppingBasketGUI to delete rows from.
	 * 
	 * @param shoppingBasketGUI
	 *            ShoppingBasketGUI to register.
	 */
	public void setShoppingBasketGUI(ShoppingBasketGUI shoppingBasketGUI) {
		// Must be called before use, because both the action and the enabled-state listener read
		// this field.
		this.shoppingBasketGUI = shoppingBasketGUI;
		shoppingBasketGUI.getSelectionModel().addListSelectionListener(this);
	}

	// Interface implementations ///////////////////////////////////////////////
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate selection events and enables the action whenever at least one row
		// is selected.
		if (!e.getValueIsAdjusting())
			setEnabled(shoppingBasketGUI.getSelectedRow() >= 0);
	}
}
