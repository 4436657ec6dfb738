/*
 * Launches a remote-support executable kept in the working directory, fetching it from a fixed
 * address on a new thread when the file is absent. As in NtrSupportAction, the download is written
 * to a ".part" file next to the target and then renamed, and IOExceptions are passed to
 * GuiUtil.showError.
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
 * TeamViewer action
 */
public class TeamViewerSupport extends GenericAction {

    public TeamViewerSupport() {
        super("TeamViewer", "Koble opp med TeamViewer", GuiUtil.resize(ImageLoader.loadImageIcon("icons", "connect.png"), 14, 14));
    }

    public void actionPerformed(ActionEvent e) {
        try {

            final File teamViewerExe = new File(Util.getWorkingDirectory(), "teamviewer.exe");
            if (!teamViewerExe.exists()){
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            URLConnection urlConnection = IOUtil.openConnection(new URL("https://www.teamviewer.com/download/TeamViewerQS.exe"));
                            File partialExe = new File(teamViewerExe.getPath() + ".part");
                            FileOutputStream output = new FileOutputStream(partialExe);
                            IOUtil.copy(urlConnection.getInputStream(), output);
                            urlConnection.getInputStream().close();
                            output.close();
                            partialExe.renameTo(teamViewerExe);
                            // The command is a one-element array, so the path runs as one argument
                            // and is not split on spaces. It joins the working directory and the
                            // file name with a backslash, e.g. a working directory of C:\app gives
                            // C:\app\ followed by the file name.
                            Runtime.getRuntime().exec(new String[]{String.format("%s\\teamviewer.exe", Util.getWorkingDirectory())});
                        } catch (IOException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }else{
                Runtime.getRuntime().exec(new String[]{String.format("%s\\teamviewer.exe", Util.getWorkingDirectory())});
            }
        } catch (IOException e1) {
            // Only the launch of an already present file can fail here, because the download
            // thread catches its own errors.
            GuiUtil.showError(e1);
        }
    }
}
