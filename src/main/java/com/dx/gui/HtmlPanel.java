/*
 * Shows HTML produced by running a Velocity template against named values, and routes clicked
 * links to handlers chosen by the text before the first colon. Callers add values with addContext
 * and handlers with registerAction, then call parse to render the template into the editor text.
 * On a click, the href is split into a handler name and comma-separated arguments; a matching
 * handler receives them, and an unmatched http or https link is opened through rundll32. Hovering
 * sets a tooltip from the handler's description, and other link events clear it. The panel handles
 * mailto links itself.
 */
package com.dx.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.common.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class HtmlPanel extends JEditorPane implements HyperlinkListener, LinkListener{
    /**
     * Handlers keyed by the part of a link before the colon; registering the same name again
     * replaces the earlier handler.
     */
    private HashMap<String, LinkListener> actions = new HashMap<String, LinkListener>();
    /**
     * Values visible to templates; they stay in place across parse calls.
     */
    private VelocityContext context = new VelocityContext();
    private boolean smooth;

    public HtmlPanel() {
        setContentType("text/html");
        setEditable(false);
        addHyperlinkListener(this);
        // The panel answers its own mailto links, so "mailto:someone@host" reaches activated with
        // the address as args[0].
        registerAction("mailto", this);
    }

    public void paint(Graphics g) {
      // Antialiasing is turned on only around super.paint and off again afterwards, so the hint is
      // not left set on the Graphics.
      if (smooth)
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
        if (smooth)
          ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public void addContext(String name, Object object) {
        context.put(name, object);
    }
    
    public void parse(InputStream inputStream) throws IOException {
        StringWriter writer = new StringWriter();
        // The whole stream is rendered through Velocity with the current context; the null
        // argument is the log tag.
        Velocity.evaluate(context, writer, null, new InputStreamReader(inputStream));
        setText(writer.getBuffer().toString());

        revalidate();
        repaint();

        // Runs later on the event thread, after the queued revalidation, and scrolls the top-left
        // 400x300 area into view when the panel sits in a viewport, so new content starts at the
        // top.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Container parent = getParent();
                if (parent instanceof JViewport) {
                    JViewport v = (JViewport) parent;
                    v.scrollRectToVisible(new Rectangle(0, 0, 400, 300));
                }
            }
        });
    }

    public void parse(String fileName) throws IOException {
        // The name is resolved as a class-path resource relative to this class's package, unless
        // it starts with a slash.
        parse(getClass().getResourceAsStream(fileName));
    }

    public void registerAction(String name, LinkListener listener) {
        actions.put(name, listener);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType()== HyperlinkEvent.EventType.ACTIVATED) {
            // For example, "edit: 3, 5" gives action "edit" and arguments {"3","5"}. Tokens are
            // trimmed and StringTokenizer skips empty tokens, so "a:1,,2" gives {"1","2"}. A
            // description with no colon becomes the action name, with no arguments.
            String url = e.getDescription();
            String actionName;
            String arguments[];
            int p = url.indexOf(":");
            if (p >= 0) {
                actionName = url.substring(0, p);
                String args = url.substring(p+1);

                StringTokenizer st = new StringTokenizer(args, ",");
                arguments = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    arguments[i] = st.nextToken().trim();
                    i++;
                }
            } else {
                actionName = url;
                arguments = new String[0];
            }

            LinkListener action = actions.get(actionName);

            if (action != null)
                action.activated(actionName, arguments);
            else if (isWebLink(url)) {
                try {
                  // Uses rundll32 with url.dll's FileProtocolHandler to open the link in the
                  // default Windows handler; a failure to launch goes to the exception handler.
                  Runtime.getRuntime().exec(new String[] {
                    "rundll32", "url.dll,FileProtocolHandler", url});
                } catch (IOException e1) {
                    ExceptionHandler.handle(e1);
                }
            }
        } else if (e.getEventType()== HyperlinkEvent.EventType.ENTERED) {
            // Parsed the same way as on activation, so the tooltip comes from the handler a click
            // would run.
            String url = e.getDescription();
            String actionName;
            String arguments[];
            int p = url.indexOf(":");
            if (p >= 0) {
                actionName = url.substring(0, p);
                String args = url.substring(p+1);

                StringTokenizer st = new StringTokenizer(args, ",");
                arguments = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    arguments[i] = st.nextToken().trim();
                    i++;
                }
            } else {
                actionName = url;
                arguments = new String[0];
            }

            LinkListener action = actions.get(actionName);

            if (action != null) {
                String desc = action.getDescription(arguments);
                if (desc != null) {
                    setToolTipText(desc);
                }
            }
        } else {
            // Any other event type, such as EXITED, clears the tooltip.
            setToolTipText(null);
        }
    }
    
    /**
     * True only for a parseable URI with an http or https scheme, in any case, and a host;
     * "mailto:x" and "http:/path" both return false.
     */
    private static boolean isWebLink(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Mail handler: opens the mail client for the address after "mailto:", passing null for the
     * other two parameters.
     */
    public void activated(String name, String... args) {
        try {
            Util.openMailClient(args[0], null, null);
        } catch (IOException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Tooltip for mailto links, e.g. "Send mail to someone@host".
     */
    public String getDescription(String[] args) {
        return "Send mail to " + args[0];
    }

    public static void main(String args[]) {
        HtmlPanel htmlPanel = new HtmlPanel();
        htmlPanel.setText("<html><body><br>Tidligere deltaker - klikk <a href=\"new://bruker\">her</a><br></body></html>");
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(htmlPanel, BorderLayout.NORTH);
        GuiUtil.createFrame(pnl, 400, 300);
    }

    public void setSmooth(boolean smooth) {
      this.smooth = smooth;
    }
}
