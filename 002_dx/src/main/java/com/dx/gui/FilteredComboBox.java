/*
 * Combo box over a ComboSearchFilter that puts a show-all entry at index 0 ahead of the filter's
 * own elements. The Model forwards selection to the filter and shifts the filter's list events up
 * by one. After each selection, filter.filter runs later on the event thread and receives null for
 * show-all or the chosen item otherwise.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FilteredComboBox extends JComboBox {
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Row 0 has a null element, so its text is set here; the closed display shows a prompt
			// when nothing or show-all is selected.
			if (index == 0)
				value = "Vis alle";
			else if (index < 0 && getSelectedIndex() <= 0) {
				value = "Velg " + filter.getDescription();
			}
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			return this;
		}
	}
	// index 0 is the "show all" entry, the filter's elements follow shifted by one
	private class Model extends AbstractListModel implements ComboBoxModel,
			ListDataListener {

		public Model() {
			filter.addListDataListener(this);
		}
		public int getSize() {
			return filter.getSize() + 1;
		}

		public Object getElementAt(int index) {
			if (index == 0)
				return null;
			return filter.getElementAt(index-1);
		}

		public void setSelectedItem(Object anItem) {
			filter.setSelectedItem(anItem);
		}

		public Object getSelectedItem() {
			return filter.getSelectedItem();
		}

		public void intervalAdded(ListDataEvent e) {
			// Filter indexes shift by one to match this model, for example an add at 0 becomes 1.
			fireIntervalAdded(this, e.getIndex0()+1, e.getIndex1()+1);
		}

		public void intervalRemoved(ListDataEvent e) {
			fireIntervalRemoved(this, e.getIndex0()+1, e.getIndex1()+1);
		}

		public void contentsChanged(ListDataEvent e) {
			fireContentsChanged(this, e.getIndex0()+1, e.getIndex1()+1);
		}
	}
	private ComboSearchFilter filter;

	public FilteredComboBox(ComboSearchFilter filter) {
		this.filter = filter;
		setModel(new Model());		
		setRenderer(new Renderer());
		setSelectedIndex(-1);
		addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// The index and item are read now, because the selection may change before the
				// deferred call runs.
				final int selectedIndex = getSelectedIndex();
				final Object item = getSelectedItem();
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						FilteredComboBox.this.filter.filter(selectedIndex == 0 ? null : item);
					}
				});
			}
		});
	}
	public ComboSearchFilter getFilter() {
		return filter;
	}
}
