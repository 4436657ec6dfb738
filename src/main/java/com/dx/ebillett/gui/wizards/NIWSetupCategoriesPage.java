/*
 * Wizard page that wraps a StandardCategoryPage: the wrapped page is created in getComponent, only
 * its add and remove actions are placed on the toolbar, and change tracking, saving and page
 * selection are passed straight to it.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.StandardCategoryPage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public class NIWSetupCategoriesPage extends NIWAbstractPage 
{
	private StandardCategoryPage categoryPage;

	public NIWSetupCategoriesPage() {
		super("Billettkategorier", "Legg til billettkategorier ved å trykke på + knappen.");
	}

	@Override
	public boolean canContinue() {
		return true;
	}

	/**
	 * categoryPage is already set here because the superclass constructor calls getComponent
	 * first; every other kind of action is left off the toolbar.
	 */
	@Override
	protected List<Action> getActions() {
		final List<Action> pageActions = categoryPage.getActions();
		final ArrayList<Action> actions = new ArrayList<Action>();
		for (int i = 0; i < pageActions.size(); i++) {
			final Action action = pageActions.get(i);
			if (action instanceof StandardCategoryPage.AddAction) {
				actions.add(action);
			} else if (action instanceof StandardCategoryPage.RemoveAction) {
				actions.add(action);
			}
		}
		return actions;
	}

	@Override
	protected JComponent getComponent() {
		categoryPage = new StandardCategoryPage();
		return categoryPage;
	}

	@Override
	public boolean isChanged() {
		return categoryPage.isChanged();
	}

	@Override
	public void save() throws Exception {
		categoryPage.save();
	}

	@Override
	public void pageSelected() {
		categoryPage.select();
	}
}
