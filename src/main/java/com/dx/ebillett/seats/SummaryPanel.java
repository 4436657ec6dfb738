/*
 * Shows the total of the last completed sale and the number and expiry of the last reservation,
 * next to a payment method label. It registers itself with the ShoppingBasket singleton and with
 * ReservationUtil on construction, and each callback rewrites one label.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.seats.gui.PaymentMethodLabel;
import com.dx.gui.Spacer;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SummaryPanel extends JPanel implements TransactionListener, ReservationListener {
	private JLabel lblLastTransaction;
	private JLabel lblLastReservation;
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	
  public SummaryPanel() {
  	ShoppingBasket.getInstance().addTransactionListener(this);
  	ReservationUtil.addListener(this);
  	// Two by two grid: each caption is followed by its value label.
  	JPanel pnlLabels = new JPanel(new GridLayout(2,2));
  	
  	this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
  	add(new PaymentMethodLabel());
  	add(new Spacer(50,1));
  	pnlLabels.add(new JLabel("Siste kjøp: "));
  	lblLastTransaction = new JLabel();
  	pnlLabels.add(lblLastTransaction);
  	lblLastReservation = new JLabel();
  	pnlLabels.add(new JLabel("Siste reservasjon: "));
  	pnlLabels.add(lblLastReservation);
  	add(pnlLabels);
  }
  
  public void transactionCompleted(int totalSum) {
  		// A total of 350 shows as "350,-".
  		lblLastTransaction.setText(totalSum +",-");
  }
  
  public void transactionRolledBack() {
  	// A rollback blanks the figure with a single space.
  	lblLastTransaction.setText(" ");
  }
  
  public void newReservation(Reservation reservation) {
  	// Reservation number, then the expiry date in the default locale's short date format.
  	lblLastReservation.setText(String.valueOf(reservation.getReservationNumber()+", "+ dateFormat.format(reservation.getExpiration())));
  }
}
