/*
 * Reloads the show data in the background and is bound to F5. While the reload runs, a loading
 * page is shown.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.InternalModel;

import java.awt.event.ActionEvent;

public class RefreshAction extends GenericAction {
  public RefreshAction() {
    super("Oppdater", "Oppdater innhold", ImageLoader.loadImageIcon("dx", "sync.gif"), "F5", false);
  }

  public void actionPerformed(ActionEvent e) {
    // Runs on its own thread, so the event thread stays free while the reload happens.
    new Thread(new Runnable() {
      public void run() {
        try {
          LoadingPage.getInstance().showLoading("Oppfrisker...");
          InternalModel.getInstance().reloadShows();
        } catch (DatabaseException e1) {
          MainFrame.showError(e1.getMessage(), "Feil under oppfrisking", e1);
        } finally {
          // Runs in finally, so the loading page is closed whether the reload succeeds or fails.
          LoadingPage.getInstance().dispose();
        }
      }
    }).start();
  }
}
