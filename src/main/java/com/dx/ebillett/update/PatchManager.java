package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.RunnableTask;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * A PatchManager contains all the information nessecary to perform a patch as well as
 * the logic to do the patch if wanted.
 *
 * The PatchManager also contains the business logic to perform the actual patch operation
 *
 */
public class PatchManager extends RunnableTask implements ComponentListener {

    /**
     * Holds the applicationValues that contains information about this application environment.
     */
    private ApplicationValues applicationValues;

    public static final String baseURL = "https://updates.example/download";

    /**
     * Creates a new PatchManager based on the ApplicationValues
     *
     * @param applicationValues the values for this application environment
     */
    public PatchManager(ApplicationValues applicationValues) {

        this.applicationValues = applicationValues;
    }

    /**
     * Registers a new listener in the MainFrame that checks for new updates in a separate thread.
     *
     * When the main frame is shown, the ComponentListener will be notified and 
     * the thread for running the actual check will be started. This will not affect the GUI in any way 
     * except if there are changes and the the program should update.
     *
     * @param target - The frame that will notify when it is shown and the check should run
     * @param env - The values for this application environment
     */
    public static void checkForUpdates(MainFrame target, ApplicationValues env) {
        
        PatchManager manager = new PatchManager(env);
        target.addComponentListener(manager);
        
    }

    public void run() {
        
        try {
            
            
            
            if (JREUpdateManager.shouldPatch()) {
                
                int confirmUpdate = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), 
                        String.format(
                                "<html><body>Det finnes en oppdatering av kjøretidsmiljøet til %s. "
                                  + "Denne inneholder viktige endringer og <b>BØR</b> gjøres."
                                  + "<br>Vil du fortsette?</body></html>",
                                ApplicationValues.getInstance().getApplicationName()), 
                        "Oppdatering, kjøretidsmiljø", 
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (confirmUpdate == JOptionPane.YES_OPTION) {
                    
                    try {
                        LoadingPage.getInstance().showLoading("Laster ned og installerer oppdatering.");
                        JREUpdateManager.updateJRE();
                    } catch (PatchException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                    
                    
                }
                
            }
            
            if (this.applicationValues.shouldPatch()) {
                
                ChangeLog changeLog = getChangeLog(this.applicationValues);
                if (changeLog != null && this.isDisconnected()) {
                    PatchGUI patch = new PatchGUI(changeLog);
                    
                    if (patch.shoudPatch()) {

                        // Show the loading page while fetching the patch
                        try {
                            LoadingPage.getInstance().showLoading("Laster ned og installerer oppdatering");
                            if (Util.isWindows()) {
                                new WindowsPatchHandler().installPatch();
                            } else {
                                new MacPatchHandler().installPatch();
                            }
                        } catch (PatchException e) {

                            LoadingPage.getInstance().dispose();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks to see if the connection is disconnected or not
     * 
     * @return true if we are disconnected, otherwise false
     */
    private boolean isDisconnected() {
        
        return !Connection.getInstance().isConnecting() && !Connection.getInstance().isConnected();
    }

    /**
     * Gets the ChangeLog for this application if any.
     * The changelog is read from the application's directory under baseURL.
     *
     * @param applicationValues the values for this application.
     *
     * @return the change log, or null if there are no new changes
     *
     * @throws IOException if reading the changelog file fails
     */
    public static ChangeLog getChangeLog(ApplicationValues applicationValues) throws IOException {

        URL url = new URL(String.format("%s/%s/changelog.txt", PatchManager.baseURL, applicationValues.getApplicationDirectory()));
        InputStream in = IOUtil.openConnection(url).getInputStream();
        ChangeLog log = new ChangeLog(in);
        if (log.hasChanges()) {
            
            return log;
        }
        
        return null;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        
        new Thread(this).start();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
        
    }
}
