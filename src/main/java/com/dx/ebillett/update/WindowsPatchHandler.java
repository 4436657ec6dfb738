/*
 * Installs an application update on Windows by downloading update.exe from the application's own
 * directory into data storage. It then writes a script that pauses and runs the installer
 * silently, passing the application's executable to /startp, and exits the JVM so a shutdown hook
 * starts that script. The steps match JREUpdateManager.updateJRE except for the download path and
 * file name. PatchManager calls this only on Windows after the user accepts a change log, and on
 * success the method never returns.
 */
package com.dx.ebillett.update;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.IOUtil;
import com.dx.common.Script;
import com.dx.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A WindowsPatchHandler is responsible for installing a patch for any Windows pc.
 *
 */
public class WindowsPatchHandler implements PatchHandler {

    /* (non-Javadoc)
     * @see com.dx.ebillett.update.PatchHandler#installPatch()
     */
    public void installPatch() throws PatchException {
        
        try {
            File updateFile = new File(Util.getDataStoragePath(), "update.exe");
            // The path segment comes from getApplicationDirectory, the same directory that
            // PatchManager.getChangeLog reads the change log from.
            URL url = new URL(String.format("https://updates.example/download/%s/update.exe", 
                    ApplicationValues.getInstance().getApplicationDirectory()));
            HttpURLConnection con = (HttpURLConnection)IOUtil.openConnection(url);
            con.getContentLength();
            IOUtil.copy(con.getInputStream(), new FileOutputStream(updateFile));
            final Script script = Script.createScript(new File(Util.getDataStoragePath(), "update").getAbsolutePath());
            script.addSleep(4);
            // The installer path is quoted so that spaces in the data storage path stay one
            // argument.
            script.addExecute(String.format("\"%s\" /SILENT /startp %s", 
                    updateFile.getAbsolutePath(), 
                    ApplicationValues.getInstance().getExecutable()));
            script.close();
            
            // The hook runs the script while the JVM ends, so the installer can work on the
            // application without it running.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    
                    try {
                        Runtime.getRuntime().exec(script.getPath());
                    } catch (IOException e) {
                        ExceptionHandler.handle(e);
                    }
                }
            }));
            System.exit(0);
            
            
        } catch (Exception e) {
            
            // Failures are wrapped, and PatchManager only closes the loading page in response.
            throw new PatchException(e);
        }
    }

}
