/*
 * Routes key presses to ShoppingBasket.move. It uses the show list's selected show when the list
 * has focus, otherwise the basket's selected show, and returns false when neither applies.
 */
package com.dx.ebillett.seats.gui;

import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.gui.KeyEventAdapter;

import java.awt.event.KeyEvent;

public class SeatsMoveProxy extends KeyEventAdapter {
	
	private ShowList showList;

	public SeatsMoveProxy(ShowList showList){
		this.showList = showList;
	}
	
	
	@Override
	public boolean keyPressed(KeyEvent e) {

		if(showList.hasFocus() && showList.getSelectedShow()!=null){
			// With Alt held, the key is left unhandled.
			if(e.isAltDown()) return false;
			return ShoppingBasket.getInstance().move(e, showList.getSelectedShow());
		}
		else if(ShoppingBasket.getInstance().getSelectedShow()!=null){
			return ShoppingBasket.getInstance().move(e,ShoppingBasket.getInstance().getSelectedShow());
		}
		
		return false;
	}
	
}
