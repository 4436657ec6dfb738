/*
 * Modal dialog that creates a new object up front, lets the editor fill it, then saves it on OK or
 * deletes it on Avbryt. Button work runs on its own thread that always ends in dispose. display
 * waits on the dialog's monitor until dispose sets disposed, then returns the object, or null
 * after a successful cancel.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RefereneDataNewDialog<T extends DataObject> extends JDialog implements ActionListener
{
	private ReferenceDataEditor<T> editor;
	private JButton btnOK;
	private JButton btnCancel;
	private T object;
	private boolean disposed;

	public RefereneDataNewDialog(String tittel, Class<T> clazz, ReferenceDataEditor<T> editor)
			throws HeadlessException, DatabaseException
	{
		super(GuiUtil.getMainFrame(), tittel, true);
		this.editor = editor;
		// The object exists in the database before the dialog shows, which is why cancelling must
		// delete it.
		object = DataObject.create(clazz, false);
		editor.select(object);
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(editor, BorderLayout.CENTER);
		JPanel pnlButtons = new JPanel(new FlowLayout());
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	public void dispose()
	{
		synchronized (this)
		{
			disposed = true;
			// Flag and notify share the lock, so display cannot miss the wakeup even if dispose
			// runs before it reaches wait.
			notify();
		}
		super.dispose();
	}

	public T display(int width, int height)
	{
		setSize(width, height);
		GuiUtil.center(this);
		setVisible(true);
		synchronized (this)
		{
			try
			{
				// The loop exits at once when dispose has already run, and otherwise re-checks the
				// flag after every wakeup.
				while (!disposed)
				{
					wait();
				}
			}
			catch (InterruptedException e)
			{
				ExceptionHandler.handle(e);
			}
		}
		return object;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Both buttons are disabled so one click starts exactly one save or delete thread.
		btnOK.setEnabled(false);
		btnCancel.setEnabled(false);
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					if (e.getSource() == btnOK)
					{
						// The editor's save merges the form values into this object, because it is
						// the editor's original, and then this object is saved as well.
						editor.save();
						object.save();
					}
					else
					{
						object.delete();
						// Cleared so display returns null on cancel; if delete throws, this line
						// is skipped and the object is still returned.
						object = null;
					}
				}
				catch (DatabaseException exception)
				{
					GuiUtil.showError(exception);
				}
				finally
				{
					// Always runs, releasing display even after an error.
					dispose();
				}
			}
		}).start();
	}
}
