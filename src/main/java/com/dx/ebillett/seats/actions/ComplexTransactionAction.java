/*
 * Action that opens the complex transaction dialog. It subscribes to the shared ShoppingBasket's
 * table model and is enabled only while the basket has at least one row, recomputing this on every
 * model change.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ComplexTransactionDialog;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
public class ComplexTransactionAction extends GenericAction implements TableModelListener {
	public ComplexTransactionAction() {
		super("Transaksjon", "Gjennomfør transaksjon", ImageLoader.loadImageIcon("dx", "dollar.png"), "control T");
		// Starts disabled; only a basket change event can enable it, even if rows already exist at
		// construction.
		setEnabled(false);
		ShoppingBasket.getInstance().addTableModelListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		new ComplexTransactionDialog().displayDialog();
	}
	
	public void tableChanged(TableModelEvent e) {
		setEnabled(ShoppingBasket.getInstance().getRowCount() > 0);
	}
}
