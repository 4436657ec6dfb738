package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class EmptyShoppingBasketAction extends GenericAction {

	public EmptyShoppingBasketAction() {
		super("Tøm", "Tøm handlekurve", null, "ESCAPE");
	}

	public void actionPerformed(ActionEvent e) {
		ShowList showList = ShowList.getInstance();
		// Emptying only goes ahead when the show list or the basket holds focus, so Escape pressed
		// elsewhere does nothing; the client without seats has no show list and empties from anywhere.
		boolean correctFocus = showList == null || showList.hasFocus() || ShoppingBasketGUI.getInstance().hasFocus(); 
		// While the show list is editing, Escape only cancels the edit and the basket is left as
		// it is.
		if (showList != null && showList.isEditing()) {
			showList.cancelEditing();
		} else if (correctFocus && ShoppingBasket.getInstance().getRowCount() > 0) {
			if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du tømme handlekurven?", "Tøm handlekurv?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// 0 = YES_OPTION
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Tømmer handlekurv");
							ShoppingBasket.getInstance().deleteAllRows(false);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
	}
    	
}
