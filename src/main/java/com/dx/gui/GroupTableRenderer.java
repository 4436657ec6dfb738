package com.dx.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for group rows of a table: the subclass paints the whole row once, across all
 * columns, and decides the row's height.
 */
public abstract class GroupTableRenderer extends JLabel implements TableCellRenderer {

	/**
	 * One Cell serves every cell of the table. Its fields are overwritten on each call.
	 */
	private Cell cell = new Cell();

	/**
	 * Paints the group row; g is placed at the row's left edge and the label is sized to the row.
	 */
	public abstract void paintRenderer(Graphics g, JTable table, int row, int width, int height);

	public abstract int getRowHeight(JTable table, int row);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		int height = getRowHeight(table, row);
		// setRowHeight makes the table resize and repaint, so it is called only when the height
		// changes. A height of 0 or less leaves the row as it is.
		if (height > 0 && table.getRowHeight(row) != height) {
			table.setRowHeight(row, height);
		}
		cell.table = table;
		cell.row = row;
		// The column's x within the row, so each cell paints the matching slice of the one row
		// image.
		cell.x = table.getCellRect(row, column, true).x;
		cell.setBackground(table.getBackground());
		return cell;
	}

	/**
	 * The component of one cell: it paints its slice of the whole group row.
	 */
	private class Cell extends JComponent {
		private JTable table;
		private int row;
		private int x;

		public void paint(Graphics g) {
			Rectangle rowRect = table.getCellRect(row, 0, true);
			int width = table.getWidth();
			int height = rowRect.height;
			Graphics g2 = g.create();
			try {
				// After the translate the row's left edge is at 0, and the clip limits drawing to
				// this cell's slice.
				g2.translate(-x, 0);
				g2.setClip(x, 0, getWidth(), getHeight());
				// The label is sized to the whole row, so subclasses paint it as one component.
				GroupTableRenderer.this.setSize(width, height);
				paintRenderer(g2, table, row, width, height);
			} finally {
				g2.dispose();
			}
		}
	}
}
