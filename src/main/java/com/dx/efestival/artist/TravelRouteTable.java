/*
 * Shows a selected person's or artist's travel route details in a table. Its first row repeats the
 * column headings, and the arrival and departure sections each start with a grey heading row drawn
 * across the full width. All row data comes from a TravelRouteTableModel. The Renderer asks the
 * model which rows are headings and hands row 0 to TableHeaderRenderer and heading rows to
 * HeaderRenderer. Selecting, adding and deleting go through the model by table row number, and the
 * delete capability is wired in through Proxies.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.gui.DXTable;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class TravelRouteTable extends DXTable implements DeleteProxy {
	private TravelRouteTableModel model = new TravelRouteTableModel();

	public TravelRouteTable() {

		setRenderer(new Renderer());
		setModel(model);

		configureColumn(0, "Dato", 60);
		configureColumn(1, "Tid", 40);
		configureColumn(2, "Fra", 200);
		// The first "Tid" column holds the departure time and this one the arrival time, matching
		// the model's column order.
		configureColumn(3, "Tid", 40);
		configureColumn(4, "Til", 200);
		configureColumn(5, "Rutenummer", 100);
		configureColumn(6, "Kommentar", 200);
		Proxies.applyCapabilities(this, this);
	}
	
	public void select(Artist artist) {
		model.select(artist);
	}
	
	public void select(Person person) {
		model.select(person);
	}


	public TravelRouteDetail getSelected() {
		return model.get(getSelectedRow());
	}

	/**
	 * The model returns -1 for a detail already listed, and nothing is selected then; otherwise
	 * the new row is selected, e.g. row 2 for the first arrival.
	 */
	public void add(TravelRouteDetail trd) {
		int index = model.add(trd);
		if (index >= 0) {
			getSelectionModel().setSelectionInterval(index, index);
		}
	}

	private class Renderer extends DefaultTableCellRenderer {

		private TableHeaderRenderer tableHeaderRenderer = new TableHeaderRenderer();
		private HeaderRenderer headerRenderer = new HeaderRenderer(true);

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (row == 0) {
				return tableHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			if (model.isHeaderRow(row)) {
				return headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}

	/**
	 * Row 0 has a null model value, so the text is taken from the column's header value instead.
	 */
	private class TableHeaderRenderer extends JLabel implements TableCellRenderer {

		private TableHeaderRenderer() {
			this.setOpaque(true);
			this.setBackground(Color.lightGray);
			this.setBorder(new BevelBorder(BevelBorder.RAISED));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setText((String)getColumnModel().getColumn(column).getHeaderValue());
			return this;
		}

	}
	
	
	/**
	 * Renders a section heading spanning the whole row by painting the matching slice of one wide label in each cell.
	 */
	private class HeaderRenderer extends JComponent implements TableCellRenderer, TableColumnModelListener {
		private JLabel label = new JLabel();
		private int offset;
		private int wdth;
		private int totalWidth = 0;
		
		private HeaderRenderer(boolean border) {
			label.setOpaque(true);
			label.setBackground(Color.lightGray);
			this.setBackground(Color.lightGray);
			if (border) {
				label.setBorder(new BevelBorder(BevelBorder.RAISED));
			}
			add(label);
			getColumnModel().addColumnModelListener(this);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			label.setText((String)value);
			offset = 0;
			TableColumnModel columnModel = getColumnModel();
			// A total width of 0 means not yet measured; with the constructor's widths
			// 60+40+200+40+200+100+200 it becomes 840.
			if (totalWidth == 0) {
				for (int i = 0; i < columnModel.getColumnCount(); i++) {
					totalWidth += columnModel.getColumn(i).getWidth();
				}
				label.setSize(totalWidth, getRowHeight());
			}
			// Offset is the summed width of the columns left of this one, e.g. 60+40+200+40 = 340
			// for column 4, whose slice is then 200 wide.
			wdth = columnModel.getColumn(column).getWidth();
			for (int i = 0; i < column; i++) {
					offset += columnModel.getColumn(i).getWidth();
			}
			return this;
		}
		
		public void paint(Graphics g) {
			// Clamps the slice so it stops at the label's right edge; a slice starting at or past
			// that edge gets width 0 or less and nothing is painted.
			if (wdth + offset >= totalWidth) {
				wdth = totalWidth - offset;
			}
			if (wdth > 0) {
				// The whole label is painted into a fresh image the width of the table, and only
				// this cell's slice is copied, so neighbouring cells join into one continuous
				// heading.
				BufferedImage image = new BufferedImage(TravelRouteTable.this.getWidth(), getRowHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics gfx = image.getGraphics();
				label.paint(gfx);
				
				g.drawImage(image.getSubimage(offset, 0, wdth, getRowHeight()), 0, 0, this);
			}
		}

		public void columnAdded(TableColumnModelEvent arg0) {}

		/**
		 * Only a margin change clears the cached width, so the next render measures the columns
		 * again.
		 */
		public void columnMarginChanged(ChangeEvent arg0) {
			totalWidth = 0;
		}

		public void columnMoved(TableColumnModelEvent arg0) {
		}

		public void columnRemoved(TableColumnModelEvent arg0) {	}

		public void columnSelectionChanged(ListSelectionEvent arg0) {}
		
	}

	public void clear() {
		DatabaseWatcher.getInstance().release(model);
		model.clear();
	}

	public TravelRouteDetail getLast(TravelRouteDetail.Type type) {
		return model.getLast(type);
	}

	@Override
	public boolean canDelete() {
		// Row 0 is the repeated column header and -1 means nothing is selected; both fail row > 0,
		// and the model rules out the section heading rows.
		int row = getSelectedRow();
		return row > 0 && !model.isHeaderRow(row);
	}

	@Override
	public String getDeleteActionName() {
		return null;
	}

	@Override
	public void delete() {
		model.delete(getSelectedRow());
	}

	@Override
	public String getDeleteDescription() {
		TravelRouteDetail selected = getSelected();
		return selected.toString();
	}

	public int getArrivals() {
		return model.getArrivals();
	}
	
	public int getDepartures() {
		return model.getDepartures();
	}
	
	public static void main(String[] args) {
		JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		pnl.add(new TravelRouteTable());
		GuiUtil.createFrame(pnl, 640, 480);
	}
}
