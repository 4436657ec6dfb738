/*
 * Modal dialog that lists the partner's projects (orders) and either opens one or, for authorised
 * users, deletes it. The list model loads all the partner's orders on a background thread, then
 * filters them on the event thread. Unless the checkbox asks for past projects, only orders ending
 * today or later are shown. OK or a left double-click passes the selected order to the project
 * selection manager and closes the dialog; Cancel just closes it. Delete refuses the open project,
 * asks for confirmation, and removes only an order with no ticket sales or reservations, deleting
 * its dependent rows first.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectProjectDialog extends JDialog implements ActionListener, ListSelectionListener, SecureObject
{
	private JButton btnOK;
	private JButton btnCancel;
	private Model model;
	private JList list;
	private JCheckBox chkAll = new JCheckBox("Vis tidligere prosjekter");
	private DeleteAction deleteAction;
	
	public SelectProjectDialog() throws HeadlessException
	{
		super(GuiUtil.getMainFrame(), "Velg prosjekt", true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		DXToolbar toolbar = new DXToolbar();
		content.add(toolbar, BorderLayout.NORTH);
		deleteAction = new DeleteAction();
		// The delete button is placed on the toolbar only when Connection.isAuthorized accepts
		// this dialog as a SecureObject; either way, selection changes still enable the action.
		if (Connection.isAuthorized(this))
			toolbar.add(deleteAction);
		toolbar.add(chkAll);
		chkAll.addActionListener(this);
		
		model = new Model();
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		content.add(new JScrollPane(list),BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		pnlButtons.add(btnOK);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// OK starts disabled; valueChanged enables it once a row is selected.
		btnOK.setEnabled(false);
		
		list.addListSelectionListener(this);
		
		content.add(pnlButtons,BorderLayout.SOUTH);
		
		list.addMouseListener(new MouseAdapter()
		{			
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1)
				{
					// A left double-click is routed through actionPerformed as if OK had been
					// pressed.
					actionPerformed(new ActionEvent(btnOK,ActionEvent.ACTION_PERFORMED,null));
				}
			}
		});
	}
	
	public void display()
	{
		setSize(400,300);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	public Ordre getSelectedOrdre()
	{
		// Returns null when no row is selected.
		return list.getSelectedIndex() >= 0 ? model.get(list.getSelectedIndex()) : null;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == chkAll)
		{
			filter();
		}
		else
		{
			if (e.getSource() == btnOK)
			{
				// Only OK sets the project; OK and Cancel both dispose the dialog.
				ProjectSelectionManager.getInstance().setOrdre(model.get(list.getSelectedIndex()));
			}
			this.dispose();			
		}
	}

	private void filter() 
	{
		model.filter();
		
	}
	
	private class Model extends AbstractListModel
	{
		/**
		 * data is the visible, filtered subset of all. all holds every loaded order in the query's
		 * til order.
		 */
		private ArrayList<Ordre> data = new ArrayList<Ordre>();
		private ArrayList<Ordre> all = new ArrayList<Ordre>();
		
		public Model()
		{
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						
						// Loaded off the event thread. The rows are added to all and filtered
						// inside invokeLater, so the lists are changed on the event thread.
						final List<Ordre> list = DataObject.load(Ordre.class,"select * from ordre where p_id = ? order by til", Connection.getInstance().getPartner().getPartnerID());
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run() 
							{
								all.addAll(list);
								filter();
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
		
		public Ordre get(int index)
		{
			return data.get(index);
		}
		
		/**
		 * Removes the order from both lists and fires the event for its visible position. An order
		 * that is not currently shown is left in both lists.
		 */
		public void remove(Ordre project)
		{
			int index = data.indexOf(project);
			if (index >= 0)
			{
				data.remove(project);
				this.fireIntervalRemoved(this, index, index);
				all.remove(project);
			}
		}

		@Override
		public int getSize() {
			return data.size();
		}

		@Override
		public Object getElementAt(int index) {
			return data.get(index);
		}
		
		/**
		 * Rebuilds the visible list. It clears the list and fires a removal, then adds every order
		 * or only those whose end date is today or later, after both dates pass through
		 * Util.ensureDate. Example: an order that ended yesterday is shown only while the checkbox
		 * is ticked.
		 */
		public void filter()
		{
			int size = data.size();
			if (size > 0)
			{
				data.clear();
				this.fireIntervalRemoved(this, 0, size-1);
			}
			
			if (chkAll.isSelected())
				data.addAll(all);
			else
			{
				Date today = Util.ensureDate(new Date());
				for (int i=0;i<all.size();i++)
				{
					Ordre ordre = all.get(i);
					if (Util.ensureDate(ordre.getTo()).getTime() >= today.getTime())
					{
						data.add(ordre);
					}
				}
			}
			this.fireIntervalAdded(this, 0, data.size() - 1);

		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Waits until the selection settles, then enables OK and Delete exactly when a row is
		// selected.
		if (!e.getValueIsAdjusting())
		{
			btnOK.setEnabled(list.getSelectedIndex() >= 0);
			deleteAction.setEnabled(list.getSelectedIndex() >= 0);
		}
	}
	
	private class DeleteAction extends GenericAction
	{
		private DeleteAction()
		{
			super("Slett","Slett prosjekt",ImageLoader.loadImageIcon("dx", "delete.png"));
			setEnabled(false);
					}
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			final Ordre project = model.get(list.getSelectedIndex());
			// The currently open project cannot be deleted; the check compares orders with equals.
			if (ProjectSelectionManager.getInstance().isProjectOpen() && ProjectSelectionManager.getInstance().getOrdre().equals(project))
			{
				GuiUtil.showError(SelectProjectDialog.this, "Kan ikke slette prosjekt som er åpent.", "Kan ikke slette", new Throwable());
			}
			else if (JOptionPane.showConfirmDialog(SelectProjectDialog.this, String.format("Vil du virkelig slette %s",project.getName()), "Slette", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				new RunnableDialog(SelectProjectDialog.this,"Sletter", String.format("Sletter %s",project.getName()), new RunnableTask()
				{

					@Override
					public void run() 
					{
						try
						{
							// Deletion goes ahead only when no show of this order has rows in
							// ixshow_tickets or reservasjon_detaljer.
							if (Database.count("select count(*) from ixshow, ixshow_tickets where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_tickets.show_id",project.getOrdreID()) <= 0 &&
								Database.count("select count(*) from ixshow, reservasjon_detaljer where ixshow.ordre_id = ? and ixshow.frs_id = reservasjon_detaljer.show_id",project.getOrdreID()) <= 0)
							{
								// Deletes children before parents: the persons, functions and
								// transport rows of the order's activities, then the activities,
								// the shows and finally the order. Each step updates the progress
								// message.
								setMessage("Fjerner personell");
								Database.execute("delete from aktivitet_person where aktivitet_id in (select id from aktivitet where ordre_id = ?)", project.getOrdreID());
								setMessage("Fjerner krav");
								Database.execute("delete from aktivitet_funksjon where aktivitet_id in (select id from aktivitet where ordre_id = ?)", project.getOrdreID());
								setMessage("Fjerner sjåfører og transportmidler");
								Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id in (select id from aktivitet where ordre_id = ?)", project.getOrdreID());
								setMessage("Sletter aktiviteter");
								Database.execute("delete from aktivitet where ordre_id = ?", project.getOrdreID());
								setMessage("Sletter arrangement");
								Database.execute("delete from ixshow where ordre_id = ?", project.getOrdreID());
								setMessage("Sletter prosjekt");
								Database.execute("delete from ordre where id = ?",project.getOrdreID());
								// The row leaves the list on the event thread only after every
								// delete has succeeded. A database error stops the sequence and
								// leaves the row listed.
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run() 
									{
										model.remove(project);
									}
								});
							}
							else
							{
								GuiUtil.showError("Det finnes arrangement i denne ordren som har billettsalg/reservasjoner", "Kan ikke slette");
							}
								
						} 
						catch (DatabaseException e1) 
						{
							GuiUtil.showError(e1);
						}						
					}
					
				}, true);
			}
		}
		
	}

	/**
	 * Authorization level this dialog declares as a SecureObject; it gives no description.
	 */
	@Override
	public int getAuthorizationLevel() 
	{
		return 1;
	}

	@Override
	public String getDescription() 
	{
		return null;
	}

}
