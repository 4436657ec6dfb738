/*
 * Wizard page that embeds a UserSetupPage as its content, offers just its add and remove actions
 * on the toolbar, and delegates change tracking, saving and page selection to it.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.UserSetupPage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public class NIWSetupUserPage extends NIWAbstractPage 
{
	private UserSetupPage setupPage;

	public NIWSetupUserPage() {
		super("Brukere", "Legg til nye brukere ved å trykke på + knappen.");
	}

	@Override
	public boolean canContinue() {
		return true;
	}

	/**
	 * setupPage exists here because the superclass constructor calls getComponent before
	 * getActions; any action that is neither add nor remove is filtered out.
	 */
	@Override
	protected List<Action> getActions() {
		final List<Action> pageActions = setupPage.getActions();
		final ArrayList<Action> actions = new ArrayList<Action>();
		for (int i = 0; i < pageActions.size(); i++) {
			final Action action = pageActions.get(i);
			if (action instanceof UserSetupPage.AddAction) {
				actions.add(action);
			} else if (action instanceof UserSetupPage.RemoveAction) {
				actions.add(action);
			}
		}
		return actions;
	}

	@Override
	protected JComponent getComponent() {
		setupPage = new UserSetupPage(null);
		return setupPage;
	}

	@Override
	public boolean isChanged() {
		return setupPage.isChanged();
	}

	@Override
	public void save() throws Exception {
		setupPage.save();
	}

	@Override
	public void pageSelected() {
		setupPage.select();
	}
}
