/*
 * Lists the people linked through their functions to the selected order's activities, with their
 * group and whether they are accredited. Each order brings two queries whose rows are appended
 * into one list on the event thread, and a generation counter lets only the latest order's rows
 * in. Two filters sit on the sort model: one keeps rows by accreditation state according to
 * currentView, the other by the group chosen in the panel's combo box. Selection and visible-row
 * lookups map view rows back to the model's list through getOrigRow.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class AccreditationPersonTable extends SearchAndSortTable implements ProjectListener {
	
	private Model model;
	private Object selectedGroup;
	/**
	 * Incremented by every load(Ordre); each queued batch carries the value it was started with
	 * and is dropped if the counter has moved on.
	 */
	private final AtomicInteger loadCount = new AtomicInteger();
	
	/**
	 * Views for filter(int) and AccreditedFilter; any value other than SHOW_ACCREDITED and
	 * SHOW_ALL acts as SHOW_NOT_ACCREDITED.
	 */
	public static final int SHOW_ACCREDITED = 0;
	public static final int SHOW_NOT_ACCREDITED = 1;
	public static final int SHOW_ALL = 2;
	
	public int currentView = SHOW_NOT_ACCREDITED;
	
	public AccreditationPersonTable() {
		model = new Model();
		setModel(model);
		configureColumn( 0, "", 20 );
		configureColumn( 1, "Etternavn", 120 );
		configureColumn( 2, "Fornavn", 120 );
		configureColumn( 3, "Gruppe", 120 );
		setRenderer(new Renderer());
		
		((SearchAndSortTableModel)getModel()).addFilter(new AccreditedFilter());
		((SearchAndSortTableModel)getModel()).addFilter(new GroupFilter());
						
		// Loads whatever order is selected when the table is created; a null order leaves it
		// empty.
		load(ProjectSelectionManager.getInstance().getOrdre());
	}
	
	/**
	 * Empties the table, then appends the results of two queries. The first finds persons on
	 * activities of the order itself, the second persons on activities of shows belonging to the
	 * order. The clear is queued on the event thread before either query can queue its rows, so it
	 * runs first. Rows of an order that a later call has replaced are dropped.
	 */
	public void load(Ordre ordre) {
		// Taking the generation before anything is queued ties both queries below to this call; a
		// later call increments it and orphans their rows.
		final int generation = loadCount.incrementAndGet();
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				model.clear();
			}
		});
		if(ordre != null) {
			// Persons on activities whose own order_id is the order; the left outer join keeps
			// persons who have no accreditation row.
			String sql = "select distinct person.*, akkreditering.*, akkrediterings_gruppe.navn as gruppe_navn, akkrediterings_gruppe.id as group_id, akkrediterings_gruppe.beskrivelse as beskrivelse, akkrediterings_gruppe.fargekode, akkrediterings_gruppe.fargekode_forgrunn from person "+
			"left outer join akkreditering on person.id = akkreditering.person_id, aktivitet, akkrediterings_gruppe, funksjon, aktivitet_person\n"+
			"where aktivitet.ordre_id = ?\n"+
			"and aktivitet_person.funksjon_id = funksjon.id\n"+
			"and funksjon.akkrediterings_gruppe_id = akkrediterings_gruppe.id\n"+
			"and aktivitet.id = aktivitet_person.aktivitet_id\n"+
			"and aktivitet_person.person_id = person.id order by person.etternavn, person.fornavn";
			load(sql, generation, ordre.getOrdreID());

			// Same columns, but activities reached through shows of the order, matched on frs_id;
			// distinct applies within each query, and both result lists are appended as they are.
			sql = "select distinct person.*, akkreditering.*, akkrediterings_gruppe.navn as gruppe_navn, akkrediterings_gruppe.id as group_id, akkrediterings_gruppe.beskrivelse as beskrivelse, akkrediterings_gruppe.fargekode, akkrediterings_gruppe.fargekode_forgrunn from person "+
			"left outer join akkreditering on person.id = akkreditering.person_id, aktivitet, akkrediterings_gruppe, funksjon, aktivitet_person, ixshow\n"+
			"where ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id\n"+
			"and aktivitet_person.funksjon_id = funksjon.id\n"+
			"and funksjon.akkrediterings_gruppe_id = akkrediterings_gruppe.id\n"+
			"and aktivitet.id = aktivitet_person.aktivitet_id\n"+
			"and aktivitet_person.person_id = person.id order by person.etternavn, person.fornavn"; 
			
			
			load(sql, generation, ordre.getOrdreID());
		}
	}
	
	public void personAccredited(AccreditetPerson person) {
		model.personAccredited( person );
	}
	
	/**
	 * Accepts whatever the combo box holds; GroupFilter reads it on the next filtering pass.
	 */
	public void filter(Object group) {
		selectedGroup = group;
		updateFiltering();
	}
	
	public void filter(int view) {
		currentView = view;
		updateFiltering();
	}
	
	/**
	 * On the event thread the query moves to a new thread so the UI does not block, and the two
	 * queries of load(Ordre) then run on two threads, so their batches may arrive in either order;
	 * off the event thread it runs inline and the queries run one after the other.
	 */
	private void load(final String sql, final int generation, final Object... args) {
		
		if(SwingUtilities.isEventDispatchThread()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The loading page is shown while the query runs and disposed in finally,
					// whether or not the query fails.
					LoadingPage.getInstance().showLoading("Henter akkrediteringer");
					try {
						final List<AccreditetPerson> list = DataObject.load(AccreditetPerson.class, sql, args);
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								model.setData(list, generation);		
							}
						});
					} catch (DatabaseException e) {
						// A failed query shows the error and appends nothing; the other query's
						// rows still arrive.
						GuiUtil.showError(e);
					} finally {
						LoadingPage.getInstance().dispose();
					}
					
				}
			}).start();
		} else {
			try {
				LoadingPage.getInstance().showLoading("Henter akkrediteringer");
				final List<AccreditetPerson> list = DataObject.load(AccreditetPerson.class, sql, args);
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						model.setData(list, generation);		
					}
				});
				
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			} finally {
				LoadingPage.getInstance().dispose();
			}
			
		}
	}
	
	private class Renderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(column == 0) {
				setText("");
				// Column 0 holds the accreditation Boolean from getValueAt; unaccredited rows get
				// an empty 11 by 11 icon rather than no icon.
				Boolean isAccredited = (Boolean) value;
				setIcon(isAccredited ? 
						ImageLoader.loadImageIcon("dx", "check.png") : 
							GuiUtil.createEmptyIcon(11, 11));
			} else {
				// Other columns drop any icon this shared renderer component kept from a column-0
				// cell.
				setIcon(null);
			}
			return this;
		}
		
	}

	private class Model extends AbstractTableModel {

		private ArrayList<AccreditetPerson> data = new ArrayList<AccreditetPerson>();
		
		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return 4;
		}
		
		/**
		 * Appends rather than replaces, so both queries in load(Ordre) end up in one list.
		 * Example: with 10 rows present and 5 new, rows 10 to 14 are reported as inserted.
		 * Nothing is appended once a later load(Ordre) has begun.
		 */
		public void setData(final List<AccreditetPerson> newData, final int generation) {
			// load already calls this on the event thread, so the append runs one event later and
			// the generation is checked at that point, after any newer load has queued its clear.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					if(generation == loadCount.get()) {
						int index = data.size();
						data.addAll(newData);
						fireTableRowsInserted( index, data.size()-1);
					}
				}
			});
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			AccreditetPerson person = data.get(rowIndex);
			switch(columnIndex) {
			case 0:
				return person.isAcredited();
			case 1:
				return person.getLastName();
			case 2:
				return person.getFirstName();
			}
			// Column 3, and any other index, returns the group.
			return person.getGroup();
		}
		
		public AccreditetPerson get(int row) {
			return data.get(row);
		}
		
		public void personAccredited(final AccreditetPerson person) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// Found through the person's equals; a person no longer in the list, say after
					// a reload, is ignored.
					int index = data.indexOf(person);
					if(index >= 0) {
						fireTableRowsUpdated(index, index);
					}
				}
			});
		}
		
		public void clear() {
			// Skipped when empty, since otherwise a deleted range ending at -1 would be reported;
			// with 3 rows, rows 0 to 2 are reported deleted.
			if(data.size() > 0) {
				Logger.log(Logger.LogType.DEBUG, String.format("Clearing %d rows\n", data.size()));
				int lastIndex = data.size()-1;
				data.clear();
				fireTableRowsDeleted(0, lastIndex);
			}
		}
		
	}
	
	public AccreditetPerson getSelectedPerson() {
		// No selection gives null, which the panel passes on to the previews and the detail panel.
		if(getSelectedRow() < 0) {
			return null;
		}
		
		// The selected row is a view row of the sorted, filtered table, so it goes through
		// getOrigRow before indexing the model's list.
		return model.get(getOrigRow(getSelectedRow()));
	}
	
	/**
	 * Collects the rows that pass the filters, in the table's current order.
	 */
	public List<AccreditetPerson> getVisiblePersons() {
		List<AccreditetPerson> list = new ArrayList<AccreditetPerson>();
		TableModel sortedModel = getModel();
		for(int i=0;i<sortedModel.getRowCount();i++) {
			list.add(model.data.get(getOrigRow(i)));
		}
		return list;
	}
	
	private class GroupFilter implements TableSearchFilter { 
	
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// No filtering while nothing is chosen or the combo's "Alle grupper" entry is chosen;
			// any other value is taken to be an AcreditationGroup.
			if(!(selectedGroup == null || selectedGroup.equals("Alle grupper"))) {
			
				AccreditetPerson person = AccreditationPersonTable.this.model.data.get(row);
				return person.getGroupID() == ((AcreditationGroup)selectedGroup).getId();
			}
			return true;
		}
		
	}
	private class AccreditedFilter implements TableSearchFilter {

		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// The row index is used directly on the model's own list.
			AccreditetPerson person = AccreditationPersonTable.this.model.data.get(row);
			
			switch(AccreditationPersonTable.this.currentView) {
			case SHOW_ACCREDITED:
				return person.isAcredited();
			case SHOW_ALL:
				return true;
			}
			return !person.isAcredited();
		}
		
	}

	@Override
	public void projectChanged(Ordre ordre) {
		Logger.log(Logger.LogType.DEBUG, "Loading ordre");
		// Same path as the panel's connect: the table is cleared and reloaded for the new order.
		load(ordre);
	}
	
}
