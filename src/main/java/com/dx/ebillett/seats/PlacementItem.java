/*
 * A large right-aligned label shows where the basket's active seats are whenever the basket
 * changes. It is blanked when a transaction completes or is rolled back, and when a new
 * reservation is made.
 */
package com.dx.ebillett.seats;

import com.dx.common.SmoothLabel;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

/*
 * Label showing the location of the active seats in the shopping basket.
 * Cleared when a transaction is completed or rolled back and on new reservations.
 */
public class PlacementItem extends SmoothLabel  
	implements ShoppingBasketListener, TransactionListener, ReservationListener {
	
	public PlacementItem() {
		setPreferredSize(new Dimension(500, 30));
		setVerticalAlignment(SmoothLabel.TOP);
		setHorizontalAlignment(SmoothLabel.RIGHT);
		
		Font defaultFont = getFont();
		// This keeps the default font's family and style and only raises its size to 26 points.
		setFont(defaultFont.deriveFont(26F));

		// Registering here means each label starts receiving basket, transaction and reservation
		// events as soon as it is built.
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
		ReservationUtil.addListener(this);
	}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> seats) {
		// The text is built only from the changed seats that the basket reports as active for this
		// show.
		setText(ShoppingBasket.getInstance().getSeatLocation(show,
		ShoppingBasket.getInstance().getActiveSeats(show, seats)));
	}

	@Override
	public void transactionCompleted(int mode) {
		setText("");		
	}

	@Override
	public void transactionRolledBack() {
		setText("");		
	}
	
	@Override
	public void newReservation(Reservation newReservation) {
		setText("");
	}
}
