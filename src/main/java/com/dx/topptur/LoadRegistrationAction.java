/*
 * Menu action, bound to control H, that asks for a reference number and parses it as a long. In a
 * progress dialog it loads the matching registrations for the current show and hands the first one
 * to the shared shopping basket. A non-numeric input or an empty result shows an error; null input
 * ends the action silently.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

public class LoadRegistrationAction extends GenericAction {

	public LoadRegistrationAction() {
		super("Hent registrering", "Hent registrering fra referansenummer", null, "control H");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Hent registrering", "Oppgi referansenummer");
		String input = dialog.getInput();
		if (input != null) {
			try {
				final long referenceNumber = Long.parseLong(input);
				new RunnableDialog(GuiUtil.getMainFrame(), "Henter registrering", "Henter registrering", new RunnableTask() {
					@Override
					public void run() {
						try {
							// The query is limited to the current show's ID, so a reference number
							// from another show is reported as not found; with several matches
							// only the first is loaded.
							List<Registration> registrationList = DataObject.load(Registration.class, "select * from paamelding where referanse_nr = ? and frs_id = ?", referenceNumber, TopTourShowManager.getInstance().getShow().getShowID());
							if (registrationList == null || registrationList.size() == 0) {
								GuiUtil.showError(String.format("Finner ikke registrering %d. Sjekk at referansenummer stemmer", referenceNumber), "Finner ikke registrering");
							} else {
								TopTourShoppingBasket.getInstance().load(registrationList.get(0));
							}
						} catch (DatabaseException e1) {
							GuiUtil.showError(e1);
						}
					}
				}, true);
			} catch (NumberFormatException e1) {
				// Also reached for empty input and for numbers outside the long range, since
				// Long.parseLong rejects both.
				GuiUtil.showError("Referansenummer må være et tall", "Feil i referansenummer");
			}
		}
	}
}
