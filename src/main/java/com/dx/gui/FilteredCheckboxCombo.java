/*
 * Presents checkbox filters as a combo box whose closed face shows a fixed name and whose popup
 * ignores requests to hide through setPopupVisible. Choosing an entry flips that filter's checked
 * state, redraws its row and then forwards the action event to it. As a table filter, a row
 * matches only when every wrapped filter that is itself a TableSearchFilter accepts it. Filters
 * are added through add, which queues the model change on the event thread.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class FilteredCheckboxCombo extends JComboBox implements TableSearchFilter {
	
	private ArrayList<CheckboxFilter> filters;
	private Model model;
	private String name;
	private Dimension prefSize;
	
	public FilteredCheckboxCombo(String name) {
		filters = new ArrayList<CheckboxFilter>();
		model = new Model();
		this.name = name;
		setModel(model);
		setRenderer(new Renderer());
		addActionListener(new AListener());
	}
	
	public void add(final CheckboxSearchFilter filter) {
		// The list change and its interval event are deferred to the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.add(filter);
			}
		});
	}

	@Override
	public boolean matches(int row, SearchAndSortTableModel model) {
		// The ticked state is not consulted here; filters that are not TableSearchFilters are
		// skipped, and an empty list matches every row.
		for (int i = 0; i < filters.size(); i++) {
			CheckboxFilter checkboxFilter = filters.get(i);
			CheckboxSearchFilter filter = checkboxFilter.getFilter();
			if (filter instanceof TableSearchFilter) {
				if (!((TableSearchFilter) filter).matches(row, model))
					return false;
			}
		}
		return true;
	}
	
	private class Model extends AbstractListModel implements ComboBoxModel {
		
		/**
		 * The selection is only stored; it does not change which filters exist.
		 */
		private Object item;
		
		public void setSelectedItem(Object anItem) {
			item = anItem;
		}
		
		public Object getSelectedItem() {
			return item;
		}
		
		public int getSize() {
			return filters.size();
		}
		
		public Object getElementAt(int index) {			
			return filters.get(index).getText();
		}
		
		public void add(CheckboxSearchFilter filter) {
			filters.add(new CheckboxFilter(filter));
			int index = filters.size()-1;
			fireIntervalAdded(this, index, index);
		}
		
		public void update(int index) {
			fireContentsChanged(this, index, index);
		}
	}
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Index -1 is the closed combo face, which shows the name; popup rows return the
			// filter component itself.
			if (index < 0) {
				value = name;
			} 
			if (index >= 0) {
				return filters.get(index);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
	
	private class AListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The index is found by matching the selected display text, so two filters with equal
			// text resolve to the first.
			int index = getSelectedIndex();
			final CheckboxFilter filter = filters.get(index);
			// Toggles first, then fires a change so the row redraws, then runs the filter's action
			// later so it sees the new state.
			filter.setSelected(!filter.isSelected());
			model.update(index);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					filter.actionPerformed(e);
				}
			});
		}
		
	}
	
	@Override
	public void setPopupVisible(boolean v) {
		if (v) 
			super.setPopupVisible(v);
	}
	
	public Dimension getPreferredSize() {
		// Adds 30 pixels of width, e.g. 120 becomes 150.
		prefSize = new Dimension(super.getPreferredSize());		
		prefSize.width += 30;		
		return prefSize;
	}
}
