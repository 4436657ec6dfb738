/*
 * Lists the categories of the show selected in a ShowTable with price, count and total, where the
 * count is read from the ShoppingBasket singleton, not from the model. Digit, Delete and Backspace
 * keys on the selected row edit that count in the basket on a new thread, unless the row's show
 * reports isKladd. A partner selection empties the rows, and Renderer colours counts red on the
 * conditions it checks.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryModel;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CategoryTable extends JTable implements FocusListener, PartnerSelectionListener {

	private CategoryModel model;
	private ShowTable showTable;
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	
	/**
	 * Constructor
	 */
	public CategoryTable(PartnerCombo combo, ShowTable showTable) {
		numberFormat.setMaximumFractionDigits(2);
		this.showTable = showTable;
		
		setOpaque(true);
		setBackground(Color.white);
		
		model = new CategoryModel();
		getTableHeader().setOpaque(false);
		setModel(model);
		addFocusListener(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		// This is set after setModel, so the columns already built keep the headers and widths set
		// below when the model changes structure.
		setAutoCreateColumnsFromModel(false);
		
		TableColumnModel columnModel = getColumnModel();
		
		combo.addPartnerSelectionListener(this);
		
		columnModel.getColumn(0).setHeaderValue("Kategori");
		columnModel.getColumn(0).setPreferredWidth(100);
		columnModel.getColumn(1).setHeaderValue("Pris");
		columnModel.getColumn(1).setPreferredWidth(60);
		columnModel.getColumn(2).setHeaderValue("Antall");
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setHeaderValue("Total");
		columnModel.getColumn(3).setPreferredWidth(60);
		
		// Renderer casts every cell value to Category, so the model must return the row's Category
		// in every column.
		setDefaultRenderer(Object.class, new Renderer());
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				int row = getSelectedRow();
				if (row >= 0) {
					
					// Sjekk om showet er klading
					Show show = InternalModel.getInstance().getShow(model.getEntry(row));
					if (!show.isKladd()) {
						final Category entry = model.getEntry(row);
						// Digits are appended to the current count as text. A count of 12 plus key
						// 3 requests 123, and a count of 0 plus key 5 gives "05", which parses to
						// 5.
						final String s = String.valueOf(ShoppingBasket.getInstance().getAntall(entry));
						
						switch (e.getKeyCode()) {
							case KeyEvent.VK_0:
							case KeyEvent.VK_1:
							case KeyEvent.VK_2:
							case KeyEvent.VK_3:
							case KeyEvent.VK_4:
							case KeyEvent.VK_5:
							case KeyEvent.VK_6:
							case KeyEvent.VK_7:
							case KeyEvent.VK_8:
							case KeyEvent.VK_9:
							case KeyEvent.VK_NUMPAD0:
							case KeyEvent.VK_NUMPAD1:
							case KeyEvent.VK_NUMPAD2:
							case KeyEvent.VK_NUMPAD3:
							case KeyEvent.VK_NUMPAD4:
							case KeyEvent.VK_NUMPAD5:
							case KeyEvent.VK_NUMPAD6:
							case KeyEvent.VK_NUMPAD7:
							case KeyEvent.VK_NUMPAD8:
							case KeyEvent.VK_NUMPAD9: {
								// A digit is added only while the count has at most three
								// characters, so requests never exceed 9999.
								if (s.length() < 4) {
									final String antall = 
										s + String.valueOf(e.getKeyChar());
									
									// The basket update runs on its own thread so the key handler
									// returns at once; failures are passed to GuiUtil.showError.
									new Thread(new Runnable() {
										
										public void run() {
											try {
												ShoppingBasket.getInstance().update(entry,Integer.valueOf(antall), true);
											} catch (Exception e) {
												GuiUtil.showError(e);
											}
										}
									}).start();
								}
								
								break;
							}
								
							case KeyEvent.VK_DELETE:
							case KeyEvent.VK_BACK_SPACE: {
								if (s.length() > 0) {
									// Removing the last character drops the lowest digit. 123
									// becomes 12, and 7 becomes an empty string, which is sent as
									// 0.
									final String antall = s.substring(0, s.length() - 1);
	
									new Thread(new Runnable() {
										
										public void run() {
											try {
												ShoppingBasket.getInstance().update(entry, antall.length() > 0 ? Integer.valueOf(antall) : 0, true);
											} catch (Exception e) {
												GuiUtil.showError(e);
											}
										}
									}).start();
								}
								
								break;
							}
								
							default: {
								break;
							} 
						}
					}
				}
			}
		});
		
		showTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				// Reloads only once the selection settles; when no show is selected, the previous
				// rows are kept.
				if (!e.getValueIsAdjusting()) {
					Show show = CategoryTable.this.showTable.getSelectedShow();
					if (show != null) {
						List<Category> categories = InternalModel.getInstance().getCategories(show, false);
						model.setData(show, categories);
					}
				}
			}
		});
		
		setBorder(null);
	}
	
	/**
	 * Selects the first row if none is selected, then repaints the selected row, because
	 * Renderer's darker background depends on whether the table has focus.
	 */
	public void focusGained(FocusEvent e) {
		if (getSelectedRow() < 0 && model.getRowCount() > 0) {
			getSelectionModel().setSelectionInterval(0, 0); 
		}
		
		int selectedRow = getSelectedRow();
		if (selectedRow >= 0) {
			model.fireTableRowsUpdated(selectedRow, selectedRow);
		}
	}
	
	/**
	 * Repaints the selected row so it drops the focused look.
	 */
	public void focusLost(FocusEvent e) {
		int selectedRow = getSelectedRow();
		if (selectedRow >= 0) {
			model.fireTableRowsUpdated(selectedRow, selectedRow);
		}
	}
	
	public void partnerSelected(PartnerSelectionEvent event) {
		model.clear();
	}
	
	/**
	 * One instance draws every cell, so foreground, opacity and alignment are set on each call
	 * rather than kept from the previous cell.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		
		private Color orig;
		
		public Renderer() {
			orig = getForeground();
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object v, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			Object value = null;
			
			Category category = (Category)v;
			int antall = ShoppingBasket.getInstance().getAntall(category);
			
			switch (column) {
				case 0: {
					int minimum = category.getMinimum();
					if (minimum > 0) {
						value = category.getTekst() + " (" + minimum + ")";
					} else {
						value = category.getTekst();
					}
					
					break;
				}
					
				case 1: {
					value = category.getPrice();
					break;
				}
					
				case 2: {
					value = antall;
					break;
				}
					
				case 3: {
					value = category.getPrice() * antall;
					break;
				}
			}
			
			// In the count column, the selected cell gets the focus border instead of the
			// selection colours. The other columns keep the selection colours but never draw a
			// focus border.
			if (column == 2) {
				hasFocus = isSelected;
				isSelected = false;
			} else {
				hasFocus = false;
			}
			
			if (column == 1 || column == 3) {
				// Price and total are formatted with at most two decimals and ",-" appended, so
				// 150 gives "150,-".
				value = numberFormat.format(value) + ",-";
			}
			
			Show show = InternalModel.getInstance().getShow(category);
			// A positive count turns red when the show's getLedig() is below TransactionManager's
			// ticket total for that show, or when the count is under the category minimum. Zero
			// counts keep orig.
			if (antall > 0 && show.getLedig() < TransactionManager.getInstance().getTotalTickets(show)) {
				setForeground(Color.red);
			} else if (antall > 0 && antall < category.getMinimum()) {
				setForeground(Color.red);
			} else {
				setForeground(orig);
			}
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			setOpaque(isSelected);
			
			// The darkening shows only on opaque cells, which are the selected ones, and only
			// while the table has focus.
			if (table.hasFocus()) {
				setBackground(getBackground().darker());
			}
			
			setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
			
			return this;
		}
	}
}
