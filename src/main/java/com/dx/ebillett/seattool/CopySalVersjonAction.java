package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.SalVersjon;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles the copying of a salversjon
 */
public class CopySalVersjonAction extends GenericAction implements TreeSelectionListener {

	private SalVersjon salVersjon;
	
	/**
	 * Sets up this action, but disables it by default
	 */
	public CopySalVersjonAction() {
		// The final argument is passed as the action's key binding.
		super("Koper versjon", "Kopier salversjonen",null,"F5");
		setEnabled(false);
	}
	
	/**
	 * Copies the salversjon. This must be run in a separate thread
	 */
	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog dialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Kopier sal","Gi navn på ny salversjon");
		final String navn = dialog.getInput();
		if (navn != null) {
			new Thread(new Runnable() { 
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Kopierer sal...");
						// The copy itself is done remotely; only the selected version and the new
						// name are sent.
						RemoteSeattool seattool = RemoteHttpProxy.getInstance(RemoteSeattool.class);
						seattool.copySal(salVersjon,navn);
					} catch (RemoteException e1) {
						MainFrame.showError(e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Updates the enabled status of this action depending on which object is selected in the tree
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Disabled first so any selection that is not a SalVersjon leaves the action off, while
		// the last matched version stays stored.
		setEnabled(false);
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (treeNode != null) {
				if (treeNode.getUserObject() != null && treeNode.getUserObject() instanceof SalVersjon) {
					salVersjon = (SalVersjon)treeNode.getUserObject();
					setEnabled(true);
				}
			}
		}
	}
}
