package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Creates a new section in the hall version selected in the tree (for a selected section: in its
 * version; for a selected hall: in its default version).
 */
public class NewSectionAction extends GenericAction implements TreeSelectionListener {
	private SectionTree tree;
	private SalVersjon versjon;

	public NewSectionAction() {
		super("Ny seksjon", "Opprett ny seksjon", ImageLoader.loadImageIcon("dx", "add.png"));
		setEnabled(false);
	}

	public void setTree(SectionTree tree) {
		this.tree = tree;
	}

	public void actionPerformed(ActionEvent e) {
		if (versjon == null) {
			return;
		}
		final SalVersjon salVersjon = versjon;
		final String navn = new SimpleInputDialog(MainFrame.getMainFrame(), "Ny seksjon", "Gi navn på ny seksjon").getInput();
		if (navn != null && navn.trim().length() > 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Oppretter seksjon");
						Section section = DataObject.create(Section.class, navn.trim(), Long.valueOf(salVersjon.getId()));
						SectionInternalModel.getInstance().reloadSaler();
						// The loaded copy knows its hall version; the created one only its id.
						Section loaded = SectionInternalModel.getInstance().getSection(section.getId());
						if (tree != null) {
							tree.addSection(salVersjon, loaded != null ? loaded : section);
						}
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
		versjon = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			Object object = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			if (object instanceof SalVersjon) {
				versjon = (SalVersjon) object;
			} else if (object instanceof Section) {
				versjon = SectionInternalModel.getInstance().getSalVersjon(((Section) object).getSalVersionID());
			} else if (object instanceof Sal) {
				versjon = SectionInternalModel.getInstance().getDefault((Sal) object);
			}
		}
		setEnabled(versjon != null);
	}
}
