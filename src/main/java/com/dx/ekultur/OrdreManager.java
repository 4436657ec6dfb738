/*
 * Shows orders in a searchable, sortable table and installs itself as the window's main component,
 * together with detail pages, actions, two filters, delete support and a drop target for persons.
 * The table's selection events are forwarded to registered listeners, except while
 * rollbackSelection restores the previously selected row. Every change in OrdreModel re-runs the
 * table filtering, so rows that arrive from the background load or from database notifications are
 * filtered by status and end time. Deleting runs on a separate thread and then asks
 * DatabaseWatcher to reload orders.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class OrdreManager extends EfestivalWindow implements EfestivalMainComponent<Ordre>,TableModelListener {
	private OrdreModel model = new OrdreModel();
	private SearchAndSortTable table = new SearchAndSortTable(model);
	/**
	 * True only inside rollbackSelection, so the selection listener can tell a programmatic
	 * restore from a user selection.
	 */
	private boolean isRollingBack = false;
	/**
	 * Starts at -1, meaning no earlier row has been remembered yet; updated on every finished
	 * selection change, including the ones made by a rollback.
	 */
	private int lastIndex = -1;
	private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
	private ArrayList<Action> actions = new ArrayList<Action>();
	/**
	 * Mirrors the filters registered on the table, so that getFilters can expose them to the
	 * window.
	 */
	private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
	
	
	/**
	 * Background colours for the status column; the Renderer uses UBEKR_CLR for ubekreftet and
	 * BEKR_CLR for bekreftet.
	 */
	public static final Color UBEKR_CLR = Util.parseColor("EEF667");
	public static final Color BEKR_CLR = Util.parseColor("A2FFAB");
	
	public OrdreManager() {
		super("Ordrer");
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events are skipped, so listeners hear only about a completed
				// change.
				if(e.getValueIsAdjusting())
					return;
				// Remembers the end of the changed range that is not the newly selected row, so
				// rollbackSelection can restore the row selected before the change.
				lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
				// During rollbackSelection the restored selection is not passed on, so listeners
				// do not treat it as a new choice.
				if(!isRollingBack) {
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).valueChanged(e);
					}
				}
			}
		});
		// Column indexes follow OrdreModel.getValueAt: 0 name, 1 order number, 2 and 3 formatted
		// dates, 4 the Status value that the Renderer colours.
		table.configureColumn(0,"Navn",200);
		table.configureColumn(1,"Nummer",80);
		table.configureColumn(2,"Fra",60);
		table.configureColumn(3,"Til",60);
		table.configureColumn(4,"Status", 100);
		
		table.setRenderer(new Renderer());
		
		actions.add(new AddResourceAction(this));
		actions.add(new ViewInvoiceBasisAction(this));
		actions.add(new ConfirmAction(this));
		
		// Both filters go through addFilter, so the table and getFilters see the same list.
		addFilter(new GjennomfortAction());
		addFilter(new StatusFilter());
		
		addDetailPage(Ordre.class, new OrdreDetailPage());
		addDetailPage(Ordre.class, new ShowsDetailPage());
		addDetailPage(Ordre.class, new ResourceBookingDetailPage());
		addDetailPage(Ordre.class, new OrdreFunctionDetailPane());
		setMainComponent(this);
		Proxies.applyCapabilities(table,new OrdreDeleteProxy());
		// Re-filters on each model change; rows added after construction would otherwise appear
		// without the status and end-time filters applied.
		model.addTableModelListener(this);
		// Lets persons be dropped onto a row; see DragNDrop.
		table.setTransferHandler(new DXTransferHandler(new DragNDrop()));
	}
	
	/**
	 * Registers the filter with the table and records it in filters; calling table.addFilter
	 * directly would leave getFilters incomplete.
	 */
	private void addFilter(TableSearchFilter filter) {
		table.addFilter(filter);
		filters.add(filter);
	}
	
	
	@Override
	public Component getWestComponent() {
		return null;
	}

	@Override
	public void addSelectionListener(ListSelectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(ListSelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Component getComponent() {
		// Builds a new scroll pane around the same table on each call.
		return new StripedScrollPane(table);
	}

	@Override
	public Ordre getSelectedObject() {
		// Goes through getOrigSelectedRow, the same row translation the drop handler uses, before
		// indexing the model.
		return model.get(table.getOrigSelectedRow());
	}

	@Override
	public void rollbackSelection() {
		// The selection listener runs inside setSelectionInterval, so the flag must be set before
		// the call and cleared after it.
		isRollingBack =true;
		table.getSelectionModel().setSelectionInterval(lastIndex,lastIndex);
		isRollingBack = false;
	}

	@Override
	public boolean hasMultipleSelection() {
		return table.getSelectedRowCount() > 1;
	}

	@Override
	public void saved(Ordre object) {
	}
	
	@Override
	public int getPrefferedHeight() {
		return 280;
	}

	@Override
	public List<TableSearchFilter> getFilters() {
		return filters;
	}

	@Override
	public List<Action> getActions() {
		return actions;
	}

	@Override
	public void focusMain() {
	}

	
	@Override
	public void cleanupMain() {
		// Releases the model from DatabaseWatcher and empties its rows.
		model.cleanup();
	}

	@Override
	public String getSaveDescription() {
		final Ordre ordre = model.get(table.getOrigSelectedRow());
		// Falls back to the text "ordre" when model.get yields null for the current selection.
		return ordre != null ? ordre.getName() : "ordre";
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		table.updateFiltering();
	}
	
	
	/**
	 * The renderer instance is shared by every cell, and setBackground changes the colour used for
	 * later unselected cells. For that reason, unselected cells outside the status column are
	 * reset to white, while status cells are coloured whether or not they are selected.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if(column == 4) {
				final Ordre.Status status = (Ordre.Status) value;
				
				switch(status) {
				case ubekreftet:
					setBackground(UBEKR_CLR);
					break;
				case bekreftet:
					setBackground(BEKR_CLR);
					break;
				}
			}
			else {
				if(!isSelected) {
					setBackground(Color.white);
				}
			}
				
			return this;
		}
	}
	
	/**
	 * Combo-box filter over the three statuses. A null selection, which is the starting state,
	 * matches every row, and filter() re-runs the table filtering after a choice.
	 */
	public class StatusFilter extends AbstractListModel implements ComboSearchFilter {
		private ArrayList data = new ArrayList();
		private Ordre.Status status;
		
		public StatusFilter() {
			data.add(Ordre.Status.ubekreftet);
			data.add(Ordre.Status.bekreftet);
			data.add(Ordre.Status.fakturert);
		}
		
		public void filter(Object selectedValue) {
			table.updateFiltering();
		}
		
		public String getDescription() {
			return "Status";
		}
		
		public void setSelectedItem(Object anItem) {
			status = (Ordre.Status)anItem;
		}
		
		public Object getSelectedItem() {
			return status;
		}
		
		public int getSize() {
			return data.size();
		}
		
		public Object getElementAt(int index) {
			return data.get(index);
		}
		
		public boolean matches(int row, SearchAndSortTableModel model) {
			if(status == null) {
				return true;
			}
			
			// Reads through the outer OrdreModel and treats row as an index into it; the model
			// argument is not used.
			return OrdreManager.this.model.get(row).getStatus() == status;
		}
	}

	
	/**
	 * Checkbox filter labelled "Gjennomførte". It is unchecked by default, and then only orders
	 * whose end time lies after now are shown; checking it shows all orders.
	 */
	private class GjennomfortAction implements CheckboxSearchFilter,TableSearchFilter {
		private boolean selected;
		private long now = System.currentTimeMillis();
		
		public String getName() {
			return "Gjennomførte";
		}

		public boolean defaultSelected() {
			return false;
		}

		public void filter(boolean selected) {
			this.selected = selected;
			// now is refreshed only here and at construction, so an order that ends while the
			// window is open stays visible until the checkbox is toggled.
			this.now = System.currentTimeMillis();
			table.updateFiltering();
		}
		
		public boolean matches(int row, SearchAndSortTableModel model) {
			if(selected) {
				return true;
			}
			
			final Ordre ordre = OrdreManager.this.model.get(row);
			
			// Strictly less than: with now = 1000 ms, an order ending at 1000 or 900 is hidden and
			// one ending at 1001 is shown.
			return now < ordre.getTo().getTime();
		}
	}
	
	private class OrdreDeleteProxy implements DeleteProxy {
		
		public boolean canDelete() {
			// Any selected row allows delete.
			return table.getSelectedRow() >= 0;
		}
		
		public String getDeleteActionName() {
			return null;
		}
		
		public void delete() {
			// The order is captured on the calling thread, so a selection change after the thread
			// starts does not change which order is deleted.
			final Ordre ordre = getSelectedObject();
			new Thread(new Runnable() {
				public void run() {
					try {
						ordre.delete();
						// The reload after the delete is how OrdreModel and other watchers learn
						// about the removal.
						DatabaseWatcher.getInstance().reload(Ordre.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
		
		public String getDeleteDescription() {
			return getSaveDescription();
		}
	}
	
	/**
	 * Accepts drops of person data; drag returns null, so nothing is exported from the table.
	 */
	private class DragNDrop extends  AbstractDragAndDrop {

		private DragNDrop() {
			super((DataFlavor)null, EfestivalDataFlavors.PERSON_DATA_FLAVOR);
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			final Person person = (Person)object;
			// Maps the drop point's y coordinate to a view row, then translates it through
			// getOrigRow to the order in the model.
			final int row = GuiUtil.getRowForY(table, location.y);
			final Ordre ordre = model.get(table.getOrigRow(row));
			
			new AddPersonDialog(Arrays.asList(person),ordre).display();
			return true;
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor,
				List objects) {
			
			List<Person> persons = new ArrayList<Person>();
			// The raw list is copied as is; every element is treated as a Person by the dialog.
			persons.addAll(objects);
			
			final int row = GuiUtil.getRowForY(table, location.y);
			final Ordre ordre = model.get(table.getOrigRow(row));
			
			new AddPersonDialog(persons,ordre).display();
			return true;
		}

		@Override
		public Object drag(JComponent c, DataFlavor flavor) {
			return null;
		}
	}

}
