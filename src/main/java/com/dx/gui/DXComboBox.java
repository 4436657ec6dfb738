/*
 * A combo box whose list shows a null entry before the items of its real model, so the user can
 * pick nothing. setModel keeps the given model and installs an inner adapter that prepends the
 * null and shifts each event from the real model up by one index. Selection is still stored in the
 * real model. The name is taken from a DXComboModel when one is set.
 */
package com.dx.gui;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * DXComboBox wraps its model so that the first entry is null,
 * which allows the selection to be set back to null.
 *
 */

public class DXComboBox extends JComboBox
{
	private ComboBoxModel realModel;
	private String name;
	
	public DXComboBox(ComboBoxModel aModel)
	{
		// JComboBox constructors pass their model through setModel, so the override below wraps
		// it.
		super(aModel);
		
		setRenderer(new DXComboRenderer(this));
	}
	
	public DXComboBox(Object[] items)
	{
		super(items);
		setRenderer(new DXComboRenderer(this));
	}
	
	public DXComboBox(Vector<?> items)
	{
		super(items);
		setRenderer(new DXComboRenderer(this));
	}
	
	public DXComboBox()
	{
		setRenderer(new DXComboRenderer(this));
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	ComboBoxModel getRealModel()
	{
		return realModel;
	}
	
	public void setModel(ComboBoxModel realModel)
	{
		this.realModel = realModel;
		// A DXComboModel supplies its own combo name, replacing any name set earlier.
		if(realModel instanceof DXComboModel)
			name = ((DXComboModel)realModel).getComboName();
		
		if(realModel != null)
		{
			Model model    = new Model();
		   super.setModel(model);
		   // Events from the real model reach the adapter, which fires them again with shifted
		   // indices.
		   realModel.addListDataListener(model);
		}
		else
		   super.setModel(null);
		   
	}
	
	/**
	 * Sets selected index to -1 and the selected value to null 
	 * See DXComboModel
	 */
	public void clearSelection()
	{
		setSelectedIndex(-1);
		setSelectedItem(null);
	}
	
	private class Model extends AbstractListModel implements ComboBoxModel, ListDataListener 
	{
	   public int getSize() 
		{
			// One extra row for the leading null.
			return realModel.getSize() + 1;
		}

		public Object getElementAt(int index) 
		{
			if(index == 0)
			   return null;
			
			return realModel.getElementAt(index - 1);
		}

		public void setSelectedItem(Object anItem) 
		{
			realModel.setSelectedItem(anItem);
		}

		public Object getSelectedItem() 
		{
			if(realModel != null)
			   return realModel.getSelectedItem();
			
			return null;
		}
		public void intervalAdded(ListDataEvent e) 
		{
			// Real indices 2 to 3 become 3 to 4 here because of the null at 0.
			fireIntervalAdded(this, e.getIndex0() + 1, e.getIndex1() + 1);
		}
		
		public void intervalRemoved(ListDataEvent e) 
		{
			fireIntervalRemoved(this, e.getIndex0() + 1, e.getIndex1() + 1);	   
		}
		
		public void contentsChanged(ListDataEvent e) 
		{
			fireContentsChanged(this, e.getIndex0() + 1, e.getIndex1() + 1);	   
		}
	}
}
