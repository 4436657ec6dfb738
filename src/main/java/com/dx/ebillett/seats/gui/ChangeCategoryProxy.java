/*
 * Key handler that turns a typed character into a category of the current show and applies it to
 * the row selected in the shopping basket GUI. keyPressed returns true only when a category
 * matched the key, and false otherwise.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.SeatUtil;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.KeyEventAdapter;

import java.awt.event.KeyEvent;

public class ChangeCategoryProxy extends KeyEventAdapter {
    private ShoppingBasketGUI shoppingBasketGUI;

    private ShowList showList;

    public ChangeCategoryProxy(ShoppingBasketGUI shoppingBasketGUI, ShowList showList) {
        super();
        this.shoppingBasketGUI = shoppingBasketGUI;
        this.showList = showList;
    }

    public boolean keyPressed(KeyEvent e) {
        Category category = SeatUtil.getCategoryByMnemonic(getShow(), e.getKeyChar());
        if (category != null) {
            ShoppingBasket.getInstance().changeCategory(shoppingBasketGUI.getSelectedRow(), category);
            return true;
        }

        return false;
    }

    /**
     * Uses the basket's selected show when the basket GUI has focus and a show is selected there.
     * Otherwise it falls back to the show list's selection, and returns null if neither has one.
     */
    private Show getShow() {
        if (shoppingBasketGUI.hasFocus()) {
            if (ShoppingBasket.getInstance().getSelectedShow() != null) {
                return ShoppingBasket.getInstance().getSelectedShow();
            }
        }

        if (showList.getSelectedShow() != null) {
            return showList.getSelectedShow();
        }

        return null;
    }
}
