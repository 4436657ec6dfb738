package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditShowPanel;
import com.dx.ebillett.backend.ShowPickGui;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.Date;

/**
 * Opens the show editor with a new, unsaved show on the date chosen in the show browser.
 */
public class NewAction extends GenericAction {
	private ShowPickGui showPickGui;

	public NewAction() {
		super("Ny", "Legg til ny forestilling", ImageLoader.loadImageIcon("dx", "add.png"));
		setShowText(true);
	}

	public void configure(ShowPickGui showPickGui) {
		this.showPickGui = showPickGui;
	}

	public void actionPerformed(ActionEvent e) {
		// Falls back to today when there is no show browser or no date is chosen in it.
		Date date = showPickGui != null && showPickGui.getCalendarGroup().getDate() != null ? showPickGui.getCalendarGroup().getDate() : new Date();
		final Show show = new Show(date);
		// The work runs off the event thread so the loading page can show while categories load.
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Laster kategorier");
					// Constructing the panel is what loads the categories named on the loading
					// page.
					new EditShowPanel(show, true);
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
				} finally {
					// The loading page is disposed even when the panel throws.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}
}
