/*
 * Action plus selection listener that adds the selected people in a table to the project order
 * currently chosen in ProjectSelectionManager. configure must be called before use; it attaches
 * the table, its model and the FunctionChange, and registers for selection events. The action is
 * enabled only while an order exists, at least one row is selected and none of the selected people
 * is already in the project. Running it gathers the people on the calling thread, then creates
 * PersonProsjekt links on a background thread, refreshes the cache and re-filters the table on the
 * event thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Fungerer som listeners.
 */
public class AddToProjectAction extends GenericAction implements ListSelectionListener {
	private SearchAndSortTable table;
	private com.dx.efestival.gui.PersonTableModel model;
	private com.dx.efestival.gui.EditPersonForm.FunctionChange functionChange;

	public AddToProjectAction() {
		super("Legg til prosjekt", "Legg person til prosjekt", ImageLoader.loadImageIcon("icons", "layout_add.png"));
		// Starts disabled, and stays so until a selection event calls updateEnabled.
		setEnabled(false);
	}

	public void configure(SearchAndSortTable table, com.dx.efestival.gui.PersonTableModel model, EditPersonForm.FunctionChange functionChange) {
		this.table = table;
		this.model = model;
		this.functionChange = functionChange;
		table.getSelectionModel().addListSelectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if(table.getSelectedRow() >= 0) {
			final ArrayList<Person> persons = new ArrayList<Person>();
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				// Maps the sorted or filtered view row to the model row before looking the person
				// up.
				int origRow = table.getOrigRow(row);
				Person person = model.get(origRow);
				persons.add(person);
			}
			// The people are collected before the thread starts, so the background work never
			// reads the table.
			new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < persons.size(); i++) {
						Person person = persons.get(i);
						try {
							// People already in the project are skipped, so no duplicate link is
							// created.
							if(!EfestivalCache.getInstance().isInProject(person)) {
								DataObject.create(PersonProsjekt.class,
									new Object[]{
										person,
										ProjectSelectionManager.getInstance().getOrdre()
									}
								);

								DatabaseWatcher.getInstance().reload(PersonProsjekt.class);
								// Saves the function change once for every person actually added.
								functionChange.save();
							}
						} catch (DatabaseException e1) {
							// The error is shown and the loop continues with the next person.
							GuiUtil.showError(e1);
						}
					}
					// Refreshed after the loop, so isInProject sees the new links on the next
					// selection check.
					EfestivalCache.getInstance().reloadPersonProject();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.updateFiltering();
						}
					});
					// Disables the action after every run; a new selection event enables it again.
					setEnabled(false);
				}
			}).start();
		}
	}
	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		if(ProjectSelectionManager.getInstance().getOrdre() == null) setEnabled(false);
		else {
			boolean enabled = table.getSelectedRow() >= 0;
			// Hvis det er valgt ene personen i tabellen, sjekk om personen kan legges til
			if(table.getSelectedRow() >= 0) {
				int[] rows = table.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {
					int row = rows[i];
					int origRow = table.getOrigRow(row);
					Person person = model.get(origRow);
					// One member is enough to disable the action. For example, with three people
					// selected and one already in the project, the action is disabled.
					if(EfestivalCache.getInstance().isInProject(person)) {
						enabled = false;
					}
				}
			}
			setEnabled(enabled);
		}
	}

}
