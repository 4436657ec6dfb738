/*
 * A combo box model over a plain list plus a separately stored selection. Each change method edits
 * the list and fires the matching list event with the indices it touched, so views and wrapping
 * models can follow. getData returns the list itself, not a copy.
 */
package com.dx.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class DXDefaultComboModel extends AbstractListModel implements ComboBoxModel
{
	/**
	 * Protected so subclasses can search and update it directly; changes made that way fire no
	 * events.
	 */
	protected ArrayList data = new ArrayList();
	private Object selected;
	
	public DXDefaultComboModel(List data)
	{
		this.data.addAll(data);
	}
	
	public DXDefaultComboModel()
	{
	}
	
	public int getSize()
	{
		return data.size();
	}

	public Object getElementAt(int index)
	{
		return data.get(index);
	}

	/**
	 * Takes any value, including null or one not in the list. A contents-changed event is fired.
	 */
	public void setSelectedItem(Object anItem)
	{
		selected = anItem;
		fireContentsChanged(this, -1, -1);
	}
	
	public void clear()
	{
		if(data.size() > 0)
		{
			int lastIndex = data.size() - 1;
			data.clear();
			// Fires after clearing, with the old last index: five items give 0 to 4.
			fireIntervalRemoved(this, 0, lastIndex);
		}
	}
	
	public void insert(int index, String value)
	{
	   ArrayList tmp = new ArrayList();
	   
	   if(index > data.size() - 1)
	   {
	   	// An index equal to the size appends; any larger index throws.
	   	if(index == data.size())
	      {
	   		data.add(value);
	   		fireIntervalAdded(this, index, index);
	   		return;
	      }
	   	
	   	throw new IndexOutOfBoundsException(String.format("index = %d, size = %d", index, data.size()));
	   }
	   
	   // Rebuilds the list around the new value: [a, b, c] with insert(1, x) gives [a, x, b, c]
	   // and an event for index 1.
	   tmp.addAll(data.subList(0, index));
	   tmp.add(value);
	   tmp.addAll(data.subList(index, data.size()));
	  
	   data.clear();
	   data.addAll(tmp);
	   
	   fireIntervalAdded(this, index, index);
	}
	
	public int indexOf(Object object)
	{
		return data.indexOf(object);
	}
	
	public int indexOf(Object key, Comparator comparator)
	{
		for(int i = 0; i < data.size(); i++)
		{
			Object o = data.get(i);
			if(comparator.compare(key, o) == 0)
				return i;
		}
		
		return -1;
	}
	
	public void addAll(List objects)
	{
		if(objects.size() > 0)
		{
			int size = data.size();
			
			if(size == 0)
			{
			   data.addAll(objects);
			   // The new block runs from the old size to the new end: two items added to three
			   // fire 3 to 4.
			   fireIntervalAdded(this, 0, data.size() - 1);
			}
			else
			{
				int lastIndex = data.size() - 1;
				data.addAll(objects);
			   fireIntervalAdded(this, lastIndex + 1, data.size() - 1);
			}
		}
	}
	
	public void removeAll(List objects)
	{
		for(int i = 0; i < objects.size(); i++)
		{
			Object value = objects.get(i);
			// Only the first equal element is removed, with one event per removed item; objects
			// not found are skipped.
			remove(value);
		}
	}
	
	private void remove(Object value)
	{
		int index = data.indexOf(value);
		
		if(index >= 0)
		{
			data.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
	
	public void add(Object o)
	{
		data.add(o);
		fireIntervalAdded(this, data.size() - 1, data.size() - 1);
	}
	
	public void fireChanged(List objects)
	{
		for(int i = 0; i < objects.size(); i++)
		{
			Object value = objects.get(i);
			fireChanged(value);
		}
	}
	
	private void fireChanged(Object value)
	{
		int index = data.indexOf(value);
		
		if(index >= 0)
		   fireContentsChanged(this, index, index);
	}

	public Object getSelectedItem()
	{
		return selected;
	}

	public List getData()
	{
		return data;
	}
}
