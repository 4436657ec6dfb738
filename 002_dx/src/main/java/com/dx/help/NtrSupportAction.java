/*
 * Launches a remote-support executable kept in the application's working directory. If the file is
 * missing, a background thread downloads it to a temporary ".part" file, renames it into place and
 * then starts it. IO failures on either path are shown through GuiUtil.showError.
 */
package com.dx.help;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connects the service engineers computer with the remote users computer.
 *
 */
public class NtrSupportAction extends GenericAction {

    public NtrSupportAction() {
        // The toolbar icon is scaled to 14x14 pixels.
        super("NTRSupport", "Koble opp med ntrsupport",
                GuiUtil.resize(ImageLoader.loadImageIcon("icons", "connect.png"), 14, 14));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            final File ntrSupportExe = new File(Util.getWorkingDirectory(), "ntrsupport.exe");
            if (!ntrSupportExe.exists()) {
                // The download runs on its own thread so the event-dispatch thread is not held up
                // by network IO.
                new Thread(new Runnable() {

                    public void run() {
                        try {
                            // Util.isVista() selects which build of the installer to fetch.
                            URLConnection urlConnection = IOUtil.openConnection(new URL(String.format(
                                    "https://www.vendor.example/download/NTRsupport-%s.exe", Util.isVista() ? "Vista" : "XP"
                            )));
                            // A partial download never sits under the final name, so an
                            // interrupted transfer cannot pass the exists() check on a later
                            // click.
                            File partialExe = new File(ntrSupportExe.getPath() + ".part");
                            FileOutputStream output = new FileOutputStream(partialExe);
                            IOUtil.copy(urlConnection.getInputStream(), output);
                            urlConnection.getInputStream().close();
                            output.close();
                            if (!partialExe.renameTo(ntrSupportExe)) {
                                throw new IOException("Could not rename " + partialExe);
                            }
                            // The path is joined with a backslash, which assumes Windows paths.
                            Runtime.getRuntime().exec(new String[] {String.format("%s\\ntrsupport.exe", Util.getWorkingDirectory())});
                        } catch (IOException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            } else {
                Runtime.getRuntime().exec(new String[] {String.format("%s\\ntrsupport.exe", Util.getWorkingDirectory())});
            }
        } catch (IOException e1) {
            GuiUtil.showError(e1);
        }
    }
}
