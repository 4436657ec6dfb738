/*
 * Keeps an ordered, observable list of accreditation cards of one type for the connected partner,
 * reachable through a single shared instance that initiate must create before getInstance is
 * called. Cards are loaded on connect and cleared on disconnect, following Connection events. add,
 * remove and the container callbacks objectsAdded, objectsRemoved and objectsChanged edit the list
 * and then notify ListDataListeners with Swing list events. The callbacks and the connect and
 * disconnect updates run their list changes on the Swing event thread through invokeLater, while
 * add and remove run on the caller's thread.
 */
package com.dx.efestival.accreditation;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.model.AcreditationGroup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AccreditationCardModel implements DataObjectContainer, ConnectionListener {
	private ArrayList<Card> cards = new ArrayList<Card>();
	private ArrayList<ListDataListener> listeners = new ArrayList<ListDataListener>();
	/**
	 * Replaced by every call to initiate; stays null until the first call.
	 */
	private static AccreditationCardModel instance = null;
	
	private Card.Type type;
	
	private AccreditationCardModel(Card.Type type) {
		this.type = type;
	}
	
	/**
	 * If a connection already exists, cards load at once on a new thread so the caller is not
	 * blocked by the query, and any exception is passed to ExceptionHandler.
	 */
	public static void initiate(Card.Type type) {
		instance = new AccreditationCardModel(type);
		Connection.getInstance().addConnectionListener(instance);
		if (Connection.getInstance().isConnected()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        instance.connect();
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }).start();
		}
	}
	
	public static AccreditationCardModel getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Model is not initiated");
		}
		return instance;
	}
	
	public void addListener(ListDataListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(ListDataListener listener) {
		listeners.remove(listener);
	}

	public void reload() throws DatabaseException {
		DatabaseWatcher.getInstance().reload(this);
	}
	
	/**
	 * Duplicates, judged by equals, are ignored; a new card is appended and reported as a
	 * one-element interval at its index, e.g. index 3 in a list that had 3 cards.
	 */
	public void add(Card card) {
		if (!cards.contains(card)) {
			cards.add(card);
			int index = cards.size() - 1;
			cardAdded(index, index);
		}
	}
	
	/**
	 * Does nothing when the card is absent, so no event is fired.
	 */
	public void remove(Card card) {
		int index = cards.indexOf(card);
		if (index >= 0) {
			cards.remove(index);
			cardRemoved(index, index);
		}
	}
	
	public int getSize() {
		return cards.size();
	}
	
	public Card getCardAt(int index) {
		return cards.get(index);
	}	
	
	/**
	 * Returns null when the group has no card id, and also when no loaded card has that id.
	 */
	public Card getCard(AcreditationGroup category) {
		Long accreditationCardID = category.getAccreditationCardID();
		if (accreditationCardID != null) {
			return getCard(accreditationCardID.longValue());
		}
		return null;
	}
	
	/**
	 * Linear scan returning the first card whose id equals the argument, or null.
	 */
	public Card getCard(long categoryID) {
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			if (card.getId() == categoryID) return card;
		}
		return null;
	}
	
	private void cardRemoved(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, from, to);
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = listeners.get(i);
			listener.intervalRemoved(event);
		}
	}
	
	private void cardAdded(int from, int to) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, from, to);
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = listeners.get(i);
			listener.intervalAdded(event);
		}
	}
	
	private void cardChanged(int index) {
		ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index, index);
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = listeners.get(i);
			listener.contentsChanged(event);
		}
	}

	/**
	 * Each removal fires its own event with the index at that moment, so later indexes already
	 * account for earlier removals.
	 */
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Card card = (Card)objects.get(i);
					int index = cards.indexOf(card);
					if (index >= 0) {
						cards.remove(index);
						cardRemoved(index, index);
					}
				}
			}
		});		
	}

	/**
	 * Cards already in the list are skipped, so a repeated notification does not add duplicates.
	 */
	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Card card = (Card)objects.get(i);
					int index = cards.indexOf(card);
					if (index < 0) {
						cards.add(card);
						int addedIndex = cards.size() - 1;
						cardAdded(addedIndex, addedIndex);
					}
				}
			}
		});
	}

	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < objects.size(); i++) {
					Card card = (Card)objects.get(i);
					int index = cards.indexOf(card);
					if (index >= 0) {
						cardChanged(index);
					}
				}
			}
		});
	}

	/**
	 * The local list shadows the field, so the field is reached through
	 * AccreditationCardModel.this; the loaded cards are appended on the event thread and reported
	 * as one interval from 0 to the last index.
	 */
	public void connect() throws Exception {
		final List<Card> cards = DataObject.load(Card.class, this, "select * from akkrediterings_kort where partner_id = ? and type = ?", Connection.getInstance().getPartner().getPartnerID(), type.toString());
		if (cards.size() > 0) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AccreditationCardModel.this.cards.addAll(cards);
					cardAdded(0, AccreditationCardModel.this.cards.size() - 1);
				}
			});
		}
	}

	/**
	 * The removal event is fired while the cards are still present, then the list and all
	 * listeners are cleared, so views must register again after a later connect.
	 */
	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (cards.size() > 0) {
					cardRemoved(0, cards.size() - 1);
				}
				cards.clear();
				listeners.clear();
			}
		});		
	}

	public String getDescription() {
		return null;
	}
	
}
