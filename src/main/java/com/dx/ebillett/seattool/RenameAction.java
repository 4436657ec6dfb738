package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Renames the hall, hall version or section selected in the tree.
 */
public class RenameAction extends GenericAction implements TreeSelectionListener {
	private SectionTree tree;
	private DefaultMutableTreeNode node;

	public RenameAction() {
		super("Endre navn", "Endre navn på sal, versjon eller seksjon");
		setEnabled(false);
	}

	public void setTree(SectionTree tree) {
		this.tree = tree;
	}

	private static String getName(Object object) {
		if (object instanceof Sal) {
			return ((Sal) object).getName();
		} else if (object instanceof SalVersjon) {
			return ((SalVersjon) object).getDescription();
		} else if (object instanceof Section) {
			return ((Section) object).getDescription();
		}
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		if (node == null) {
			return;
		}
		final DefaultMutableTreeNode renamed = node;
		final DataObject object = (DataObject) renamed.getUserObject();
		final String navn = new SimpleInputDialog(MainFrame.getMainFrame(), "Endre navn", "Gi nytt navn", getName(object)).getInput();
		if (navn != null && navn.trim().length() > 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Lagrer");
						if (object instanceof Sal) {
							((Sal) object).setName(navn.trim());
						} else if (object instanceof SalVersjon) {
							((SalVersjon) object).setDescription(navn.trim());
						} else if (object instanceof Section) {
							((Section) object).setDescription(navn.trim());
						}
						object.save();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (tree != null) {
									((DefaultTreeModel) tree.getModel()).nodeChanged(renamed);
								}
							}
						});
					} catch (DatabaseException e1) {
						MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		node = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (getName(node.getUserObject()) == null) {
				node = null;
			}
		}
		setEnabled(node != null);
	}
}
