/*
 * Starts the desktop program on a Mac. `main` first makes sure `/var/lock` exists on non-Windows
 * systems. It then hands the arguments to `Ebillett.main` or `Backend.main`, or, when there are
 * none, shows a small HTML chooser frame. The frame registers two link actions, "eadmin" and
 * "ebillett". Each action swaps the frame's page and then runs the chosen program on a new thread.
 * That thread passes on the `args` the frame was built with and hides the frame once the program's
 * `main` returns.
 */
package com.dx.ebillett.mac;

import com.dx.common.BashScript;
import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.common.Util;
import com.dx.ebillett.backend.Backend;
import com.dx.ebillett.gui.Ebillett;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JFrame;

public class EbillettMac extends JFrame {

    /**
     * Arguments passed on to whichever program a chooser link starts; when `main` builds the
     * frame, this array is empty.
     */
    private String[] args;
    private final HtmlPanel contentPanel;


    public EbillettMac(String[] args) {

        this.args = args;
        setLayout(new BorderLayout());

        // The returned instance is discarded; the call is made before the panel is created.
        MemoryLoadedImageURLFactory.getInstance();
        contentPanel = new HtmlPanel();
        contentPanel.registerAction("eadmin", new StartAdminHandler());
        contentPanel.registerAction("ebillett", new StartEbillettHandler());
        contentPanel.setSmooth(true);
        // Changes the JVM-wide default locale, so any later default-locale formatting in either
        // started program uses Norwegian.
        Locale.setDefault(new Locale("no", "NO"));
        // If the template cannot be read, the error is handled and neither the panel nor the size
        // is set on the frame.
        try {
            setTemplate("template.html");
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(contentPanel, BorderLayout.CENTER);

            setSize(400, 300);
        }
        catch (IOException e1) {
            ExceptionHandler.handle(e1);
        }
    }

    /**
     * Reads the resource relative to this class's package and decodes its bytes with the platform
     * default charset.
     */
    private void setTemplate(String template) throws IOException {
        contentPanel.setText(new String(IOUtil.readFile(EbillettMac.class, template)));
    }

    public static void main(String[] args) {


        // On non-Windows systems with no `/var/lock`, this writes a `fixperm` script into the
        // working directory. The script uses osascript to ask for administrator rights to create
        // that directory and make it writable for all users, and is then run.
        if (!Util.isWindows()) {
            File file = new File("/var/lock");
            if (!file.exists()) {
                try {
                    BashScript script = new BashScript(Util.getWorkingDirectory() + "/fixperm");
                    script.addExecute("osascript -e \"do shell script \\\"mkdir /var/lock; chmod a+w /var/lock\\\" with administrator privileges\"");
                    script.close();
                    IOUtil.exec(script.getPath());
                }
                catch (IOException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }
        // A first argument of exactly "billett" starts `Ebillett`; any other value starts
        // `Backend`. `StartMacAppAction` relaunches the app with one such argument.
        if (args.length > 0) {
            try {
                if (args[0].equals("billett")) {
                    Ebillett.main(args);
                }
                else {
                    Backend.main(args);
                }
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        else {
            // No arguments means the user picks a program from the HTML chooser.
            EbillettMac frame = new EbillettMac(args);
            GuiUtil.centerAndCloseOnExitAndShowIt(frame);
        }
    }

    /**
     * Shows startadmin.html, then runs `Backend.main` on a separate thread so the event thread is
     * not blocked. The frame is hidden only if `Backend.main` returns normally; an exception
     * leaves it visible.
     */
    private class StartAdminHandler implements LinkListener {
        @Override
        public void activated(String name, String... args) {
            try {
                setTemplate("startadmin.html");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Backend.main(EbillettMac.this.args);
                            EbillettMac.this.setVisible(false);
                        }
                        catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }).start();
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        @Override
        public String getDescription(String[] args) {
            return "Start eAdmin";
        }
    }

    /**
     * Same sequence as `StartAdminHandler`, but with startebillett.html and `Ebillett.main`.
     */
    private class StartEbillettHandler implements LinkListener {
        @Override
        public void activated(String name, String... args) {
            try {
                setTemplate("startebillett.html");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Ebillett.main(EbillettMac.this.args);
                            EbillettMac.this.setVisible(false);
                        }
                        catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }).start();
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        @Override
        public String getDescription(String[] args) {
            return "Start eBillett";
        }
    }
}
