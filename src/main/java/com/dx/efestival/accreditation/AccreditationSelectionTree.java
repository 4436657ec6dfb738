/*
 * Builds a tree of what can be accredited for the logged-in partner: the root shows the partner's
 * description, under it come current orders with their shows, then shows that belong to no order.
 * Database queries run on the calling thread, while each node is attached and announced on the
 * event thread through Model.add. Loading runs in the constructor when a connection already
 * exists, otherwise in the connect callback. getSelectedObject hands back the user object of the
 * selected node, so callers receive a description string, an Ordre or a Show.
 */
package com.dx.efestival.accreditation;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;

import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AccreditationSelectionTree extends JTree implements ConnectionListener, TreeWillExpandListener {
 
	private DefaultMutableTreeNode root = new DefaultMutableTreeNode(); 
	private Model model = new Model(root);
	
	public AccreditationSelectionTree() throws DatabaseException {
		
		setModel(model);
		setRootVisible(true);
		expandPath(new TreePath(root));
		setShowsRootHandles(true);		
		addTreeWillExpandListener(this);
		 
		setCellRenderer(new DefaultTreeCellRenderer() {
			
			@Override
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				// Icons are removed so nodes show only their text.
				setIcon(null);
				return this;
			}
		});
		
		if(Connection.getInstance().isConnected()) {
			try {
				// Any failure while loading is rethrown wrapped as a DatabaseException, so the
				// constructor reports one exception type.
				connect();
			} catch (Exception e) {
				throw new DatabaseException(e);
			}
		} else {
			Connection.getInstance().addConnectionListener(AccreditationSelectionTree.this);
		}
		
	}

	public Object getSelectedObject() {
		TreePath path = getSelectionPath();
		if(path == null) {
			return null;
		}
		
		return ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
	}
	
	@Override
	public void connect() throws Exception {
		
		root.setUserObject(Connection.getInstance().getPartner().getPartnerDescription());
		
		// Orders whose til date is today or later, earliest fra first; today comes from
		// Util.ensureDate applied to the current time.
		List<Ordre> orders = DataObject.load(Ordre.class, "select * from ordre where p_id = ? and til >= ? order by fra asc", Connection.getInstance().getPartner().getPartnerID(), Util.ensureDate(new Date()));
		for(int i=0;i<orders.size();i++) {
			Ordre ordre = orders.get(i);
			// The node is returned at once, before the event thread attaches it, so shows can be
			// hung under it right away; the order's queued insertion runs before those of its
			// shows.
			DefaultMutableTreeNode childeNode = model.add(root, ordre);
			
			List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ordre_id = ?", ordre.getOrdreID());
			for(int j=0;j<shows.size();j++) {
				Show show = shows.get(j);
				model.add(childeNode, show);
			}
		}
		
		// Shows with no order, dated today or later, go directly under the root after all orders.
		List<Show> shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ixshow.ordre_id is null and ixshow.dato >= date(now())",  Connection.getInstance().getPartner().getPartnerID());
		for(int i=0;i<shows.size();i++) {
			Show show = shows.get(i);
			model.add(root, show);
		}
	}
	
	@Override
	public void disconnect() {

	}

	@Override
	public String getDescription() {
		return "Laster data";
	}

	 
	private class Model extends DefaultTreeModel {

		public Model(TreeNode root) {
			super(root);
		}
		
		/**
		 * Called off the event thread; the tree change and its event are queued together so both
		 * happen on the event thread.
		 */
		public DefaultMutableTreeNode add(final DefaultMutableTreeNode parent, Object child) {
			final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child); 
			 
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					 
					parent.add(childNode);
					
					// The index is looked up after adding; add appends, so it is the parent's last
					// child.
					int index = parent.getIndex(childNode);
					
					fireTreeNodesInserted(this, parent.getPath(), new int[] {index}, new Object[] {childNode});
				}
			});
			
			
			return childNode;
		}
		
		
	}
	
	/**
	 * Throws nothing, so every expansion goes ahead.
	 */
	@Override
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		
	}
	
	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {
		
	}
}
