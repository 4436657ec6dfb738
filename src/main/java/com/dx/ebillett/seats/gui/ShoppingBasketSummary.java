/*
 * Shows a right-aligned "Totalt" line with the basket's total amount. At construction it
 * subscribes itself to the singleton ShoppingBasket for both basket and transaction events. On
 * each basket change it reads the total again from the basket, ignoring the event's arguments,
 * then formats it and appends ",-". When a transaction completes or rolls back, it blanks the
 * label.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.TextUtil;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;
import com.dx.ebillett.seats.TransactionListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ShoppingBasketSummary extends JPanel implements ShoppingBasketListener, TransactionListener {

	private JLabel lblTotalt = new JLabel();

	public ShoppingBasketSummary() {
		super(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		
		add(new JLabel("Totalt: "));
		// A fixed width keeps the amount's right edge in place as the text length changes.
		lblTotalt.setPreferredSize(new Dimension(100, 18));
		lblTotalt.setBorder(new LineBorder(true, false, false, true, new Insets(0, 0, 0, 2)));
		lblTotalt.setHorizontalAlignment(SwingConstants.RIGHT);
		add(lblTotalt);
		
		setOpaque(false);
		
		// Registration happens on the singleton, so each new instance adds another listener.
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
	}

	public void shoppingBasketChanged(Show show, List<Seat> seats) {
		float amount = ShoppingBasket.getInstance().getTotalAmount();
		lblTotalt.setText(TextUtil.format((amount)) + ",-");
	}

	public void transactionCompleted(int total) {
		lblTotalt.setText("");
	}

	public void transactionRolledBack() {
		lblTotalt.setText("");
	}
	

}
