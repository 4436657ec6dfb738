/*
 * Combo box that lists checkbox filters and combines them into one table row filter. Choosing an
 * entry toggles that filter's checkbox, refreshes its row, and then runs the filter's own action
 * on a later turn of the event thread. The popup refuses to close, so several boxes can be toggled
 * in one go. The closed combo always shows the fixed name.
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
	private ArrayList<CheckboxFilter> filters = new ArrayList<CheckboxFilter>();
	private Model model = new Model();
	private String name;
	private Dimension prefSize;
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Below zero is the closed display, which shows the name; list rows return the filter
			// components themselves.
			if (index < 0)
				value = name;
			if (index >= 0)
				return (Component) filters.get(index);
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
	private class Model extends AbstractListModel implements ComboBoxModel {

		private Object item;

		public void setSelectedItem(Object anItem) {
			this.item = anItem;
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
			// The new filter is always last, so the added interval is just its index, for example
			// 2 to 2 for the third filter.
			int index = filters.size()-1;
			fireIntervalAdded(this, index, index);
		}
		public void update(int index) {
			fireContentsChanged(this, index, index);
		}
	}
	private class AListener implements ActionListener {

		public void actionPerformed(final ActionEvent e) {
			// The index comes from matching the selected text against each entry's text, so
			// filters with equal text resolve to the first one.
			int index = getSelectedIndex();
			final CheckboxFilter filter = filters.get(index);
			filter.setSelected(!filter.isSelected());
			model.update(index);
			// The filter's action is deferred until after the toggle and the row refresh have been
			// processed.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					filter.actionPerformed(e);
				}
			});
		}
		
	}
	public FilteredCheckboxCombo(String name) {
		this.name = name;
		setModel(model);
		setRenderer(new Renderer());
		addActionListener(new AListener());
	}
	public void add(final CheckboxSearchFilter filter) {
		// Adding is deferred to the event thread, so matches ignores the new filter until queued
		// events have run.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				model.add(filter);
			}
		});
	}
	@Override
	public boolean matches(int row, SearchAndSortTableModel model) {
		for (int i=0; i<filters.size(); i++) {
			CheckboxFilter checkboxFilter = filters.get(i);
			CheckboxSearchFilter filter = checkboxFilter.getFilter();
			if (filter instanceof TableSearchFilter) {
				// Filters that are not TableSearchFilters never reject a row; with no filters at
				// all, every row matches.
				if (!((TableSearchFilter)filter).matches(row, model))
					return false;
			}
		}
		return true;
	}
	// keeps the popup open while checkboxes are toggled
	@Override
	public void setPopupVisible(boolean v) {
		if (v)
			super.setPopupVisible(v);
	}
	@Override
	public Dimension getPreferredSize() {
		prefSize = new Dimension(super.getPreferredSize());
		prefSize.width += 30;
		return prefSize;
	}
}
