/*
 * Internal frame for editing standard categories, with a toolbar above and a StandardCategoryPage
 * in the center. The page reports edits through change(), which enables Save only while the page
 * says it has unsaved changes. Saving runs inside a RunnableDialog. A successful save disables
 * Save again; a failure shows the error and leaves Save enabled, so the user can try again.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.StandardCategoryPage;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class StandardCategoryManager extends DXInternalFrame implements ChangeListener {

	private StandardCategoryPage standardCategoryPage = new StandardCategoryPage();
	
	private SaveAction saveAction;
	
	public StandardCategoryManager() {
		super("Standard kategorier");
		
		standardCategoryPage.setListener(this);
		standardCategoryPage.select();
		
		// The page supplies its own actions, which are placed after Save on the toolbar.
		List<Action> actions = standardCategoryPage.getActions();
		
		DXToolbar toolbar = new DXToolbar();
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		contentPane.add(toolbar, BorderLayout.NORTH);
		contentPane.add(standardCategoryPage, BorderLayout.CENTER);
		
		saveAction = new SaveAction();
		toolbar.add(saveAction);
		
		for (int i = 0; i < actions.size(); i++)
			toolbar.add(actions.get(i));
	}

	public void change(Change change) {
		saveAction.setEnabled(standardCategoryPage.isChanged());
	}

	private class SaveAction extends GenericAction {
		private SaveAction() {
			super("Lagre", "Lagre kategorier", ImageLoader.loadImageIcon("dx", "save.png"));
			// Save starts disabled because nothing has been edited yet; only change() turns it on.
			setEnabled(false);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(
				GuiUtil.getMainFrame(),
				"Lagrer",
				"Lagrer kategorier",
				new RunnableTask() {
					public void run() {
						try {
							standardCategoryPage.save();
							// This line is reached only if save() returned without throwing.
							SaveAction.this.setEnabled(false);
						} catch (Exception e) {
							GuiUtil.showError(e);
						}
					}
				},
				true
			);
		}
	}
	
}
