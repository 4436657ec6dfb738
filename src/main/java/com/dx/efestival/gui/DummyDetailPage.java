/*
 * A placeholder DetailPage that is its own empty panel showing only a name. Validation always
 * passes, it never reports changes, and selection, saving and listeners are all ignored. It
 * implements the raw DetailPage type, so select and changed take a plain DataObject.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.ChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DummyDetailPage extends JPanel implements DetailPage {
	private String name;
	
	public DummyDetailPage(String name) {
		this.name = name;
	}
	
	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		// Overrides Component.getName, so the panel reports the name given to the constructor.
		return name;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(DataObject object) {
	}

	@Override
	public void saveValues() throws DatabaseException {
	}

	@Override
	public String getAdditionalInformation() {
		// Returns null rather than an empty string; callers must allow for that.
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void changed(DataObject object) {
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void clearChanges() {
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
	}
}
