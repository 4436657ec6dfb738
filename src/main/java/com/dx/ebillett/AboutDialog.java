/*
 * Builds a modal, undecorated about box over the main frame and shows it, rendering the content as
 * HTML in an HtmlPanel. With no title bar, the registered lukk link is the close path shown here,
 * and its listener disposes the dialog. Because the dialog is modal, the constructor blocks on
 * setVisible until it is closed.
 */
package com.dx.ebillett;

import com.dx.common.ApplicationValues;
import com.dx.common.GuiUtil;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.version.Version;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.border.LineBorder;

public class AboutDialog extends JDialog {

    public AboutDialog() throws HeadlessException {

        super(MainFrame.getMainFrame(), String.format("Om %s", ApplicationValues.getInstance().getApplicationName()), true);
        setUndecorated(true);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        HtmlPanel htmlPanel = new HtmlPanel();

        // Links whose href is lukk are routed to this listener instead of being followed.
        htmlPanel.registerAction("lukk", new LinkListener() {
            public void activated(String action, String... strings) {

                AboutDialog.this.dispose();
            }

            public String getDescription(String[] strings) {

                return "Lukk dialog";
            }
        });

        // Called only for its side effect, before the HTML that refers to a memimg image URL is
        // set.
        MemoryLoadedImageURLFactory.getInstance();
        htmlPanel.setText("<html>" +
                "<body bgcolor=\"#e9e8e8\" style=\"background: url(memimg://classloader/com/dx/ebillett/bg2.jpg) repeat-x #e9e8e8\">" +
                "<table width=100% cellpadding=\"0\" cellspacing=\"0\">" +
                "<tr><td height=\"70px\"></td></tr>" +
                "<tr><td align=center><br>" +
                ApplicationValues.getInstance().getApplicationName() + " - " +
                Version.getInstance().getVersionString() +
                "</td></tr>" +
                "<tr><td align=center>20(c)06</td></tr>" +
                "<tr><td align=center><br><a href=\"http://www.ticketvendor.example\">www.ticketvendor.example</a></td></tr>" +
                "<tr><td align=center><a href=\"lukk\">Lukk</a></td></tr>" +
                "</table>" +
                "</body></html>");
        // The border gives the undecorated window a visible edge against whatever lies behind it.
        htmlPanel.setBorder(new LineBorder(Color.black, 2));
        content.add(htmlPanel);

        // Sized before centering so the position is computed from the final 400 by 300 dimensions.
        setSize(400, 300);

        GuiUtil.center(this);
        setVisible(true);
    }
}
