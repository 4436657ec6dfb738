/*
 * Callback receiving a show and its seats when the basket changes.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.util.List;

public interface ShoppingBasketListener {
	void shoppingBasketChanged(Show show, List<Seat> seats);
}
