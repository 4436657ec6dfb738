package com.dx.help;

import com.dx.common.GuiUtil;
import com.dx.gui.EscapableDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.help.JHelpContentViewer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.LineBorder;

/**
 * Uses the JavaHelp system to allow a user to display the help.
 *
 */
public class HelpSystem {

    /**
     * Created lazily on the first getInstance call.
     */
    private static HelpSystem instance = null;
    private HelpSet helpSet;
    private JDialog helpDialog;
    private JDialog contextHelp;
    private JHelpContentViewer contentViewer;
    private JHelp help;

    private HelpSystem() {
    }

    /**
     * Get the shared instance.
     *
     * @return The instance.
     */
    public static HelpSystem getInstance() {
        if (instance == null) {
            instance = new HelpSystem();
        }
        return instance;
    }

    /**
     * Initializes help system.
     * @param cl The classloader.
     * @param hs The helpset URL.
     * @throws HelpSetException Thrown for problems initializing help.
     */
    public void initialize(ClassLoader cl, URL hs) throws HelpSetException {
        // Must run before either show method, since both build their viewers from helpSet. Dialogs
        // already built keep the helpset they were made with.
        helpSet = new HelpSet(cl, hs);
    }

    /**
     * Get the helpset.
     *
     * @return The helpset.
     */
    public HelpSet getHelpSet() {
        return helpSet;
    }

    /**
     * Will show the help dialog.
     */
    public void showHelp() {
        showHelp(null);
    }

    /**
     * Will show the help dialog and attempt to navigate to the topic provided.
     * @param id The id of the topic to display.
     */
    public void showHelp(String id) {
        // The dialog and JHelp are built once and reused, so the last topic viewed stays between
        // openings.
        if (helpDialog == null) {
            helpDialog = new EscapableDialog(GuiUtil.getMainFrame(), helpSet.getTitle(), true);
            helpDialog.getContentPane().setLayout(new BorderLayout());
            help = new JHelp(helpSet);
            help.setToolbarDisplayed(false);
            helpDialog.getContentPane().add(help, BorderLayout.CENTER);
        }
        // A null id keeps whatever topic was shown last.
        if (id != null) {
            help.setCurrentID(id);
        }
        // Size and position are reset on every call, undoing any resize by the user.
        helpDialog.setSize(800, 500);
        GuiUtil.centerOn(helpDialog, GuiUtil.getMainFrame());
        helpDialog.setVisible(true);
    }

    public void showContextHelp(String id, Component component) {
        // Built once as a borderless modal popup, with the 1-pixel black border in place of the
        // frame decoration.
        if (contextHelp == null) {
            contextHelp = new EscapableDialog(GuiUtil.getMainFrame(), "Hjelp", true);
            contextHelp.getContentPane().setLayout(new BorderLayout());
            // setUndecorated only works before the dialog first becomes displayable, so it has to
            // stay inside this first-use block.
            contextHelp.setUndecorated(true);
            ((JComponent) contextHelp.getContentPane()).setBorder(new LineBorder(Color.black, 1));
            contentViewer = new JHelpContentViewer(helpSet);
            contextHelp.getContentPane().add(contentViewer, BorderLayout.CENTER);
        }
        // Unlike showHelp, the id is applied on every call.
        contentViewer.setCurrentID(id);
        contextHelp.setSize(400, 300);
        GuiUtil.centerOn(contextHelp, GuiUtil.getMainFrame());
        contextHelp.setVisible(true);
    }
}
