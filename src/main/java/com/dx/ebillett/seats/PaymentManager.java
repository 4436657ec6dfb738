/*
 * Holds one PaymentMethod per Payment.PaymentMethod value and tracks which one is current, as a
 * singleton created on first use. It registers itself with ShoppingBasket so that the current
 * method returns to the default when the basket empties or a transaction completes or rolls back.
 * A sale goes through createTransaction: the method handles the payment, then a Purchase, a
 * payment_transaction row and a settlement row are written. Refunds create a negative transaction
 * from the original and pay it back by credit or cash. Listeners are told of each method change,
 * and the basket customer is cleared.
 */
package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.Purchase;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SettlementCondition;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentManager implements ShoppingBasketListener, TransactionListener {
	private PaymentMethod currentPaymentMethod;
	/**
	 * The value that the current method is reset to after each sale, rollback or emptied basket.
	 */
	private Payment.PaymentMethod defaultPaymentMethod; 
	/**
	 * Each PaymentMethod here is created once in the constructor and reused for every sale;
	 * getPaymentMethod returns null for any value not registered there.
	 */
	private HashMap<Payment.PaymentMethod, PaymentMethod> methods = new HashMap<Payment.PaymentMethod, PaymentMethod>();
	private ArrayList<PaymentManagerListener> listeners = new ArrayList<PaymentManagerListener>();
	private static PaymentManager instance = null;
	private PaymentManager() {
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
		methods.put(Payment.PaymentMethod.CASH, new CashPayment());
		methods.put(Payment.PaymentMethod.CARD, new CardPayment());
		methods.put(Payment.PaymentMethod.CREDIT, new CreditPayment());
		methods.put(Payment.PaymentMethod.INTERNET, new InternetPayment());
		// CREDIT when the credit_default setting is true, otherwise CASH; a missing setting counts
		// as false.
		defaultPaymentMethod = Settings.getInstance().getValueAsBoolean("credit_default", false) ? Payment.PaymentMethod.CREDIT : Payment.PaymentMethod.CASH;
		currentPaymentMethod = methods.get(defaultPaymentMethod);
	}

	/**
	 * Created on the first call; the constructor registers the instance with the ShoppingBasket
	 * singleton, so that basket must be usable by then.
	 */
	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}
	
	public void addPaymentManagerListener(PaymentManagerListener listener) {
		listeners.add(listener);
	}

	public void removePaymentManagerListener(PaymentManagerListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Uses whichever method is current at call time.
	 */
	public SaleTransaction createTransaction(double amount, int number) throws Exception {
		return createTransaction(currentPaymentMethod, amount, number);
	}
	
	/**
	 * Example: refunding a 300.0 sale of 2 tickets creates a -300.0 transaction built with the
	 * original, pays it back and, if the original has a purchase, writes settlement rows with
	 * count -2. The refund goes back by credit only when the original was paid by exactly one
	 * CREDIT payment; any other mix is refunded as cash. Throws if no payments are found for the
	 * original.
	 */
	public SaleTransaction refundTransaction(SaleTransaction transaction, int number) throws Exception {
		SaleTransaction newTransaction = DataObject.create(SaleTransaction.class, new Object[]{-1.0 * transaction.getAmount(), transaction});
		List<Payment> payments = DataObject.load(Payment.class, "select * from eb_betaling where trans_id = ?", transaction.getID());
		if (payments == null || payments.size() == 0) {
			throw new Exception("Finner ikke igjen betalingsmåter");
		}
		PaymentMethod paymentMethod = null;
		if (payments.size() == 1 && payments.get(0).getPaymentMethod() == Payment.PaymentMethod.CREDIT) {
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CREDIT);
		} else {
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CASH);
		}
		paymentMethod.handlePayment(newTransaction, -1.0 * transaction.getAmount());
		if (transaction.getPurchase() != null) {
			createSettlementData(transaction.getPurchase(), paymentMethod, Util.amountInt(-1.0 * transaction.getAmount()), number * -1);
		}
		return newTransaction;
	}
	
	/**
	 * All tickets must belong to one sale transaction, and their prices are summed into the refund
	 * amount. Example: tickets of 100, 100 and 150 from the same sale give a -350 refund and a
	 * settlement count of -3. An empty list returns null without touching the database.
	 */
	public SaleTransaction refundTransaction(List<TicketVar> tickets) throws Exception {
		double amount = 0;
		long saleTransactionID = -1;
		for (int i=0;i<tickets.size();i++) {
			TicketVar ticketVar = tickets.get(i);
			if (saleTransactionID == -1) {
				saleTransactionID = ticketVar.getTransactionID();
			} else if (saleTransactionID != ticketVar.getTransactionID()) {
				throw new Exception("Kan ikke annullere billetter fra forskjellige salg");
			}
			amount+= ticketVar.getPrice();
		}
		if (saleTransactionID == -1) {
			return null;
		}
		List<SaleTransaction> list = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", saleTransactionID);
		if (list == null || list.size() == 0) {
			throw new Exception("Finner ikke igjen transaksjon");
		}
		SaleTransaction old = list.get(0);
		SaleTransaction newTransaction = DataObject.create(SaleTransaction.class, new Object[]{-1.0 * amount, old});
		List<Payment> payments = DataObject.load(Payment.class, "select * from eb_betaling where trans_id = ?", old.getID());
		if (payments == null || payments.size() == 0) {
			throw new Exception("Finner ikke igjen betalingsmåter");
		}
		PaymentMethod paymentMethod = null;
		if (payments.size() == 1 && payments.get(0).getPaymentMethod() == Payment.PaymentMethod.CREDIT) {
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CREDIT);
		} else {
			paymentMethod = getPaymentMethod(Payment.PaymentMethod.CASH);
		}
		paymentMethod.handlePayment(newTransaction, -1.0 * amount);
		// The purchase is found through the first ticket only; when none is found the refund is
		// still paid, but no settlement rows are written.
		List<Purchase> purchases = DataObject.load(Purchase.class, "SELECT purchase.* FROM " +
				"ixshow_tickets " +
				"JOIN purchase_item ON ixshow_tickets.purchase_item_id = purchase_item.id " +
				"JOIN purchase ON purchase_item.purchase_id = purchase.id " +
				"WHERE ixshow_tickets.id = ?", tickets.get(0).getID());
		if (purchases != null && purchases.size() > 0) {
			createSettlementData(purchases.get(0), paymentMethod, Util.amountInt(-amount), tickets.size() * -1);
		}
		return newTransaction;
	}
	
	/**
	 * The payment is handled before any purchase or settlement rows exist, so those are written
	 * only for accepted payments. A false result, or any exception, including one while writing
	 * settlement data, deletes the new transaction; the caller gets null or the rethrown
	 * exception.
	 */
	public SaleTransaction createTransaction(PaymentMethod method, double amount, int number) throws Exception {
		SaleTransaction transaction = DataObject.create(SaleTransaction.class, new Object[]{amount});
		try {
			if (method.handlePayment(transaction, amount)) {
				long partnerID = Connection.getInstance().getPartner().getPartnerID();
				int amountInt = Util.amountInt(amount);
				Purchase purchase = DataObject.create(Purchase.class, new Object[]{partnerID, amountInt});
				createSettlementData(purchase, method, amountInt, number);
				transaction.setPurchase(purchase);
				return transaction;
			} else {
				transaction.delete();
				return null;
			}
		} catch (Exception e) {
			transaction.delete();
			throw e;
		}
	}

	/**
	 * Writes one payment_transaction row and one settlement row linked to it by the id that
	 * Database.execute returns. Only a CashPayment instance is recorded as cash; card, credit and
	 * internet payments are all recorded as credit.
	 */
	private void createSettlementData(Purchase purchase,
			PaymentMethod paymentMethod, int amountInt, int number) throws DatabaseException {
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		long paymentId = Database.execute("insert into payment_transaction (purchase_id, amount_int, payment_type, status, transaction_cost_int, test_transaction, date_time) values (?, ?, ?, 'ok', 0, ?, now())", 
				purchase.getId(),
				amountInt,
				paymentMethod.getClass() == CashPayment.class ? "cash" : "credit",
				partnerID == 96l);
		// The base fee is scaled by the ticket count and by 100, so a base fee of 5 for 2 tickets
		// stores 1000; for refunds the negative count makes this negative.
		SettlementCondition settlementCondition = Connection.getInstance().getSettlementCondition();
		Database.execute("insert into settlement (settlement_condition_id, vat_id, count, price_int, " +
				"handling_fee_customer_int, " +
				"transaction_fee_customer_int, " +
				"handling_fee_partner_int, " +
				"transaction_fee_partner_int, " +
				"base_fee_int, " +
				"vat_int, payment_transaction_id) " +
				"values (?, " +
				"4, ?, 0, " +
				"0, " +
				"0, " +
				"0, " +
				"0, " +
				"?, " +
				"0, ?)", 
		settlementCondition.getId(),
		number,
		settlementCondition.getBaseFee() * number * 100,
		paymentId 
		);
	}
	
	/**
	 * Clears the basket customer before telling listeners, in registration order, about the new
	 * method.
	 */
	private void firePaymentChanged() {
		ShoppingBasket.getInstance().setCustomer(null);
		for (int i=0;i<listeners.size();i++){
			listeners.get(i).methodChanged(currentPaymentMethod);
		}
	}

	/**
	 * Listeners are notified even when the method is unchanged.
	 */
	public void setCurrentPaymentMethod(Payment.PaymentMethod method) {
		this.currentPaymentMethod = methods.get(method);
		firePaymentChanged();
	}

	public PaymentMethod getCurrentPaymentMethod() {
		return currentPaymentMethod;
	}

	/**
	 * Resets to the default only when the basket has no rows; other changes keep the chosen
	 * method.
	 */
	public void shoppingBasketChanged(Show show, List<Seat> seats) {
		if (ShoppingBasket.getInstance().getRowCount() == 0) {
			setCurrentPaymentMethod(defaultPaymentMethod);
		}
	}

	public PaymentMethod getPaymentMethod(Payment.PaymentMethod method) {
		return methods.get(method);
	}

	public void transactionCompleted(int additionalCosts) {
		setCurrentPaymentMethod(defaultPaymentMethod);
	}

	public void transactionRolledBack() {
		setCurrentPaymentMethod(defaultPaymentMethod);
	}
	
	/**
	 * Also makes the new default current at once, which notifies listeners and clears the basket
	 * customer.
	 */
	public void setDefaultPaymentMethod(Payment.PaymentMethod method) {
		defaultPaymentMethod = method;
		setCurrentPaymentMethod(defaultPaymentMethod);
	}
}
