/*
 * Action that splits the selected shopping-basket row into smaller rows. setShoppingBasketGUI must
 * be called first, because it subscribes the action to the table's selection. The action stays
 * disabled until a row is selected. For a row holding more than two tickets the user may choose a
 * group size; otherwise the row is broken into single rows.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * An action for splitting multiple tickets to single tickets.
 * 
 */
@SuppressWarnings("serial")
public class BreakupAction extends GenericAction implements ListSelectionListener {
	// Instance variables/components ///////////////////////////////////////////
	private ShoppingBasketGUI shoppingBasketGUI;

	// Constructor /////////////////////////////////////////////////////////////
	public BreakupAction() {
		super("Bryt", "Bryt rad i handlekurv", ImageLoader.loadImageIcon("dx", "split.png"), "control B");
		// Disabled until a GUI is registered and reports a selected row.
		setEnabled(false);
	}

	// Methods /////////////////////////////////////////////////////////////////
	/**
	 * Registers a ShoppingBasketGUI to split rows on.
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
		// Rows with two tickets or fewer skip the prompt. For example, a count of 2 goes straight
		// to breakSelectedRow, while a count of 5 asks for a size.
		if (ShoppingBasket.getInstance().getAntall(row) > 2) {
			SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Bryt rader", "Velg antall å bryte i. La være tom for enkeltrader.");
			String input = inputDialog.getInput();
			// A null input leaves the basket unchanged.
			if (input != null) {
				// Empty text means single rows, the same result as the no-prompt branch.
				if (input.length() == 0) {
					((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow();
				} else {
					try {
						// Non-numeric text such as "abc" throws NumberFormatException, which is
						// swallowed, so the row stays as it was.
						Integer antall = Integer.valueOf(input);
						((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow(antall);
					} catch (NumberFormatException e1) {
						;// Invalid input.
					}
				}
			}
		} else {
			((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow();
		}
		// Reselects the same index afterwards, including when the prompt produced no change.
		shoppingBasketGUI.getSelectionModel().setSelectionInterval(row, row);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Enabled for any selection of at least one row.
		if (!e.getValueIsAdjusting())
			setEnabled(shoppingBasketGUI.getSelectedRow() >= 0);
	}
}
