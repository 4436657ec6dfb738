package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The transport planner: the transports of the open project on the left, their details and the
 * vehicles/drivers that fulfil them on the right.
 */
public class TransportManager extends EfestivalWindow implements EfestivalMainComponent<TransportActivity>, ProjectListener {
	private TransportTableModel model;
	private StandardDataobjectTable<TransportActivity> table;
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	private ArrayList<Action> actions = new ArrayList<Action>();
	private int lastIndex = -1;
	private boolean isRollingBack = false;
	private KjoreseddelAction kjoreseddelAction = new KjoreseddelAction();

	public TransportManager() {
		super("Transportplanlegger");
		model = new TransportTableModel(this);
		table = new StandardDataobjectTable<TransportActivity>(model);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while a selection is being dragged are skipped; only the
				// final one counts.
				if (!e.getValueIsAdjusting()) {
					// The event indexes bound the changed range, so whichever end is not the
					// current selection is taken as the previous row. Moving from row 2 to row 5
					// gives first 2, last 5 and selected 5, so lastIndex becomes 2; moving back
					// from 5 to 2 gives 5. It is updated even during a rollback.
					lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
					// During rollbackSelection the restored row is neither handed to
					// kjoreseddelAction nor announced to the listeners, so the detail pages keep
					// what they show.
					if (!isRollingBack) {
						TransportActivity selected = getSelectedObject();
						kjoreseddelAction.setActivity(selected);
						Proxies.getInstance().update();
						// An indexed loop, so a listener added while notifying is also called and
						// a removal does not throw ConcurrentModificationException.
						for (int i = 0; i < selectionListeners.size(); i++) {
							selectionListeners.get(i).valueChanged(e);
						}
					}
				}
			}
		});

		actions.add(kjoreseddelAction);
		actions.add(new VehicleOverviewAction());

		// Insert is offered on the whole window, while delete is offered only through the table.
		Proxies.applyCapabilities(this, new TransportInsertProxy());
		Proxies.applyCapabilities(table, new TransportDeleteProxy());

		addDetailPage(TransportActivity.class, new TransportDetailPane());
		// Tab index 0, opened after an insert, refers to this registration order.
		addDetailPage(TransportActivity.class, new TransportFulfillDetailPane());
		setMainComponent(this);

		ProjectSelectionManager.getInstance().addProjectListener(this);
		load();
	}

	private void load() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The old project's watch is released before clearing, so its rows are not
					// delivered into the emptied model.
					DatabaseWatcher.getInstance().release(model);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							model.clear();
						}
					});
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					// With no open project the list stays empty.
					if (ordre != null) {
						// Only transports of this partner and the open project are loaded,
						// earliest start first.
						model.loadData(TransportActivity.class, "select * from aktivitet where partner_id = ? and ordre_id = ? and type = 'transport' order by tid_fra",
								Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID());
					}
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void projectChanged(Ordre ordre) {
		load();
	}

	/**
	 * Called by the table model when a transport in the list changed.
	 */
	public void objectChanged(TransportActivity activity) {
		// getSelectedObject returns null when nothing is selected, so equals is called on the
		// non-null argument.
		if (activity.equals(getSelectedObject())) {
			kjoreseddelAction.setActivity(activity);
		}
	}

	/**
	 * Called by the table model before a transport is removed from the list.
	 */
	public void objectDeleted(TransportActivity activity) {
		if (activity.equals(getSelectedObject())) {
			// Clearing the selection fires a selection event, so the listeners and detail pages
			// learn that nothing is selected.
			table.getSelectionModel().clearSelection();
		}
	}

	public String getSaveDescription() {
		TransportActivity activity = getSelectedObject();
		return activity != null ? activity.getNavn() : null;
	}

	public Component getWestComponent() {
		return null;
	}

	public void addSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	public Component getComponent() {
		return new StripedScrollPane(table);
	}

	public TransportActivity getSelectedObject() {
		int row = table.getSelectedRow();
		// Selected rows are view rows; getOrigRow maps one to the model index, since the table can
		// order rows differently from the model.
		return row >= 0 ? model.get(table.getOrigRow(row)) : null;
	}

	public void rollbackSelection() {
		isRollingBack = true;
		// The flag is raised only around this call, so the selection event it fires skips
		// notification.
		table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	public boolean hasMultipleSelection() {
		return table.getSelectedRowCount() > 1;
	}

	public void saved(TransportActivity object) {
		model.changed(object);
		try {
			DatabaseWatcher.getInstance().reload(TransportActivity.class);
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	public int getPrefferedHeight() {
		return 300;
	}

	public List<TableSearchFilter> getFilters() {
		return null;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void focusMain() {
		table.requestFocusInWindow();
	}

	public void cleanupMain() {
		// Undoes the project listener registered in the constructor and the database watch set up
		// by loading.
		ProjectSelectionManager.getInstance().removeProjectListener(this);
		DatabaseWatcher.getInstance().release(model);
	}

	private class TransportInsertProxy implements InsertProxy {
		public boolean canInsert() {
			return ProjectSelectionManager.getInstance().isProjectOpen();
		}

		public void doInsert(ActionEvent e) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Legger til transportoppdrag");
						final TransportActivity activity = new TransportActivity();
						activity.create();
						Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
						activity.setOrdreId(ordre.getOrdreID());
						activity.setNavn("Nytt transportoppdrag");
						// New transports get a 30-minute slot, 09:00 to 09:30, built from the
						// project's start.
						activity.setTidFra(Util.merge(ordre.getStartDateTime(), Util.getTime("09:00")));
						activity.setTidTil(Util.merge(ordre.getStartDateTime(), Util.getTime("09:30")));
						activity.save();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int index = model.add(activity);
								// model.add returns a model index, which getMappedRow turns into
								// the view row used for selecting and scrolling.
								int row = table.getMappedRow(index);
								table.getSelectionModel().setSelectionInterval(row, row);
								GuiUtil.scrollVerticallyTo(table, row);
								showTab(TransportActivity.class, 0);
							}
						});
						DatabaseWatcher.getInstance().reload(TransportActivity.class);
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					} finally {
						// The overlay closes in finally, also when creating or saving fails.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	private class TransportDeleteProxy implements DeleteProxy {
		public boolean canDelete() {
			return table.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return null;
		}

		public String getDeleteDescription() {
			TransportActivity activity = getSelectedObject();
			return activity != null ? activity.getNavn() : null;
		}

		public void delete() {
			final TransportActivity activity = getSelectedObject();
			// The transport is captured on the calling thread; with no selection nothing happens.
			if (activity == null) {
				return;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						activity.delete();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// The index is looked up when the row is removed rather than
								// before the delete, because rows can shift in the meantime. An
								// index of -1 means the row is already gone, and nothing is
								// removed.
								int index = model.indexOf(activity);
								if (index >= 0) {
									model.remove(index);
								}
							}
						});
						DatabaseWatcher.getInstance().reload(TransportActivity.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	private class VehicleOverviewAction extends GenericAction {
		private VehicleOverviewAction() {
			super("Kjøretøy", "Oversikt over transportmidler", ImageLoader.loadImageIcon("icons", "lorry.png"));
		}

		public void actionPerformed(ActionEvent e) {
			new VehicleOverview().display(1024, 768, true);
		}
	}
}
