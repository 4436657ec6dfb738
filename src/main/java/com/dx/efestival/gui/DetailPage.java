/*
 * The contract for a named page that shows and edits one selected DataObject: select and changed
 * pass it objects, validateValues and saveValues may throw DatabaseException, and cleanup releases
 * it.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.Change;

import javax.swing.JComponent;

public interface DetailPage<T extends DataObject> extends Change {
	public boolean validateValues() throws DatabaseException;
	public String getName();
	public JComponent getComponent();
	public void select(T object);
	public void saveValues() throws DatabaseException;
	public String getAdditionalInformation();
	public void setEfestivalWindow(EfestivalWindow window);
	@Override
	public void cleanup();
	public void changed(T object);
}
