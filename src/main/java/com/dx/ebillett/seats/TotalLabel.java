/*
 * Shows the basket total as bold 22-point right-aligned text with a ",-" suffix. It listens to the
 * ShoppingBasket singleton, sums the price of each basket row whenever the basket changes, and
 * goes back to the zero text when a transaction completes.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.Dimension;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class TotalLabel extends JLabel implements TransactionListener, ShoppingBasketListener {
  private NumberFormat numberFormat = NumberFormat.getNumberInstance();
  private String defaultText;
  
  public TotalLabel() {
    // Allows up to two decimals, so 150.5 is shown with its fraction and 150 without one.
    numberFormat.setMaximumFractionDigits(2);
    
    defaultText = numberFormat.format(0d) + ",-";
    setText(defaultText);
    setFont(getFont().deriveFont(Font.BOLD, 22f));
    Dimension ps = getPreferredSize();
    setHorizontalAlignment(RIGHT);
    
    ShoppingBasket.getInstance().addShoppingBasketListener(this);
    ShoppingBasket.getInstance().addTransactionListener(this);
    
    // The height comes from the bold font's preferred size; only the width is fixed, at 170.
    ps.width = 170;
    setPreferredSize(ps);
    
  }

  @Override
  public void transactionCompleted(int total) {
    setText(defaultText);
  }

  @Override
  public void transactionRolledBack() {
    
  }

  @Override
  public void shoppingBasketChanged(Show show, List<Seat> seats) {
    ShoppingBasket shoppingBasket = ShoppingBasket.getInstance();
    
    int total = 0;
    for (int i = 0; i < shoppingBasket.getRowCount(); i++) {
      total += shoppingBasket.getPrice(i);
    }
    
    setText(numberFormat.format(total) + ",-");

  }
}
