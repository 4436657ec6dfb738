/*
 * Shows a project's orders, shows, activities and assigned persons as a split tree-table: the tree
 * side names each node, and the table side draws CalendarActivity values with a GantRenderer at a
 * shared time resolution. The constructor installs the shared selection model, the renderers and
 * the cache and connection listeners. configureEnclosingScrollPane then wires the inner view with
 * drag and drop, hover expansion, mouse handling and a listener that rebuilds the browser's SMS
 * and e-mail recipient queries. The insert methods and the menu actions save new records on a
 * worker thread, then add, select and scroll to the new node on the event thread. The cache
 * callbacks find nodes with findPath and ask the model to refresh them, which also reruns the
 * understaffing check the tree renderer draws.
 */
package com.dx.efestival.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.sms.SMSInputHandler;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ControlableSelectionModel;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.GantHeaderRenderer;
import com.dx.gui.GantRenderer;
import com.dx.gui.GantRendererResolution;
import com.dx.gui.KeyboardManager;
import com.dx.model.Configuration;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.SplitTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class ActivityTree extends SplitTreeTable implements ConnectionListener, SMSInputHandler, EfestivalCacheListener {
	/**
	 * Receives setCurrentRoot on every table model change, the recipient queries on selection, and
	 * selectFirstTab after each insert. Only the table model listener checks it for null.
	 */
	private ActivityBrowser browser;
	private ActivityTreeModel activityModel;
	private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
	/**
	 * This single instance is handed to the header renderer and read by CellRenderer2, so
	 * setResolution changes it in place rather than replacing it.
	 */
	private GantRendererResolution resolution = new GantRendererResolution(GantRendererResolution.Resolution.DAY,new Date());
	/**
	 * Last width of column 0 recorded by CellRenderer2 while auto-resize is
	 * AUTO_RESIZE_LAST_COLUMN; setZoomLevel uses it as the base width.
	 */
	private int gantColumnWidth = 0;
	/**
	 * Each action is created once and reused by every popup menu; getMenu resets the targets of
	 * the two activity actions before each use.
	 */
	private NewShowAction newShowAction = new NewShowAction();
	private NewActivityAction newActivityAction = new NewActivityAction();
	private NewTransportActivityAction newTransportActivityAction = new NewTransportActivityAction();
	
	/**
	 * Installed on both this table and the inner view, so a selection made in either half is one
	 * selection; setFireSelection toggles whether it fires change events.
	 */
	private ControlableSelectionModel theSelectionModel = new ControlableSelectionModel(this);
	
	
	/**
	 * Returns the inherited view, the JTreeTable holding the tree that
	 * configureEnclosingScrollPane sets up.
	 */
	public JTreeTable getView(){
		return this.view;
	}
	
	/**
	 * Mutates the shared resolution and then repaints both the body and the header, because both
	 * of their renderers read that object.
	 */
	public void setResolution(GantRendererResolution.Resolution resolution) {
        this.resolution.setResolution( resolution);
	    this.repaint();
	    this.getTableHeader().repaint();		
	}


	/**
	 * Only sets up this table and its listeners; the inner view is configured later, when the
	 * table is placed in a scroll pane.
	 */
	public ActivityTree(ActivityTreeModel activityModel,ActivityBrowser browser) {
		super(activityModel,1);
		
		this.setSelectionModel(theSelectionModel);
		// Registers for the cache callbacks objectChanged, added, changed and removed below.
		EfestivalCache.getInstance().addCacheListener(this);
		
		this.activityModel = activityModel;
		this.browser = browser;
		this.setTreeCellRenderer(new Renderer());
		
		this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		getTableHeader().setDefaultRenderer(new GantHeaderRenderer(resolution));
		
		// Every cell whose column class resolves to Object is drawn by CellRenderer2.
		this.setDefaultRenderer(Object.class, new CellRenderer2());
		// With automatic column creation off, structure changes in the model do not rebuild the
		// columns, so widths set by setZoomLevel are kept.
		setAutoCreateColumnsFromModel(false);
		
		Connection.getInstance().addConnectionListener(this);
		
		 // Every table model change, including the node adds done by the insert methods, makes the
		 // browser reset its current root when a browser is present.
		 this.getModel().addTableModelListener( new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
				if(ActivityTree.this.browser!=null) {
					ActivityTree.this.browser.setCurrentRoot();
				}
				
			}
		} );
	}
	
	
	
	
	
	protected void configureEnclosingScrollPane(){
		super.configureEnclosingScrollPane();
		
		// A configuration flag widens the first column of the view to 350 pixels.
		if(Configuration.getInstance().getValueAsBoolean("vis_dato_kl_i_aktivitetsplanlegger")){
			this.view.getColumnModel().getColumn(0).setPreferredWidth(350);
		}
		
		// Sharing the selection model makes row selection in the view and in the Gantt table the
		// same selection.
		this.view.setSelectionModel(theSelectionModel);

		
		view.getTree().setShowsRootHandles(false);
		
		this.view.setDragEnabled(true);
		// The loop returns at the first person flavor, so import is allowed only for person drags
		// over a row whose node holds an Activity. Any other flavor, or a pointer below the last
		// row (row -1), gives false.
		view.setTransferHandler(new DXTransferHandler( new ActivityDragAndDrop() ){
			public boolean willImport(JComponent comp, Point location, DataFlavor[] transferable) {
				int row = GuiUtil.getRowForY(view,location.y);
				if(row>=0){
					TreePath path = view.getTree().getPathForRow(row);
					DefaultMutableTreeNode treeNode  = ((DefaultMutableTreeNode)path.getLastPathComponent());
					Object userObjekt = treeNode.getUserObject();
					for (int i = 0; i < transferable.length; i++) {
						DataFlavor dataFlavor = transferable[i];
						if( dataFlavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR) ){
							return userObjekt instanceof Activity;
						}
					}
				}
				return false;
			}
		});
		
		
		
		// The extra listener adds hover expansion on top of normal drop handling; if it cannot be
		// added, the error is reported and the drop target is still installed without it.
		DXDropTarget myDropTarget = new DXDropTarget(view);
		try {
			myDropTarget.addDropTargetListener(new ExpandTreeDropTargetListener());
		} catch (TooManyListenersException e2) {
			ExceptionHandler.handle(e2);
		}
		
		view.setDropTarget(myDropTarget);
		
		
		// The white corner panel is set only when this table is the direct view of a scroll pane's
		// viewport.
		Container parent = this.getParent();
		if(parent instanceof JViewport){
			Container gp = parent.getParent();
			if(gp instanceof JScrollPane){
				JScrollPane scrollPane = (JScrollPane)gp;
		        JViewport viewport = scrollPane.getViewport();
		        if (viewport == null ||  viewport.getView() != this)  return;
		        JPanel pnlUpperLeft = new JPanel();
		        pnlUpperLeft.setOpaque(true);
		        pnlUpperLeft.setBackground(Color.white);
		        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, pnlUpperLeft);
			}
		}
		
		
		// Listeners stored by addListSelectionListener are attached here to the view's selection
		// model. A listener stored after this method has run is never attached, so callers must
		// register before the table is put in its scroll pane.
		for (ListSelectionListener listener : selectionListeners) {
			this.view.getSelectionModel().addListSelectionListener(listener);
		}
		
		
		// A double left click expands the selected row if it is collapsed and otherwise collapses
		// it. A right click selects the row under the pointer, so a popup menu shown afterwards
		// refers to that row.
		this.view.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2){
					int selectedRow = getSelectedRow();
					if(selectedRow!=-1 && !tree.isExpanded(selectedRow)){
						view.getTree().expandRow(selectedRow);
					} else {
						view.getTree().collapseRow(selectedRow);
					}					
				} else if(SwingUtilities.isRightMouseButton(e)){
					int row = getRowForY(e.getY());
					view.getSelectionModel().setSelectionInterval(row,row);
				}				
			}
		});
		
		// Expands the root so its direct children are visible from the start.
		tree.expandRow(0);
		
		
		// Acts only on a settled selection of exactly one row; empty, multiple or unresolvable
		// selections clear both queries. A selected node of any type not tested below leaves both
		// queries as they were.
		view.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(!e.getValueIsAdjusting() && view.getSelectedRowCount()==1 ){
					TreePath selectionPath = view.getTree().getPathForRow(view.getSelectedRow());
					if(selectionPath!=null){
						DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
						Object node = treeNode.getUserObject();
						if(node instanceof Show){
							// For a show, recipients are the distinct persons assigned to any
							// activity whose frs_id is the show's id; the e-mail variant skips
							// null or blank addresses.
							browser.updateSmsQuery( new Query("select distinct person.mobil, person.id from person, aktivitet_person, aktivitet where aktivitet.frs_id = ? and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",((Show)node).getShowID()));
							browser.updateEmailQuery( new Query("select distinct person.epost from person, aktivitet_person, aktivitet where person.epost is not null and length(ltrim(person.epost)) > 0 and aktivitet.frs_id = ? and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",((Show)node).getShowID()));
						} else if(node instanceof Ordre){
							// The order id is bound twice, once for activities linked directly by
							// ordre_id and once for activities reached through ixshow rows of the
							// order's shows.
							long ordreID = ((Ordre)node).getOrdreID();
							browser.updateSmsQuery( new Query("select distinct person.mobil, person.id from person, aktivitet_person, aktivitet, ixshow where ((aktivitet.ordre_id = ?) or (ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id)) and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",ordreID,ordreID));
							browser.updateEmailQuery( new Query("select distinct person.epost from person, aktivitet_person, aktivitet, ixshow where person.epost is not null and length(ltrim(person.epost)) > 0 and ((aktivitet.ordre_id = ?) or (ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id)) and aktivitet_person.aktivitet_id = aktivitet.id  and aktivitet_person.person_id = person.id",ordreID,ordreID));
						} else if(node instanceof Activity){
							browser.updateSmsQuery( new Query("select distinct person.mobil, person.id from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",((Activity)node).getId()));
							browser.updateEmailQuery( new Query("select distinct person.epost from person, aktivitet_person where person.epost is not null and length(ltrim(person.epost)) > 0 and aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",((Activity)node).getId()));
						} else if(node instanceof ActivityPerson){
							// For an assigned person only the SMS query is replaced, with that one
							// person; the e-mail query keeps whatever the previous selection set.
							browser.updateSmsQuery( new Query("select mobil, id from person where id = ?",((ActivityPerson)activityModel.getRow(view.getSelectedRow())).getPerson().getId()));
						}
					} else {
						browser.updateSmsQuery( null);
						browser.updateEmailQuery(null);
					}
				} else {
					browser.updateSmsQuery( null);
					browser.updateEmailQuery(null);
				}
			}
		});

	}

	
	
	public void setFireSelection(boolean fireSelection){
		theSelectionModel.setFireSelectionChange(fireSelection);
	}
	
	/**
	 * Zoom 0 returns to fitting the last column. Any other level turns auto-resize off and widens
	 * column 0 from the recorded width, e.g. 600 + 5*10 = 650 pixels at zoom 5; a negative level
	 * narrows it.
	 */
	public void setZoomLevel(int zoomLevel){
		if(zoomLevel==0){
			this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		} else {
			this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.getColumnModel().getColumn(0).setPreferredWidth(gantColumnWidth+  zoomLevel*10);
		}
	}
	
	
	/**
	 * The root of the view's tree model, which getMenu uses as the target when none is given.
	 */
	public DXDefaultMutableTreeNode getProjectNode(){
		return (DXDefaultMutableTreeNode)getView().getTree().getModel().getRoot();
	}
	
	
	/**
	 * The new-show item appears only when the target holds an Ordre; the two activity items always
	 * appear, and their shared actions are retargeted on each call.
	 */
	public JPopupMenu getMenu( DXDefaultMutableTreeNode target){
		JPopupMenu pop = new JPopupMenu();
		
		if(target==null){
			target = getProjectNode(); 
		}
		
		if(target.getUserObject() instanceof Ordre){
			pop.add(newShowAction);
		}
		
		newActivityAction.setTarget(target);
		pop.add(newActivityAction);
		
		newTransportActivityAction.setTarget(target);
		pop.add(newTransportActivityAction);
		
		return pop;
	}
	
	/**
	 * Runs on a new thread: it creates and saves an activity for the currently selected order,
	 * then adds and selects its node on the event thread. A DatabaseException is shown to the
	 * user, and the loading page is disposed on every path.
	 */
	public void insertActivity(final DXDefaultMutableTreeNode parent){
		Thread t = new Thread( new Runnable(){
			public void run() {
				try{
					LoadingPage.getInstance().showLoading("Legger til aktivitet");
					final Activity activity = new Activity();
					activity.create();
					
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					activity.setOrdreId(ordre.getOrdreID());
					
					Show show = null;
					if(parent.getUserObject() instanceof Show){
						show = (Show)parent.getUserObject();
					}
					// Under a show, the activity copies the show's date with its start and end
					// times and its hall name. A location id is set only when the show has a
					// positive hall id and a hall version is found for it.
					if(show!=null){
						activity.setFrsId(show.getShowID());
						
						activity.setTidFra(Util.merge(show.getDato(),show.getTidspunkt()));
						activity.setTidTil(Util.merge(show.getDato(),show.getSlutt()));
						
						activity.setLokasjon(show.getSal());
						long salID = show.getSalID();
						if(salID>0){
							SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
							if(salVersjon!=null){
								activity.setLokasjonID(salVersjon.getSalId());
							}
						}
					} else {
						// Under any other parent, the activity spans 12:00 to 13:00 on the order's
						// start date.
						activity.setTidFra(Util.merge(ordre.getStartDateTime(),Util.getTime("12:00")));
						activity.setTidTil(Util.merge(ordre.getStartDateTime(),Util.getTime("13:00")));
					}
					// Saved before the event-thread step, so the node added there holds the saved
					// activity.
					activity.save();
					
					// Tree and selection changes are passed to the event thread because this code
					// runs on the worker thread.
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(activity);
							activityModel.add(parent,newNode);
							
							TreePath treePath = new TreePath(newNode.getPath());
							
							Show show = null;
							if(parent.getUserObject() instanceof Show){
								show = (Show)parent.getUserObject();
							}
							if(show!=null){
								// Expanding a show parent makes the new child visible, so
								// getRowForPath below can return a row index for it.
								getView().getTree().expandPath(new TreePath(parent.getPath()));
							}
							
							
							int index = getView().getTree().getRowForPath(treePath);
							
				            getView().getSelectionModel().setSelectionInterval(index, index);
				            
				            GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
				            browser.selectFirstTab();
						}							
					});
					
					// Asks the database watcher to reload Activity data after the insert.
					DatabaseWatcher.getInstance().reload(Activity.class);
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
			
		});
		t.start();
	}
	
	
	/**
	 * Follows the same flow as insertActivity. The default span without a show is 09:00 to 09:30,
	 * and the location id comes straight from the show's hall id with no hall version lookup.
	 */
	public void insertTransportActivity(final DXDefaultMutableTreeNode parent){
		Thread t = new Thread( new Runnable(){
			public void run() {
				try{
					LoadingPage.getInstance().showLoading("Legger til aktivitet");
					final TransportActivity activity = new TransportActivity();
					activity.create();
					
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					activity.setOrdreId(ordre.getOrdreID());
					
					Show show = null;
					if(parent.getUserObject() instanceof Show){
						show = (Show)parent.getUserObject();
					}
					if(show!=null){
						activity.setFrsId(show.getShowID());
						
						activity.setTidFra(Util.merge(show.getDato(),show.getTidspunkt()));
						// The end time is the show start plus Util.add(...,Calendar.MINUTE,30), not the show
						// end as in insertActivity, so the two kinds of activity get different
						// default spans.
						activity.setTidTil(Util.merge(show.getDato(),Util.add(show.getTidspunkt(),Calendar.MINUTE,30)));
						
						activity.setLokasjon(show.getSal());
						activity.setLokasjonID(show.getSalID());
					} else {
						activity.setTidFra(Util.merge(ordre.getStartDateTime(),Util.getTime("09:00")));
						activity.setTidTil(Util.merge(ordre.getStartDateTime(),Util.getTime("09:30")));
					}
				    
					activity.save();
					
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(activity);
							activityModel.add(parent,newNode);
							
							TreePath treePath = new TreePath(newNode.getPath());
							
							Show show = null;
							if(parent.getUserObject() instanceof Show){
								show = (Show)parent.getUserObject();
							}
							if(show!=null){
								getView().getTree().expandPath(new TreePath(parent.getPath()));
							}							
							
							int index = getView().getTree().getRowForPath(treePath);
							
				            getView().getSelectionModel().setSelectionInterval(index, index);
				            
				            GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
				            browser.selectFirstTab();
						}							
					});
					
					// Reloads TransportActivity data rather than Activity data.
					DatabaseWatcher.getInstance().reload(TransportActivity.class);
					
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
			
		});
		t.start();
	}
	
	
	
	
	/**
	 * Resolves the node under the pointer rather than the selected one, and returns null when the
	 * point is over no row.
	 */
	public DefaultMutableTreeNode getSelectedObject(MouseEvent me){
		TreePath path = tree.getPathForLocation(me.getX(),me.getY());
		if(path!=null){
			DefaultMutableTreeNode treeNode  = (DefaultMutableTreeNode)path.getLastPathComponent();
			return treeNode;
		}
		return null;
	}
	
	
	/**
	 * Only stores the listener; configureEnclosingScrollPane attaches the stored listeners to the
	 * view.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		selectionListeners.add(listener);
		
	}


	/**
	 * The connection callbacks do nothing here.
	 */
	@Override
	public void connect() throws Exception {
		
	}


	@Override
	public void disconnect() {
		
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getText() {
		return "yo";
	}
	
	/**
	 * The ok flag carries the isOK result from getTreeCellRendererComponent to the paint call that
	 * follows for the same row. It is recomputed only for ActivityTreeNode values that are not
	 * Ordre.
	 */
	private class Renderer extends DefaultTreeCellRenderer{

		boolean ok = true;
		
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean sel,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
			
			// Selected rows use Util.background with white text; unselected rows keep the
			// background set by the superclass and use black text.
			if(sel){
				this.setOpaque(true);
				this.setBackground(Util.background);
				this.setForeground(Color.white);
            } else {
            	this.setOpaque(true);
            	this.setForeground(Color.black);
            }

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object userObject = node.getUserObject();
			// ActivityTreeNode values supply both the label and an icon name, and the icon is
			// loaded from the icons group.
			if(userObject instanceof ActivityTreeNode) {
				this.setText(((ActivityTreeNode)userObject).getTreeName());
				setIcon(ImageLoader.loadImageIcon("icons",((ActivityTreeNode)userObject).getTreeIconName()));
	
				if(!(userObject instanceof Ordre)){
					ok = isOK((DefaultMutableTreeNode)value);
				}
				
				
			}else{
				
				// Any other user object gets a fixed label and icon.
				setText("Kundenavn her");
				setIcon(ImageLoader.loadImageIcon("dx","copy.png"));
				
			}
			
	        return this;
		}
		
		public void paint(Graphics g){
			// Clears the clip area before painting, so an opaque label starts from a blank
			// background.
			Rectangle rectangle = g.getClip().getBounds();
			g.clearRect(rectangle.x,rectangle.y,rectangle.width,rectangle.height);
			
			super.paint(g);
			
			// Nodes with missing staffing get a red dashed underline
			if(!ok){
				Color orig = g.getColor();
				FontMetrics fontMetrics = g.getFontMetrics();
				String text = getText();
				if(text==null){
					text = "";
				}
				Rectangle2D bounds = fontMetrics.getStringBounds(text,g);
				Rectangle stringBounds = bounds.getBounds();
				
				if(bounds!=null){
					g.setColor(Color.red);
					// The dash count is the text width divided by 7 plus the remainder, e.g. a
					// 50-pixel text gives 7 + 1 = 8 dashes.
					int iterations = stringBounds.width/7;
					iterations += stringBounds.width%7;
					
					// Dashes start at x = 20, are 4 pixels long and 7 apart, and each end is
					// capped at width + 20; the y position sits one pixel below the height minus
					// the maximum descent.
					int nextX = 20;
					for (int i = 0; i < iterations; i++) {
						g.drawLine(nextX,stringBounds.height-fontMetrics.getMaxDescent()+1,
								Math.min(nextX+4,stringBounds.width+20),stringBounds.height-fontMetrics.getMaxDescent()+1
						);
						nextX += 7;
					}
					g.setColor(orig);
				}
				
			}
			
			
			
			
		}
		
		
	}
	
	// True if every required function of the activity (or of all activities below the node) has enough persons assigned
	private boolean isOK(DefaultMutableTreeNode node){
		
		// For an activity, persons are counted per function and then compared with each function's
		// required count.
		if(node.getUserObject() instanceof Activity){
			
			Activity activity = (Activity) node.getUserObject();
			List<ActivityPerson> activityPersons = EfestivalCache.getInstance().getActivities(activity);
			// Counts per Function key, e.g. persons with functions A, A, B give {A=2, B=1}, so a
			// requirement of 3 for A fails. Keys match through Function's equals and hashCode.
			HashMap<Function,Integer> map = new HashMap<Function, Integer>();
			
			if(activityPersons!=null){
				Integer antall;
				for (int i = 0; i < activityPersons.size(); i++) {
					ActivityPerson activityPerson = activityPersons.get(i);
					antall = map.get(activityPerson.getFunksjon());
					if(antall==null){
						map.put(activityPerson.getFunksjon(),1);
					} else {
						// Removing and re-putting has the same effect as overwriting the count
						// with antall + 1.
						map.remove(activityPerson.getFunksjon());
						map.put(activityPerson.getFunksjon(),antall+1);
					}
				}
			}
			
			List<ActivityFunction> activityFunctions = EfestivalCache.getInstance().getActivityFunctions(activity);
			
			// With no function list the activity passes whatever persons are assigned; an empty
			// list also passes.
			if(activityFunctions==null){
				return true;
			}
			
			for (int i = 0; i < activityFunctions.size(); i++) {
				
				ActivityFunction activityFunction = activityFunctions.get(i);
				// A required function with no assigned person fails at once.
				if(!map.containsKey(activityFunction.getFunksjon())){
					return false;
				} else{
					if(map.get(activityFunction.getFunksjon()).intValue()<activityFunction.getAntall()){
						return false;
					}
				}
			}
			
		}else{
			// Any other node passes only if every child passes, checked recursively; a node with
			// no children passes.
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
				if(!isOK(child)){
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Calls super with an empty value only to apply the selection and focus state, then returns
	 * the shared GantRenderer. For values that are not CalendarActivity, only the renderer's
	 * opacity is updated.
	 */
	private class CellRenderer2 extends DefaultTableCellRenderer {
		private GantRenderer renderer= new GantRenderer();

		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			
			renderer.setOpaque(isOpaque());
			if(value instanceof CalendarActivity){
				Component owner = KeyboardManager.getInstance().getFocusOwner();
				renderer.prepareRenderer((CalendarActivity)value, resolution, isSelected);
				if(isSelected){
					// A selected bar is drawn in a brightened background when focus is in another
					// table or tree outside this view, or nowhere. Otherwise it uses the full
					// background colour.
					if( (!table.hasFocus() && owner!=getView() &&
							(owner instanceof JTable || owner instanceof JTree)) || owner==null
					)  {
						renderer.setBackground(GuiUtil.brighter(Util.background, 30));
					} else {
        				renderer.setBackground(Util.background);
					}
				} else {
					renderer.setBackground(Color.white);
				}
			}
			
			// The width is recorded only while the table fits its columns, so setZoomLevel starts
			// from the last fitted width.
			if(ActivityTree.this.getAutoResizeMode()==JTable.AUTO_RESIZE_LAST_COLUMN){
				gantColumnWidth = ActivityTree.this.getColumnModel().getColumn(0).getWidth();
			}
			
			return renderer;
		}
		
	}

	
	
		
		/**
		 * Returns the model passed to the constructor.
		 */
		public ActivityTreeModel getActivityModel() {
			return activityModel;
		}
	
	
	
	
	/**
	 * Passes two flavor arrays to the base class: activity, project and show in the first, and
	 * person, resource and artist in the second.
	 */
	private class ActivityDragAndDrop extends AbstractDragAndDrop {
    	public ActivityDragAndDrop(){
			super(new DataFlavor[]{EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR,EfestivalDataFlavors.PROJECT_DATA_FLAVOR,EfestivalDataFlavors.SHOW_DATA_FLAVOR},
				 new DataFlavor[]{EfestivalDataFlavors.PERSON_DATA_FLAVOR,EfestivalDataFlavors.RESOURCE_DATA_FLAVOR,EfestivalDataFlavors.ARTIST_DATA_FLAVOR});
		}
		
		/**
		 * A person dropped on a non-transport activity opens the period dialog, but only while the
		 * activity's end time is still in the future. An artist dropped on a show opens its dialog
		 * on a new thread. Every other case does nothing, and true is returned in all cases.
		 */
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			int row = GuiUtil.getRowForY(view,location.y);
			TreePath path = view.getTree().getPathForRow(row);
			DefaultMutableTreeNode treeNode  = ((DefaultMutableTreeNode)path.getLastPathComponent());
			Object dropOnObject = treeNode.getUserObject();
			
			if( (dropOnObject instanceof Activity) && !(dropOnObject instanceof TransportActivity)) {
				if(flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)){
					Person person = (Person)object;
					Activity activity = (Activity)dropOnObject;
					// The activity's end time is compared with the current clock in milliseconds.
					if(activity.getTidTil().getTime()>System.currentTimeMillis()){
						
						
						final ActivityAddChangePeriodDialog dialog = new ActivityAddChangePeriodDialog(person,activity);
						dialog.display();
					} else {
						JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),"Aktiviteten har v\u00e6rt","For sent",JOptionPane.OK_OPTION);
					}
				}
			} else if( (dropOnObject instanceof Show) ) {
				if(flavor.equals(EfestivalDataFlavors.ARTIST_DATA_FLAVOR)){
					final Artist artist = (Artist)object;
					final Show show = (Show)dropOnObject;

					Thread t = new Thread(new Runnable(){
						public void run()  {
							new AddArtistShowDialog(artist,show).display();
						}
					});
					t.start();
				
				}
			}

			return true;
		}

		/**
		 * Handles only person lists dropped on non-transport activities. It copies the list into a
		 * list of persons and applies the same future end-time rule as the single drop.
		 */
		public boolean drop(Point location, DataFlavor flavor, List list) {
			int row = GuiUtil.getRowForY(view,location.y);
			if(flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR)){
				TreePath path = view.getTree().getPathForRow(row);
				DefaultMutableTreeNode treeNode  = ((DefaultMutableTreeNode)path.getLastPathComponent());
				Object dropOnObject = treeNode.getUserObject();
				if( (dropOnObject instanceof Activity) && !(dropOnObject instanceof TransportActivity)) {
					Activity activity = (Activity)dropOnObject;
					if(activity.getTidTil().getTime()>System.currentTimeMillis()){
						ArrayList<Person> persons = new ArrayList<Person>();
						persons.addAll(list);
						
						final ActivityAddManyDialog activityAddManyDialog = new ActivityAddManyDialog(persons,activity);
						activityAddManyDialog.display();
					} else {
						JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),"Aktiviteten har v\u00e6rt","For sent",JOptionPane.OK_OPTION);
					}
				}
			}

			return true;
		}


		/**
		 * Exports the user object of the currently selected row's node, whatever the flavor asked
		 * for.
		 */
		public Object drag(JComponent c, DataFlavor flavor) {
			TreePath path = tree.getPathForRow(getSelectedRow());
			return ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		}

    }

	/**
	 * Casts the selected node's user object to DataObject; returns null when no row is selected or
	 * the row has no path.
	 */
	public DataObject getSelectedObject() {
		int index = getSelectedRow();
		
		if(index>=0) {
			TreePath path;
			path = getPathForRow(index);
			if(path!=null){
				DefaultMutableTreeNode treeNode  = (DefaultMutableTreeNode)path.getLastPathComponent();
				return (DataObject)treeNode.getUserObject();
			}
		}
			
		return null;
	}
	
	/**
	 * Returns the node of the selected row, or null when nothing is selected.
	 */
	public DXDefaultMutableTreeNode getSelectedNode(){
		int index = getSelectedRow();
		if(index>=0) {
			DXDefaultMutableTreeNode treeNode = (DXDefaultMutableTreeNode)getPathForRow(index).getLastPathComponent();
			return treeNode;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Locates the changed object's node and passes the user objects of its parent and the node to
	 * the model for an in-place update; unknown objects are ignored.
	 */
	public void objectChanged(DataObject object) {
		DefaultMutableTreeNode node = activityModel.findPath(object);
		if(node!=null){
			DefaultMutableTreeNode parentNode  = (DefaultMutableTreeNode)node.getParent();
			activityModel.updateChangeNode((ActivityTreeNode)parentNode.getUserObject(),(ActivityTreeNode)node.getUserObject());
		}
		
	}
	
	/**
	 * Order-activity, order-show and show-activity additions insert a child under the parent's
	 * node when that node is found. A person added to an activity only refreshes that activity's
	 * path, which reruns the staffing check. Other pairs are ignored.
	 */
	public void added(Object parent, Object child) {
		if(parent instanceof Ordre && child instanceof Activity) {
			Ordre ordre = (Ordre)parent;
			Activity activity = (Activity)child;
			DefaultMutableTreeNode activityNode = activityModel.findPath(ordre);
			if(activityNode!=null){
				activityModel.updateAddNode((ActivityTreeNode)activityNode.getUserObject(),activity);
			}
		}else if(parent instanceof Ordre && child instanceof Show) {
			Ordre ordre = (Ordre)parent;
			Show show = (Show)child;
			DefaultMutableTreeNode activityNode = activityModel.findPath(ordre);
			if(activityNode!=null){
				activityModel.updateAddNode((ActivityTreeNode)activityNode.getUserObject(),show);
			}
		}else if(parent instanceof Show && child instanceof Activity) {
			Show show = (Show)parent;
			Activity activity = (Activity)child;
			DefaultMutableTreeNode activityNode = activityModel.findPath(show);
			if(activityNode!=null){
				activityModel.updateAddNode((ActivityTreeNode)activityNode.getUserObject(),activity);
			}
		}else if(parent instanceof Activity && child instanceof ActivityPerson) {
			activityModel.firePathChanged(activityModel.findPath((Activity)parent));
		}
	}

	/**
	 * Any change under an activity refreshes its path, except a change to one of its functions.
	 */
	public void changed(Object parent, Object child) {
		if(parent instanceof Activity && !(child instanceof ActivityFunction)) {
			Activity activity = (Activity)parent;
			DXDefaultMutableTreeNode path = activityModel.findPath(activity);
			activityModel.firePathChanged(path);
		}
	}

	/**
	 * Removing a function or a person from an activity refreshes its path so the staffing
	 * underline is recomputed.
	 */
	public void removed(Object parent, Object child) {
		if(parent instanceof Activity && child instanceof ActivityFunction) {
			activityModel.firePathChanged(activityModel.findPath((Activity)parent));
		} else if(parent instanceof Activity && child instanceof ActivityPerson) {
			activityModel.firePathChanged(activityModel.findPath((Activity)parent));
		}
		
	}

	
	/**
	 * Adds the show directly under the root, reapplies filtering, and then selects the
	 * root-to-show path in the tree.
	 */
	public void add(Show show) {
		
		
		DXDefaultMutableTreeNode root = ((DXDefaultMutableTreeNode)activityModel.getRoot());
		DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(show);

		
		this.activityModel.add(root,newNode);
		activityModel.updateFiltering();
		
		
		TreePath treePath = new TreePath(new Object[]{root,newNode});
		
		getTree().setSelectionPath(treePath);
		
		
	}
	
	
	/**
	 * Delegates to activityModel.expand for each direct child of the root; the root itself is not
	 * passed, and a null root does nothing.
	 */
	public void expandAll(){
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode)activityModel.getRoot());
		
		DefaultMutableTreeNode child;
		
		if(root!=null){
			for (int i = 0; i < root.getChildCount(); i++) {
				child = (DefaultMutableTreeNode)root.getChildAt(i);
				activityModel.expand(child);
			}
		}
	}
	
	/**
	 * Mirrors expandAll using activityModel.collaps.
	 */
	public void collapsAll(){
		DefaultMutableTreeNode root = ((DefaultMutableTreeNode)activityModel.getRoot());
		
		DefaultMutableTreeNode child;
		
		if(root!=null){
			for (int i = 0; i < root.getChildCount(); i++) {
				child = (DefaultMutableTreeNode)root.getChildAt(i);
				activityModel.collaps(child);
			}
		}
	}
	
	// Expands a collapsed node when a drag rests over it for more than two seconds
	private class ExpandTreeDropTargetListener implements DropTargetListener{
		/**
		 * The pointer position from the previous dragOver call, and the time it last moved.
		 */
		private Point point = new Point(0,0);
		private long lastTimestamp = 0;
		
		public void dragEnter(DropTargetDragEvent dtde) {
			
		}

		public void dragOver(DropTargetDragEvent dtde) {
			Point location = dtde.getLocation();
			// Each move resets the timer. For example, if the pointer stops at t = 0 and a
			// dragOver arrives at t = 2100 ms at the same spot, a collapsed row with children
			// under it is expanded.
			long now = System.currentTimeMillis();
			if(location.equals(point)){
				if(now - lastTimestamp>2000) {
					int row = view.getRowForY(location.y);
					TreePath path = view.getTree().getPathForRow(row);
					if(path!=null){
						if( ((DefaultMutableTreeNode)path.getLastPathComponent()).getChildCount()>0 ){
							if( !view.getTree().isExpanded(row)) {
								view.getTree().expandRow(row);
							} 
						}
					}
				}
			} else {
				lastTimestamp = now;
			}
			point.setLocation(location);
		}
		

		public void dragExit(DropTargetEvent dte) {
			
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			
		}

		public void drop(DropTargetDropEvent dtde) {
			
		}
		
	}
	
	/**
	 * Creates and saves a show for the selected order on a worker thread, dated on the order's
	 * start date from 12:00 to 13:00. It then adds the show under the root on the event thread,
	 * expanding row 0 first if needed so the new row has an index to select and scroll to.
	 */
	public class NewShowAction extends GenericAction {
		
		public NewShowAction(){
			super("Nytt arrangement","Legg til nytt arrangement");
		}

		public void actionPerformed(ActionEvent e) {

			Thread t = new Thread( new Runnable(){
				
				public void run() {
					try{
						LoadingPage.getInstance().showLoading("Legger til arrangement");
						final Show show = new Show();
						show.create();
						Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
						show.setOrdreID(ordre.getOrdreID());
						show.setOrdreNummer(ordre.getOrdreNummer());
		
						Date startDateTime = ordre.getStartDateTime();
						// The date gets the order's start through Util.ensureDate, while the
						// finished date receives the raw start date-time.
						show.setDato(Util.ensureDate(startDateTime));
						show.setFinishedDate(startDateTime);
						show.setTidspunkt(Util.getTime("12:00"));
						show.setSlutt(Util.getTime("13:00"));
						show.save();
						
						
						
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(show);
								activityModel.add((DXDefaultMutableTreeNode)activityModel.getRoot(),newNode);
								
								TreePath treePath = new TreePath(newNode.getPath());
								if(!getTree().isExpanded(0)){
									getView().getTree().expandRow(0);
								}
								int index = getView().getTree().getRowForPath(treePath);
								
					            getView().getSelectionModel().setSelectionInterval(index, index);
					            
					            GuiUtil.scrollVerticallyTo(ActivityTree.this, index);
					            browser.selectFirstTab();
							}							
						});
						
						// Reloads Show data after the insert; failures are shown, and the loading
						// page is always disposed.
						DatabaseWatcher.getInstance().reload(Show.class);
						
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					} finally { 
						LoadingPage.getInstance().dispose();
					}
				}
				
			});
			t.start();

			
		}
	}
	
	/**
	 * The target is set by getMenu before the popup is shown. Because one instance is shared,
	 * actionPerformed uses whichever node was set last.
	 */
	private class NewActivityAction extends GenericAction {
		private DXDefaultMutableTreeNode target;
		
		public NewActivityAction(){
			super("Ny aktivitet","Legg til en ny aktivitet");
		}

		public void actionPerformed(ActionEvent e) {

			insertActivity(target);
			
		}
		
		public void setTarget(DXDefaultMutableTreeNode target){
			this.target = target;
		}
	}
	
	
	/**
	 * Same target handling as NewActivityAction, but it calls insertTransportActivity.
	 */
	private class NewTransportActivityAction extends GenericAction {
		private DXDefaultMutableTreeNode target;
		
		public NewTransportActivityAction(){
			super("Nytt transportoppdrag","Legg til en nytt transportoppdrag");
		}

		public void actionPerformed(ActionEvent e) {

			insertTransportActivity(target);
			
		}
		
		public void setTarget(DXDefaultMutableTreeNode target){
			this.target = target;
		}
	}
	
	
}
