/*
 * Sortable three-column table listing the current partner's activity log, newest first. Its model
 * runs the query on a background thread, passing itself as the container for the loaded entries.
 * It then hands the rows to the Swing event thread before touching its list, and objectsAdded
 * appends any later rows the same way. Closing the dialog releases the model from the
 * DatabaseWatcher.
 */
package com.dx.ebillett.util;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.general.gui.ViewerDialog;
import com.dx.ebillett.general.gui.ViewerDialogContent;
import com.dx.gui.SearchAndSortTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ActivityLogViewer extends SearchAndSortTable implements ViewerDialogContent {

	/**
	 * SHORT date and SHORT time style in the default locale, used for the Tid column.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	private Model model;

	public ActivityLogViewer()
	{
		model = new Model();
		setModel(model);

		configureColumn(0, "Tid", 100);
		configureColumn(1, "Bruker", 70);
		configureColumn(2, "Handling", 300);
	}

	@Override
	public void dialogOpened(ViewerDialog source)
	{
	}

	@Override
	public void dialogClosed(ViewerDialog source)
	{
		DatabaseWatcher.getInstance().release(model);
	}

	private class Model extends AbstractTableModel implements DataObjectContainer
	{
		private ArrayList<ActivityLogEntry> data = new ArrayList<ActivityLogEntry>();

		public Model()
		{
			// Loading off the event thread keeps the dialog responsive: the table opens empty and
			// fills when the query finishes.
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						final List<ActivityLogEntry> entries = ActivityLogEntry.load(ActivityLogEntry.class, Model.this,
								"select * from aktivitets_log where p_id = ? order by tidspunkt desc", Connection.getInstance().getPartner().getPartnerID());
						if (entries.size() > 0)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								@Override
								public void run()
								{
									// Rows are added on the event thread because getRowCount and
									// getValueAt read data there; when no row matches, nothing is
									// scheduled.
									data.addAll(entries);
									fireTableRowsInserted(0, entries.size() - 1);
								}
							});
						}
					}
					catch (DatabaseException ex)
					{
						GuiUtil.showError(ex);
					}
				}
			});
			t.start();
		}

		public int getRowCount()
		{
			return data.size();
		}

		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			ActivityLogEntry e = data.get(rowIndex);

			switch (columnIndex)
			{
				case 0:
					return dateFormat.format(e.getTime());

				case 1:
					return e.getUser();

				// Every column index other than 0 and 1 falls here, which covers column 2.
				default:
					return e.getDescription();
			}
		}

		@Override
		public void objectsRemoved(List<DataObject> objects)
		{
		}

		@Override
		public void objectsAdded(final List<DataObject> objects)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (int i = 0; i < objects.size(); i++)
					{
						ActivityLogEntry e = (ActivityLogEntry) objects.get(i);
						data.add(e);
					}

					// New rows go to the end, so with 10 existing rows and 3 added the inserted
					// range is 10 to 12.
					fireTableRowsInserted(data.size() - objects.size(), data.size() - 1);
				}
			});
		}

		@Override
		public void objectsChanged(List<DataObject> objects)
		{
		}
	}
}
