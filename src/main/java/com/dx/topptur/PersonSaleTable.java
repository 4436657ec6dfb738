/*
 * Swing table of the current partner's participant-category persons, used to pick a person and add
 * them with a price category to the shared basket. Printable keys build a name filter, Backspace
 * shortens it and Escape clears it. Enter on a valid selection that is not yet in the basket pops
 * up a menu of the show's price categories. Model and MenuModel load on background threads and
 * apply every database change callback on the event thread; cleanup releases both. Dragging one
 * person onto another merges them after confirmation.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Category;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class PersonSaleTable extends SearchAndSortTable implements KeyListener {

	private Model model;
	private Filter filter = new Filter();
	/**
	 * Resolved lazily by getFrame, because the enclosing internal frame is not known while the
	 * constructor runs.
	 */
	private DXInternalFrame frame;
	private MenuModel menuModel;
	private EditPersonPanel editPersonPanel;

	public PersonSaleTable(EditPersonPanel editPersonPanel) {
		this.editPersonPanel = editPersonPanel;

		model = new Model();
		setModel(model);

		configureColumn(0, "Fornavn", 150);
		configureColumn(1, "Etternavn", 150);
		configureColumn(2, "F.dato", 70);
		configureColumn(3, "Adresse", 150);
		configureColumn(4, "Postnr", 60);
		configureColumn(5, "Sted", 100);

		addFilter(filter);
		addKeyListener(this);

		menuModel = new MenuModel();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setDragEnabled(true);
		setTransferHandler(new DXTransferHandler(new DragNDrop()));
	}
	
	private DXInternalFrame getFrame() {
		if (frame == null) {
			// Finds the nearest DXInternalFrame ancestor on first use and caches it; keyPressed
			// and handleEscape put the filter text in its title.
			frame = (DXInternalFrame) GuiUtil.getSuperParent(this, DXInternalFrame.class);
		}
		return frame;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Each printable character narrows the filter and selects the top visible row, so Enter
		// right after typing acts on the first match.
		if (isPrintableKey(e)) {
			filter.append(e.getKeyChar());
			updateFiltering();

			if (getModel().getRowCount() > 0) {
				getSelectionModel().setSelectionInterval(0, 0);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			// removeLast returns false when the filter was already empty, and refiltering and
			// reselecting are then skipped.
			boolean updateFiltering = filter.removeLast();
			if (updateFiltering) {
				updateFiltering();
				getSelectionModel().setSelectionInterval(0, 0);
			}
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			handleEscape();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// getSelectedRow is a view index, and getOrigSelectedRow maps it to the model row. The
			// menu opens only if editPersonPanel validates and the person is not already in the
			// basket.
			if (getSelectedRow() >= 0 && editPersonPanel.doIsValid()) {
				Person person = model.get(getOrigSelectedRow());
				if (!TopTourShoppingBasket.getInstance().contains(person)) {
					JPopupMenu menu = menuModel.createMenu();

					int selectedRow = getSelectedRow();
					int rowHeight = getRowHeight();
					// Places the popup just below the selected row; e.g. row 2 with 16-pixel rows
					// opens it at y 48.
					int y = (selectedRow + 1) * rowHeight;

					menu.show(this, 0, y);
				}
			}
			// Enter is consumed whether or not a menu opened.
			e.consume();
		}

		// Runs after every key press, including keys that changed nothing.
		getFrame().setTitle("Påmelding " + filter.text);
	}
	
	public void handleEscape() {
		// Escape clears a non-empty filter; only when the filter is already empty does it remove
		// the basket's last entry.
		if (!filter.isEmpty()) {
			boolean updateFiltering = filter.clear();
			if (updateFiltering) {
				updateFiltering();
				getSelectionModel().setSelectionInterval(-1, -1);
			}
			getFrame().setTitle("Påmelding " + filter.text);
		} else {
			TopTourShoppingBasket.getInstance().removeLast();
		}
	}

	private boolean isPrintableKey(KeyEvent e) {
		return TextUtil.isValidTextCharacter(e.getKeyChar());
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	public Person getSelectedPerson() {
		// Null when nothing is selected; otherwise the view row is mapped to the model row.
		return getSelectedRow() >= 0 ? model.get(getOrigSelectedRow()) : null;
	}

	public void clearFilter() {
		filter.clear();
		// Refilters even when the filter was already empty, unlike handleEscape.
		updateFiltering();
	}

	public void add(Person person) {
		model.add(person);

		// The new person is taken to be the last row; that row is selected and scrolled into view.
		int index = model.getRowCount() - 1;
		getSelectionModel().setSelectionInterval(index, index);
		GuiUtil.scrollVerticallyTo(this, index);
	}

	public void cleanup() {
		// Releases both containers from DatabaseWatcher and empties their lists.
		model.cleanup();
		menuModel.cleanup();
	}

	/**
	 * Case-insensitive name filter. Without a space, the whole text must appear in getName. With a
	 * space, the part before the first space must appear in the first name and the rest in the
	 * last name.
	 */
	private class Filter implements TableSearchFilter {

		private final String EMPTY_STRING = "";
		private String text = EMPTY_STRING;

		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			if (text == null || text.length() == 0) {
				return true;
			}

			Person person = PersonSaleTable.this.model.get(row);

			int index = text.indexOf(" ");
			if (index < 0) {
				return person.getName().toLowerCase().contains(text.toLowerCase());
			} else {
				String searchFirstName = text.substring(0, index);
				String searchLastName = text.substring(index + 1);

				String firstName = person.getFirstName();
				String lastName = person.getLastName();

				// A null first or last name counts as a match for its part. E.g. "ol ha" matches
				// Ola Hansen, and "ola " matches any last name because the empty second part is
				// contained in every string.
				if (!((firstName == null || firstName.toLowerCase().contains(searchFirstName.toLowerCase())) &&
					  (lastName == null || lastName.toLowerCase().contains(searchLastName.toLowerCase())))) {
					return false;
				}
				
				return true;
			}
		}

		public boolean removeLast() {
			if (text != null && text.length() > 0) {
				text = text.substring(0, text.length() - 1);
				return true;
			} else {
				return false;
			}
		}

		public void append(char keyChar) {
			text += keyChar;
		}

		public boolean isEmpty() {
			return text.length() == 0;
		}

		public boolean clear() {
			// Reports whether anything was cleared, so callers can skip a needless refilter.
			boolean updateFiltering = text.length() > 0;
			text = EMPTY_STRING;
			return updateFiltering;
		}
	}

	private class Model extends DXAbstractTableModel<Person> implements DataObjectContainer {

		/**
		 * Short date style of the default locale, used for the birth date column.
		 */
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

		private Model() {
			// The query runs off the event thread, and the rows are added back on the event thread
			// through invokeLater. A load failure shows an error and leaves the table empty.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Model.this is passed as the container; cleanup later releases it from
						// DatabaseWatcher.
						final List<Person> persons = DataObject.load(Person.class, Model.this, "select * from person where partner_id = ? and kategori_id = ?", Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								addAll(persons);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
			thread.start();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Person person = data.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return person.getFirstName();
			case 1:
				return person.getLastName();
			case 2:
				Date birth = person.getBirth();
				if (birth != null) {
					return dateFormat.format(birth);
				} else {
					return "";
				}
			case 3:
				return person.getAddr1();
			case 4:
				return person.getPostalCode();
			// Column 5, and any higher index, falls to the default branch and shows the postal
			// place.
			default:
				return person.getPost();
			}
		}

		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Person person = (Person) objects.get(i);
						remove(person);
					}

					updateFiltering();
				}
			});
		}

		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Person person = (Person) objects.get(i);

						// A person already present is merged into the existing instance with
						// update, so the row keeps the same Person object; a new one is added.
						if (!data.contains(person)) {
							add(person);
						} else {
							int index = data.indexOf(person);
							if (index >= 0) {
								data.get(index).update(person);
								update(person);
							}
						}
					}

					updateFiltering();
				}
			});
		}

		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Person person = (Person) objects.get(i);

						// Changes for persons not in the table are ignored here; new persons
						// appear only through objectsAdded.
						int index = data.indexOf(person);
						if (index >= 0) {
							data.get(index).update(person);
							update(person);
						}
					}

					updateFiltering();
				}
			});
		}

		public void cleanup() {
			DatabaseWatcher.getInstance().release(this);
			clear();
		}
	}

	private class MenuModel implements DataObjectContainer {

		/**
		 * After construction, this list is read and changed only inside invokeLater tasks and menu
		 * building.
		 */
		private ArrayList<Category> categories = new ArrayList<Category>();

		private MenuModel() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Loads the show's non-deleted price categories ordered by rank. A
						// category is kept when auth_level is 0 or, with null counted as 9, at
						// least the user's level. E.g. a user at level 5 sees categories at levels
						// 0, 5 and 7 and those with null, but not those at level 3.
						final List<Category> list = DataObject.load(Category.class, MenuModel.this, "select * from ixshow_prices where show_id = ? and not deleted and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank", TopTourShowManager.getInstance().getShow().getShowID(), Connection.getInstance().getAccessToken().getAuthorizationLevel());
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								// The first list is not re-sorted because the query already orders
								// it by rank; later additions and changes call sortCategories.
								categories.addAll(list);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
			thread.start();
		}

		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Category category = (Category) objects.get(i);
						categories.remove(category);
					}
				}
			});
		}

		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Category category = (Category) objects.get(i);
						if (!categories.contains(category)) {
							categories.add(category);
						}
					}
					sortCategories();
				}
			});
		}

		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<objects.size(); i++) {
						Category category = (Category) objects.get(i);
						int index = categories.indexOf(category);
						if (index >= 0) {
							categories.get(index).update(category);
						}
					}
					sortCategories();
				}
			});
		}

		private void sortCategories() {
			Collections.sort(categories, new Comparator<Category>() {
				@Override
				public int compare(Category o1, Category o2) {
					// Sorts by rank ascending; categories with equal rank keep their order, since
					// Collections.sort is stable.
					return ((Integer) o1.getRank()).compareTo((Integer) o2.getRank());
				}
			});
		}

		/**
		 * Builds a fresh popup from the current categories on each call; with no categories the
		 * menu is empty.
		 */
		public JPopupMenu createMenu() {
			JPopupMenu menu = new JPopupMenu();

			for (int i=0; i<categories.size(); i++) {
				menu.add(new AddToShoppingBasketAction(categories.get(i), menu));
			}

			return menu;
		}

		public void cleanup() {
			DatabaseWatcher.getInstance().release(this);
			categories.clear();
		}
	}

	private class AddToShoppingBasketAction extends GenericAction {

		private Category category;
		private JPopupMenu menu;

		private AddToShoppingBasketAction(Category category, JPopupMenu menu) {
			// The category text serves as the menu label and, after "Legg til", as the
			// description.
			super(category.getTekst(), "Legg til " + category.getTekst());
			this.category = category;
			this.menu = menu;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reads the table's selection at the moment the item is chosen, not the row that
			// opened the menu.
			Person person = model.get(getOrigSelectedRow());
			TopTourShoppingBasket.getInstance().add(person, category);
			menu.setVisible(false);
		}
	}

	private class DragNDrop extends AbstractDragAndDrop {

		private DragNDrop() {
			// The same flavor is used for export and import, so persons dragged from this table
			// can be dropped back onto it.
			super(EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.PERSON_DATA_FLAVOR);
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR) && object instanceof Person) {
				final Person toDrop = (Person) object;
				// Maps the drop point's y to a view row and then to a model row. The person there
				// is kept, and the dragged person is merged into it and deleted.
				int row = getOrigRow(GuiUtil.getRowForY(PersonSaleTable.this, location.y));
				final Person person = model.get(row);
				// Dropping a person onto themselves is refused.
				if (toDrop.equals(person)) {
					return false;
				}
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du slå %s sammen med %s?", toDrop.getName(), person.getName()), "Slå sammen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					new RunnableDialog(GuiUtil.getMainFrame(), "Slår sammen", "Slår sammen", new RunnableTask() {
						@Override
						public void run() {
							try {
								setMessage("Oppdaterer turer");
								// Activity links and this partner's tickets are moved to the kept
								// person before the dragged one is deleted, then Person data is
								// reloaded. An exception stops the remaining steps and is shown as
								// an error.
								Database.execute("update aktivitet_person set person_id = ? where person_id = ?", person.getId(), toDrop.getId());
								setMessage("Oppdaterer billetter");
								Database.execute("update ixshow_tickets set person_id = ? where p_id = ? and person_id = ?", person.getId(), Connection.getInstance().getPartner().getPartnerID(), toDrop.getId());
								setMessage("Sletter");
								toDrop.delete();
								setMessage("Oppfrisker");
								DatabaseWatcher.getInstance().reload(Person.class);
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
					// Returns true once the user confirms, whatever the merge task's outcome.
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public Object drag(JComponent c, DataFlavor flavor) {
			if (c == PersonSaleTable.this) {
				// Exports the selected person by mapping the view row to the model row; a drag
				// from any other component yields null.
				return model.get(getOrigRow(getSelectedRow()));
			} else {
				return null;
			}
		}
	}
}
