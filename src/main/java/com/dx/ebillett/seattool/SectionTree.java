/*
 * Shows halls (Sal), their versions and their sections as a three-level tree under a hidden root.
 * On connect the tree is filled from SectionInternalModel, and on disconnect it is emptied. In
 * between, additions and removals go through SectionTreeModel, which shares the same root node and
 * posts each change to the event thread. Right-clicking selects the row under the pointer and
 * opens a popup of actions, while a left click outside any row clears the selection.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Treet med seksjoner
 */
public class SectionTree extends JTree implements ConnectionListener, MouseListener {
	/**
	 * Shared with SectionTreeModel. It carries no user object and is hidden, so the hall nodes
	 * appear as the top-level rows.
	 */
	private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private SectionTreeModel model;
	
	public SectionTree() {
		super.setRootVisible(false);
		// The model is given this tree so it can expand paths after inserts, and the same root so
		// that both edit one node graph.
		model = new SectionTreeModel(this, root);
		setModel(model);
		setCellRenderer(new Renderer());
		// Once registered, the Connection singleton calls connect() and disconnect(), which fill
		// and empty the tree.
		Connection.getInstance().addConnectionListener(this);
		addMouseListener(this);
	}
	
	/**
	 * Walks the halls, then each hall's versions, then each version's sections, adding nodes
	 * directly to root without firing model events. It only appends, so calling it while root
	 * still has children would add a second copy of every hall.
	 */
	private void buildModel() {
		SectionInternalModel internalModel = SectionInternalModel.getInstance();
		List<Sal> sals = internalModel.getSals();
		for (int i = 0; i < sals.size(); i++) {
			Sal sal = sals.get(i);
			// Slik ser det ut
			// Sal 1 <-- super
			//   Versjon 1 <-- sub
			//      Seksjon 1 <-- sub-sub
			//      Seksjon 2
			//      Seksjon 3
			DefaultMutableTreeNode salNode = new DefaultMutableTreeNode(sal);
			root.add(salNode);
			List<SalVersjon> versjoner = internalModel.getSalVersjoner(sal);
			for (int j = 0; j < versjoner.size(); j++) {
				SalVersjon salVersjon = versjoner.get(j);
				DefaultMutableTreeNode versjonsNode = new DefaultMutableTreeNode(salVersjon);
				salNode.add(versjonsNode);
				List<Section> sections = internalModel.getSections(salVersjon);
				for (int x = 0; x < sections.size(); x++) {
					Section section = sections.get(x);
					versjonsNode.add(new DefaultMutableTreeNode(section));
				}
			}
		}
	}
	
	@Override
	public void connect() throws Exception {
		buildModel();
		// Expanding the hidden root makes the hall rows visible, while the deeper levels stay
		// collapsed.
		expandPath(new TreePath(root));
	}
	
	@SuppressWarnings("unused")
	private void expandAll() {
		expandPath(new TreePath(root));
		
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode salNode = root.getChildAt(i);
			expandPath(new TreePath(new Object[] { root, salNode }));
			for (int j = 0; j < salNode.getChildCount(); j++ ) {
				TreeNode sectionNode = salNode.getChildAt(j);
				expandPath(new TreePath(new Object[]{ root, salNode, sectionNode }));
			}
		}
	}

	@Override
	public void disconnect() {
		clearModel();
	}

	private void clearModel() {
		// baklengs, siden noder fjernes underveis
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
			// Empties each hall's children before the hall itself is detached from root.
			for (int j = node.getChildCount() - 1; j >= 0; j--) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
				node.remove(child);
			}
			root.remove(node);
		}
		// the nodes were removed without model events, so the view is rebuilt from the model
		setModel(null);
		setModel(model);
	}
	
	@Override
	public String getDescription() {
		// Callers of ConnectionListener get no description from this listener.
		return null;
	}
	
	private class Renderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass call sets colours, selection state and a default icon. The branches
			// below replace the text, and for halls and sections also the icon.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();
			if(userObject instanceof Sal) {
				setText( ((Sal) userObject).getName() );
				setIcon(ImageLoader.loadImageIcon("dx", "super.png"));	//$NON-NLS-1$ //$NON-NLS-2$
			} else if(userObject instanceof Section){
				setText( ((Section) userObject).getDescription() );
				setIcon(ImageLoader.loadImageIcon("dx", "sub.png")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if(userObject instanceof SalVersjon) {
				// Versions keep the default icon chosen by the superclass.
				setText( ((SalVersjon) userObject).getDescription() );
			}
			return this;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			// getPathForLocation returns null when the click is not on a row. That null clears the
			// selection and picks the popup variant below.
			TreePath path = getPathForLocation(e.getX(), e.getY());
			selectionModel.setSelectionPath(path);
			configureAndShowPopup(path, e.getX(), e.getY());
		} else {
			if (getPathForLocation(e.getX(), e.getY()) == null) {
				selectionModel.setSelectionPath(null);
			}
		}
	}

	/**
	 * Configures and shows the popup menu
	 * 
	 * @param x the x position of the mouse pointer
	 * @param y the y position of the mouse pointer
	 */
	private void configureAndShowPopup(TreePath path, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		if (path == null) {
			// With no row under the pointer only a new hall can be created. On any row the popup
			// offers a new section instead.
			menu.add(GenericAction.loadAction(NewSalAction.class));
		} else {
			menu.add(GenericAction.loadAction(NewSectionAction.class));
		}
		menu.add(GenericAction.loadAction(DeleteAction.class));
		menu.add(GenericAction.loadAction(RenameAction.class));
		// The popup is placed relative to this tree, at the event's own x and y.
		menu.show(this, x, y);
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	/**
	 * Merker en seksjon som valgt
	 * 
	 * @param currentSal versjon
	 * @param currentSelected seksjon
	 */
	public void select(SalVersjon currentSal, Section currentSelected) {
		// Matches user objects by equals. Only versions equal to currentSal are searched, and the
		// first equal section is selected. If nothing matches, the selection is left unchanged.
		for(int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode salNode = (DefaultMutableTreeNode) root.getChildAt(i);
			// Compares the version children of each sal against the version, and then their
			// section children against the section.
			for(int j = 0; j < salNode.getChildCount(); j++) {
				DefaultMutableTreeNode versjonsNode = (DefaultMutableTreeNode) salNode.getChildAt(j);
				if(versjonsNode.getUserObject().equals(currentSal)) {
					for(int k = 0; k < versjonsNode.getChildCount(); k++) {
						DefaultMutableTreeNode sectionNode = (DefaultMutableTreeNode) versjonsNode.getChildAt(k);
						if(sectionNode.getUserObject().equals(currentSelected)) {
							setSelectionPath(new TreePath(new Object[] { root, salNode, versjonsNode, sectionNode }));
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Legger til en ny sal og versjon
	 * 
	 * @param sal ny sal
	 * @param salVersjon versjon
	 */
	public void addSal(Sal sal, SalVersjon salVersjon) {
		// Both calls are queued on the event thread in this order, so the hall node already exists
		// when the version's parent lookup runs.
		model.salAdded(sal);
		model.salVersjonAdded(sal, salVersjon);
	}

	public void remove(DefaultMutableTreeNode node) {
		// Only the tree nodes are removed, not the data in SectionInternalModel.
		model.remove(node);
	}

	/**
	 * Adds the passed area to the tree
	 */
	public void addSection(SalVersjon sal, Section section) {
		// The version node is looked up by equals among the children of every hall.
		model.sectionAdded(sal, section);
	}
}
