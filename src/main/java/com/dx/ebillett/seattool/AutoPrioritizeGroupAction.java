/*
 * Action bound to F6 that is enabled only while the lead node of the section tree holds a Section.
 * When run, it asks for a seat description and, if one is given, writes that description to every
 * seat of the editor's current section on a background thread, saving each seat in turn behind a
 * loading page. It also orders seat groups by the Y position of their first seat.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AutoPrioritizeGroupAction extends GenericAction implements TreeSelectionListener, Comparator<SeatGroup> {
	
	private SectionEditor sectionEditor;

	public AutoPrioritizeGroupAction() {
		super("Auto prioriter", "Automatisk prioriter rader ut fra posisjon", null, "F6");
		setEnabled(false);
	}
	
	/**
	 * Must be set before the action runs; actionPerformed reads the current section from this
	 * editor.
	 */
	public void setSectionEditor(SectionEditor sectionEditor) {
		this.sectionEditor = sectionEditor;
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String description = new SimpleInputDialog(GuiUtil.getMainFrame(), "Beskrivelse", "Skriv inn annen setebeskrivelse").getInput();
		// A null input means the dialog was cancelled, and then nothing is changed.
		if (description != null) {
			new Thread(new Runnable() { public void run() {
				try {
					LoadingPage.getInstance().showLoading("Autoprioriterer");
					// The seats are copied into a new list before the loop, and every seat in it
					// is given the same description.
					ArrayList<Seat> seats = new ArrayList<Seat>(SectionInternalModel.getInstance().getSeats(sectionEditor.getModel().getCurrentSection()));
					for (int i=0;i<seats.size();i++) {
						Seat seat = seats.get(i);
						seat.setDescription(description);
						// Each seat is saved separately; a DatabaseException stops the loop, so
						// seats before the failing one stay saved and later ones are not touched.
						seat.save();
					}
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					LoadingPage.getInstance().dispose();	
				}
				
			}}).start();

		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Starts disabled on each selection change and is enabled again only when the new lead
		// node holds a Section, so clearing the selection or choosing any other node leaves it
		// off.
		setEnabled(false);
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (treeNode != null && treeNode.getUserObject() != null) {
				Object object = treeNode.getUserObject();
				if (object != null && object instanceof Section) 
					setEnabled(true);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(SeatGroup o1, SeatGroup o2) {
		// Only the first seat of each group is compared, so each group must have at least one
		// seat.
		Seat s1 = SectionInternalModel.getInstance().getSeats(o1).get(0);
		Seat s2 = SectionInternalModel.getInstance().getSeats(o2).get(0);
		// Smaller Y sorts first: with first seats at Y 40 and Y 25 the result is 15, so o1 comes
		// after o2.
		return s1.getY() - s2.getY(); 
	}

}
