/*
 * Two-column checkbox table that lists the cached functions, where each tick shows and edits
 * whether the function belongs to a team. setTeam loads the team's active function links on a
 * background thread and hands them to FunctionChange. FunctionChange applies them on the event
 * thread and drops any pending edits. Ticking or unticking a row goes through the table model into
 * FunctionChange, which tracks additions and removals against the loaded set until save writes
 * them to team_funksjon.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Team;
import com.dx.gui.AbstractChange;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.SearchAndSortTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class SelectMultipleFunctionTable extends SearchAndSortTable
{
	private FunctionChange functionChange = new FunctionChange();
	private Team team;
	private FunctionListLoader functionListLoader = new FunctionListLoader();
	public SelectMultipleFunctionTable()
	{
		setModel(functionListLoader);
		setEditor(new Editor());
		setRenderer(new FunctionRenderer());
		// Column 0 holds the 20-pixel checkbox and column 1 the 300-pixel function name.
		configureColumn(0, "", 20);
		configureColumn(1, "", 300);
	}
	
	@Override
	protected boolean showHeader() {
		return false;
	}

	public Team getTeam() 
	{
		return team;
	}
	
	public void setTeam(Team team)
	{
		this.team = team;
		// A null team only clears the field; the ticks from the previous team stay in
		// FunctionChange.
		if (team != null)
			new Thread(new Runnable()
			{

				@Override
				public void run() 
				{
					try
					{
						// Links to inactive functions are not loaded, so such a function counts as
						// not included.
						List<Function> functions = DataObject.load(Function.class, "select funksjon.* from funksjon, team_funksjon where team_funksjon.team_id = ? and team_funksjon.funksjon_id = funksjon.id and inaktiv is false", team.getId());
						functionChange.setFunctions(functions);
					} 
					catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}

				}
			}).start();

	}
	
	public FunctionChange getFunctionChange()
	{
		return functionChange;
	}
	
	private class FunctionRenderer extends DefaultTableCellRenderer
	{
		private JCheckBox chkBox = new JCheckBox("", false);
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) 
		{					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

					if (column == 0)
					{
						// A null cell renders as unticked. The checkbox copies the renderer's
						// background so the selection highlight still shows behind it.
						chkBox.setSelected(value == null ? false : ((Boolean) value).booleanValue());
						chkBox.setOpaque(true);
						
						chkBox.setBackground(getBackground());
						return chkBox;
					}
					else
					{
						return this;
					}
		}
		
	}
	
	private class FunctionListLoader extends AbstractTableModel
	{
		private ArrayList<Function> functions = new ArrayList<Function>();
		public FunctionListLoader()
		{
			// The rows are copied from the cache once, so later cache changes show up only through
			// removed.
			functions.addAll(EfestivalCache.getInstance().getFunctions());
		}
		
		/**
		 * Removes a function row only for a top-level removal (null parent); other parents or
		 * child types are ignored.
		 */
		public void removed(Object parent, Object child)
		{
			if (parent == null && child instanceof Function)
			{
				int index = functions.indexOf(child);
				if (index >= 0)
				{
					functions.remove(child);
					this.fireTableRowsDeleted(index, index);
				}
			}
		}
		
		/**
		 * Returns a new list of all rows minus the given functions; the row list itself is left
		 * unchanged.
		 */
		public List<Function> exclude(List<Function> exclude)
		{
			ArrayList<Function> excluded = new ArrayList<Function>(functions);
			excluded.removeAll(exclude);
			return excluded;
		}

		@Override
		public int getRowCount() 
		{
			return functions.size();
		}

		@Override
		public int getColumnCount() 
		{
			return 2;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			Function function = functions.get(rowIndex);
			if (columnIndex == 0)
			{
				return functionChange.isIncluded(function);
			}
			else
			{
				return function.getName();
			}
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			Function function = functions.get(rowIndex);
			// Assumes a Boolean value, which the Editor's getCellEditorValue supplies.
			boolean selected = ((Boolean) aValue).booleanValue();
			if (selected)
			{
				functionChange.add(function);
			}
			else
			{
				functionChange.remove(function);
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return columnIndex == 0;
		}
	}
	
	/**
	 * Holds the team's saved functions plus two pending lists. A function counts as included when
	 * it is saved and not pending removal, or when it is pending addition.
	 */
	class FunctionChange extends AbstractChange
	{
		private ArrayList<Function> functions = new ArrayList<Function>();
		private ArrayList<Function> removed = new ArrayList<Function>();
		private ArrayList<Function> added = new ArrayList<Function>();

		public boolean isIncluded(Function function)
		{
			// Example: with saved {A}, unticking A puts A in removed, so isIncluded(A) is false.
			// Ticking A again takes it out of removed rather than adding it to added.
			return (functions.contains(function) && !removed.contains(function)) || added.contains(function);
		}
		
		@Override
		public boolean isChanged() 
		{
			return removed.size() > 0 || added.size() > 0;
		}
		
		@Override
		public void clearChanges() 
		{
			removed.clear();
			added.clear();
			fireChange();
		}
		
		public void setFunctions(final List<Function> functions)
		{
			// Runs on the event thread because the table model reads these lists while painting.
			// The old pending edits are dropped along with the old set.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					FunctionChange.this.functions.clear();
					added.clear();
					removed.clear();
					// For a null list the sets are cleared, but no table or change event fires.
					if (functions != null)
					{
						FunctionChange.this.functions.addAll(functions);
						functionListLoader.fireTableDataChanged();
						fireChange();
					}
				}
			});

		}
		
		public void remove(Function function)
		{
			// Unticking a pending addition cancels it instead of recording a removal.
			if (added.contains(function))
				added.remove(function);
			else
				removed.add(function);
			fireChange();
		}
		
		public void add(Function function)
		{
			// Ticking a pending removal cancels it instead of recording an addition.
			if (removed.contains(function))
				removed.remove(function);
			else
				added.add(function);
			fireChange();
		}

		/**
		 * Inserts pending additions, deletes pending removals with one IN clause, folds both into
		 * the saved list, then rewrites every remaining link with replace. After this, the stored
		 * links match what isIncluded reported.
		 */
		public void save(Team team) throws DatabaseException
		{
			for (int i=0;i<added.size();i++)
			{
				Function function = added.get(i);
				Database.execute("replace into team_funksjon (team_id,funksjon_id) values (?,?)", team.getId(), function.getId());
			}
			if (removed.size() > 0)
			{
				// The IDs are joined into a literal list because their count varies. For removed
				// IDs 4 and 7 the clause becomes "in (4,7)".
				StringBuffer buf = new StringBuffer("(");
				for (int i=0;i<removed.size();i++)
				{
					Function function = removed.get(i);
					buf.append(function.getId());
					if (i < removed.size() - 1)
						buf.append(",");
				}
				buf.append(")");
				Database.execute("delete from team_funksjon where team_id = ? and funksjon_id in " + buf.toString(), team.getId());
			}
			
			for (int i=0;i<added.size();i++)
			{
				Function function = added.get(i);
				if (!functions.contains(function))
					functions.add(function);
			}

			// The saved list now mirrors isIncluded, so the pending lists can be cleared below.
			functions.removeAll(removed);
			
			for (int i=0;i<functions.size();i++)
			{
				Function function = functions.get(i);
				Database.execute("replace into team_funksjon (team_id,funksjon_id) values (?,?)", team.getId(), function.getId());
			}
			
			removed.clear();
			added.clear();
		}
	}
	
	/**
	 * Checkbox editor that stops editing as soon as the box is clicked, so one click commits the
	 * new tick through setValueAt.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener
	{
		private JCheckBox checkBox = new JCheckBox("", false);
		
		public Editor()
		{
			checkBox.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) 
		{
			// Assumes a Boolean value, which getValueAt supplies for column 0.
			checkBox.setSelected(((Boolean) value).booleanValue());
			return checkBox;
		}

		@Override
		public Object getCellEditorValue() 
		{
			return Boolean.valueOf(checkBox.isSelected());
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) 
		{
			return true;
		}
		
		public boolean shouldSelectCell(EventObject anEvent)
		{
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			stopCellEditing();
		}

	}
}
