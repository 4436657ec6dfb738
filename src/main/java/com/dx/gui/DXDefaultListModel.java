/*
 * A generic list model over an ArrayList whose add, addAll and clear methods fire list events
 * covering exactly the rows they change.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class DXDefaultListModel<T> extends AbstractListModel   
{
	protected ArrayList<T> data = new ArrayList<T>();
	
	public int getSize()
	{
		return data.size();
	}

	public Object getElementAt(int index)
	{
		return data.get(index);
	}

	public void addAll(List<T> list)
	{
		int size = data.size(); 
		data.addAll(list);
	   // An empty list adds no rows, so no interval is fired for it.
	   if(list.size() > 0)
	   	fireIntervalAdded(this, size, size+list.size()-1);
	}
	
	public void clear()
	{
		if(data.size() > 0)
		{
			int size = data.size();
			data.clear();
			// The event is fired after clearing, with the old range: three items give 0 to 2.
			fireIntervalRemoved(this, 0, size - 1);
			
		}
	}
	
	public void add(T object)
	{
		data.add(object);
		// Appended rows always land at the end, so the event covers only the last index.
		fireIntervalAdded(this, data.size() - 1, data.size() - 1);
	}
}
