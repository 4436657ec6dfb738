/*
 * Swing table listing the payments of one sale transaction together with those of transactions
 * whose ref_id points to it, showing time, method and amount. load clears the table on the event
 * thread and fetches the rows on a new background thread. The result is added on the event thread
 * only if no newer load has started since, which a generation counter tracks. The renderer blanks
 * the time for a row whose transaction matches the one above and right-aligns the amount column.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class PaymentTable extends DXTable {
	private Model model;
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	
	public PaymentTable() {
		model = new Model();
		setModel(model);
		configureColumn(0, "Tidspunkt", 100);
		configureColumn(1, "Betalt med", 100);
		configureColumn(2, "Beløp", 100);
		setRenderer(new Renderer());
	}
	
	public void load(SaleTransaction transaction) {
		model.load(transaction);
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Blanks the repeated time so each group of adjacent rows from one transaction shows
			// its time once.
			if (column == 0 && model.isSuppressed(row)) {
				value = "";
			}
			setHorizontalAlignment(column > 1 ? SwingConstants.RIGHT : SwingConstants.LEFT);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
	}
	private class Model extends DXAbstractTableModel<Payment> {
		private volatile int generation;

		public int getColumnCount() {
			return 3;
		}
		
		/**
		 * Compares only with the row directly above, so a transaction's rows share one visible
		 * time only when they are adjacent.
		 */
		public boolean isSuppressed(int row) {
			if (row == 0) {
				return false;
			} else {
				return data.get(row).getTransaksjonsID() == data.get(row-1).getTransaksjonsID();
			}
		}

		public void load(SaleTransaction transaction) {
			// Incremented on the calling thread before anything is queued. A background load whose
			// number no longer equals generation when it finishes is dropped, so a slow earlier
			// query cannot overwrite the rows of a later one.
			final int current = ++generation;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clear();
				}
			});
			if (transaction != null) {
				
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<Payment> list = DataObject.load(Payment.class, "select eb_betaling.*, eb_transaksjoner.tidspunkt from eb_betaling, eb_transaksjoner where eb_betaling.trans_id in (select id from eb_transaksjoner where  eb_transaksjoner.id = ? or eb_transaksjoner.ref_id = ?) and eb_betaling.trans_id = eb_transaksjoner.id", transaction.getID(), transaction.getID());
							// Queued after the clear above, so the event thread clears the table
							// before it adds these rows.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									if (current == generation) {
										addAll(list);
									}
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Payment payment = data.get(rowIndex);
			switch (columnIndex) {
			case 0: return dateFormat.format(payment.getDateTime());
			case 1: return payment.getPaymentMethodStr(); 
			default: return payment.getAmount(); 
			}
		}
		
	}
}
