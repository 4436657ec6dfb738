/*
 * Lets the user pick an existing object from a table or create a new one, then reports the result
 * to a SelectedListener. A CardLayout switches the center between the table and the edit form. Ny
 * creates an object on a background thread, adds it to the table, loads it into the form and shows
 * the editor. From then on btnNy stays disabled, and the other buttons test that state: Velg saves
 * the form before reporting the new object, while Avbryt reports null and deletes it.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReferenceDataSearchPanel<T extends DataObject> extends JPanel implements ListSelectionListener,
		ActionListener
{
	private CardLayout cardLayout;
	private final static String TABLE = "table";
	private final static String EDITOR = "editor";
	private StandardDataobjectTable<T> table;
	private JButton btnHent;
	private JButton btnNy;
	private ReferenceDataEditor<T> editForm;
	private JPanel pnlMain;
	private JButton btnCancel;
	private Class<T> clazz;
	private SelectedListener<T> listener;
	private T selected;

	public ReferenceDataSearchPanel(Class<T>clazz, ReferenceDataEditor<T> editForm, StandardDataobjectTableModel<T> model)
	{
		// The listener may be null here; setListener must run before any button is used, because
		// actionPerformed calls the listener without a check.
		this(clazz, null, editForm, model);
	}

	public ReferenceDataSearchPanel(Class<T>clazz, SelectedListener<T> listener, ReferenceDataEditor<T> editForm, StandardDataobjectTableModel<T> model)
	{
		this.clazz = clazz;
		this.listener = listener;
		this.editForm = editForm;
		table = new StandardDataobjectTable<T>(model);
		setLayout(new BorderLayout());
		cardLayout = new CardLayout();
		JPanel pnlMain = new JPanel(cardLayout);
		table.getSelectionModel().addListSelectionListener(this);
		this.pnlMain = pnlMain;
		this.pnlMain.add(new StripedScrollPane(table), TABLE);
		pnlMain.add(editForm, EDITOR);
		final JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnHent = new JButton("Velg");
		btnNy = new JButton("Ny");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnHent);
		pnlButtons.add(btnNy);
		btnHent.addActionListener(this);
		btnCancel.addActionListener(this);
		btnNy.addActionListener(this);
		btnHent.setEnabled(false);
		pnlButtons.add(btnHent);
		pnlButtons.add(btnNy);
		pnlButtons.add(btnCancel);
		add(pnlMain, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}
	
	public void setListener(SelectedListener<T> listener) {
		this.listener = listener;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			// Velg reports this last settled selection and is disabled while no row is selected.
			selected = table.getSelectedObject();
			btnHent.setEnabled(selected != null);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnNy)
		{
			// Disabled before the thread starts so a second click cannot create another object;
			// the disabled state also marks that a new object exists.
			btnNy.setEnabled(false);
			new Thread(new Runnable() {
				public void run()
				{
					try
					{
						selected = DataObject.create(clazz, false);
						table.add(selected);
						editForm.select(selected);
						cardLayout.show(pnlMain, EDITOR);
						// Velg is enabled even without a table selection, because selected now
						// holds the new object.
						btnHent.setEnabled(true);
					}
					catch (DatabaseException e)
					{
						MainFrame.showError(e);
					}
				}
			}).start();
		}
		else if (e.getSource() == btnCancel)
		{
			listener.objectSelected(null);
			// A disabled Ny means a new object was created, so cancelling deletes it on a
			// background thread.
			if (!btnNy.isEnabled())
			{
				new Thread(new Runnable() {
					public void run()
					{
						try
						{
							selected.delete();
						}
						catch (DatabaseException e1)
						{
							MainFrame.showError(e1);
						}
					}					
				}).start();
			}
		}
		else
		{
			// An enabled Ny means no new object exists, so the table selection is reported at
			// once; otherwise the form is saved first and the listener hears only if the save
			// succeeds.
			if (btnNy.isEnabled())
				listener.objectSelected(selected);
			else
			{
				new Thread(new Runnable() {
					public void run()
					{
						try
						{
							editForm.save();
							listener.objectSelected(selected);
						}
						catch (DatabaseException e1)
						{
							MainFrame.showError(e1);
						}
					}					
				}).start();
			}
		}
	}
}
