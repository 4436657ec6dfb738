/*
 * Swing browser for halls (Sal), built from a hall editor and SalBrowserModel. Its renderer turns
 * the first two columns into icons, and deletion is allowed only for halls the model reports as
 * unnumbered.
 */
package com.dx.efestival;

import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Sal;
import com.dx.efestival.gui.ReferenceDataBrowser;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Program for å legge inn sal
 *
 */
public class SalBrowser extends ReferenceDataBrowser<Sal> {

	public SalBrowser() throws DatabaseException {
		super(Sal.class,new SalBrowserEditor(),new SalBrowserModel());
		setRenderer(new Renderer());
	}

	@Override
	public boolean canDelete(int row) {
		// Numbered halls, meaning those with sections in any version, cannot be deleted.
		return ((SalBrowserModel) model).isUnumbered(row);
	}

	private class Renderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column) {
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

			switch (column) {
			case 0:
				// A hall with sections shows the number icon, and an unnumbered one shows no icon.
				this.setIcon(!((SalBrowserModel) model).isUnumbered(row)?ImageLoader.loadImageIcon("dx","number.png"):null);
				this.setText("");
				break;
			case 1:
				// Column 1 holds the hall's calendar-viewing flag, and true shows a calendar icon.
				this.setIcon(((Boolean)value)?ImageLoader.loadImageIcon("icons","calendar.png"):null);
				this.setText("");
				break;
			default:
				this.setIcon(null);
			}
			// Only the name column is left-aligned.
			this.setHorizontalAlignment(column==2?SwingConstants.LEFT:SwingConstants.RIGHT);
			return this;
		}
	}
}
