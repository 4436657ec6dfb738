/*
 * Starts a remote-support executable from the working directory, downloading it first when it is
 * missing. Util.isVista() picks which of two download variants is fetched. The download runs on a
 * new thread, so the calling thread returns at once. Bytes go to a ".part" file that is renamed
 * only after the copy has finished, so an interrupted download is never found under the final name
 * and taken as present. Any IOException, from either the download or the launch, is reported
 * through GuiUtil.showError.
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
 * NTRSupport action
 */
public class NtrSupportAction extends GenericAction {
    public NtrSupportAction() {
        super("NTRSupport", "Koble opp med ntrsupport", GuiUtil.resize(ImageLoader.loadImageIcon("icons", "connect.png"), 14, 14));
    }

    public void actionPerformed(ActionEvent e) {
        try {

            final File file = new File(Util.getWorkingDirectory(), "ntrsupport.exe");
            final File ntrSupportExe = file;
            if (!file.exists()) {
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            URLConnection urlConnection = IOUtil.openConnection(new URL(String.format("https://www.support-files.example/download/NTRsupport-%s.exe", Util.isVista() ? "Vista" : "XP")));
                            File partFile = new File(Util.getWorkingDirectory(), "ntrsupport.exe.part");
                            FileOutputStream output = new FileOutputStream(partFile);
                            IOUtil.copy(urlConnection.getInputStream(), output);
                            urlConnection.getInputStream().close();
                            output.close();
                            // A failed rename becomes an IOException, so the executable is not
                            // started and the user sees the error instead.
                            if (!partFile.renameTo(ntrSupportExe)) {
                                throw new IOException("Could not rename " + partFile + " to " + ntrSupportExe);
                            }
                            Runtime.getRuntime().exec(new String[]{String.format("%s\\ntrsupport.exe", Util.getWorkingDirectory())});
                        } catch (IOException e1) {
                            // The outer catch cannot reach code running on this thread, so
                            // download failures have to be handled here.
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            } else {
                Runtime.getRuntime().exec(new String[]{String.format("%s\\ntrsupport.exe", Util.getWorkingDirectory())});
            }
        } catch (IOException e1) {
            GuiUtil.showError(e1);
        }
    }
}
