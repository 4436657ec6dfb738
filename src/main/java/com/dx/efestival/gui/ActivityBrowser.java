package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.Separator;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.mail.Address;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.mail.SqlMail;
import com.dx.net.RemoteHttpProxy;
import com.dx.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The eFestival main window: the project tree (shows, activities, transport, people) with a Gantt
 * column on the left and the detail pages of the selected node on the right.
 */
public class ActivityBrowser extends EfestivalWindow implements EfestivalMainComponent<DataObject>, ProjectListener {
	ActivityTreeModel activityModel;
	ActivityTree activityTree;
	SelectModelTypeCombo selectModelTypeCombo;
	List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	/**
	 * Set only while rollbackSelection runs, so the selection listener skips button updates and
	 * external listeners.
	 */
	boolean isRollingBack = false;
	/**
	 * Previous selected row, kept for rollbackSelection; -1 until the selection first changes.
	 */
	int lastIndex = -1;

	/**
	 * Holds a Separator between actions, so getActions hands out a list whose elements are not all
	 * Action.
	 */
	private ArrayList<Object> actions = new ArrayList<Object>();
	/**
	 * Holds the type combo and the zoom slider; getFilters returns it through an unchecked cast.
	 */
	private ArrayList<Object> filters = new ArrayList<Object>();
	private SendSMSAction sendSMSAction = new SendSMSAction();
	private SendMailAction sendMailAction = new SendMailAction();
	private KjoreseddelAction kjoreseddelAction = new KjoreseddelAction();
	private VaktlisteAction vaktlisteAction = new VaktlisteAction();
	private CopyAction copyAction;
	private StripedScrollPane scrollPane;

	public ActivityBrowser() {
		super("Aktiviteter");

		activityModel = new ActivityTreeModel();
		// Listens to both press and release because Swing reports the popup trigger on either,
		// depending on the platform.
		final MouseAdapter popupListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		};
		// The tree's left part (the view) is only built when the tree is placed in its scroll pane.
		activityTree = new SelectionListeningTree(this, activityModel, this) {
			protected void configureEnclosingScrollPane() {
				super.configureEnclosingScrollPane();
				if (getView() != null) {
					getView().addMouseListener(popupListener);
				}
			}
		};
		// Also on the tree itself, so the popup works before the view exists.
		activityTree.addMouseListener(popupListener);
		activityModel.setTree(activityTree);
		// The show grouping copies only the nodes some filter matches; this one keeps them all.
		activityModel.addFilter(new ActivityTreeFilter() {
			public boolean matches(DefaultMutableTreeNode node) {
				return true;
			}
		});
		scrollPane = new StripedScrollPane(activityTree);

		selectModelTypeCombo = new SelectModelTypeCombo();
		selectModelTypeCombo.addActionListener(new ModelTypeListener(this));
		filters.add(selectModelTypeCombo);

		// Zoom range is 0 to 100 and starts at 0; each value goes straight to setZoomLevel.
		JSlider slider = new JSlider(0, 100, 0);
		slider.setUI(new ZoomSliderUI(slider));
		slider.setToolTipText("Zoom");
		slider.addChangeListener(new ZoomListener(this, slider));
		filters.add(slider);

		// Created here rather than at the field because it needs activityModel.
		copyAction = new CopyAction(activityModel);
		actions.add(sendSMSAction);
		actions.add(sendMailAction);
		actions.add(new Separator());
		actions.add(copyAction);
		actions.add(kjoreseddelAction);
		actions.add(vaktlisteAction);
		actions.add(new ExpandAllAction());
		actions.add(new CollapseAllAction());

		// Insert is offered for the whole window, delete only for the tree.
		Proxies.applyCapabilities(this, new TreeInsertProxy());
		Proxies.applyCapabilities(activityTree, new TreeDeleteProxy());

		// A class can have several pages; FoodActivity reuses the Activity personnel page.
		addDetailPage(Ordre.class, new ProjectDetailPanel());
		addDetailPage(Show.class, new ShowDetailPanel());
		addDetailPage(Show.class, new ActivityPersonell(Show.class));
		addDetailPage(Show.class, new ApplicantPanel());
		addDetailPage(Activity.class, new ActivityDetailPanel());
		addDetailPage(Activity.class, new ActivityPersonell(Activity.class));
		addDetailPage(Activity.class, new FunctionRequirementsDetailPanel());
		addDetailPage(FoodActivity.class, new ActivityDetailPanel());
		addDetailPage(FoodActivity.class, new ActivityPersonell(Activity.class));
		addDetailPage(TransportActivity.class, new TransportDetailPane());
		addDetailPage(TransportActivity.class, new TransportFulfillDetailPane());

		setMainComponent(this);
		// Registered before the first title and action update, so a project change later is not
		// missed.
		ProjectSelectionManager.getInstance().addProjectListener(this);
		setCurrentRoot();
		updateActions();
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && ProjectSelectionManager.getInstance().isProjectOpen()) {
			JTreeTable table = (JTreeTable) e.getComponent();
			int row = table.rowAtPoint(e.getPoint());
			DXDefaultMutableTreeNode target = null;
			if (row >= 0) {
				TreePath path = table.getTree().getPathForRow(row);
				if (path != null && path.getLastPathComponent() instanceof DXDefaultMutableTreeNode) {
					target = (DXDefaultMutableTreeNode) path.getLastPathComponent();
				}
			}
			// target stays null when the click is below the last row; getMenu receives that null.
			activityTree.getMenu(target).show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Shows the open project in the title; called whenever the tree model changes.
	 */
	public void setCurrentRoot() {
		Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
		setTitle(ordre != null ? String.format("Aktiviteter - %s", ordre.getName()) : "Aktiviteter");
	}

	public void updateSmsQuery(Query query) {
		sendSMSAction.setQuery(query);
	}

	public void updateEmailQuery(Query query) {
		sendMailAction.setQuery(query);
	}

	/**
	 * Points the report and copy actions at the selected node and refreshes the toolbar proxies.
	 */
	public void updateActions() {
		// With several rows selected, every report and copy action gets null rather than one of
		// them.
		DataObject selected = hasMultipleSelection() ? null : activityTree.getSelectedObject();
		kjoreseddelAction.setActivity(selected instanceof TransportActivity ? (TransportActivity) selected : null);
		// Without a selected project node, the list falls back to the open project.
		vaktlisteAction.setSelectedProject(selected instanceof Ordre ? (Ordre) selected : ProjectSelectionManager.getInstance().getOrdre());
		vaktlisteAction.setSelectedShow(selected instanceof Show ? (Show) selected : null);
		vaktlisteAction.setSelectedActivity(selected instanceof Activity ? (Activity) selected : null);
		DXDefaultMutableTreeNode node = hasMultipleSelection() ? null : activityTree.getSelectedNode();
		copyAction.setSelected(node);
		Proxies.getInstance().update();
	}

	public void projectChanged(Ordre ordre) {
		// Title and actions are updated on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCurrentRoot();
				updateActions();
			}
		});
	}

	public String getSaveDescription() {
		DataObject object = getSelectedObject();
		return object != null ? object.toString() : null;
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
		return scrollPane;
	}

	public DataObject getSelectedObject() {
		return activityTree.getSelectedObject();
	}

	/**
	 * Restores the row saved in lastIndex without notifying listeners, since isRollingBack is set
	 * around the call.
	 */
	public void rollbackSelection() {
		isRollingBack = true;
		activityTree.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	public boolean hasMultipleSelection() {
		return activityTree.getSelectedRowCount() > 1;
	}

	public void saved(DataObject object) {
		activityTree.objectChanged(object);
		activityTree.repaint();
		try {
			// Reloads every loaded object of the saved object's class, not just this one.
			DatabaseWatcher.getInstance().reload(object.getClass());
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	public int getPrefferedHeight() {
		return 450;
	}

	@SuppressWarnings("unchecked")
	public List<TableSearchFilter> getFilters() {
		return (List) filters;
	}

	@SuppressWarnings("unchecked")
	public List<Action> getActions() {
		return (List) actions;
	}

	public void focusMain() {
		if (activityTree.getView() != null) {
			activityTree.getView().requestFocusInWindow();
		}
	}

	public void cleanupMain() {
		ProjectSelectionManager.getInstance().removeProjectListener(this);
		// The tree is removed as a connection listener here; cleanupMain is the only place that
		// does it.
		Connection.getInstance().removeConnectionListener(activityTree);
		activityModel.cleanup();
	}

	/**
	 * New show, activity or transport under the selected node, as in the tree's popup.
	 */
	private class TreeInsertProxy implements InsertProxy {
		public boolean canInsert() {
			return ProjectSelectionManager.getInstance().isProjectOpen();
		}

		public void doInsert(ActionEvent e) {
			DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			// With no view yet, the menu is anchored at the tree's top-left corner.
			activityTree.getMenu(node).show(activityTree.getView() != null ? activityTree.getView() : activityTree, 0, 0);
		}
	}

	/**
	 * Deletes the selected node's object when the node has no children (never the project).
	 */
	private class TreeDeleteProxy implements DeleteProxy {
		public boolean canDelete() {
			DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			// A multiple selection never deletes, even if the focused node could be deleted.
			return node != null && !hasMultipleSelection() && node.getUserObject() instanceof DataObject && activityModel.canDelete(node);
		}

		public String getDeleteActionName() {
			return null;
		}

		public String getDeleteDescription() {
			DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			return node != null ? String.valueOf(node.getUserObject()) : null;
		}

		public void delete() {
			final DXDefaultMutableTreeNode node = activityTree.getSelectedNode();
			if (node == null) {
				return;
			}
			final DataObject object = (DataObject) node.getUserObject();
			// Runs off the event thread; the node leaves the model only after delete succeeds, and
			// a failure keeps it.
			new Thread(new Runnable() {
				public void run() {
					try {
						object.delete();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Tree model changes are made on the event dispatch thread.
								activityModel.remove(node);
							}
						});
						DatabaseWatcher.getInstance().reload(object.getClass());
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Mail to the people of the selected node (the query comes from the tree).
	 */
	private class SendMailAction extends GenericAction {
		private Query query;

		private SendMailAction() {
			super("Send epost", "Send epost til personell", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
			// Stays disabled until setQuery gives it a non-null query.
			setEnabled(false);
		}

		private void setQuery(Query query) {
			this.query = query;
			setEnabled(query != null);
		}

		public void actionPerformed(ActionEvent e) {
			if (query == null) {
				return;
			}
			try {
				Logger.log(Logger.LogType.DEBUG, query.sql);
				SqlMail mail = new SqlMail();
				// Recipients from the query go in Bcc, while To is the partner's own address.
				mail.setQueryBcc(query);
				mail.setTo(Connection.getInstance().getPartner().getEpost());
				new MailFrame(mail).display(640, 480);
			} catch (Exception e1) {
				GuiUtil.showError(e1);
			}
		}
	}

	private class ExpandAllAction extends GenericAction {
		private ExpandAllAction() {
			super("Utvid", "Utvid alle", ImageLoader.loadImageIcon("icons", "bullet_toggle_plus.png"));
		}

		public void actionPerformed(ActionEvent e) {
			activityTree.expandAll();
		}
	}

	private class CollapseAllAction extends GenericAction {
		private CollapseAllAction() {
			super("Lukk", "Lukk alle", ImageLoader.loadImageIcon("icons", "bullet_toggle_minus.png"));
		}

		public void actionPerformed(ActionEvent e) {
			activityTree.collapsAll();
		}
	}

	/**
	 * Mail client window; the recipients come from the query when the mail is sent.
	 */
	private class MailFrame extends DXInternalFrame implements MailClientListener {
		private SqlMail mail;

		private MailFrame(SqlMail mail) {
			super("Send epost");
			this.mail = mail;
			getContentPane().setLayout(new BorderLayout());
			MailClient mailClient = new MailClient(this, Connection.getInstance().getPartner().getEpost());
			mailClient.setShowTo(true);
			// A failure while copying the To address is ignored and the frame opens anyway.
			try {
				mailClient.setTo(mail.getTo());
			} catch (Exception e) {
			}
			mailClient.setShowCc(false);
			mailClient.setShowBcc(false);
			getContentPane().add(mailClient, BorderLayout.CENTER);
		}

		public void sendMail(final MailClient source) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Sender epost");
						mail.configure(source);
						Address from = mail.getFrom();
						// The sender name is always replaced by the partner description.
						from.setName(Connection.getInstance().getPartner().getPartnerDescription());
						mail.setFrom(from);
						RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
						// The frame closes only when sending succeeded; the loading page closes
						// either way.
						dispose();
					} catch (Exception e) {
						GuiUtil.showError(e);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}

		public void cancel(MailClient source) {
			dispose();
		}
	}

	/**
	 * Modifisert for å lytte til når markering/valgt i treet endres for å oppdatere knapper.
	 */
	private static class SelectionListeningTree extends ActivityTree {
		final ActivityBrowser activityBrowser;

		SelectionListeningTree(ActivityBrowser activityBrowser, ActivityTreeModel model, ActivityBrowser tree) {
			super(model, tree);
			this.activityBrowser = activityBrowser;
		}

		/**
		 * Adds the listener when the table is placed in its scroll pane, so it is attached once the
		 * view exists.
		 */
		protected void configureEnclosingScrollPane() {
			super.configureEnclosingScrollPane();
			activityBrowser.activityTree.getView().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// Only a settled selection counts; intermediate drag events would refresh the
					// buttons repeatedly.
					if (!e.getValueIsAdjusting()) {
					// The event spans the old and new rows, so whichever end is not the current
					// row is the old one. Example: row 2 to 5 gives first 2, last 5, selected 5,
					// so lastIndex becomes 2.
					activityBrowser.lastIndex = e.getFirstIndex() == activityBrowser.activityTree.getView().getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
						// While a rollback is in progress, buttons and external listeners are not
						// notified.
						if (!activityBrowser.isRollingBack) {
							activityBrowser.updateActions();
							for (int i = 0; i < activityBrowser.selectionListeners.size(); i++) {
								ListSelectionListener listSelectionListener = activityBrowser.selectionListeners.get(i);
								listSelectionListener.valueChanged(e);
							}
						}
					}
				}
			});
		}
	}

	private static class ModelTypeListener implements ActionListener {
		final ActivityBrowser activityBrowser;

		ModelTypeListener(ActivityBrowser activityBrowser) {
			this.activityBrowser = activityBrowser;
		}

		public void actionPerformed(ActionEvent e) {
			// The model type is set first, so the reload below uses the newly chosen type.
			activityBrowser.activityModel.setModelType(activityBrowser.selectModelTypeCombo.getSelectedType());
			(new Thread(new Runnable(){
				public void run() {
					activityBrowser.activityModel.projectChanged(ProjectSelectionManager.getInstance().getOrdre());
				}
			})).start();
		}
	}

	private static class ZoomListener implements ChangeListener {
		final JSlider slider;
		final ActivityBrowser activityBrowser;

		ZoomListener(ActivityBrowser activityBrowser, JSlider slider) {
			this.activityBrowser = activityBrowser;
			this.slider = slider;
		}

		/**
		 * Each slider movement applies its current value directly as the tree's zoom level.
		 */
		public void stateChanged(ChangeEvent e) {
			activityBrowser.activityTree.setZoomLevel(slider.getValue());
		}
	}
}
