/*
 * Internal frame for editing the current partner's users: a sortable table lists them and a form
 * below edits the selected one. Selection changes go through select, which offers to save pending
 * edits, fills the form and resets the Change trackers that drive the Save button. Loading,
 * saving, creating and deleting run on new threads, and model updates go back to the Swing event
 * thread through invokeLater. The table model is also a DataObjectContainer, so the database layer
 * can push added, changed and removed users into it.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.EditPasswordPanel;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.User;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UserManager extends DXInternalFrame implements ListSelectionListener, ChangeListener
{
	private JPanel main;
	private JTextField txtFirstName;
	private JTextField txtLastName;
	private JComboBox cmbAccessLevel;
	private JCheckBox chkAktiv;
	private JPanel pnlTable;
	private JPanel pnlInfo;
	private SearchAndSortTable userTable;
	private UserModel userModel;
	private RemoveAction removeAction;
    /**
     * One tracker per form field; any tracker reporting an edit enables Save and triggers the save
     * prompt when the selection moves.
     */
    private ArrayList<Change> changes;
    private SaveAction saveAction;
    /**
     * The user whose values are shown in the form; it is the target of SaveAction and of the save
     * prompt in select.
     */
    private User lastSelected;
    private ChangePasswordAction changePasswordAction;

    public UserManager()
	{
		super("Brukerhåndtering");
		// Must run first, since it creates main, pnlTable, pnlInfo and the form fields used below.
		$$$setupUI$$$();

		userTable = new SearchAndSortTable();

        changes = new ArrayList<Change>();		
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(main, BorderLayout.CENTER);

		userModel = new UserModel();
		userTable.setModel(userModel);

		pnlTable.add(new StripedScrollPane(userTable), BorderLayout.CENTER);
		userTable.getSelectionModel().addListSelectionListener(this);

        // Column indices match UserModel.getValueAt: 0 is the user name, 1 the first name and 2
        // the last name.
        userTable.configureColumn(0, "Brukernavn", 100);
        userTable.configureColumn(1, "Fornavn", 150);
        userTable.configureColumn(2, "Etternavn", 150);

        GuiUtil.setEnabled(pnlInfo, false);

		DXToolbar toolbar = new DXToolbar();
		saveAction = new SaveAction();
		toolbar.add(saveAction);
		toolbar.add(new AddAction());
		removeAction = new RemoveAction();
		toolbar.add(removeAction);
        changePasswordAction = new ChangePasswordAction();
        toolbar.add(changePasswordAction);

		content.add(toolbar, BorderLayout.NORTH);

        // Combo indices map to authorisation levels through AuthorisationLevels, the same mapping
        // that select and save use.
        cmbAccessLevel.setModel(new ComboModel());

        // Each tracker reports back through change, which recomputes whether Save is enabled.
        changes.add(new TxtChange(txtFirstName, this));
        changes.add(new TxtChange(txtLastName, this));
        changes.add(new CheckboxChange(chkAktiv, this));
        changes.add(new ComboBoxChange(cmbAccessLevel, this));
    }

    /**
     * Unregisters the model from DatabaseWatcher so it stops receiving pushed changes after the
     * frame closes.
     */
    public void frameClosing()
	{
		DatabaseWatcher.getInstance().release(userModel);
	}

    /**
     * Yes saves lastSelected before switching and No discards the edits. Cancel, or closing the
     * dialog, returns without touching the form or lastSelected.
     */
    private void select(User user)
    {
        if(isChanged())
		{
            int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er endret. Vil du lagre?", lastSelected.getBrukerNavn()), "Lagre?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			switch(answer)
			{
				case JOptionPane.YES_OPTION:
					save(lastSelected);
					break;

				case JOptionPane.NO_OPTION:
					break;

				default:
					return;
			}
		}
        
		saveAction.setEnabled(user != null);
		removeAction.setEnabled(user != null);
        changePasswordAction.setEnabled(user != null);

		lastSelected = user;
		if(user != null)
        {
            GuiUtil.setEnabled(pnlInfo, true);

            txtFirstName.setText(user.getFirstName());
            txtLastName.setText(user.getLastName());
            chkAktiv.setSelected(user.isActive());
            // getLevelIndex turns the stored authorisation value into a combo index; save uses
            // getIndexLevel for the reverse.
            cmbAccessLevel.setSelectedIndex(AuthorisationLevels.getLevelIndex(user.getAuthorization()));
        }
        else
        {
            GuiUtil.setEnabled(pnlInfo, false);

            txtFirstName.setText("");
            txtLastName.setText("");
            chkAktiv.setSelected(false);
            cmbAccessLevel.setSelectedIndex(0);
        }

        // Must come after the fields are filled, otherwise the values set here would count as
        // unsaved edits.
        clearChanges();
    }

    /**
     * Acts only once a selection gesture has settled; getOrigSelectedRow maps the sorted view row
     * to the model row so the right user is picked.
     */
    public void valueChanged(ListSelectionEvent e)
	{
        if(!e.getValueIsAdjusting())
		{
            int selectedRow = userTable.getSelectedRow();
            if(selectedRow >= 0)
                select(userModel.get(userTable.getOrigSelectedRow()));
			else
				select(null);
		}
    }

    /**
     * True as soon as any tracker reports an edit, false for an untouched form.
     */
    private boolean isChanged()
    {
        for(int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            if(change.isChanged())
                return true;
        }

        return false;
    }

    private void clearChanges()
    {
        for(int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            change.clearChanges();
        }
        
        // Save stays disabled until a tracker reports a new edit through change.
        saveAction.setEnabled(false);
    }

    public void change(Change change)
    {
        saveAction.setEnabled(isChanged());
    }

    /**
     * Form values are copied onto the user on the calling thread before the background save
     * starts. The table row is refreshed on the event thread only after the save succeeds. On a
     * DatabaseException the error is shown and the table is not refreshed, though the in-memory
     * user already holds the new values.
     */
    private void save(final User user)
	{
        user.setFirstName(txtFirstName.getText());
        user.setLastName(txtLastName.getText());
        user.setActive(chkAktiv.isSelected());
        user.setAuthorization(AuthorisationLevels.getIndexLevel(cmbAccessLevel.getSelectedIndex()));

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    user.save();
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run()
                        {
                            userModel.update(user);
                        }
                    });
                }
                catch(DatabaseException e)
                {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

	/**
	 * Puts the table panel in the growing top row and the info form in the bottom row, with labels
	 * and fields in columns 1, 3, 5 and 7 across two rows.
	 */
	private void $$$setupUI$$$()
	{
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:6dlu:noGrow,center:max(d;4px):noGrow"));

		pnlTable = new JPanel();
		pnlTable.setLayout(new BorderLayout(0, 0));
		main.add(pnlTable, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));

		pnlInfo = new JPanel();
		pnlInfo.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlInfo, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Brukerinformasjon", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

		JLabel lblFirstName = new JLabel();
		lblFirstName.setText("Fornavn");
		pnlInfo.add(lblFirstName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		txtFirstName = new JTextField();
		txtFirstName.setColumns(20);
		pnlInfo.add(txtFirstName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		JLabel lblLastName = new JLabel();
		lblLastName.setText("Etternavn");
		pnlInfo.add(lblLastName, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		txtLastName = new JTextField();
		txtLastName.setColumns(20);
		pnlInfo.add(txtLastName, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		JLabel lblAccessLevel = new JLabel();
		lblAccessLevel.setText("Tilgang");
		pnlInfo.add(lblAccessLevel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		cmbAccessLevel = new JComboBox();
		pnlInfo.add(cmbAccessLevel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

		chkAktiv = new JCheckBox();
		chkAktiv.setText("Aktiv");
		pnlInfo.add(chkAktiv, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	public JComponent $$$getRootComponent$$$()
	{
		return main;
	}

    private class UserModel extends DXAbstractTableModel<User> implements DataObjectContainer
	{
		/**
		 * Loads the users whose p_id is the current partner, passing this model as the container.
		 * Rows appear on the event thread once the query finishes.
		 */
		private UserModel()
		{
			new Thread(new Runnable(){
				public void run()
				{
					try
					{
						final List<User> users = DataObject.load(User.class, UserModel.this, "select * from ixusers where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable(){
							public void run()
							{
								addAll(users);
							}
						});
					}
					catch(DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public int getColumnCount()
		{
			return 3;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			User user = data.get(rowIndex);

            switch(columnIndex)
			{
				case 0:
					return user.getBrukerNavn();

                case 1:
                    return user.getFirstName();

                // Any column index other than 0 or 1 yields the last name; the table has three
                // columns.
                default:
                    return user.getLastName();
			}
		}

		/**
		 * Removal is posted to the event thread and users not in the list are ignored;
		 * objectsAdded and objectsChanged below do their work on the calling thread.
		 */
		public void objectsRemoved(List<DataObject> objects)
		{
			final List<DataObject> remove = objects;

			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					for(int i = 0; i < remove.size(); i++)
					{
						User user = (User) remove.get(i);

						if(data.contains(user))
							UserModel.this.remove(user);
					}
				}
			});
		}

		public void objectsAdded(List<DataObject> objects)
		{
			for(int i = 0; i < objects.size(); i++)
			{
				User user = (User) objects.get(i);

				// Skips users already listed, judged by User equality, so a repeated notification
				// adds no duplicate row.
				if(!data.contains(user))
					add(user);
			}
		}

		public void objectsChanged(List<DataObject> objects)
		{
			for(int i = 0; i < objects.size(); i++)
			{
				User user = (User) objects.get(i);
				// The listed instance receives the new values through update, so other references
				// to it, such as lastSelected, see them too.
				int index = data.indexOf(user);

				if(index >= 0)
				{
					data.get(index).update(user);
					update(user);
				}
			}
		}
    }

	private class AddAction extends GenericAction
	{
		private AddAction()
		{
			super("Ny bruker", "Legg til ny bruker", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Ny bruker", "Oppgi brukernavn");
			// A null input means the dialog was cancelled and nothing is created.
			final String userName = dialog.getInput();
			if(userName != null)
			{
				new Thread(new Runnable(){
					public void run()
					{
						try
						{
							final User user = DataObject.create(User.class, userName);
							SwingUtilities.invokeLater(new Runnable(){
								public void run()
								{
                                    // Selecting the new last row fires valueChanged, which loads
                                    // the user into the form through select.
                                    userModel.add(user);
                                    int rows = userTable.getModel().getRowCount();
                                    userTable.getSelectionModel().setSelectionInterval(rows - 1, rows - 1);
									GuiUtil.scrollVerticallyTo(userTable, rows - 1);
								}
							});
						}
						catch(DatabaseException e1)
						{
							GuiUtil.showError(e1);
						}
					}
				}).start();
			}
		}
	}

	private class RemoveAction extends GenericAction
	{
		private RemoveAction()
		{
			super("Slett bruker", "Slett bruker", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
            // The action is enabled only while a row is selected, so getOrigSelectedRow points at
            // a model row here.
            final User user = userModel.get(userTable.getOrigSelectedRow());
            int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Er du sikker på at du vil slette %s?", user.getBrukerNavn()), "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if(answer == JOptionPane.YES_OPTION)
			{
				new Thread(new Runnable(){
					public void run()
					{
						try
						{
							// The row leaves the table only after the database delete succeeds.
							user.delete();
							SwingUtilities.invokeLater(new Runnable(){
								public void run()
								{
                                    userModel.remove(user);
								}
							});
						}
						catch(DatabaseException e1)
						{
							GuiUtil.showError(e1);
						}
					}
				}).start();
			}
		}
	}

	private class SaveAction extends GenericAction
	{
		private SaveAction()
		{
			super("Lagre", "Lagre bruker", ImageLoader.loadImageIcon("dx", "save.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			// clearChanges runs right after the background save starts, not when it finishes, so
			// Save is disabled even if that save later fails.
			User lastUser = lastSelected;

			UserManager.this.save(lastUser);
            clearChanges();
        }
    }

    private class ComboModel extends AbstractListModel implements ComboBoxModel
	{
		private Object selectedItem;

        public void setSelectedItem(Object anItem)
		{
			selectedItem = anItem;
		}

		public Object getSelectedItem()
		{
			return selectedItem;
		}

		public int getSize()
		{
			// Four access levels; each index is turned into a level by
			// AuthorisationLevels.getIndexLevel. Levels 1 to 3 have their own label, and any other
			// level shows Påmeldingssted.
			return 4;
		}

		public Object getElementAt(int index)
		{
            int level = AuthorisationLevels.getIndexLevel(index);

            switch(level)
            {
                case 1:
                    return "Administrator";

                case 2:
                    return "BOT-Funksjonær";
                
                case 3:
                    return "Arrangementfunksjonær";
                    
                default:
                    return "Påmeldingssted";
            }
        }
    }

    private class ChangePasswordAction extends GenericAction
	{
		private ChangePasswordAction()
		{
			super("Endre passord", "Endre passord for bruker", ImageLoader.loadImageIcon("dx", "password.png"));
			setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
		{
			// Opens the password editor for the selected user; the action is enabled only while a
			// user is selected.
			new EditPasswordPanel(userModel.get(userTable.getOrigSelectedRow())).display();
        }
    }
}
