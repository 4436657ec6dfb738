/*
 * Wizard page around a RoomPage, which it creates as its content, showing only that page's add and
 * remove actions and handing isChanged, save and page selection on to it.
 */
package com.dx.ebillett.gui.wizards;

import com.dx.ebillett.backend.RoomPage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public class NIWSetupRoomPage extends NIWAbstractPage
{
	private RoomPage roomPage;

	public NIWSetupRoomPage() {
		super("Rom/saler", "Legg til nye rom/saler ved å trykke på + knappen.");
	}

	@Override
	public boolean canContinue() {
		return true;
	}

	/**
	 * Relies on roomPage having been created by getComponent, which the superclass constructor
	 * calls before this method; actions other than add and remove are dropped.
	 */
	@Override
	protected List<Action> getActions() {
		final ArrayList<Action> actions = new ArrayList<Action>();
		final List<Action> pageActions = roomPage.getActions();
		for (int i = 0; i < pageActions.size(); i++) {
			final Action action = pageActions.get(i);
			if (action instanceof RoomPage.AddAction) {
				actions.add(action);
			} else if (action instanceof RoomPage.RemoveAction) {
				actions.add(action);
			}
		}
		return actions;
	}

	@Override
	protected JComponent getComponent() {
		roomPage = new RoomPage();
		return roomPage;
	}

	@Override
	public boolean isChanged() {
		return roomPage.isChanged();
	}

	@Override
	public void save() throws Exception {
		roomPage.save();
	}

	@Override
	public void pageSelected() {
		roomPage.select();
	}
}
