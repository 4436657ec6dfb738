/*
 * Installs an update by having Patch download and unzip the archive and write a move-and-restart
 * script, then registering a shutdown hook that runs the script before exiting the program. Any
 * IOException along the way is rethrown as PatchException.
 */
package com.dx.ebillett.update;

import com.dx.common.ExceptionHandler;
import com.dx.common.Util;
import com.dx.ebillett.gui.MainFrame;

import java.io.File;
import java.io.IOException;

/**
 * A MacPatchHandler is responsible for installing a patch for OSX devices.
 *
 */
public class MacPatchHandler implements PatchHandler {

    private File getPatchFile() {
        
        return new File(Util.getWorkingDirectory(), "patch/patch.zip");
    }
    
    /* (non-Javadoc)
     * @see com.dx.ebillett.update.PatchHandler#installPatch()
     */
    public void installPatch() throws PatchException {
        
        File patchFile = this.getPatchFile();
        // This is the same patch/patch.zip that Patch.download writes, so any leftover archive is
        // removed before a new one is fetched.
        if (patchFile.exists()) {
            patchFile.delete();
        }
        Patch patch;
        try {
            patch = new Patch(this.getPatchFile());
            patch.download();
            patch.unzip();
            final String path = patch.createPatchScript();
            
            // The script runs only once the JVM shuts down, which is triggered by System.exit
            // below.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                
                public void run() {
                    
                    try {
                        Runtime.getRuntime().exec(path);
                    } catch (IOException e) {
                        ExceptionHandler.handle(e);
                    }
                    
                }
            }));
            
            MainFrame.showInfo("Programmet er oppdatert og vil nå starte på nytt", "Oppdatering ferdig");
            // Exiting fires the hook; the script then starts the application again.
            System.exit(0);
            
        } catch (IOException e) {
            throw new PatchException("Kunne ikke laste ned oppdatering", e);
        }
        
        
    }

}
