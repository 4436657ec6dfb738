/*
 * Clears the shopping basket when triggered (key string "control DELETE"). It listens to basket
 * changes and is enabled only while the basket holds at least one row, starting disabled until the
 * first change.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;

import java.awt.event.ActionEvent;
import java.util.List;

public class ResetAction extends GenericAction implements ShoppingBasketListener {
    public ResetAction() {
        super("Nullstill", "Nullstill transaksjon", null, "control DELETE");
        ShoppingBasket.getInstance().addShoppingBasketListener(this);
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        ShoppingBasket.getInstance().deleteAllRows();
    }

    public void shoppingBasketChanged(Show show, List<Seat> seats) {
        setEnabled(ShoppingBasket.getInstance().getRowCount() > 0);
    }
}
