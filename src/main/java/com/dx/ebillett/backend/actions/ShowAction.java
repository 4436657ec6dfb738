package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base of the show browser actions: enabled while the container has a selected show.
 */
public abstract class ShowAction extends GenericAction implements ListSelectionListener {
	protected ShowContainer container;

	protected ShowAction(String name, String description, Icon icon) {
		super(name, description, icon);
		setShowText(true);
		// Disabled until setContainer links it to a container with a selected show.
		setEnabled(false);
	}

	public void setContainer(ShowContainer container) {
		this.container = container;
		// container must not be null here; getSelectedShow only covers actions never given one.
		container.addListSelectionListener(this);
		setEnabled(getSelectedShow() != null);
	}

	protected Show getSelectedShow() {
		return container == null ? null : container.getSelectedShow();
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips events during an ongoing selection change.
		if (!e.getValueIsAdjusting()) {
			setEnabled(getSelectedShow() != null);
		}
	}
}
