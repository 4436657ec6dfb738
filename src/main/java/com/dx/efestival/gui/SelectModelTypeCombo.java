/*
 * Combo box offering five ways to organise the activity tree, with labels from a fixed inner
 * model. The model's labels and getSelectedType both map a position to its meaning by index, so
 * the two switches must stay in the same order. For example, index 2 shows "Dag" and maps to day.
 * The first entry is selected on construction.
 */
package com.dx.efestival.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SelectModelTypeCombo extends JComboBox 
{
	public SelectModelTypeCombo()
	{
		setModel(new Model());
		setSelectedIndex(0);
	}
	
	public ActivityTreeModel.ModelType getSelectedType()
	{
		switch (getSelectedIndex())
		{
		case 0:
			return ActivityTreeModel.ModelType.show;
		case 1:
			return ActivityTreeModel.ModelType.artist;
		case 2:
			return ActivityTreeModel.ModelType.day;
		case 3:
			return ActivityTreeModel.ModelType.function;
		case 4:
		// Index 4 and any other index, including -1 when nothing is selected, map to sal.
		default:
				return ActivityTreeModel.ModelType.sal;
		}
	}
	
	private class Model extends AbstractListModel implements ComboBoxModel
	{
		private Object item;
		@Override
		public void setSelectedItem(Object anItem) 
		{
			item = anItem;
		}

		@Override
		public Object getSelectedItem() 
		{
			return item;
		}

		@Override
		public int getSize() 
		{
			return 5;
		}

		@Override
		public Object getElementAt(int index) 
		{
			switch (index)
			{
			case 0:
				return "Arrangement";
			case 1:
				return "Artist";
			case 2:
				return "Dag";
			case 3:
				return "Funksjon";
			case 4:
			default:
					return "Sal/lokasjon";
			}
		}
	}
}
