/*
 * Collects how many tickets of each price category are wanted per show, turns that basket into
 * created tickets, and can undo them again. showCategoryMap lists the categories per show,
 * categoryMap holds each category's count, and changedCategories drives the overall totals;
 * categoryChanged and addCategory keep these in step. commit first checks every show's total with
 * ShoppingBasket.verifyAntall. It then creates one TicketVar per unit and records, in
 * updatedShows, how much it added to each show's sold figure. rollback reverses all of that from
 * the recorded counts, while rollback(int) undoes only the newest tickets and hands the split-off
 * part to TransactionManager.
 */
package com.dx.ebillett.models;

import com.dx.common.Logger;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.ShoppingBasket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Transaction {
	/**
	 * Count per category; a category absent here counts as zero through getAntall.
	 */
	private HashMap<Category, Integer> categoryMap = new HashMap<Category, Integer>();
	private HashMap<Show, List<Category>> showCategoryMap = new HashMap<Show, List<Category>>();
	/**
	 * Categories in the order they first got a positive count; overall totals and getCategories()
	 * use this list.
	 */
	private ArrayList<Category> changedCategories = new ArrayList<Category>();
	private List<TicketVar> tickets = new ArrayList<TicketVar>();

	/**
	 * Per show, the number of tickets commit added to the show's sold count, used to reverse it on
	 * rollback.
	 */
	private HashMap<Show, Integer> updatedShows = new HashMap<Show, Integer>();

	/**
	 * Copies the maps and the changed list into new containers. The per-show category lists
	 * themselves are shared with the source, and created tickets are not copied.
	 */
	public Transaction(Transaction to) {
		categoryMap.putAll(to.categoryMap);
		showCategoryMap.putAll(to.showCategoryMap);
		changedCategories.addAll(to.changedCategories);
		updatedShows.putAll(to.updatedShows);
	}

	public Transaction() {
	}

	public void addCategory(Show show, Category category) {
		List<Category> rader = showCategoryMap.get(show);
		if(rader == null) {
			rader = new ArrayList<Category>();
			showCategoryMap.put(show, rader);
		}
		// Skips a category already listed for the show, so each appears once per show.
		if (rader.indexOf(category) < 0) {
			rader.add(category);
		}
	}

	public Collection<Show> getShows() {
		return showCategoryMap.keySet();
	}

	public List<Category> getCategories(Show show) {
		return showCategoryMap.get(show);
	}

	public void remove(Show show, Category category) {
		List<Category> rader = showCategoryMap.get(show);
		if(rader != null) {
			if (rader.indexOf(category) >= 0) {
				rader.remove(category);
			}
			// A show whose last category is removed is dropped entirely, so getShows only returns
			// shows that still have categories.
			if(rader.size() == 0) {
				showCategoryMap.remove(show);
			}
		}
	}

	/**
	 * A new category with a positive count is registered in all three structures; e.g. count 3
	 * stores 3 in categoryMap and lists the category for the show. A listed category set to 0 is
	 * removed everywhere, and its show goes when the show's list empties. Any other count for a
	 * listed category replaces the stored one, while a new category with count 0 or less changes
	 * nothing.
	 */
	public void categoryChanged(Show show, Category category, int antall) {
		List<Category> rader = showCategoryMap.get(show);
		if(rader == null) {
			// A list made here is not stored in the map; for a missing show, addCategory below
			// creates and stores the list that is kept.
			rader = new ArrayList<Category>();
		}
		int index = rader.indexOf(category);
		if (index < 0) {
			if (antall > 0) {
				rader.add(category);
				changedCategories.add(category);
				categoryMap.put(category, antall);
				addCategory(show, category);
			}
		} else if (antall == 0) {
			rader.remove(category);
			changedCategories.remove(category);
			categoryMap.remove(category);
			if(rader.size() == 0) {
				remove(show, category);
			}
		} else {
			categoryMap.remove(category);
			categoryMap.put(category, antall);
		}
	}

	public List<TicketVar> commit() throws Exception {
		// getShows returns the live key set, so the set of shows must not change while commit
		// iterates it.
		Collection<Show> shows = getShows();

		HashMap<Show, Integer> antallMap = new HashMap<Show, Integer>();


		for (Iterator<Show> it = shows.iterator(); it.hasNext(); ) {
			Show show = it.next();
			List<Category> raderr = getCategories(show);
			InternalModel.getInstance().getPartner(show);
			// Sums counts per show; e.g. categories holding 2 and 3 tickets for the same show give
			// a total of 5 to check.
			for (int j = 0; j < raderr.size(); j++) {
				Category category = raderr.get(j);
				int antall = getAntall(category);
				Integer tot = antallMap.remove(show);
				antallMap.put(show, tot == null? antall : (tot + antall));
			}
		}
		Set<Show> keys = antallMap.keySet();

		for(Iterator<Show> it = keys.iterator();it.hasNext();) {
			Show show = it.next();
			Integer antall = antallMap.get(show);
			// Every show is checked before any ticket is created, so a shortfall throws with
			// nothing yet to undo.
			boolean enough = ShoppingBasket.verifyAntall(show, antall);
			if(!enough) {
				throw new Exception(String.format("Det er ikke nok ledige igjen p\u00e5 %s, tell solgt/reserverte", show.getTittel()));
			}
		}

		for (Iterator<Show> it = shows.iterator(); it.hasNext(); ) {
			Show show = it.next();
			List<Category> raderr = getCategories(show);
			InternalModel.getInstance().getPartner(show);
			for (int j = 0; j < raderr.size(); j++) {
				Category category = raderr.get(j);
				int antall = getAntall(category);
				// One TicketVar is created per unit, each with the access token's user, partner
				// and location at that moment.
				for (int k = 0; k < antall; k++) {
					AccessToken token = Connection.getInstance().getAccessToken();
					TicketVar ticket = new TicketVar(show, category, token.getUserID());
					ticket.create(token.getPartnerID(), token.getLocationPos());
					tickets.add(ticket);
				}
			}
			int tot = getTotalTickets(show);
			Logger.log(Logger.LogType.DEBUG, "Updating show sale " + show.getSaleID());
			show.updateSolgtAntall(tot);
			// The count is recorded before the oversold check. If the exception below is thrown,
			// rollback can still subtract this show's added tickets and delete the ones created.
			updatedShows.put(show, tot);
			if (show.isOversold()) {
				throw new DatabaseException(show.getTittel() + " har blitt oversolgt");
			}
		}
		// Returns the field itself, which keeps growing if commit runs again on the same instance.
		return tickets;
	}

	public int getAntall(Category category) {
		Integer antall = categoryMap.get(category);
		return antall == null ? 0 : antall;
	}

	public float getTotalPrice() {
		float totPrice = 0.0f;
		for (int i = 0; i < changedCategories.size(); i++) {
			Category category = changedCategories.get(i);
			// Float sum of price times count over changed categories; e.g. 2 tickets at 150 and 1
			// at 100 give 400.
			totPrice += category.getPrice() * getAntall(category);
		}
		return totPrice;
	}

	public int getTotalTickets() {
		int totTickets = 0;
		for (int i = 0; i < changedCategories.size(); i++) {
			Category category = changedCategories.get(i);
			totTickets += getAntall(category);
		}
		return totTickets;
	}

	public int getTotalTickets(Show show) {
		int totTickets = 0;
		List<Category> rader = showCategoryMap.get(show);
		if(rader == null || rader.size() == 0) {
			return 0;
		}
		for (int i = 0; i < rader.size(); i++) {
			Category category = rader.get(i);
			totTickets += getAntall(category);
		}
		return totTickets;
	}

	public boolean isOverSold() {
		Set<Show> shows = showCategoryMap.keySet();
		for (Iterator<Show> it = shows.iterator(); it.hasNext(); ) {
			Show show = it.next();
			// Compares the basket's total for the show with show.getLedig(); e.g. 5 wanted against
			// 4 free returns true at the first such show.
			if (getTotalTickets(show) > show.getLedig()) {
				return true;
			}
		}
		return false;
	}

	public boolean isOverSold(Show show) {
		List<Category> rader = showCategoryMap.get(show);
		if(rader == null || rader.size() == 0) {
			return false;
		}
		return getTotalTickets(show) > show.getLedig();
	}


	public List<TicketVar> getTickets() {
		return tickets;
	}

	public void setAntall(Category category, int i) {
		// Sets the count directly without touching the show lists or changedCategories.
		categoryMap.put(category, i);
	}

	public void showRemoved(Show show) {
		// Keeps the categories listed but zeroes their counts. The show must be present in
		// showCategoryMap, because its list is used without a null check.
		synchronized (showCategoryMap) {
			List<Category> rader = showCategoryMap.get(show);
			for (int i = 0; i < rader.size(); i++) {
				Category category = rader.get(i);
				setAntall(category, 0);
			}
		}
	}

	public List<String> checkAvailability() throws DatabaseException {
		Collection<Show> shows = getShows();
		ArrayList<String> messages = new ArrayList<String>();
		for (Iterator<Show> it = shows.iterator(); it.hasNext(); ) {
			Show show = it.next();
			// Checks each show's own oversold state rather than the basket counts. Returns null
			// rather than an empty list when no show is oversold.
			if (show.isOversold()) {
				messages.add("Ikke nok billetter for " + show.getTittel() + " (" + show.getLedig() + " ledige)");
			}
		}
		return messages.size() == 0 ? null : messages;
	}

	public void rollback() throws DatabaseException {
		// Deletes every created ticket, then subtracts each recorded count from its show's sold
		// figure, e.g. updateSolgtAntall(-3) for a show that got 3.
		for (int i = 0; i < tickets.size(); i++) {
			TicketVar ticket = tickets.get(i);
			ticket.delete();
		}
		tickets.clear();
		saveShows();
	}

	private void saveShows() throws DatabaseException {
		Set<Show> shows = updatedShows.keySet();
		for (Iterator<Show> it = shows.iterator(); it.hasNext(); ) {
			Show show = it.next();
			show.updateSolgtAntall(-updatedShows.get(show));
		}
	}

	public static void main(String[] args) {
		int tall = 20;
		System.out.println( -tall);
	}

	/**
	 * Finds the show by show ID among those commit recorded; null if none matches.
	 */
	private Show getShowForTicket(TicketVar ticket) {
		Set<Show> shows = updatedShows.keySet();
		for(Iterator<Show> it = shows.iterator();it.hasNext();) {
			Show show = it.next();
			if(show.getShowID() == ticket.getShowID()) {
				return show;
			}
		}
		return null;
	}

	/**
	 * i counts tickets to undo from the end of the list and must not exceed its size. Undoing
	 * exactly all of them falls back to the full rollback.
	 */
	public void rollback(int i) throws DatabaseException {
		if(i == tickets.size()) {
			rollback();
		} else {
			// Snapshot taken before any change. It is used below to compute the per-show
			// difference and then becomes the split-off transaction.
			Transaction transaction = new Transaction(this);
			List<TicketVar> tickets = new ArrayList<TicketVar>();
			for (int j = 0; j < i; j++) {
				// Walks backwards from the last ticket created; e.g. i 2 with 5 tickets takes
				// indices 4 then 3.
				TicketVar ticket = this.tickets.get(this.tickets.size() - (j + 1));
				ticket.delete();
				updateShow(ticket);
				updateCategoryMap(ticket);
				tickets.add(ticket);
			}
			this.tickets.removeAll(tickets);
			for (Iterator<Show> it = updatedShows.keySet().iterator(); it.hasNext(); ) {
				Show show = it.next();
				// Applies the drop since the snapshot as a negative change: a show recorded at 5
				// and now at 3 gets updateSolgtAntall(-2).
				show.updateSolgtAntall(updatedShows.get(show) - transaction.updatedShows.get(show));
			}
			for (Iterator<Show> it = updatedShows.keySet().iterator(); it.hasNext(); ) {
				Show show = it.next();
				// Shows and categories whose counts reached zero leave this transaction entirely,
				// so after the update below they remain only in the snapshot.
				if(updatedShows.get(show) == 0) {
					it.remove();
					showCategoryMap.remove(show);
				}
			}
			for(Iterator<Category> it = changedCategories.iterator();it.hasNext(); ) {
				Category category = it.next();
				if(categoryMap.get(category) == 0) {
					categoryMap.remove(category);
					it.remove();
				}
			}
			// Strips from the snapshot every category and show still present here, leaving it
			// holding only what was fully undone.
			transaction.update(this);
			TransactionManager.getInstance().transactionPartiallyCompleted(this, transaction);
		}
	}

	private void update(Transaction to) {
		// Removes from this instance every key found in to; counts of the remaining entries are
		// unchanged.
		Set<Category> keySet = to.categoryMap.keySet();
		for (Iterator<Category> it = keySet.iterator(); it.hasNext(); ) {
			Category category = it.next();
			categoryMap.remove(category);
		}
		Set<Show> showSet = to.updatedShows.keySet();
		for(Iterator<Show> it = showSet.iterator();it.hasNext();) {
			Show show = it.next();
			updatedShows.remove(show);
		}

		changedCategories.removeAll(to.changedCategories);

		showSet = to.showCategoryMap.keySet();
		for(Iterator<Show> it = showSet.iterator(); it.hasNext();) {
			Show show = it.next();
			showCategoryMap.remove(show);
		}
	}

	private void updateCategoryMap(TicketVar ticket) {
		Set<Category> categoryList = categoryMap.keySet();
		for(Iterator<Category> it = categoryList.iterator();it.hasNext();) {
			Category category = it.next();
			// Decrements every category sharing the ticket's price ID, not just one.
			if(category.getPriceID() == ticket.getPriceID()) {
				categoryMap.put(category, categoryMap.get(category)-1);
			}
		}
	}

	private void updateShow(TicketVar ticket) {
		// The ticket's show must have been recorded by commit; otherwise the lookup yields null
		// and unboxing the missing count throws.
		Show show = getShowForTicket(ticket);
		updatedShows.put(show, updatedShows.get(show) - 1);
	}

	public List<Category> getCategories() {
		// Returns the live list, so changes by a caller affect the totals.
		return changedCategories;
	}

	public boolean isBelowMinimum() {
		Set<Show> shows = showCategoryMap.keySet();
		for(Iterator<Show> it = shows.iterator();it.hasNext();) {
			Show show = it.next();
			List<Category> radene = showCategoryMap.get(show);
			for (int i = 0; i < radene.size(); i++) {
				Category category = radene.get(i);
				// True as soon as one listed category holds fewer tickets than its minimum, e.g. 1
				// where the minimum is 2.
				if(getAntall(category) < category.getMinimum()) {
					return true;
				}
			}
		}
		return false;
	}
}
