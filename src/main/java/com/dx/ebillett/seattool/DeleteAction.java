package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Action which listens to the current path selected in the sectiontree and deletes
 * the data object represented by the element. If the element is a sal or salversjon,
 * all contained sections are deleted along with their seats and groups.
 */
public class DeleteAction extends GenericAction implements TreeSelectionListener {

	private SectionTree tree;
	private DataObject object;
	private DefaultMutableTreeNode node;
	
	public DeleteAction() {
		super("Slett", "Slett sal eller seksjon",ImageLoader.loadImageIcon("dx", "delete.png"));
		setEnabled(false);
	}
	
	/**
	 * Displays confirmation dialog and on confirmation deletes in a separate thread with a loading screen. 
	 * Deletes sections within salversjons within sals, along with seats and groups.
	 */
	public void actionPerformed(ActionEvent e) {
		String navn;
		if (object instanceof Sal) {
			navn = ((Sal)object).getName();
		} else if (object instanceof Section) {
			navn = ((Section) object).getDescription();
		} else {
			// Any object that is neither a Sal nor a Section is treated as a SalVersjon here.
			navn = ((SalVersjon)object).getDescription();
		}
		final ArrayList<Section> toDeleteSections = new ArrayList<Section>();
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig slette " + navn, "Slette " + navn, JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
			// Find all sections for the selected path
			if (object instanceof SalVersjon) {
				if (SectionInternalModel.getInstance().containsSections((SalVersjon)object)) {
					toDeleteSections.addAll(SectionInternalModel.getInstance().getSections((SalVersjon)object));
				}
			}
			// Find all seksjoner for salversjonene ved cascading delete
			final ArrayList<SalVersjon> toDeleteVersjoner = new ArrayList<SalVersjon>();
			// For a sal, the sections of every one of its versions are gathered as well, so the
			// whole hierarchy is removed.
			if (object instanceof Sal) {
				if (SectionInternalModel.getInstance().containsSalVersjoner((Sal)object)) {
					List<SalVersjon> list = SectionInternalModel.getInstance().getSalVersjoner((Sal) object);
					toDeleteVersjoner.addAll(list);
					for (int i = 0; i < list.size(); i++) {
						SalVersjon salVersjon = list.get(i);
						if (SectionInternalModel.getInstance().containsSections(salVersjon)) {
							toDeleteSections.addAll(SectionInternalModel.getInstance().getSections(salVersjon));
						}
					}
				}
			}
			// Start the delete in a thread
			final String finalString = navn;
			new Thread( new Runnable() {
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Sletter " + finalString);
						if (object instanceof Sal) {
							// Delete all salversjoner
							if (toDeleteVersjoner.size() > 0) {
								for (int i = 0; i < toDeleteVersjoner.size(); i++) {
									SalVersjon salVersjon = toDeleteVersjoner.get(i);
									salVersjon.delete();
								}
							}
							// Sections which may need to delete seats
							if (toDeleteSections.size() > 0) {
								for (int i = 0; i < toDeleteSections.size(); i++) {
									Section section = toDeleteSections.get(i);
									// The section row is deleted before its seats and groups;
									// deleteSeatsAndGroups only needs the section id, so the order
									// does not depend on the row still existing.
									section.delete();
									deleteSeatsAndGroups(section);
								}
							}
							object.delete();
							// Reload the sal model
							SectionInternalModel.getInstance().reloadSaler();
						} else if (object instanceof Section) {
							object.delete();
							deleteSeatsAndGroups((Section)object);
							SectionInternalModel.getInstance().reloadSaler();
						} else {
							// Delete all seksjoner for this salversjon
							if (toDeleteSections.size() > 0) {
								for (int i = 0; i < toDeleteSections.size(); i++) {
									Section section = toDeleteSections.get(i);
									section.delete();
									deleteSeatsAndGroups(section);
								}
							}
							object.delete();
							SectionInternalModel.getInstance().reloadSaler();
						}
						// Reached only when every delete succeeded; on a DatabaseException the
						// node stays in the tree.
						tree.remove(node);
					} catch (DatabaseException e1) {
						MainFrame.showError(e1.getMessage(), "Feil under sletting", e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	/**
	 * Finds all seats and groups referencing the given section and deletes them
	 * @param section
	 * @throws DatabaseException
	 */
	private void deleteSeatsAndGroups(Section section) throws DatabaseException {
		// Delete groups for seksjon
		Database.execute("delete from Seatgroup where id in (select Seatgroup.id from Sete where Sete.seksjon_id = ? and Sete.group_id = Seatgroup.id)", section.getId());
		Database.execute("delete from Sete where seksjon_id = ?", section.getId());
	}

	/**
	 * Updates the selected object
	 */
	public void valueChanged(TreeSelectionEvent e) {
		object = null;
		node = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			Object lastPathComponent = path.getLastPathComponent();
			if (lastPathComponent instanceof DefaultMutableTreeNode) {
				node = (DefaultMutableTreeNode)lastPathComponent;
				// Assumes every tree node's user object is a DataObject; any other type throws
				// ClassCastException.
				object = (DataObject)node.getUserObject(); 
			}
		}
		setEnabled(object != null);	
	}

	public void setTree(SectionTree tree) {
		this.tree = tree;
	}
}
