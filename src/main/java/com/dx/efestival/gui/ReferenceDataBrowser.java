/*
 * Shows a table of data objects of one class, with a toolbar to add, remove, edit and print them,
 * and keeps a shared ReferenceDataEditor in step with the table selection. Each settled selection
 * is pushed into the editor and switches the remove and edit actions on or off. Double-click, Ny
 * and Rediger first load the selected object (or null for a new one) into the editor, then open a
 * ReferenceDataDialog around that same editor. That dialog calls reload after a save, which
 * refreshes the model through DatabaseWatcher on a background thread. The enclosing window uses
 * shouldChange, getSaveDescription and save to offer saving pending edits on close.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class ReferenceDataBrowser<T extends DataObject> extends JPanel implements ListSelectionListener, ChangeListener
{
	private Class<T> clazz;
	private ReferenceDataEditor<T> editor;
	protected StandardDataobjectTableModel<T> model;
	protected StandardDataobjectTable<T> table;
	private RemoveAction removeAction;
	private EditAction editAction;
	private PrintAction printAction;
	protected DXToolbar toolbar;

	public ReferenceDataBrowser(Class<T> clazz, ReferenceDataEditor<T> editor,
			StandardDataobjectTableModel<T> model)
	{
		this.clazz = clazz;
		this.editor = editor;
		this.model = model;
		table = new StandardDataobjectTable<T>(model);
		// Only a left double-click opens the edit dialog, and only when a row is selected; single
		// clicks just change the selection, which valueChanged handles.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
				{
					T object = table.getSelectedObject();
					if (object != null)
					{
						ReferenceDataBrowser.this.editor.select(table.getSelectedObject());
						new ReferenceDataDialog<T>(ReferenceDataBrowser.this, ReferenceDataBrowser.this.editor);
					}
				}
			}
		});
		setLayout(new BorderLayout());
		StripedScrollPane scrollPane = new StripedScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(200, -1));
		add(scrollPane, BorderLayout.CENTER);
		toolbar = new DXToolbar();
		add(toolbar, BorderLayout.NORTH);
		table.getSelectionModel().addListSelectionListener(this);
		toolbar.add(new AddAction());
		removeAction = new RemoveAction();
		editAction = new EditAction();
		toolbar.add(removeAction);
		toolbar.add(editAction);
		// Edit starts disabled, as remove does in its own constructor, until doSelect sees a
		// selected row.
		editAction.setEnabled(false);
		printAction = new PrintAction();
		toolbar.add(printAction);
		// The editor holds a single listener, so ReferenceDataDialog replaces this registration
		// with itself when it opens.
		editor.setChangeListener(this);
	}
	protected String getDeleteText()
	{
		return "Vil du virkelig slette?";
	}
	public void setRenderer(TableCellRenderer renderer)
	{
		table.setRenderer(renderer);
	}
	/**
	 * Hook for subclasses: doSelect passes the selected row index here to decide whether Fjern is
	 * enabled; the base allows every row.
	 */
	public boolean canDelete(int row)
	{
		return true;
	}
	public void addAction(Action action)
	{
		toolbar.add(action);
	}
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips the events fired while a selection is still being dragged, so the editor is loaded
		// once per settled selection.
		if (!e.getValueIsAdjusting())
			doSelect();
	}
	public List<Action> getActions()
	{
		return null;
	}
	private void doSelect()
	{
		editor.select(table.getSelectedObject());
		// Remove needs both a selected object and canDelete's approval, while edit needs only a
		// selected object.
		removeAction.setEnabled(table.getSelectedObject() != null && canDelete(table.getSelectedRow()));
		editAction.setEnabled(table.getSelectedObject() != null);
	}
	public void change(Change change) {
	}
	
	/**
	 * True only when the editor holds an object and a registered Change reports a modification, so
	 * a form for a new object (editor object null) never asks to be saved.
	 */
	public boolean shouldChange()
	{
		return editor.getObject() != null && editor.isChanged();
	}
	
	public void save() throws DatabaseException
	{	
		editor.save();
	}
	
	public String getSaveDescription()
	{
		return editor.getDescription();
	}
	
	public Class<T> getClazz() {
		return clazz;
	}
	
	public void reload() {
		// The model is reloaded off the calling thread, and a DatabaseException is shown as an
		// error instead of being thrown to the caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					DatabaseWatcher.getInstance().reload(model);
				}
				catch (DatabaseException ex) {
					GuiUtil.showError(ex);
				}				
			}			
		}).start();
	}
	

	private class AddAction extends GenericAction
	{
		public AddAction()
		{
			super("Ny", "Legg til ny", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Selecting null clears the form and the editor's object, so the dialog labels its
			// button "Opprett" and the editor's save creates a new instance of the browser's
			// class.
			editor.select(null);
			new ReferenceDataDialog<T>(ReferenceDataBrowser.this, editor);
		}
	}

	private class EditAction extends GenericAction
	{
		public EditAction()
		{
			super("Rediger", "Rediger", ImageLoader.loadImageIcon("dx", "prefs16.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			editor.select(table.getSelectedObject());
			new ReferenceDataDialog<T>(ReferenceDataBrowser.this, editor);
		}
	}

	private class RemoveAction extends GenericAction
	{
		public RemoveAction()
		{
			super("Fjern", "Fjern", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Deletion proceeds only on YES; NO or closing the confirmation does nothing.
			if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), getDeleteText(), "Slette?",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				// Read before the thread starts, so a later selection change cannot alter which
				// object is deleted.
				final T object = table.getSelectedObject();
				new Thread(new Runnable() {
					public void run()
					{
						try
						{
							// The loading page is disposed in the finally block whether the delete
							// succeeds or throws.
							LoadingPage.getInstance().showLoading("Sletter");
							object.delete();
							// Table and model drop the row only after the database delete
							// succeeded; a failed delete leaves the row in place.
							table.remove(object);
							model.deleted(object);
						}
						catch (DatabaseException exception)
						{
							MainFrame.showError(exception);
						}
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
	}

	private class PrintAction extends GenericAction
	{
		public PrintAction()
		{
			super("Skriv ut", "Skriv ut liste", ImageLoader.loadImageIcon("dx", "print.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Prints the whole table scaled to page width, with "Side {0}" as the header (the
				// page number fills {0}) and a fixed footer; it shows the print dialog first,
				// passes no attributes and prints non-interactively.
				table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("Side {0}"), new MessageFormat("Dialog eXe"),
						true, null, false);
			}
			catch (PrinterException exception)
			{
				GuiUtil.showError(exception);
			}
		}
	}
}
