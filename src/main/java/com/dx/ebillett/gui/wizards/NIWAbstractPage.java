/*
 * Base for wizard pages that can save their edits: the constructor lays out the subclass's
 * component in the centre and, when getActions returns any, a toolbar of those actions across the
 * top.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.gui.wizard.WizardPage;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class NIWAbstractPage extends WizardPage
{
	protected abstract JComponent getComponent();
	
	protected abstract List<Action> getActions();

	/**
	 * Runs getComponent and then getActions before the subclass's own field initializers, so a
	 * subclass field assigned in either must have no initializer or it would be overwritten.
	 */
	protected NIWAbstractPage(String name, String description) {
		super(name, description);
		setLayout(new BorderLayout());
		add(getComponent(), BorderLayout.CENTER);
		List<Action> actions = getActions();
		if (actions != null && actions.size() > 0) {
			final DXToolbar toolbar = new DXToolbar();
			for (int i = 0; i < actions.size(); i++) {
				final Action action = actions.get(i);
				toolbar.add(action);
			}
			add(toolbar, BorderLayout.NORTH);
		}
	}

	public abstract void save() throws Exception;
	public abstract boolean isChanged();
}
