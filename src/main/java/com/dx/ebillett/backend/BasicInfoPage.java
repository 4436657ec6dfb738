package com.dx.ebillett.backend;

import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * One page of basic settings ("Grunnopplysninger"): it collects the Changes of its fields, tells
 * its listener (the browser, or another host) when they change, and saves on request.
 */
public abstract class BasicInfoPage extends JPanel {
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ChangeListener listener;
	/**
	 * One forwarder is registered on every Change. setListener can then swap the target without
	 * registering again, and cleanup can remove it.
	 */
	private ChangeListener forwarder = new ChangeListener() {
		public void change(Change change) {
			if (listener != null) {
				listener.change(change);
			}
		}
	};

	public BasicInfoPage() {
		// The cast selects the ChangeListener constructor. A bare null would match both
		// one-argument constructors.
		this((ChangeListener) null);
	}

	public BasicInfoPage(BasicInfoBrowser browser) {
		this((ChangeListener) browser);
	}

	public BasicInfoPage(ChangeListener listener) {
		this.listener = listener;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	protected void addChange(Change change) {
		changes.add(change);
		change.addChangeListener(forwarder);
	}

	/**
	 * True if any field has changed. A page with no Changes added is never changed.
	 */
	public boolean isChanged() {
		for (int i = 0; i < changes.size(); i++) {
			if (changes.get(i).isChanged()) {
				return true;
			}
		}
		return false;
	}

	public void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			changes.get(i).clearChanges();
		}
	}

	/**
	 * Toolbar actions of the page; none unless the page overrides this.
	 */
	public List<Action> getActions() {
		// A new list is returned on each call.
		return new ArrayList<Action>();
	}

	public abstract String getName();

	public abstract String getDescription();

	public abstract void save() throws Exception;

	/**
	 * Called each time the page is shown; pages load their data here.
	 */
	public abstract void select();

	public void cleanup() {
		for (int i = 0; i < changes.size(); i++) {
			// The forwarder is removed before the Change cleans itself up, so no late event
			// reaches the listener.
			changes.get(i).removeChangeListener(forwarder);
			changes.get(i).cleanup();
		}
	}
}
