/*
 * A sortable, searchable Swing table of the current partner's customers (Kunde rows), loaded from
 * the database once when the table is built and, when kreditt is set, limited to credit customers.
 * The inner Model keeps the rows in query order. Because the view can be sorted, the code converts
 * between view and model rows with getOrigSelectedRow and getMappedRow. Pressing Enter or
 * left-double-clicking notifies the registered action listeners. createKunde saves a new customer
 * on a worker thread and then adds it to the model on the event thread; remove also queues its
 * change to the event thread.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.Searchable;
import com.dx.gui.SpeedSearch;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class KundeTable extends SearchAndSortTable implements Searchable
{
	private Model model;
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
	private boolean kreditt;
	
	public KundeTable(boolean kreditt) throws DatabaseException
	{
		// This must be assigned before the Model is built, because the Model constructor reads it
		// to choose its query.
		this.kreditt = kreditt;
		model = new Model();
		setModel(model);
		// The headers and widths below are set on the columns created by setModel. Turning
		// automatic column creation off keeps later model structure events from rebuilding the
		// columns and losing these settings.
		setAutoCreateColumnsFromModel(false);

		TableColumnModel cols = getColumnModel();
		cols.getColumn(0).setHeaderValue("Navn");
		cols.getColumn(0).setPreferredWidth(120);
		cols.getColumn(1).setHeaderValue("Telefon");
		cols.getColumn(1).setPreferredWidth(120);
		cols.getColumn(2).setHeaderValue("epost");
		cols.getColumn(2).setPreferredWidth(120);

		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setShowGrid(false);
		
		// SpeedSearch gets this table as its Searchable, so its lookups end up in search below.
		addKeyListener(new SpeedSearch(this));
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					doActionPerformed();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				// This only fires when a row is selected; the Enter handler above fires without
				// that check.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
				{
					if (getSelectedRow() >= 0)
						doActionPerformed();
				}
			}
		});
	}
	
	/**
	 * The selected row index is passed straight to Model.get, which returns null for a negative
	 * index.
	 */
	public Kunde getSelectedKunde()
	{
		return model.get(getOrigSelectedRow());
	}
	
	@Override
	public Component getComponent()
	{
		return this;
	}

	/**
	 * trigger on enter or double clicked
	 */
	public void addActionListener(ActionListener actionListener)
	{
		actionListeners.add(actionListener);
	}
	public void removeActionListener(ActionListener actionListener)
	{
		actionListeners.remove(actionListener);
	}
	
	/**
	 * The event has id 0 and no command string, and listeners are called in the order they were
	 * added.
	 */
	private void doActionPerformed()
	{
		ActionEvent e = new ActionEvent(this, 0, null);
		for (int i = 0; i < actionListeners.size(); i++)
			actionListeners.get(i).actionPerformed(e);
	}
	
	private class Model extends AbstractTableModel
	{
		private ArrayList<Kunde> data = new ArrayList<Kunde>();

		public Model() throws DatabaseException
		{
			// With kreditt true the query becomes "... where p_id = ?  and kreditt order by navn";
			// with it false, only the partner filter remains. The partner id is bound as a Long,
			// and a DatabaseException passes up through the KundeTable constructor.
			data.addAll(DataObject.load(Kunde.class, String.format("select * from kunde where p_id = ? %s order by navn", kreditt ? " and kreditt" : ""), Long.valueOf(Connection.getInstance().getPartner().getPartnerID())));
		}

		public int getRowCount()
		{
			return data.size();
		}

		public int getColumnCount()
		{
			// This is fixed at three to match the Navn, Telefon and epost headers set in the
			// constructor.
			return 3;
		}
		
		public void add(Kunde rm)
		{
			data.add(rm);
			// New customers always go at the end, so the event covers only the last index. For
			// example, a list of 5 grows to 6 and row 5 is announced.
			fireTableRowsInserted(data.size() -1, data.size() - 1);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Kunde a = data.get(rowIndex);
			switch (columnIndex)
			{
				case 0: return a.getName();
				case 1: return a.getTlf();
				case 2: return a.getEmail();
			}
			// Any column other than 0 to 2 gives null.
			return null;
		}
		
		public Kunde get(int row)
		{
			// A negative row gives null; an index past the end throws from ArrayList.
			return (row >= 0 ? data.get(row) : null);
		}
		
		/**
		 * This repaints one row after a customer's fields have changed; selectedRowChanged passes
		 * the selected model row.
		 */
		public void rowChanged(final int row)
		{
			fireTableRowsUpdated(row, row);
		}
		
		public void remove(Kunde rm)
		{
			// indexOf matches with Kunde.equals and only the first match is removed. If nothing
			// matches, no row is removed and no event is fired.
			int index = data.indexOf(rm);
			if (index >= 0)
			{
				data.remove(index);
				fireTableRowsDeleted(index, index);
			}
		}
		
	}

	@Override
	public void search(String search)
	{
		// The first customer in model order whose name contains the text, ignoring case, is
		// selected. If nothing matches, the selection stays as it was, and an empty search selects
		// the first customer.
		for (int i = 0; i < model.data.size(); i++)
		{
			Kunde k = model.data.get(i);
			String searchLowerCase = search.toLowerCase();
			if (k.getName().toLowerCase().contains(searchLowerCase))
			{
				// The model index is mapped to its view row, as the table can be sorted.
				int row = getMappedRow(i);
				getSelectionModel().setSelectionInterval(row, row);
				break;
			}
		}
	}

	/**
	 * Call this after editing the selected customer so that its row is redrawn.
	 */
	public void selectedRowChanged()
	{
		model.rowChanged(getOrigSelectedRow());
	}

	public void createKunde()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					// The row is created in the database with the name "Ny" before it is shown. If
					// create fails, nothing is added and the error is shown instead.
					final Kunde kunde = new Kunde("Ny", null, null, null);
						kunde.create();
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								model.add(kunde);
								// The new row is appended last in the model; its view row, where the
								// sorting put it, is selected and scrolled to.
								int row = getMappedRow(model.getRowCount() - 1);
								getSelectionModel().setSelectionInterval(row, row);
								GuiUtil.scrollVerticallyTo(KundeTable.this, row);
							}
						});
				}
				catch (DatabaseException e)
				{
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Callable from a worker thread; the model change itself is queued to the event thread.
	 */
	public void remove(final Kunde kunde)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				model.remove(kunde);
			}
		});
	}
}
