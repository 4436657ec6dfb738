/*
 * Removes the selected persons from the currently selected project (the Ordre from
 * ProjectSelectionManager). configure attaches the action to a table and model and listens for
 * selection changes. The action is enabled only when a project is selected and every selected
 * person is in it. Running it maps view rows to model rows, then on a background thread deletes
 * each person's project and function links, reloads the cache and refreshes the table's filtering
 * on the event thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveFromProjectAction extends GenericAction implements ListSelectionListener
{
	private SearchAndSortTable table;
	private PersonTableModel model;
	
	public RemoveFromProjectAction() {
		super("Fjern fra prosjekt", "Fjern person fra prosjekt", ImageLoader.loadImageIcon("icons", "layout_delete.png"));
		// Stays disabled until configure has been called and a qualifying selection is made.
		this.setEnabled(false);
	}
	/**
	 * Must be called before the action is used, since actionPerformed and updateEnabled read table
	 * and model without checks.
	 */
	public void configure(SearchAndSortTable table, PersonTableModel model) {
		this.table = table;
		this.model = model;
		this.table.getSelectionModel().addListSelectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (table.getSelectedRow() >= 0) {
			final ArrayList<Person> persons = new ArrayList<Person>();
			int rows[] = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				// getOrigRow maps a view row of the sortable table to the model index that
				// model.get expects.
				int origRow = table.getOrigRow(row);
				final Person person = model.get(origRow);
				persons.add(person);
			}
			
			new Thread(new Runnable() {
				public void run() {					
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					for (int i = 0; i < persons.size(); i++) {
						Person person = persons.get(i);
						try {
							// Persons not in the project are skipped, and each person has its own
							// try, so one failed delete does not stop the rest.
							if (EfestivalCache.getInstance().isInProject(person)) {
								// Both link tables are cleared for the same person and order pair:
								// project membership and function assignment.
								Database.execute("delete from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), ordre.getOrdreID());
								Database.execute("delete from person_funksjon where person_id = ? and ordre_id = ?", person.getId(), ordre.getOrdreID());
							}
						}
						catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}					
					}
					// Reloaded after the loop so isInProject reflects the deletions before the
					// table refilters.
					EfestivalCache.getInstance().reloadPersonProject();
					// The filter update is posted to the Swing event thread because this code runs
					// on a worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.updateFiltering();
						}					
					});
					// Disabled afterwards because the removed persons are no longer in the
					// project.
					RemoveFromProjectAction.this.setEnabled(false);
				}
			}).start();
		}
	}
	
	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		if (ProjectSelectionManager.getInstance().getOrdre() == null) {
			setEnabled(false);
			return;
		}
		// For example, with three rows selected and one of those persons not in the project,
		// enabled ends up false.
		boolean enabled = table.getSelectedRow() >= 0;
		if (table.getSelectedRow() >= 0) {
			int rows[] = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				int origRow = table.getOrigRow(row);
				Person person = model.get(origRow);
				if (!EfestivalCache.getInstance().isInProject(person))
					enabled = false;
			}
		}
		setEnabled(enabled);
	}
}
