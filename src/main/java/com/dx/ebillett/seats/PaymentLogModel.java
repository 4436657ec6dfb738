/*
 * Abstract Swing table model for a payment log with eight columns. It supplies Norwegian headers
 * for columns 0 to 6, a fallback header for every other index and preferred widths, while
 * subclasses supply the rows and react to select with an Ebreceipt.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.gui.ColumnModelCreator;
import com.dx.gui.DXAbstractTableModel;

abstract public class PaymentLogModel<T> extends DXAbstractTableModel<T> implements ColumnModelCreator {

	public int getColumnCount() {
		return 8;
	}

	public String getHeaderValue(int column) {
		switch (column) {
		case 0: return "Forespørsel";
		case 1: return "Svar";
		case 2: return "Sendt";
		case 3: return "Beløp"; 
		case 4: return "Mottatt";
		case 5: return "Kode";
		case 6: return "Melding";
		default:
			return "ccvn";
		}
	}

	public int getPrefferedWith(int column) {
		switch (column) {
		case 0: return 80;
		case 1: return 100;
		case 2: return 80;
		case 3: return 80;
		case 4: return 80;
		case 5: return 50;
		case 6: return 120;
		default: return 120;
		}
	}

	abstract public void select(Ebreceipt obj);
}
