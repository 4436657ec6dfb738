package com.dx.ebillett.models;

import com.dx.common.Logger;
import com.dx.common.Reference;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.ebillett.seats.db.SeatTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the sale being counted (tickets per show and category) and the last completed one, tells
 * listeners when a sale is reset, completed or rolled back, and returns (annuls) sold tickets.
 */
public class TransactionManager {
	/** Held by code that must not run while a sale is written. */
	public static final Object mutex = new Object();

	/**
	 * Created lazily in getInstance, which is synchronized on the class.
	 */
	private static TransactionManager instance;

	private Transaction currentTransaction = new Transaction();
	private Transaction lastTransaction;
	private final ArrayList<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();
	private final ArrayList<CategoryChangeListener> categoryListeners = new ArrayList<CategoryChangeListener>();

	private TransactionManager() {
	}

	public static synchronized TransactionManager getInstance() {
		if (instance == null) {
			instance = new TransactionManager();
		}
		return instance;
	}

	public void addTransactionListener(TransactionListener listener) {
		synchronized (transactionListeners) {
			transactionListeners.add(listener);
		}
	}

	public void addCategoryChangeListener(CategoryChangeListener listener) {
		synchronized (categoryListeners) {
			categoryListeners.add(listener);
		}
	}

	public Transaction getCurrentTransaction() {
		// Read without taking mutex, so a caller may get the sale that was current just before a
		// swap.
		return currentTransaction;
	}

	public Transaction getLastTransaction() {
		return lastTransaction;
	}

	public int getTotalTickets() {
		return currentTransaction.getTotalTickets();
	}

	public int getTotalTickets(Show show) {
		return currentTransaction.getTotalTickets(show);
	}

	public int getAntall(Category category) {
		return currentTransaction.getAntall(category);
	}

	/**
	 * Sets the count of the category in the current sale; 0 takes it out.
	 */
	public void setAntall(Show show, Category category, int antall) {
		// Listeners are fired after mutex is released, so they never run while holding it.
		synchronized (mutex) {
			currentTransaction.categoryChanged(show, category, antall);
		}
		fireCategoryChanged();
	}

	public Collection<Show> getShows() {
		return currentTransaction.getShows();
	}

	public List<Category> getCategories(Show show) {
		return currentTransaction.getCategories(show);
	}

	public boolean isOverSold() {
		return currentTransaction.isOverSold();
	}

	public boolean isBelowMinimum() {
		return currentTransaction.isBelowMinimum();
	}

	/**
	 * Starts a new, empty sale without telling the transaction listeners.
	 */
	public void clear() {
		synchronized (mutex) {
			currentTransaction = new Transaction();
		}
		// Category listeners hear about the empty sale even though transaction listeners do not.
		fireCategoryChanged();
	}

	/**
	 * The sale being counted is dropped.
	 */
	public void transactionReset() {
		clear();
		for (TransactionListener listener : getTransactionListeners()) {
			listener.transactionReset();
		}
	}

	/**
	 * The current sale became the last one; a new, empty one starts.
	 */
	public void transactionCompleted() {
		synchronized (mutex) {
			lastTransaction = currentTransaction;
			currentTransaction = new Transaction();
		}
		for (TransactionListener listener : getTransactionListeners()) {
			listener.transactionCompleted();
		}
		fireCategoryChanged();
	}

	public void lastTransactionRolledBack() {
		lastTransaction = null;
		for (TransactionListener listener : getTransactionListeners()) {
			listener.lastTransactionRolledBack();
		}
		fireCategoryChanged();
	}

	/**
	 * Part of a sale went through: the completed part is the last transaction and the rest stays
	 * as the current one.
	 */
	public void transactionPartiallyCompleted(Transaction completed, Transaction rest) {
		synchronized (mutex) {
			lastTransaction = completed;
			currentTransaction = rest;
		}
		for (TransactionListener listener : getTransactionListeners()) {
			// A partial completion reaches listeners as an ordinary completion.
			listener.transactionCompleted();
		}
		fireCategoryChanged();
	}

	private List<TransactionListener> getTransactionListeners() {
		synchronized (transactionListeners) {
			// Listeners are notified from a copy, so a listener may register another during
			// notification without a ConcurrentModificationException.
			return new ArrayList<TransactionListener>(transactionListeners);
		}
	}

	private void fireCategoryChanged() {
		ArrayList<CategoryChangeListener> copy;
		synchronized (categoryListeners) {
			copy = new ArrayList<CategoryChangeListener>(categoryListeners);
		}
		// One event object is shared by every listener.
		CategoryChangeEvent event = new CategoryChangeEvent(this);
		for (CategoryChangeListener listener : copy) {
			listener.categoryChanged(event);
		}
	}

	// ------------------------------------------------------------------ returns

	/**
	 * Annuls the tickets with the given numbers and refunds them. Returns the numbers that could
	 * not be annulled; shows gets the shows touched.
	 */
	public List<Long> returnTickets(List<Long> ticketNumbers, Reference<Boolean> returned, List<Show> shows) throws DatabaseException {
		return returnTickets(ticketNumbers, true, returned, shows);
	}

	public List<Long> returnTickets(List<Long> ticketNumbers, Reference<Boolean> returned) throws DatabaseException {
		return returnTickets(ticketNumbers, true, returned, null);
	}

	/**
	 * For each number (ticket number, or the row id the ticket number was made from) of this
	 * partner's sold tickets: a return row is written, the ticket is marked annulled ("A"), the sold
	 * count lowered and its seat freed. With refund, the amount is paid back per original sale.
	 * Used, annulled or unknown tickets are left out and returned; returned.ref tells whether any
	 * ticket was annulled.
	 */
	public List<Long> returnTickets(List<Long> ticketNumbers, boolean refund, Reference<Boolean> returned, List<Show> shows) throws DatabaseException {
		ArrayList<Long> notReturned = new ArrayList<Long>();
		AccessToken token = Connection.getInstance().getAccessToken();
		// Only tickets of the logged-in partner are found.
		long partnerID = Connection.getInstance().getPartner().getPartnerID();

		// Tickets grouped by the sale they belong to, since each sale is refunded on its own.
		Map<Long, List<TicketVar>> bySale = new LinkedHashMap<Long, List<TicketVar>>();
		Map<TicketVar, Long> numbers = new LinkedHashMap<TicketVar, Long>();
		for (Long number : ticketNumbers) {
			TicketVar ticket = findTicket(number, partnerID);
			// A ticket already collected is reported as not returned, so it is never annulled
			// twice.
			if (ticket == null || ticket.isUsed() || ticket.isAnnulled() || ticket.getAntall() <= 0 || numbers.containsKey(ticket)) {
				notReturned.add(number);
				continue;
			}
			numbers.put(ticket, number);
			List<TicketVar> list = bySale.get(ticket.getTransactionID());
			if (list == null) {
				list = new ArrayList<TicketVar>();
				bySale.put(ticket.getTransactionID(), list);
			}
			list.add(ticket);
		}

		int count = 0;
		// All writes for every sale happen under mutex.
		synchronized (mutex) {
			for (Map.Entry<Long, List<TicketVar>> sale : bySale.entrySet()) {
				List<TicketVar> tickets = sale.getValue();
				List<TicketVar> done = new ArrayList<TicketVar>();
				try {
					SaleTransaction refundTransaction = null;
					// Sales with a key of 0 or less are annulled without a refund, and
					// returnTicket gets a null refund transaction.
					if (refund && sale.getKey() > 0) {
						refundTransaction = PaymentManager.getInstance().refundTransaction(tickets);
					}
					// One credit item per original purchase item, shared by every ticket of this
					// sale that came from it.
					Map<Long, PurchaseItem> creditItems = new LinkedHashMap<Long, PurchaseItem>();
					for (TicketVar ticket : tickets) {
						returnTicket(ticket, token, refundTransaction, creditItems, shows);
						count++;
						done.add(ticket);
					}
				} catch (DatabaseException e) {
					// A database error stops the whole return. Sales handled before it stay
					// annulled, and returned is left unset.
					throw e;
				} catch (Exception e) {
					// Any other error marks only this sale's unfinished tickets as not returned,
					// and the loop goes on with the next sale.
					Logger.log(Logger.LogType.ERROR, "Annulering feilet: %s", e);
					for (TicketVar ticket : tickets) {
						if (!done.contains(ticket)) {
							notReturned.add(numbers.get(ticket));
						}
					}
				}
			}
		}
		if (returned != null) {
			// True as soon as one ticket was annulled, even when others failed.
			returned.ref = count > 0;
		}
		return notReturned;
	}

	private void returnTicket(TicketVar ticket, AccessToken token, SaleTransaction refundTransaction, Map<Long, PurchaseItem> creditItems, List<Show> shows) throws Exception {
		TicketVar returnedTicket = new TicketVar(ticket, token.getUserID(), refundTransaction);
		returnedTicket.create(ticket.getPartnerID(), token.getLocationPos());
		returnedTicket.setCashRegisterNumber(CashRegisterManager.getInstance().getCashRegisterNumber());
		if (ticket.getPurchaseItemID() > 0) {
			PurchaseItem credit = creditItems.get(ticket.getPurchaseItemID());
			if (credit == null) {
				credit = PurchaseItem.createCreditItem(ticket.getPurchaseItemID());
				if (credit != null) {
					// Starts at 0 and drops by one per ticket, e.g. three tickets from one
					// purchase item give -3.
					credit.setCount(0);
					creditItems.put(ticket.getPurchaseItemID(), credit);
				}
			}
			if (credit != null) {
				credit.setCount(credit.getCount() - 1);
				credit.save();
				returnedTicket.setPurchaseItemID(credit.getID());
			}
		}
		returnedTicket.save();

		// The original points to its return row.
		ticket.setRefID(returnedTicket.getID());
		ticket.setStatus("A");
		ticket.save();

		// Without a loaded model or a known show, the sold count is lowered directly in the
		// database.
		Show show = InternalModel.isInitialized() ? InternalModel.getInstance().getShow(ticket.getShowID()) : null;
		if (show != null) {
			show.updateSolgtAntall(-ticket.getAntall());
			if (shows != null && !shows.contains(show)) {
				shows.add(show);
			}
		} else {
			Database.execute("update ixshow_sale set solgt_antall = solgt_antall - ? where ixshow_id = ?", ticket.getAntall(), ticket.getShowID());
		}
		if (ticket.isSeatTicket()) {
			List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where id = ?", ticket.getSeatID());
			SeatTransaction.unlockSeats(seats, ticket.getShowID(), null, false);
		}
	}

	/**
	 * The sold ticket with this ticket number, else the one with this row id.
	 */
	private TicketVar findTicket(long number, long partnerID) throws DatabaseException {
		// The ticket number is tried first. A number is read as a row id only when no ticket
		// number matches.
		String sql = TicketVar.SQL + " and ixshow_tickets.p_id = ? and ixshow_tickets.antall > 0";
		List<TicketVar> tickets = DataObject.load(TicketVar.class, sql + " and ixshow_tickets.ticket_id = ?", partnerID, number);
		if (tickets.size() == 0) {
			tickets = DataObject.load(TicketVar.class, sql + " and ixshow_tickets.id = ?", partnerID, number);
		}
		return tickets.size() > 0 ? tickets.get(0) : null;
	}
}
