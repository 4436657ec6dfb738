package com.dx.ebillett.seats.gui;

import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The basket table both sales windows show; its model is the ShoppingBasket, which is told which
 * rows are selected.
 */
public class ShoppingBasketGUI extends JTable implements FocusListener {
	/**
	 * The last table constructed is published here, so a second ShoppingBasketGUI replaces the
	 * first for every caller of getInstance, including ShowList.focusGained.
	 */
	private static ShoppingBasketGUI instance;
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

	public ShoppingBasketGUI() {
		super(ShoppingBasket.getInstance());
		instance = this;
		// At most two decimals, rounded and with trailing zeros dropped, so 99.999 renders as
		// "100,-" and 12.5 as "12.5,-". The separators follow the default locale.
		numberFormat.setMaximumFractionDigits(2);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		addFocusListener(this);
		setDefaultRenderer(Object.class, new Renderer());
		setRowHeight(22);
		setShowGrid(false);
		setFillsViewportHeight(true);
		setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		getTableHeader().setReorderingAllowed(false);
		TableColumnModel columns = getColumnModel();
		// Preferred widths for up to eight columns. The loop stops at whichever is shorter, so a
		// model with fewer columns still works, and any extra columns keep the default width.
		int[] widths = { 45, 200, 45, 110, 150, 50, 60, 70 };
		for (int i = 0; i < widths.length && i < columns.getColumnCount(); i++) {
			columns.getColumn(i).setPreferredWidth(widths[i]);
		}
	}

	/**
	 * The basket table last created.
	 */
	public static ShoppingBasketGUI getInstance() {
		return instance;
	}

	/**
	 * The basket hears about the selection only after it settles, not on every adjusting step of a
	 * drag.
	 */
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		if (e != null && !e.getValueIsAdjusting()) {
			ShoppingBasket.getInstance().setSelectedRows(getSelectedRows());
		}
	}

	/**
	 * Lets the show list take over: the seats of the selected rows show as free while it has focus.
	 */
	public void hideSelectedRows() {
		ShoppingBasket.getInstance().hideSelectedRows();
	}

	/**
	 * Removes the selected rows from the basket and frees their seats.
	 */
	public void deleteSelectedRows() {
		// The first selected index is read before anything changes, because the deletion shifts
		// the rows.
		int[] rows = getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		int first = rows[0];
		// Clearing first fires valueChanged with an empty selection, so the basket holds no
		// selected rows while the rows are removed.
		getSelectionModel().clearSelection();
		ShoppingBasket.getInstance().deleteRows(rows);
		// The selection moves to the old first index, clamped to the new last row. Deleting rows 3
		// and 4 of 5 leaves 3 rows, so row 2 is selected. Nothing is selected if the basket is now
		// empty.
		int count = getRowCount();
		if (count > 0) {
			int row = Math.min(first, count - 1);
			getSelectionModel().setSelectionInterval(row, row);
		}
	}

	/**
	 * The section holding the seats of the rows, or null.
	 */
	public Section getSection(int[] rows) {
		// Rows with no entry are skipped. Two rows of the same show add that show's seats once per
		// row.
		List<Seat> seats = new ArrayList<Seat>();
		for (int row : rows) {
			ShoppingBasket.Entry entry = ShoppingBasket.getInstance().getEntry(row);
			if (entry != null) {
				seats.addAll(ShoppingBasket.getInstance().getActiveSeats(entry.show, null));
			}
		}
		// With no seats, the section model is not asked and null is returned.
		return seats.size() > 0 ? SectionInternalModel.getInstance().getSection(seats) : null;
	}

	public void focusGained(FocusEvent e) {
		// Row 0 is selected only when nothing is selected and the basket has rows.
		if (getSelectedRow() < 0 && getRowCount() > 0) {
			getSelectionModel().setSelectionInterval(0, 0);
		}
		// This reverses the hiding done by ShowList.focusGained when the show list took focus.
		ShoppingBasket.getInstance().showHiddenRows();
		if (getParent() != null) {
			getParent().repaint();
		}
	}

	public void focusLost(FocusEvent e) {
		// The renderer draws the selection differently depending on whether the table has focus,
		// so a repaint is needed when focus leaves.
		repaint();
	}

	private class Renderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (value instanceof Float || value instanceof Double) {
				// Prices come in as Float or Double. Other values are drawn as they are.
				value = numberFormat.format(((Number) value).doubleValue()) + ",-";
			}
			// Selection colours are used only while the table has focus. The cell-focus flag is
			// always false, so no focus border is drawn.
			super.getTableCellRendererComponent(table, value, isSelected && table.hasFocus(), false, row, column);
			// Columns 5 and up are right-aligned.
			setHorizontalAlignment(column >= 5 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			setFont(getFont().deriveFont(column == 1 ? Font.BOLD : Font.PLAIN));
			// Without focus, selected rows get the SEAT_UNDER_SALE colour and the others get the
			// table background. With focus, the default selection colours are kept.
			if (!isSelected || !table.hasFocus()) {
				setBackground(isSelected ? Theme.getInstance().getColor("SEAT_UNDER_SALE") : Theme.getInstance().getColor("TABLE_BACKGROUND"));
				setForeground(Color.BLACK);
			}
			return this;
		}
	}
}
