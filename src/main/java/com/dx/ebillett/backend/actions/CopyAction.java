package com.dx.ebillett.backend.actions;

import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SelectDateDialog;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.List;

/**
 * Copies the selected show, with its categories and configuration, to a date the user picks; the
 * start time stays the same.
 */
public class CopyAction extends ShowAction {

	public CopyAction() {
		super("Kopier", "Kopier forestilling til ny dato", ImageLoader.loadImageIcon("dx", "copy.png"));
	}

	public void actionPerformed(ActionEvent e) {
		final Show show = getSelectedShow();
		if (show == null) {
			return;
		}
		SelectDateDialog dialog = new SelectDateDialog(MainFrame.getMainFrame());
		if (!dialog.display(MainFrame.getMainFrame(), show.getDato())) {
			return;
		}
		final Date dato = Util.ensureDate(dialog.getDate());
		new RunnableDialog("Kopierer", "Kopierer " + show.getTittel(), new RunnableTask() {
			public void run() {
				try {
					Show copy = show.copy(dato, Util.merge(dato, show.getTidspunkt()));
					List<Category> categories = DataObject.load(Category.class, "select * from ixshow_prices where show_id = ? and (deleted is null or deleted = false) order by rank", show.getShowID());
					for (int i = 0; i < categories.size(); i++) {
						categories.get(i).copy(copy);
					}
					ShowCache.getInstance().sync();
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under kopiering", e1);
				}
			}
		}, true);
	}
}
