/*
 * Accredits every person currently visible in an AccreditationPersonTable for the selected
 * project. After a yes/no confirmation, it runs a task in a RunnableDialog. The task inserts one
 * accreditation row for each person not yet accredited, using the project's start and end as the
 * validity period. It then marks the person and notifies the table.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class BatchAccreditationAction extends GenericAction {
	private AccreditationPersonTable table;
	private PrintAccreditCard printAccreditCard = PrintAccreditCard.getInstance();

	public BatchAccreditationAction(AccreditationPersonTable table) {
		super("Akkrediter", "Akkrediterer alle som vises i tabellen");
		this.table = table;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Alt personell som vises i listen vil bli akkreditert. Vil du fortsette?", "Masseakkreditering", 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			final List<AccreditetPerson> list = table.getVisiblePersons();
			final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
			// Nothing happens if no project is selected or the visible list is empty.
			if (ordre != null && list.size() > 0) {
				new RunnableDialog("Akkrediterer", "Akkrediterer personell", new RunnableTask() {					
					@Override
					public void run() {
						try {
							for (int i = 0; i < list.size(); i++) {
								AccreditetPerson person = list.get(i);
								// Persons already accredited are skipped, so running the action
								// again adds no second row for them.
								if (!person.isAcredited()) {
									Database.execute("insert into akkreditering (ordre_id, person_id, akkreditering_gruppe_id, gyldig_fra, gyldig_til) values (?, ?, ?, ?, ?)",
											ordre.getOrdreID(), person.getId(), person.getGroupID(), ordre.getFrom(), ordre.getTo());
									person.setAcredited(true);
									// The flag and the table update follow a successful insert;
									// the first exception ends the loop, and later persons stay
									// unaccredited.
									table.personAccredited(person);
								}
							}
						} catch (Exception e1) {
							GuiUtil.showError(e1);
						}						
					}
				}, true);
			}
		}

	}

}
