/*
 * Keyboard-driven table of the shows that InternalModel returns for the connection's current
 * partner, used inside ShowFastListDialog. Each row holds a 1–9 shortcut number that repeats, the
 * title (blanked when it matches the previous row), weekday, date, time and the getLedig value.
 * Enter hands the selected show to the dialog, which passes it on and closes. Escape closes
 * without a choice, and digit keys jump forward to the next row with that shortcut. Rows are
 * loaded once when the model is built.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class ShowFastList extends JTable {

	/**
	 * Both formats use the default locale's short style.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

	private Model model = new Model();
	private ShowFastListDialog dialog;

	public ShowFastList(ShowFastListDialog showFastListDialog) {
		dialog = showFastListDialog;
		setModel(model);

		// Preselecting the first row matters because the key listener ignores every key, Escape
		// included, while no row is selected.
		if (model.getRowCount() > 0) {
			getSelectionModel().setSelectionInterval(0, 0);
		}
		// Set after the model is installed, so a later structure change keeps these column widths
		// instead of rebuilding the columns.
		setAutoCreateColumnsFromModel(false);
		getColumnModel().getColumn(0).setPreferredWidth(10);
		getColumnModel().getColumn(1).setPreferredWidth(150);
		getColumnModel().getColumn(2).setPreferredWidth(30);
		getColumnModel().getColumn(3).setPreferredWidth(60);
		getColumnModel().getColumn(4).setPreferredWidth(40);
		getColumnModel().getColumn(5).setPreferredWidth(30);
		setShowGrid(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setDefaultRenderer(Object.class, new Renderer());

		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int row = getSelectedRow();
				if (row >= 0) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						// The table has no sorter, so the view row index equals the model index.
						dialog.dispose(model.getShowAt(getSelectedRow()));
						break;
					case KeyEvent.VK_ESCAPE:
						dialog.dispose();
						break;
					case KeyEvent.VK_1:
					case KeyEvent.VK_2:
					case KeyEvent.VK_3:
					case KeyEvent.VK_4:
					case KeyEvent.VK_5:
					case KeyEvent.VK_6:
					case KeyEvent.VK_7:
					case KeyEvent.VK_8:
					case KeyEvent.VK_9:
					case KeyEvent.VK_0:
					case KeyEvent.VK_NUMPAD0:
					case KeyEvent.VK_NUMPAD1:
					case KeyEvent.VK_NUMPAD2:
					case KeyEvent.VK_NUMPAD3:
					case KeyEvent.VK_NUMPAD4:
					case KeyEvent.VK_NUMPAD5:
					case KeyEvent.VK_NUMPAD6:
					case KeyEvent.VK_NUMPAD7:
					case KeyEvent.VK_NUMPAD8:
					case KeyEvent.VK_NUMPAD9:
						// digit typed, '0' is 48
						int n = (int)e.getKeyChar() - 48;
						// For numpad keys this relies on getKeyChar returning the digit character,
						// e.g. '7' (55) gives 7.
						selectNextRow(n);
						break;
					}
				}
			}
		});

	}

	/**
	 * Zero jumps to the first row. Any other digit scans forward, with no wrap, for the first row
	 * whose shortcut (i % 9) + 1 equals n; if none matches, the selection stays. Example: with row
	 * 2 selected, pressing 3 skips rows 3–10 and selects row 11, since 11 % 9 + 1 = 3.
	 */
	private void selectNextRow(int n) {
		if (model.getRowCount() > 0) {
			if (n == 0) {
				getSelectionModel().setSelectionInterval(0, 0);
			} else {
				int row = getSelectedRow();
				// No selection counts as row 0, so the scan starts at row 1.
				if (row < 0) {
					row = 0;
				}
				for (int i = row + 1; i < model.getRowCount(); i++) {
					if ((i % 9) + 1 == n) {
						getSelectionModel().setSelectionInterval(i, i);
						return;
					}
				}
			}
		}
	}

	/**
	 * JTable's constructor installs its header through this method, so the no-op leaves the table
	 * without a column header.
	 */
	@Override
	public void setTableHeader(JTableHeader tableHeader) {
	}

	private class Renderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Only selected cells paint a background, so unselected cells show whatever is painted
			// behind the table.
			setOpaque(isSelected);

			if (column == 1 && model.isSupressed(row, (String)value)) {
				value = "";
			}
			
			if (column == 2) {
				super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				setHorizontalAlignment(SwingConstants.LEFT);
				return this;
			}
			
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			// Column 5 is right-aligned, columns 3–4 are centred, and columns 0–1 are
			// left-aligned.
			if (column == 5) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else if (column < 3) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			return this;
		}
	}

	private class Model extends AbstractTableModel {

		private List<Show> data = new ArrayList<Show>();

		public Model() {
			data.addAll(InternalModel.getInstance().getShows(Connection.getInstance().getPartner()));
		}
		
		// true when the title repeats the one on the previous row
		public boolean isSupressed(int row, String tittel) {
			// The first row has no predecessor, so its title is always shown.
			if (row == 0) {
				return false;
			}
			return data.get(row - 1).getTittel().equals(tittel);
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		public Show getShowAt(int row) {
			return data.get(row);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Show show = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// Shortcuts cycle through 1–9: row 0 gives 1, row 8 gives 9, row 9 gives 1 again.
				return (rowIndex % 9) + 1;
			case 1:
				return show.getTittel();
			case 2:
				return TextUtil.getDayShortName(show.getDato());
			case 3:
				return dateFormat.format(show.getDato());
			case 4:
				return timeFormat.format(show.getTidspunkt());
			}
			// Column 5, and any index not matched above, returns getLedig.
			return show.getLedig();
		}

	}

}
