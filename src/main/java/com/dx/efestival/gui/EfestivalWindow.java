/*
 * Abstract internal frame with a master/detail layout: a main list component on the left and, on
 * the right, a card panel holding one tabbed pane of detail pages per data-object class. A
 * selection in the main component reaches valueChanged, which may first offer to save unsaved
 * edits. doSelect then shows the card for the selected object's runtime class and hands the object
 * to its pages. Saving validates every page of the current entry before writing anything, then
 * saves the object and notifies the main component. setMainComponent must be called before
 * selections arrive or cleanup runs, since both use the main component.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxFilter;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXTabbedPane;
import com.dx.gui.DXToolbar;
import com.dx.gui.FilteredComboBox;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.proxies.DeleteAction;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;
import com.dx.gui.proxies.SaveProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class EfestivalWindow extends DXInternalFrame implements ChangeListener,ListSelectionListener,SaveProxy {
	private JPanel contentPanel = new JPanel();
	private EfestivalMainComponent main;
	private HashMap<Object,Integer> map = new HashMap<Object,Integer>();
	protected DXToolbar toolbar = new DXToolbar();
	private DXToolbar filterBar = new DXToolbar();
	/**
	 * Object currently shown in the detail pages; null when nothing or several rows are selected.
	 */
	private DataObject object;
	private SplitLayout splitLayout;
	/**
	 * One TabbEntry per data-object class; each class name doubles as the card name in
	 * detailPanel.
	 */
	private HashMap<Class,TabbEntry> detailPaneMap = new HashMap<Class,TabbEntry>();
	/**
	 * Lets title updates find the TabbEntry that owns a given page.
	 */
	private HashMap<DetailPage,TabbEntry> detailPageMap = new HashMap<DetailPage,TabbEntry>();
	private CardLayout cardLayout = new CardLayout();
	private JPanel detailPanel = new JPanel(cardLayout);
	/**
	 * Entry for the current object's class; null when no object is selected, which makes isChanged
	 * report false.
	 */
	private TabbEntry currentEntry;
	private JPanel emptyPanel = new JPanel();
	private static final String EMPTY_PANEL = "EMPTY_PANEL";

	/**
	 * Registers with the connection (undone in cleanup), puts the detail cards on the RIGHT side
	 * of the split, and adds the save, insert and delete actions. Proxies.applyCapabilities binds
	 * those actions to this window as its SaveProxy.
	 */
	public EfestivalWindow(String title) {
		super(title,null);
		
		Connection.getInstance().addConnectionListener(this);
		getContentPane().setLayout(new BorderLayout());
		splitLayout = new SplitLayout(true,220,true);
		contentPanel.setLayout(splitLayout);
		contentPanel.add(detailPanel,"RIGHT");
		getContentPane().add(contentPanel,BorderLayout.CENTER);
		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.add(toolbar,BorderLayout.NORTH);
		upperPanel.add(filterBar,BorderLayout.SOUTH);
		getContentPane().add(upperPanel,BorderLayout.NORTH);
		detailPanel.add(emptyPanel, EMPTY_PANEL);
 
		toolbar.add(GenericAction.loadAction(SaveAction.class));
		toolbar.add(GenericAction.loadAction(InsertAction.class));
		toolbar.add(GenericAction.loadAction(DeleteAction.class));
		Proxies.applyCapabilities(this,this);
		
		// When the frame is hidden with unsaved edits, Yes saves inside a RunnableDialog and No
		// discards the pending changes. currentEntry is non-null here because isChanged only
		// returns true when it is set.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				if (EfestivalWindow.this.isChanged()) {
					int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre " + getSaveDescription(), "Lagre f\u00f8rst?", JOptionPane.YES_NO_OPTION);
					switch (answer) {
						case JOptionPane.YES_OPTION:
							new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
									@Override
									public void run() {
										try {
											EfestivalWindow.this.save();
										} catch (DatabaseException e1) {
											GuiUtil.showError(e1);
										}
									}
								}, true
							);
							break;
						case JOptionPane.NO_OPTION:
							EfestivalWindow.this.currentEntry.clear();
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	
	/**
	 * Returns whichever class HashMap iteration yields first, which is not tied to the order of
	 * registration.
	 */
	private Class getDefaultClass() {
		Set<Class> keys = detailPaneMap.keySet();
		if (keys.size() == 0) {
			return null;
		}
		Iterator<Class> iterator = keys.iterator();
		return iterator.next();
	}
	
	public void frameClosing() {
		cleanup();
	}
	
	/**
	 * Each registered page is reached through detailPageMap and cleaned up once. The call ends
	 * with main.cleanupMain, so it expects a main component to be set.
	 */
	public void cleanup() {
		Connection.getInstance().removeConnectionListener(this);
		Collection<TabbEntry> entries = detailPageMap.values();
		Iterator<TabbEntry> tabbEntryIterator = entries.iterator();
		while (tabbEntryIterator.hasNext()) {
			TabbEntry tabbEntry = tabbEntryIterator.next();
			for (int i = 0; i < tabbEntry.detailPages.size();i++) {
				DetailPage detailPage = tabbEntry.detailPages.get(i);
				detailPage.cleanup();
			}
		}
		main.cleanupMain();
	}
	
	@SuppressWarnings("unused")
	public void setMainComponent(EfestivalMainComponent main) {
		this.main = main;
		this.main.addSelectionListener(this);
		splitLayout.setSize(this.main.getPrefferedHeight());
		contentPanel.add(this.main.getComponent(),"LEFT");
		Component west = this.main.getWestComponent();
		if (west != null) {
			getContentPane().add(west,BorderLayout.WEST);
		}
		
		// A separator precedes the first action, and any non-Action entry becomes a separator. For
		// example, [a, null, b] yields separator, a, separator, b.
		List actions = main.getActions();
		if (actions != null) {
			for (int i = 0; i < actions.size();i++) {
				if (i == 0) {
					toolbar.addSeparator();
				}
				Object o = actions.get(i);
				if (o instanceof Action) {
					toolbar.add((Action)o);
				} else {
					toolbar.addSeparator();
				}
			}
		}
		
		// Search filters are wrapped in their matching widget, plain Components are added as they
		// are, and any other entry is skipped.
		List filters = main.getFilters();
		if (filters != null) {
			for (int i = 0; i < filters.size(); i++) {
				Object filter = filters.get(i);
				if (filter instanceof ComboSearchFilter) {
					filterBar.add(new FilteredComboBox((ComboSearchFilter)filter));
				} else if (filter instanceof CheckboxSearchFilter) {
					filterBar.add(new CheckboxFilter((CheckboxSearchFilter)filter));
				} else if (filter instanceof Component) {
					filterBar.add(((Component)filter));
				}
			}
		}
	}
	
	/**
	 * clazz must already be registered through addDetailPage, or the lookup returns null.
	 */
	protected void showTab(Class clazz,int index) {
		cardLayout.show(detailPanel, clazz.getName());
		detailPaneMap.get(clazz).tabbedPane.getModel().setSelectedIndex(index);
	}
	
	public boolean willSave() {
		return isChanged();
	}
	
	/**
	 * The first page ever registered makes its class's card visible. A page added while no object
	 * is selected starts disabled.
	 */
	public void addDetailPage(Class clazz,DetailPage detailPage) {
		boolean addAsDefault = false;
		if (detailPaneMap.size() == 0) {
			addAsDefault = true;
		}
		TabbEntry entry = detailPaneMap.get(clazz);
		if (entry == null) {
			entry = new TabbEntry();
			detailPaneMap.put(clazz, entry);
			detailPanel.add(entry.tabbedPane,clazz.getName());
		}
		detailPageMap.put(detailPage,entry);
		entry.add(detailPage);
		
		detailPage.setEfestivalWindow(this);
		detailPage.addChangeListener(this);
		if (object == null) {
			GuiUtil.setEnabled(detailPage.getComponent(), false);
		}
		if (addAsDefault) {
			cardLayout.show(detailPanel,clazz.getName());
		}
	}
	
	public void updateTitle(DetailPage detailPage) {
		detailPageMap.get(detailPage).updateTitle(detailPage);
	}
	
	/**
	 * Refreshes the tab title of a changed page, then lets Proxies re-read willSave so the toolbar
	 * actions reflect the new state.
	 */
	public void change(Change change) {
		if (change instanceof DetailPage) {
			DetailPage detailPage = (DetailPage)change;
			detailPageMap.get(detailPage).updateTitle(detailPage);
		}
		Proxies.getInstance().update();
	}

	/**
	 * The object is saved and reported to main only if every page of currentEntry validates. It
	 * needs both currentEntry and object to be set.
	 */
	public void save() throws DatabaseException {
		if (currentEntry.save()) {
			object.save();
			main.saved(object);
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
						if (focusOwner != null) {
							Logger.log(Logger.LogType.DEBUG, focusOwner.toString());
						}
					}
				}
			);
		}
	}
	
	/**
	 * Adjusting events and reselecting the same object are ignored. Cancel, or closing the dialog,
	 * restores the previous selection through rollbackSelection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			final DataObject selectedObject = main.getSelectedObject();
			if (!Util.equals(object,selectedObject)) {
				if (isChanged()) {
					int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre endringer?", "Lagre endringer", JOptionPane.YES_NO_CANCEL_OPTION);
					
					if (answer == JOptionPane.YES_OPTION) {
						new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
								@Override
								public void run() {
									try {
										save();
										// After the save, edits that remain (for example, when
										// validation failed) keep the old object and roll the
										// selection back instead of switching.
										SwingUtilities.invokeLater(new Runnable() {
												@Override
												public void run() {
													if (isChanged()) {
														main.rollbackSelection();
														return;
													}
													object = selectedObject;
													doSelect();
												}
											}
										);
									} catch (DatabaseException e1) {
										GuiUtil.showError(e1);
									}
								}
							}, true
						);
					} else if (answer == JOptionPane.NO_OPTION) {
						object = selectedObject;
						doSelect();
					} else {
						main.rollbackSelection();
						return;
					}
				} else {
					object = selectedObject;
					doSelect();
				}
			}
		}
	}
	
	/**
	 * For a single selection, the entry is found by the object's exact runtime class, and a class
	 * without pages shows EMPTY_PANEL. For no selection or several, the object is cleared, the old
	 * entry's pages get select(null), and the default class card is shown disabled.
	 */
	private void doSelect() {
		if (object != null && !main.hasMultipleSelection()) {
			currentEntry = detailPaneMap.get(object.getClass());
			if (currentEntry != null) {
				GuiUtil.setEnabled(currentEntry.tabbedPane, true);
				currentEntry.select();
				cardLayout.show(detailPanel,object.getClass().getName());
			} else {
				cardLayout.show(detailPanel, EMPTY_PANEL);
			}
		} else {
			object = null;
			if (currentEntry != null) {
				currentEntry.select();
				Class defaultClass = getDefaultClass();
				if (defaultClass != null) {
					cardLayout.show(detailPanel, defaultClass.getName());
					TabbEntry tabbEntry = detailPaneMap.get(defaultClass);
					GuiUtil.setEnabled(tabbEntry.tabbedPane,false);
				} else {
					cardLayout.show(detailPanel, EMPTY_PANEL);
				}
				currentEntry = null;
			}
		}
	}
	
	private boolean isChanged() {
		if (currentEntry != null) {
			return currentEntry.isChanged();
		}
		return false;
	}
	
	public void focusMainComponent() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				main.focusMain();
			}
		});
	}
	
	/**
	 * Selects tab 0 of the current entry and focuses the first suitable child of its component.
	 */
	public void selectFirstTab() {
		if (currentEntry != null) {
			currentEntry.tabbedPane.getModel().setSelectedIndex(0);
			Component comp = currentEntry.tabbedPane.getComponentAt(0);
			focus(comp);
		}
	}
	
	/**
	 * Only direct children are checked; nested containers are not searched.
	 */
	private void focus(Component comp) {
		if (comp instanceof JComponent) {
			// Focus the first focusable child that is not a label
			JComponent jcomp = (JComponent) comp;
			for (int i = 0; i < jcomp.getComponentCount(); i++) {
				if (!(jcomp.getComponent(i) instanceof JLabel) && jcomp.getComponent(i).isFocusable()) {
					jcomp.getComponent(i).requestFocusInWindow();
					return;
				}
			}
		}
	}
	
	public void focusDetails() {
		if (currentEntry != null) {
			focus(currentEntry.tabbedPane.getComponent(currentEntry.tabbedPane.getModel().getSelectedIndex()));
		}
	}
	
	/**
	 * Holds the tabbed pane and detail pages for one data-object class. map keeps each page's tab
	 * index, and detailPages keeps insertion order for validation, saving and selection.
	 */
	public class TabbEntry {
		private JTabbedPane tabbedPane = new DXTabbedPane();
		private HashMap<DetailPage,Integer> map = new HashMap<DetailPage,Integer>();
		private ArrayList<DetailPage> detailPages = new ArrayList<DetailPage>();
		/**
		 * Last tab switched to during a drag; reset to -1 on dragEnter so the first hover over a
		 * tab selects it.
		 */
		private int currentIndex = -1;
		
		public TabbEntry() {
			// While dragging, the tab under the pointer is selected, and it is only changed again
			// when the pointer moves onto a different tab.
			tabbedPane.setDropTarget(new DropTarget() {
				public void dragOver(DropTargetDragEvent dtde) {
					Point location = dtde.getLocation();
					int index = tabbedPane.indexAtLocation(location.x, location.y);
					if (index >= 0 && index != currentIndex) {
						currentIndex = index;
						System.out.println(String.format("Setting current index to %d",index));
						tabbedPane.setSelectedIndex(index);
					}
				}
				public void dragEnter(DropTargetDragEvent dtde) {
					currentIndex = -1;
				}
			});
		}
		
		public void add(DetailPage detailPage) {
			String additionalInformation = detailPage.getAdditionalInformation();
			// Title is the page name plus a space and the additional information when present, so
			// name X with information (2) gives "X (2)".
			int index = tabbedPane.indexOfComponent(tabbedPane.add(detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation),detailPage.getComponent()));			
			map.put(detailPage, index);
			detailPages.add(detailPage);
		}
		
		public void updateTitle(DetailPage detailPage) {
			String additionalInformation = detailPage.getAdditionalInformation();
			tabbedPane.setTitleAt(map.get(detailPage), detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation));			

		}
		
		/**
		 * Uses two passes so that nothing is written unless all pages validate. With three pages
		 * where the second fails, it returns false and none are saved. Afterwards, only changed
		 * pages are saved and then marked unchanged.
		 */
		public boolean save() throws DatabaseException {
			for (int i = 0; i < detailPages.size(); i++) {
				DetailPage detailPage = detailPages.get(i);
				if (!detailPage.validateValues()) {
					return false;
				}
			}
			for (int i = 0; i < detailPages.size(); i++) {
				DetailPage detailPage = detailPages.get(i);
				if (detailPage.isChanged()) {
					detailPage.saveValues();
					detailPage.clearChanges();
				}
			}
			return true;
		}
		
		public void clear() {
			for (int i = 0; i < detailPages.size(); i++) {
				DetailPage detailPage = detailPages.get(i);
				detailPage.clearChanges();
			}
		}
		
		/**
		 * Re-enables each page, passes it the window's current object (null when nothing is
		 * selected), and refreshes its title, since the additional information may depend on that
		 * object.
		 */
		public void select() {
			for (int i = 0; i < detailPages.size(); i++) {
				DetailPage detailPage = detailPages.get(i);
				GuiUtil.setEnabled(detailPage.getComponent(), true);
				detailPage.select(object);
				String additionalInformation = detailPage.getAdditionalInformation();
				tabbedPane.setTitleAt(map.get(detailPage), detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation));			
			}
		}
		
		public boolean isChanged() {
			for (int i = 0; i < detailPages.size(); i++) {
				DetailPage detailPage = detailPages.get(i);
				if (detailPage.isChanged()) {
					return true;
				}
			}
			return false;
		}
	}
}
