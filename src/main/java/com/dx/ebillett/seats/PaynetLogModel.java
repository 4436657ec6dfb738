/*
 * Shows the Paynet transaction log rows for one selected receipt as a table. select records the
 * receipt and loads its rows, newest id first, on a background thread. It then hands them to the
 * Swing thread, which fills the table only if that receipt is still the current one. getValueAt
 * maps each table column to a field of the log entry.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.PaynetLogEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class PaynetLogModel extends PaymentLogModel<PaynetLogEntry> {

	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	private Ebreceipt current;
	
	/**
	 * Selects a particular receipt and show paynet transaction log
	 * @param receipt The selected receipt
	 */
	@Override
	public void select(final Ebreceipt receipt) {
		clear();
		current = receipt;
		if (receipt != null) {
			// Select payment log entries in separate thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final List<PaynetLogEntry> list = DataObject.load(
							PaynetLogEntry.class, 
							"select * from paynet_log where utref = ? order by id desc", receipt.getId());
						// An empty result leaves the table as it is after the clear above, so no
						// Swing update is queued.
						if (list.size() > 0) {
							// Update element in GUI thread
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// This compares references. If another receipt, or null, was
									// selected while the query ran, the result is dropped so rows
									// for the wrong receipt never appear.
									if (current != receipt) {
										return;
									}
									// The old rows are removed and a delete event is fired before
									// the insert, so listeners see matching ranges: with 3 old
									// rows, 0..2 are deleted, then 0..n-1 are inserted.
									int rows = data.size();
									if (rows > 0) {
										data.clear();
										fireTableRowsDeleted(0, rows - 1);
									}
									data.addAll(list);
									fireTableRowsInserted(0, data.size() - 1);
								}});
						}
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}}).start();
		}
	}

	/**
	 * Returns "container value" for a particular column
	 */
	@Override
	public Object getValueAt(int row, int column) {
		PaynetLogEntry entry = data.get(row);
		switch (column) {
			case 0: return entry.getType();
			case 2: return dateTimeFormat.format(entry.getStart());
			case 3: return entry.getAmount();
			case 4: return dateTimeFormat.format(entry.getEnd());
			case 5: 
				int code = entry.getCode();
				// A zero code is shown as an empty cell rather than 0.
				return code == 0 ? "" : code;
			case 6: return entry.getMessage();
			case 1:
				String response = entry.getResponse();
				if (response != null) {
					// A response equal to the type plus "_r" counts as success: type "auth" with
					// response "auth_r" is shown as "OK (auth_r)".
					if (response.equals(entry.getType() + "_r")) {
						return String.format("OK (%s)", response);
					}
				}
				return response;
			// Column 7 and any other unmatched index show the ccvn value.
			default: return entry.getCcvn();
		}
	}
}
