/*
 * Checks whether the runtime needs replacing and, if it does, swaps it by downloading a runtime
 * installer into data storage. It then writes a script that pauses and runs that installer
 * silently, passing the application's executable to /startp, and ends the JVM so a shutdown hook
 * can start the script. PatchManager.run calls shouldPatch before updateJRE, and on success
 * updateJRE never returns.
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

public class JREUpdateManager {

    public static boolean shouldPatch() {
        
        // Only non-development Windows installs qualify: Java 1.7 gives true, while 1.8 or later
        // gives false.
        return !Util.isDevel() && Util.isWindows() && Util.getJavaVersion() < 1.8;
    }
    
    /**
     * Updates the runtime on a windows machine
     * 
     * @throws PatchException 
     */
    public static void updateJRE() throws PatchException {
        
        try {
            File updateFile = new File(Util.getDataStoragePath(), "rtupdate.exe");
            URL url = new URL("https://updates.example/download/ebillett/rtupdate.exe");
            HttpURLConnection con = (HttpURLConnection)IOUtil.openConnection(url);
            con.getContentLength();
            IOUtil.copy(con.getInputStream(), new FileOutputStream(updateFile));
            // The script is named "update" in data storage, the same name WindowsPatchHandler
            // uses, so the two overwrite each other's script.
            final Script script = Script.createScript(new File(Util.getDataStoragePath(), "update").getAbsolutePath());
            script.addSleep(4);
            script.addExecute(String.format("\"%s\" /SILENT /startp %s", 
                    updateFile.getAbsolutePath(), 
                    ApplicationValues.getInstance().getExecutable()));
            script.close();
            
            // The hook must be registered before System.exit so that the script is launched while
            // the JVM shuts down.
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
            
            // Any failure before exit is wrapped here, including a download, file or script error,
            // and PatchManager shows it to the user.
            throw new PatchException(e);
        }
    }
}
