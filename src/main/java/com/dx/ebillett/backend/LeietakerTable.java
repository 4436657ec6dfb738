package com.dx.ebillett.backend;

import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.LeietakerListener;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.Searchable;
import com.dx.gui.SpeedSearch;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * The partner's tenants (leietakere) from OrdreCache, with speed search; a double click is passed
 * to the action listener.
 */
public class LeietakerTable extends JScrollPane implements Searchable {
	private SearchAndSortTable table;
	private Model model;
	private ActionListener actionListener;

	public LeietakerTable() {
		table = new SearchAndSortTable();
		model = new Model();
		table.setModel(model);
		// Columns were already built from the model by setModel; turning auto-create off
		// afterwards stops a structure change from rebuilding them and losing these headers and
		// widths.
		table.setAutoCreateColumnsFromModel(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setHeaderValue("Nr");
		columnModel.getColumn(0).setPreferredWidth(60);
		columnModel.getColumn(1).setHeaderValue("Navn");
		columnModel.getColumn(1).setPreferredWidth(250);
		columnModel.getColumn(2).setHeaderValue("Kontaktperson");
		columnModel.getColumn(2).setPreferredWidth(150);
		columnModel.getColumn(3).setHeaderValue("Telefon");
		columnModel.getColumn(3).setPreferredWidth(100);

		table.setShowGrid(false);
		table.setShowVerticalLines(true);
		setOpaque(true);
		setBackground(Color.white);
		setViewportView(table);
		getViewport().setOpaque(true);
		getViewport().setBackground(Color.white);
		table.addKeyListener(new SpeedSearch(this));
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click with nothing selected is ignored, so the listener can read
				// getSelectedLeietaker and never get null.
				if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e) && actionListener != null && getSelectedLeietaker() != null) {
					actionListener.actionPerformed(new ActionEvent(LeietakerTable.this, 1, ""));
				}
			}
		});
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public Leietaker getSelectedLeietaker() {
		int row = table.getSelectedRow();
		// Returns null when no row is selected (-1) or the index is past the end of the list.
		if (row < 0 || row >= model.data.size()) {
			return null;
		}
		return model.data.get(row);
	}

	public void addSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().removeListSelectionListener(listener);
	}

	/**
	 * The model is registered with the OrdreCache singleton, so without this call the cache keeps
	 * the model and keeps posting row updates to it.
	 */
	public void cleanup() {
		OrdreCache.getInstance().removeLeietakerListener(model);
	}

	public Component getComponent() {
		return table;
	}

	/**
	 * Selects the first tenant whose name contains the text, ignoring case.
	 */
	public void search(String text) {
		for (int i = 0; i < model.data.size(); i++) {
			String navn = model.data.get(i).getNavn();
			// Rows with a null name are skipped. An empty text matches the first named row.
			if (navn != null && navn.toLowerCase().contains(text.toLowerCase())) {
				table.getSelectionModel().setSelectionInterval(i, i);
				table.scrollRectToVisible(table.getCellRect(i, 0, true));
				return;
			}
		}
	}

	private class Model extends AbstractTableModel implements LeietakerListener {
		private ArrayList<Leietaker> data = new ArrayList<Leietaker>();

		public Model() {
			// Starts from the cache's current list, then listens for later changes to it.
			data.addAll(OrdreCache.getInstance().getLeietakere());
			OrdreCache.getInstance().addLeietakerListener(this);
		}

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Leietaker leietaker = data.get(rowIndex);
			switch (columnIndex) {
				// The column order here must match the headers set in the constructor.
				case 0: return leietaker.getLeietakerNR();
				case 1: return leietaker.getNavn();
				case 2: return leietaker.getKontaktPerson();
				case 3: return leietaker.getTelefonNummer();
			}
			return null;
		}

		public void leietakerChanged(final Leietaker leietaker) {
			// The list is changed and events are fired only on the event thread, whichever thread
			// the cache calls from. Rows are found with indexOf, so matching uses equals.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int row = data.indexOf(leietaker);
					if (row >= 0) {
						fireTableRowsUpdated(row, row);
					}
				}
			});
		}

		public void leietakerAdded(final Leietaker leietaker) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Skips a tenant that is already listed, so a repeated add never shows the
					// same row twice.
					if (!data.contains(leietaker)) {
						data.add(leietaker);
						fireTableRowsInserted(data.size() - 1, data.size() - 1);
					}
				}
			});
		}

		public void leietakerRemoved(final Leietaker leietaker) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					int row = data.indexOf(leietaker);
					if (row >= 0) {
						data.remove(row);
						fireTableRowsDeleted(row, row);
					}
				}
			});
		}
	}
}
