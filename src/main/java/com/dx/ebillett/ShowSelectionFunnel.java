package com.dx.ebillett;

import com.dx.ebillett.models.Show;

import java.util.ArrayList;

/**
 * Used to support announcing the selection of a new show across multiple components.
 * Listeners register for events through the {@link #addShowSelectionListener(ShowSelectionListener)} method.
 */
public class ShowSelectionFunnel {

	private ArrayList<ShowSelectionListener> listeners = new ArrayList<ShowSelectionListener>();
	/**
	 * The instance is created lazily without synchronization, so it is only consistent if first
	 * accessed from a single thread.
	 */
	private static ShowSelectionFunnel instance;
	
	private ShowSelectionFunnel() { }
	
	public static ShowSelectionFunnel getInstance() {
		if (instance == null) {
			instance = new ShowSelectionFunnel();
		}
		return instance;
	}
	
	/**
	 * Adds a show selection listener so it will be notified when a show has been selected.
	 * @param listener The show selection listener in question.
	 */
	public void addShowSelectionListener(ShowSelectionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes the show selection listener from the internal list of listeners.
	 * @param listener The show selection listener in question.
	 */
	public void removeShowSelectionListener(ShowSelectionListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * All the registered show selection listeners will be notified when a show has been selected.
	 * @param src The source of the selection.
	 * @param show The newly selected show.
	 */
	public void showSelected(Object src, Show show) {
		// Listeners are called in registration order on the caller's thread. A listener that
		// removes itself during dispatch causes the next listener to be skipped.
		for (int i=0;i<listeners.size();i++) {
			listeners.get(i).showSelected(src, show);
		}
	}
		
}
