package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer drawing the time scale of a Gantt column: one label per hour, day or
 * week.
 */
public class GantHeaderRenderer extends JComponent implements TableCellRenderer {

	private GantRendererResolution resolution;
	private String text;

	public GantHeaderRenderer(GantRendererResolution resolution) {
		this.resolution = resolution;
		setOpaque(true);
	}

	/**
	 * The value text is stored in the text field; the labels painted below come from the
	 * resolution for each unit.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		text = value == null ? "" : value.toString();
		// The header's font is used when the table has a header, otherwise the table's own font.
		setFont(table.getTableHeader() != null ? table.getTableHeader().getFont() : table.getFont());
		return this;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		// The width is a fixed 50. The height is the font's line height plus 6 pixels, so a
		// 16-pixel font gives 22.
		return new Dimension(50, fm.getHeight() + 6);
	}

	private String label(int index) {
		java.util.Date start = resolution.getUnitStart(index);
		switch (resolution.getResolution()) {
		case HOUR:
			return new SimpleDateFormat("HH:mm").format(start);
		case WEEK:
			// Week numbers follow the Norwegian locale's week rules, not the default locale's.
			return "Uke " + new SimpleDateFormat("w", new Locale("no", "NO")).format(start);
		default:
			return new SimpleDateFormat("EEE d.M", new Locale("no", "NO")).format(start);
		}
	}

	protected void paintComponent(Graphics g) {
		Color bg = UIManager.getColor("TableHeader.background");
		g.setColor(bg != null ? bg : Color.lightGray);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.gray);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
		FontMetrics fm = g.getFontMetrics();
		// This places the baseline so the text is centred vertically. With height 22, ascent 13
		// and descent 3 it is (22 + 13 - 3) / 2 = 16.
		int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
		g.setColor(Color.black);
		int unit = resolution.getResolution().getWidth();
		// There is one divider and one label per unit, starting with unit 0 at x 0. A label that
		// starts inside the width but runs past it is cut off.
		for (int i = 0, x = 0; x < getWidth(); i++, x += unit) {
			g.setColor(Color.gray);
			g.drawLine(x, 0, x, getHeight());
			g.setColor(Color.black);
			g.drawString(label(i), x + 2, y);
		}
	}
}
