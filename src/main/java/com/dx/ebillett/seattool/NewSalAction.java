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

import java.awt.event.ActionEvent;

/**
 * Creates a new hall for the logged-in partner, with a first version named "Alle".
 */
public class NewSalAction extends GenericAction {
	private SectionTree tree;

	public NewSalAction() {
		super("Ny sal", "Opprett ny sal", ImageLoader.loadImageIcon("dx", "add.png"));
	}

	public void setTree(SectionTree tree) {
		this.tree = tree;
	}

	public void actionPerformed(ActionEvent e) {
		final String navn = new SimpleInputDialog(MainFrame.getMainFrame(), "Ny sal", "Gi navn på ny sal").getInput();
		if (navn != null && navn.trim().length() > 0) {
			new Thread(new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Oppretter sal");
						Sal sal = DataObject.create(Sal.class, navn.trim());
						SalVersjon versjon = DataObject.create(SalVersjon.class, new Object[] { Long.valueOf(sal.getId()) });
						SectionInternalModel.getInstance().reloadSaler();
						if (tree != null) {
							// The loaded version knows its hall; the created one only its id.
							tree.addSal(sal, SectionInternalModel.getInstance().getSalVersjon(versjon.getId()));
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
}
