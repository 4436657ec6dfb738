/*
 * Swing table model with one SummaryItem for each category of each show in the current
 * TransactionManager transaction. The constructor registers with Connection and
 * TransactionManager. A reset, a completed transaction or a disconnect clears the rows, and a
 * category change rebuilds them. All row changes run through invokeLater, so they happen in the
 * order they were queued.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SummaryModel extends AbstractTableModel 
	implements TransactionListener, ConnectionListener, CategoryChangeListener {
	private ArrayList<SummaryItem> data;
	
	public SummaryModel() {
		data = new ArrayList<SummaryItem>();
		Connection.getInstance().addConnectionListener(this);
		TransactionManager.getInstance().addTransactionListener(this);
		TransactionManager.getInstance().addCategoryChangeListener(this);
	}
	
	public int getRowCount() {
		return data.size();
	}
	
	public int getColumnCount() {
		return 3;
	}
	
	/**
	 * The whole SummaryItem is returned for each column.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return data.get(rowIndex);
	}

	public void transactionReset() {
		clear();
	}
	
	private void clear() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				data.clear();
				fireTableDataChanged();
			}
		});
	}

	public void transactionCompleted() {
		clear();
	}

	/**
	 * A rollback leaves the rows as they are.
	 */
	public void lastTransactionRolledBack() {
	}

	public void connect() throws Exception {	    
    }
		
	public void disconnect() {
		clear();
	}

	public String getDescription() {
	    return "Kobler til sammendrag";
    }

	public void categoryChanged(CategoryChangeEvent event) {
		// The clear is queued before the rebuild, and invokeLater runs them in order, so the
		// rebuild starts from an empty list; without it every change would add the rows again.
		clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TransactionManager transactions = TransactionManager.getInstance(); 
				Collection shows = transactions.getShows();
				Iterator iterator = shows.iterator();
				while (iterator.hasNext()) {
					final Show show = (Show)iterator.next();
					List categories = transactions.getCategories(show);
					for (int i = 0; i < categories.size(); i++) {
						// Two shows with 2 and 1 categories give 3 rows.
						data.add(new SummaryItem(show, (Category) categories.get(i)));
					}
				}
				fireTableDataChanged();
			}
		});
		
	}
}
