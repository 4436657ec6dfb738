/*
 * A combo model showing only those elements of a real model that every added ComboFilter accepts.
 * It listens to the real model: filter rebuilds the whole visible list, while added, removed and
 * changed intervals are applied item by item. The initial filtering and each new filter run on the
 * Swing event thread, so the list stays empty until then. Selection is held here and limited to
 * visible items.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DXFilteredComboModel extends AbstractListModel  implements ComboBoxModel, ListDataListener
{
	private ArrayList<ComboFilter> filters	= new ArrayList<ComboFilter>();
	private ArrayList<Object>      data		= new ArrayList<Object>();
	private Object 					selected;
	private ComboBoxModel			realModel;
	
	public DXFilteredComboModel(ComboBoxModel realModel)
	{
		this.realModel = realModel;
		realModel.addListDataListener(this);
		
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// An empty real model needs no pass.
					if(DXFilteredComboModel.this.realModel.getSize() > 0)
						filter();
				}
			});
	}
	
	public void addFilter(final ComboFilter filter)
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Added on the event thread, so the filter list changes there together with
					// filter().
					filters.add(filter);
					filter();
				}
			});
	}
	
	public int getSize()
	{
		return data.size();
	}

	public Object getElementAt(int index)
	{
		return data.get(index);
	}

	public void setSelectedItem(Object anItem)
	{
		// Items not currently visible are ignored, and the earlier selection stays.
		if(data.contains(anItem))
		{
		   selected = anItem;
		   fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * Returns the last accepted selection
	 */
	public Object getSelectedItem()
	{
		return selected;
	}
	
	public void filter()
	{
		// Removes all visible rows first, then re-adds the accepted ones in real-model order with
		// one event.
		if(data.size() > 0)
		{
			int size = data.size();
			data.clear();
			fireIntervalRemoved(this, 0, size - 1);
		}
		
		for(int i = 0; i < realModel.getSize(); i++)
		{
			boolean add = true;
			Object object = realModel.getElementAt(i);

			for(int j = 0; j < filters.size(); j++)
			{
				ComboFilter filter = filters.get(j);
				// The first rejecting filter decides; with no filters every element passes.
				if(!filter.accept(this, object))
				{
					add = false;
					break;
				}
			}
			
			if(add)
				data.add(object);
		}

		if(data.size() > 0)
			fireIntervalAdded(this, 0, data.size() - 1);
	}
	

	public void intervalAdded(ListDataEvent e)
	{
		for(int i = e.getIndex0(); i <= e.getIndex1(); i++)
		{
			Object object = realModel.getElementAt(i);
			
			boolean add = true;

			for(int j = 0; j < filters.size(); j++)
			{
				ComboFilter filter = filters.get(j);
				if(!filter.accept(this, object))
				{
					add = false;
					break;
				}
			}

			if(add)
			{
				// Accepted new items are appended at the end of the visible list, whatever their
				// position in the real model.
				int index = data.size();
				data.add(object);
			   fireIntervalAdded(this, index, index);
			}
		}
	}

	/**
	 * Drops the entries that are no longer in the real model. This runs after the real
	 * model has already changed.
	 */
	public void intervalRemoved(ListDataEvent e)
	{
		for(int index = data.size() - 1; index >= 0; index--)
		{
			if(!realModelContains(data.get(index)))
			{
			   data.remove(index);
			   fireIntervalRemoved(this, index, index);
			}
		}
	}

	private boolean realModelContains(Object object)
	{
		for(int i = 0; i < realModel.getSize(); i++)
		{
			// Compared with Util.equals rather than by identity.
			if(Util.equals(object, realModel.getElementAt(i)))
				return true;
		}
		return false;
	}

	public void contentsChanged(ListDataEvent e)
	{
		for(int i = e.getIndex0(); i <= e.getIndex1(); i++)
		{
			// Only elements already visible are replaced; the filters are not run again here, so
			// an element that is not visible stays out.
			int index = data.indexOf(realModel.getElementAt(i));
			
			if(index >= 0)
			{
			   data.set(index, realModel.getElementAt(i));
			   fireContentsChanged(this, index, index);
			}
		}
	}
}
