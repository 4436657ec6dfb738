/*
 * A user administration page that lists the partner's users in an editable three-column table: an
 * active checkbox, the user name and an access level. Users load once on a background thread the
 * first time the page is selected. Each edit is recorded as a pending ChangeEntry keyed by its
 * User. Those entries override the stored values in the table until save() writes them to the
 * database. Add, remove and change-password actions act on the table selection, and the logged-in
 * user's own row is locked against editing and removal.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.models.User;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.LineBorder;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Page holding the users table, its custom renderer and editor, and the actions that the
 * surrounding browser can show for this page.
 */
public class UserSetupPage extends BasicInfoPage
{
	/**
	 * Built once in the constructor and returned as-is by getActions, so the order there is the
	 * order the actions are offered.
	 */
	private ArrayList<Action> actions = new ArrayList<Action>();
	private UserModel model = new UserModel();
	/**
	 * Overriding changeSelection starts editing as soon as a cell is selected, so a single click
	 * enters edit mode. editCellAt returns false for non-editable rows such as the logged-in
	 * user's, which keeps getEditorComponent from being used there.
	 */
	private DXTable table = new DXTable(model) 
	{
        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) 
        {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);

            if (editCellAt(rowIndex, columnIndex))
            {
                getEditorComponent().requestFocusInWindow();
            }
        }
	};
	/**
	 * Kept in a field so save() and RemoveAction can stop or cancel an edit in progress.
	 */
	private Editor editor;
	
	/**
	 * Sets up the table columns, renderer and editor, puts a static HTML legend of the access
	 * levels under the table, and registers the model and the three actions with the page.
	 */
	public UserSetupPage(BasicInfoBrowser browser) 
	{
		super(browser);
		setLayout(new BorderLayout());
		
		// Column 0 is the narrow active checkbox, column 1 the name and column 2 the access level,
		// matching the indices used by Renderer, Editor and UserModel.
		table.configureColumn(0, "", 20);
		table.configureColumn(1, "Brukernavn", 200);
		table.configureColumn(2, "Tilgangsniv\u00e5", 100);
		table.setRenderer(new Renderer());
		editor = new Editor();
		table.setEditor(editor);
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		
		JEditorPane info = new JEditorPane();
		info.setOpaque(false);
		info.setContentType("text/html");
		StringBuffer buf = new StringBuffer("<html><body><table>");
		buf.append("<tr><td><b>Admin</b></td><td><b>Luke</b></td><td><b>Ekstern</b></td></tr>");
		buf.append("<tr><td valign=\"top\">Alle rapporter.<br>Registrere/endre arrangement.<br>Selge alle kategorier.</td>");
		buf.append("<td valign=\"top\">Oppgj\u00f8rsrapport.<br>Slippe inn.<br>Selge kategorier opp til 'Luke'.</td>");
		buf.append("<td valign=\"top\">Oppgj\u00f8rsrapport.<br>Bare selge kategorier med tilgangsniv\u00e5 'Ekstern'.</td></tr>");
		
		buf.append("</table></body></html>");
		info.setText(buf.toString());
		info.setBorder(new LineBorder(true, false, false, false));
		add(info, BorderLayout.SOUTH);
		
		// Registers the model as this page's Change, so its pending edits are what this page
		// reports and saves.
		addChange(model);
		
		actions.add(new AddAction());
		actions.add(new RemoveAction());
		actions.add(new ChangePasswordAction());
	}

	public String getName() 
	{
		return "Brukerer";
	}
	
	public String getDescription() 
	{
		return "H\u00e5ndtere brukere";
	}

	@Override
	public List<Action> getActions() 
	{
		return actions;
	}

	@Override
	public void save() throws Exception 
	{
		// Editing must be stopped first: JTable's editingStopped pulls the editor value and calls
		// setValueAt. Without this, a value still sitting in the text field would not reach the
		// change entries before saving.
		if (table.getEditingRow() >= 0)
		{
			editor.stopCellEditing();
		}
		model.save();
	}

	@Override
	public void select() 
	{
		// The flag is set before the thread starts, so selecting the page again during a load does
		// not start a second one. It is reset on failure so the next selection retries the load.
		if (!model.initialized)
		{
			model.initialized = true;
			new Thread(new Runnable() 
			{
				public void run() 
				{
					LoadingDialog dialog = new LoadingDialog("Laster brukere");
					try
					{
						model.loadData();
					}
					catch (DatabaseException e)
					{
						model.initialized = false;
						GuiUtil.showError(e);
					}
					finally
					{
						dialog.dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Draws column 0 as a centered checkbox and column 2 as the level's text instead of its
	 * number.
	 */
	private class Renderer extends DefaultTableCellRenderer
	{
		private JCheckBox checkBox = new JCheckBox("", false);
		public Renderer()
		{
			checkBox.setOpaque(true);
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			// The super call is made even for the checkbox column so that getBackground() returns
			// the selection or striping colour to copy onto the checkbox.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0)
			{
				checkBox.setSelected(((Boolean) value).booleanValue());
				checkBox.setBackground(getBackground());
				return checkBox;
			}
			setHorizontalAlignment(column == 1 ? DefaultTableCellRenderer.LEFT : RIGHT);
			if (column == 2) setText(AuthorisationLevels.getTextForLevel(((Integer) value).intValue()));
			return this;
		}
		
	}
	
	/**
	 * One shared editor for all columns: a checkbox, a text field or a combo box, chosen by
	 * column. editingColumn remembers which one getCellEditorValue must read.
	 */
	private class Editor implements TableCellEditor, ActionListener
	{
		private int editingColumn;
		private JComboBox comboBox = new JComboBox(AuthorisationLevels.getTexts());
		private JTextField txtField = new JTextField();
		private JCheckBox checkBox = new JCheckBox("", false);
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		public Editor()
		{
			// Picking a combo item or clicking the checkbox fires actionPerformed, which ends the
			// edit at once, so those choices commit without leaving the cell.
			comboBox.addActionListener(this);
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
			checkBox.addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
		{
			this.editingColumn = column;
			if (column == 0)
			{
				checkBox.setSelected(((Boolean) value).booleanValue());
				return checkBox;
			}
			if (column == 1)
			{
				txtField.setText(value != null ? value.toString() : "");
				// Deferred so the text is selected after the table has installed and focused the
				// field, letting typing replace the whole name.
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run() 
					{
						txtField.selectAll();
					}
				});
				return txtField;
			}
			// A null level, for example on a row whose level was never set, falls back to the text
			// for level 9.
			String access = (value == null ? 
								AuthorisationLevels.getTextForLevel(9) : 
								AuthorisationLevels.getTextForLevel(((Integer) value).intValue()));
			comboBox.setSelectedItem(access);
			
			return comboBox;
		}

		public Object getCellEditorValue() 
		{
			if (editingColumn == 0) return Boolean.valueOf(checkBox.isSelected());
			if (editingColumn == 1) return txtField.getText();
			// Converts the chosen text back to its level number, the inverse of the lookup used
			// when the editor was opened.
			return Integer.valueOf(AuthorisationLevels.getLevelForString(comboBox.getSelectedItem().toString()));
		}

		public boolean isCellEditable(EventObject anEvent) 
		{
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) 
		{
			return true;
		}

		/**
		 * No validation is done; every stop succeeds and is passed to the registered listeners,
		 * normally the JTable.
		 */
		public boolean stopCellEditing() 
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).editingStopped(event);
			}
			return true;
		}

		public void cancelCellEditing() 
		{
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).editingCanceled(event);
			}			
		}

		public void addCellEditorListener(CellEditorListener l) 
		{
			listeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) 
		{
			listeners.remove(l);
		}

		public void actionPerformed(ActionEvent e) 
		{
			stopCellEditing();
		}
		
	}
	
	/**
	 * Pending edits for one user. A null field means no change to that value, and newUser marks a
	 * row that has not been stored yet.
	 */
	private class ChangeEntry extends AbstractChange
	{
		private String name = null;
		private Integer authorization = null;
		private Boolean inactive = null;
		private boolean newUser;
		
		public boolean isChanged() 
		{
			// A new user counts as changed even with all fields null, so an untouched new row is
			// still created on save.
			return newUser || name != null || authorization != null || inactive != null;
		}

		public void clearChanges() 
		{
			newUser = false;
			name = null;
			authorization = null;
			inactive = null;
		}

		public void setName(String name, User user)
		{
			// For an existing user, setting the name back to the stored name clears the pending
			// change. For a new user the value is always kept.
			this.name = (!newUser && Util.equals(name, user.getBrukerNavn()) ? null : name);
			fireChange();
		}
		
		public void setInactive(boolean inactive, User user)
		{
			// The stored value is the checkbox state, compared with isActive() and later written
			// by update through setActive. Example: a user who is active and gets ticked again
			// gets null, which means no change.
			this.inactive = (!newUser && inactive == user.isActive() ? null : Boolean.valueOf(inactive));
			fireChange();
		}

		public void setAuthorization(int auth, User user)
		{
			// Example: for a stored level of 2, choosing 2 gives null and choosing 3 gives a
			// pending value of 3. With no other fields set, the entry then reports changed only in
			// the second case.
			this.authorization = (!newUser && auth == user.getAuthorization() ? null : Integer.valueOf(auth));
			fireChange();
		}
		
		/**
		 * Copies only the non-null pending values onto the User; the caller then stores it.
		 */
		public void update(User user)
		{
			if (name != null) user.setBrukerNavn(name);
			if (authorization != null) user.setAuthorization(authorization.intValue());
			if (inactive != null) user.setActive(inactive.booleanValue());
		}
	}
	
	/**
	 * Table model over the loaded users, and also the page's Change. It relays change
	 * notifications from every ChangeEntry to its own listeners and owns the User to ChangeEntry
	 * map that save() writes.
	 */
	private class UserModel extends AbstractTableModel implements ChangeListener, Change
	{
		private ArrayList<User> data = new ArrayList<User>();
		private boolean initialized = false;
		private HashMap<User, ChangeEntry> changes = new HashMap<User, ChangeEntry>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
		
		public int getRowCount() 
		{
			return data.size();
		}

		public int getColumnCount() 
		{
			return 3;
		}
		
		public void cleanup() {}

		/**
		 * The entry for a row is created lazily on its first edit and registered with this model,
		 * so its later fireChange calls reach change() below.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			User user = data.get(rowIndex);
			ChangeEntry change = changes.get(user);
			if (change == null)
			{
				change = new ChangeEntry();
				change.addChangeListener(this);
				changes.put(user, change);
			}
			if (columnIndex == 0) change.setInactive(((Boolean) aValue).booleanValue(), user);
			else if (columnIndex == 1) change.setName(aValue.toString(), user);
			else change.setAuthorization(((Integer) aValue).intValue(), user);
		}

		/**
		 * A pending value takes precedence over the stored one, so the table shows unsaved edits
		 * until they are saved or cleared.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			User user = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(user);
			if (changeEntry != null)
			{
				if (columnIndex == 0 && changeEntry.inactive != null) return changeEntry.inactive;
				if (columnIndex == 1 && changeEntry.name != null) return changeEntry.name;
				if (columnIndex == 2 && changeEntry.authorization != null) return changeEntry.authorization;
			}
			if (columnIndex == 0) return Boolean.valueOf(user.isActive());
			if (columnIndex == 1) return user.getBrukerNavn();
			return Integer.valueOf(user.getAuthorization());
		}
		
		private boolean isLoggedInUser(int row)
		{
			return isLoggedInUser(data.get(row));
		}
		
		/**
		 * Compares the access token's user ID with the row's user ID; a match locks that row
		 * against editing and removal.
		 */
		private boolean isLoggedInUser(User user)
		{
			return Connection.getInstance().getAccessToken().getUserID() == user.getBrukerID();
		}

		/**
		 * Runs the query on the calling thread, which select() keeps off the event thread,
		 * filtered by the connected partner's ID. The rows are appended on the event thread
		 * because Swing models must only be changed there.
		 */
		public void loadData() throws DatabaseException
		{
			final List<User> users = DataObject.load(User.class, "select * from ixusers where p_id = ?", Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
			initialized = true;
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run() 
				{
					data.addAll(users);
					// Assumes data was empty before the load, so the inserted range runs from 0.
					// Example: 5 loaded users notify rows 0 through 4.
					fireTableRowsInserted(0, data.size() - 1);					
				}
			});
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return !isLoggedInUser(rowIndex);
		}

		public void change(Change change) 
		{
			fireChange();
			
		}

		private void fireChange() 
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}

		public boolean isChanged() 
		{
			Collection<ChangeEntry> entries = changes.values();
			for (Iterator<ChangeEntry> iterator = entries.iterator(); iterator.hasNext();) 
			{
				ChangeEntry changeEntry = iterator.next();
				if (changeEntry.isChanged()) return true;
			}
			return false;
		}

		/**
		 * Detaches the model from each entry before dropping them, so discarded entries no longer
		 * send notifications.
		 */
		public void clearChanges() 
		{
			Collection<ChangeEntry> entries = changes.values();
			for (Iterator<ChangeEntry> iterator = entries.iterator(); iterator.hasNext();) 
			{
				ChangeEntry entry = iterator.next();
				entry.removeChangeListener(this);
			}
			changes.clear();
		}

		public void addChangeListener(ChangeListener listener) 
		{
			listeners.add(listener);
		}

		public void removeChangeListener(ChangeListener listener) 
		{
			listeners.remove(listener);
		}

		/**
		 * Only entries with isChanged() are written. The pending values are applied first, then a
		 * new user is created and a password panel is opened for it, while an existing user is
		 * saved. The entries themselves are left in the map.
		 */
		public void save() throws DatabaseException
		{
			Set<User> users = changes.keySet();
			for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) 
			{
				User user = iterator.next();
				ChangeEntry entry = changes.get(user);
				if (entry.isChanged())
				{
					entry.update(user);
					if (entry.newUser)
					{
						user.create();
						new EditPasswordPanel(user).display();
					}
					else user.save();
				}
			}
		}

		/**
		 * Removes the row and its pending entry together, then notifies listeners so the page's
		 * changed state is recomputed without it.
		 */
		public void delete(int row) 
		{
			User user = data.remove(row);
			ChangeEntry entry = changes.get(user);
			if (entry != null)
			{
				entry.removeChangeListener(this);
				changes.remove(user);
			}
			fireTableRowsDeleted(row, row);
			fireChange();
		}

		/**
		 * Appends a blank user marked as new, selects the row and opens the name cell for typing.
		 * Because newUser is set, the page reports a change even before anything is typed.
		 */
		public void addNewUser(User user) 
		{
			data.add(user);
			int row = data.size() - 1;
			fireTableRowsInserted(row, row);
			ChangeEntry changeEntry = new ChangeEntry();
			changeEntry.newUser = true;
			changeEntry.addChangeListener(this);
			changes.put(user, changeEntry);
			fireChange();
			table.getSelectionModel().setSelectionInterval(row, row);
			table.editCellAt(row, 1);
			table.getEditorComponent().requestFocusInWindow();
		}

		public boolean isNewlyCreated(int row) 
		{
			User user = data.get(row);
			ChangeEntry entry = changes.get(user);
			return entry != null && entry.newUser;
		}
	}
	
	/**
	 * Opens the password panel for the selected user. It is enabled whenever a row is selected.
	 */
	private class ChangePasswordAction extends GenericAction implements ListSelectionListener
	{

		public ChangePasswordAction() 
		{
			super("Passord", "Endre passord", ImageLoader.loadImageIcon("dx", "password.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(ActionEvent e) 
		{
			User user = model.data.get(table.getSelectedRow());
			new EditPasswordPanel(user).display();
		}

		public void valueChanged(ListSelectionEvent e) 
		{
			if (!e.getValueIsAdjusting())
			{
				setEnabled(table.getSelectedRow() >= 0);
			}
		}
	}
	
    /**
     * Removes the selected user. A row that was never stored is dropped locally, while a stored
     * user is deleted or made inactive depending on whether tickets exist for that user.
     */
    public class RemoveAction extends GenericAction implements ListSelectionListener
    {

        public RemoveAction()
        {
            super("Fjern", "Fjern bruker", ImageLoader.loadImageIcon("dx", "remove.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

		public void actionPerformed(ActionEvent e) 
		{
			// -- stop editing if in the middle
			if (table.getEditingRow() >= 0)
			{
				// Cancelling discards a pending edit rather than writing it into a row that is
				// about to go.
				editor.cancelCellEditing();
			}
			// A new row has no database record, so only the table and its pending entry need
			// removing.
			if (model.isNewlyCreated(table.getSelectedRow()))
			{
				model.delete(table.getSelectedRow());
			}
			else
			{
				new Thread(new Runnable() 
				{
					public void run() 
					{
						// The row index is captured once so the later removal on the event thread
						// targets the same row as the database delete.
						final int row = table.getSelectedRow();
						final User user = model.data.get(row);
						LoadingDialog dialog = new LoadingDialog("Fjerner " + user.getBrukerNavn());
						try
						{
							// -- check if this user has any sales
							if (Database.isEmpty("select count(*) from ixshow_tickets where user_id = ?", user.getBrukerID()))
							{
								user.delete();
								SwingUtilities.invokeLater(new Runnable() 
								{
									public void run() 
									{
										model.delete(row);
									}
								});
							}
							else
							{
								// A user with ticket records is not deleted. Confirming the dialog
								// saves the user with active set to false and repaints the row,
								// which keeps the row in the table.
								if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), user.getBrukerNavn() + " har solgt billetter og kan ikke slettes. Vil du inaktivere?", "Inaktivere?", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION)
								{
									user.setActive(false);
									user.save();
									model.fireTableRowsUpdated(row, row);
								}
							}
						}
						catch (Exception e)
						{
							GuiUtil.showError(e);
						}
						finally
						{
							dialog.dispose();
						}
					}
				}).start();
			}
		}

		public void valueChanged(ListSelectionEvent e) 
		{
			if (!e.getValueIsAdjusting())
			{
				int row = table.getSelectedRow();
				// Removal is offered only when a row is selected and it is not the logged-in
				// user's own row.
				setEnabled(row >= 0 && !model.isLoggedInUser(row));
			}
		}
    }
    
    /**
     * Adds an empty User to the model; its name and level are then entered in the table and stored
     * on save.
     */
    public class AddAction extends GenericAction
    {
        public AddAction()
        {
            super("Ny", "Legg til ny bruker", ImageLoader.loadImageIcon("dx", "add.png"));
        }

		public void actionPerformed(ActionEvent e) 
		{
			User user = new User();
			model.addNewUser(user);
		}
    	
    }

}
