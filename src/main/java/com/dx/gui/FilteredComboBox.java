/*
 * Wraps a ComboSearchFilter as a combo box with an extra first entry meaning "show all". The model
 * shifts the filter's indices up by one, forwarding its list events with both ends incremented and
 * keeping the selection in the filter. On each selection the combo calls the filter on the event
 * thread with the chosen item, passing null for the first entry.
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
	
	private ComboSearchFilter filter;
	
	public FilteredComboBox(ComboSearchFilter filter) {
		this.filter = filter;		
		setModel(new Model());
		setRenderer(new Renderer());
		// Starts with nothing selected, so the closed face shows the prompt text.
		setSelectedIndex(-1);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int selectedIndex = getSelectedIndex();
				final Object item = getSelectedItem();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The index and item are captured when the event fires and used in the
						// deferred call.
						FilteredComboBox.this.filter.filter(selectedIndex == 0 ? null : item);
					}
				});
				
			}
		});
	}
	
	public ComboSearchFilter getFilter() {
		return filter;
	}
	
	private class Model extends AbstractListModel implements ComboBoxModel, ListDataListener {
		
		/**
		 * Registers with the filter so its list changes reach this combo's listeners.
		 */
		public Model() {
			filter.addListDataListener(this);
		}
		
		public int getSize() {
			return filter.getSize()+1;
		}
		
		public Object getElementAt(int index) {
			// Entry 0 is the added show-all row, e.g. index 3 reads filter element 2.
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
			// Filter indices 0..2 become 1..3 here.
			fireIntervalAdded(this, e.getIndex0()+1, e.getIndex1()+1);
		}
		
		public void intervalRemoved(ListDataEvent e) {
			fireIntervalRemoved(this, e.getIndex0()+1, e.getIndex1()+1);
		}
		
		public void contentsChanged(ListDataEvent e) {
			fireContentsChanged(this, e.getIndex0()+1, e.getIndex1()+1);
		}
	}
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Popup row 0 shows the show-all text; the closed face shows a prompt built from the
			// filter description while nothing or row 0 is selected.
			if (index == 0) {
				value = "Vis alle";
			} else if (index < 0 && getSelectedIndex() <= 0) { //Egen tekst hvis det kun skal være 1 linje
				value = "Velg "+filter.getDescription();
			}  
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);			
			return this;
		}
	}
}
