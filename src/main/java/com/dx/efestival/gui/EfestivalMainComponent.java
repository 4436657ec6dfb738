/*
 * The contract for the main selection component of a window over DataObjects of type T. It
 * supplies the components to place, the current selection with listeners, rollback and a
 * multi-selection check, and its filters and actions. It also receives save notifications, gives a
 * preferred height, takes focus and cleans up.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.gui.TableSearchFilter;

import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

public interface EfestivalMainComponent<T extends DataObject> {
	
	public String getSaveDescription();
	
	public Component getWestComponent();
	public void addSelectionListener(ListSelectionListener listener);
	public void removeSelectionListener(ListSelectionListener listener); 
	public Component getComponent();
	public T getSelectedObject();
	public void rollbackSelection();
	public boolean hasMultipleSelection();
	public void saved(T object);
	public int getPrefferedHeight();
	
	public List<TableSearchFilter> getFilters();
	public List<Action> getActions();
	
	public void focusMain();
	
	public void cleanupMain();
}
