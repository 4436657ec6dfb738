/*
 * Shows a modal dialog with a ResourceSelecterTable for the given order in a scroll pane, plus OK
 * and Cancel buttons. OK saves the table and reloads ResourceBooking data inside a RunnableDialog,
 * then closes the dialog. Cancel closes it without saving.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ResourceSelecterDialog extends JDialog implements ActionListener
{
	static
	{
		GuiUtil.disableEscape(ResourceSelecterDialog.class);
	}

	private JButton btnOK;
	private JButton btnCancel;
	private ResourceSelecterTable table;

	public ResourceSelecterDialog(Ordre ordre)
	{
		super(GuiUtil.getMainFrame(), "Ressurser", true);
		getContentPane().setLayout(new BorderLayout());

		table = new ResourceSelecterTable(ordre);
		getContentPane().add(new JScrollPane(table), "Center");

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		getContentPane().add(pnlButtons, "South");
	}

	public void display()
	{
		// A fixed 750x480 size is used instead of pack(), so the scroll pane, not the table's
		// preferred size, decides what is visible.
		setSize(750, 480);
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOK)
		{
			new RunnableDialog(GuiUtil.getMainFrame(),
				"Lagrer", "Lagrer ressurser",
				new RunnableTask()
				{
					public void run()
					{
						try
						{
							table.save();
							// Reached only when save() returns without a DatabaseException, so a
							// failed save triggers no reload.
							DatabaseWatcher.getInstance().reload(ResourceBooking.class);
						}
						catch (DatabaseException e1)
						{
							GuiUtil.showError(e1);
						}
						// Runs after both success and failure, so the dialog closes even when an
						// error was shown.
						ResourceSelecterDialog.this.dispose();
					}

				}, true);

		}
		else
		{
			// Only btnOK and btnCancel register this listener, so this branch handles Cancel.
			dispose();
		}
	}
}
