/*
 * An HTML panel showing the version string and formatted date on a green background, with a
 * right-aligned image referenced through a memimg URL. The image-URL factory is obtained before
 * the HTML is set.
 */
package com.dx.ebillett.gui;

import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.ebillett.version.Version;
import com.dx.gui.HtmlPanel;

import javax.swing.border.EmptyBorder;

public class LoginBackgroundPanel extends HtmlPanel {
    public LoginBackgroundPanel() {
        super();
        setBorder(new EmptyBorder(0,0,0,0));
        MemoryLoadedImageURLFactory.getInstance();
        
        // The doubled percent sign becomes a literal one in String.format, so the table width is
        // 100%.
        String content = String.format("<html><body color=\"white\" bgcolor=\"#a9d34c\"><table width=\"100%%\" cellpadding=\"10\"><tr><td>" +
                " %s - %s</body></td>" +
                "<td align=\"right\">Utviklet av <img src=\"memimg://classloader/com/dx/ebillett/dx.png\"></td></tr></table></html>", 
                Version.getInstance().getVersionString(), Version.getInstance().getFormattedDate());
        
        setText(content);
        
    }
}
