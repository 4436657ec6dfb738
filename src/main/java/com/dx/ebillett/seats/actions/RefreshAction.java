/*
 * Swing action, bound to F5, that reloads shows, categories and the hall seat model from the
 * database on a background thread while the shared loading page covers the wait.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.gui.SalModel;

import java.awt.event.ActionEvent;

public class RefreshAction extends GenericAction
{
	public RefreshAction()
	{
		super("Oppdater", "Oppdater innhold", ImageLoader.loadImageIcon("dx", "sync.gif"), "F5", false);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A separate thread keeps the event dispatch thread free during the reloads; each click
		// starts its own thread.
		Thread t = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					LoadingPage.getInstance().showLoading("Oppfrisker...");
					InternalModel.getInstance().reloadShows();
					InternalModel.getInstance().reloadCategories();
					SalModel.getInstance().reload();
				}
				catch(DatabaseException ex)
				{
					MainFrame.showError(ex.getMessage(), "Feil under oppfrisking", ex);
				}
				finally
				{
					// Runs on success and on a database error alike, so the loading page is closed
					// either way.
					LoadingPage.getInstance().dispose();
				}
			}
		});
		
		t.start();
	}

}
