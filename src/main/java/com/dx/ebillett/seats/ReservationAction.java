/*
 * An action labelled "Reserver" with shortcut control R opens the reservation dialog. It listens
 * to the basket's table model and recomputes whether it is enabled on every change.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ReservationAction extends GenericAction implements TableModelListener {

	public ReservationAction() {
		super("Reserver", "Reserver fra handlekurv",
			ImageLoader.loadImageIcon("dx", "save.png"), "control R");
		ShoppingBasket.getInstance().addTableModelListener(this);
		setEnabled(false);
	}

	/**
	 * If the basket's seats are not locked, nothing happens and no message is shown.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Check if the seats are locked.
		if (ShoppingBasket.getInstance().isSeatsLocked())
			new ReservationDialog().displayDialog();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// The action is enabled only when the basket has included entries, allows reserving and is
		// valid. It stays disabled until the first table event arrives.
		setEnabled(ShoppingBasket.getInstance().hasIncludedEntries() && ShoppingBasket.getInstance().canReservate()
		                                                             && ShoppingBasket.getInstance().isValid());
	}
}
