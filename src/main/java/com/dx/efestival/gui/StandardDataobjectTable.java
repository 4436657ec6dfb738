/*
 * A sortable, searchable table of data objects backed by a StandardDataobjectTableModel, which
 * supplies cell tooltips and holds the objects. Add, remove and change requests are queued onto
 * the Swing thread, where view rows are translated to and from model rows before the model is
 * changed or the selection is set.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

public class StandardDataobjectTable<T extends DataObject> extends SearchAndSortTable {
	private StandardDataobjectTableModel<T> model;

	public StandardDataobjectTable(StandardDataobjectTableModel<T> model) {
		super(model);
		this.model = model;
		// Registration with the shared ToolTipManager is needed for getToolTipText to be queried
		// at all.
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Updates the field and the table together, so tooltips and selection lookups use the same
	 * model as the display.
	 */
	protected void setTableModel(StandardDataobjectTableModel<T> model) {
		this.model = model;
		setModel(model);
	}

	public String getToolTipText(MouseEvent event) {
		int row = GuiUtil.getRowForY(this, event.getY());
		int column = getColumnForX(event.getX());
		// Either index is negative when the mouse is outside any cell; no tooltip is shown then.
		if (column >= 0 && row >= 0) {
			return model.getTooltipText(row, column);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public T getSelectedObject() {
		if (getSelectedRow() >= 0) {
			// The selected index is a view row; getOrigRow converts it to the model row, which
			// differs after sorting or filtering.
			return model.get(getOrigRow(getSelectedRow()));
		}
		return null;
	}

	public void add(final T object) {
		new Throwable("Re-adding").printStackTrace();
		GuiUtil.runSwingSafeLater(new Runnable() {
			public void run() {
				// The model returns the new object's model index, which is mapped to its view row
				// before that row is selected.
				int index = getMappedRow(model.add(object));
				if (index >= 0) {
					getSelectionModel().setSelectionInterval(index, index);
				}
			}
		});
	}

	public void remove(final T object) {
		GuiUtil.runSwingSafeLater(new Runnable() {
			public void run() {
				// The selection is cleared first so it does not point at a row that is about to
				// disappear.
				if (getSelectedObject() == object) {
					getSelectionModel().clearSelection();
				}
				model.remove(object);
			}
		});
	}

	public void changed(final T object) {
		GuiUtil.runSwingSafeLater(new Runnable() {
			public void run() {
				model.changed(object);
			}
		});
	}

}
