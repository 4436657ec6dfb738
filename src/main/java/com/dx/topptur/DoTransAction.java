/*
 * Toolbar or menu action, bound to Ctrl+Enter, that completes the shopping basket's transaction;
 * it follows the basket's table model and is enabled only while the basket reports itself valid
 * for sale.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class DoTransAction  extends GenericAction implements TableModelListener {
	public DoTransAction() {
		super("Gjennomfør transaksjon", "Gjennomfør transaksjon", null, "control ENTER");
		// Starts disabled and changes only when the basket's table model fires an event.
		setEnabled(false);
		TopTourShoppingBasket.getInstance().getModel().addTableModelListener(this);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		TopTourShoppingBasket.getInstance().doTransaction();
	}
	@Override
	public void tableChanged(TableModelEvent e) {
		setEnabled(TopTourShoppingBasket.getInstance().isValidForSale());
	}
}
