/*
 * Renders an accreditation card from a Velocity template and keeps the result as an HTML string.
 * The constructor reads the template, joins its lines, and evaluates it with this panel bound as
 * "ctx". The template can then call the getters for the event name, the access level, the delegate
 * name and the image URLs. The main method feeds the rendered content to an HtmlPrintable and
 * shows the panel in a frame.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.HtmlPrintable;
import com.dx.common.Util;

import java.awt.Color;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class AccreditPanel extends JPanel {
    private String content;

    public AccreditPanel() {
        try {
            // If any step fails, the stack trace is printed and content stays null.
            Velocity.init();
            StringBuffer buf = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(getLayoutInputStream()));
            String line = reader.readLine();
            while (line != null) {
                // Lines are joined without their line breaks.
                buf.append(line);
                line = reader.readLine();
            }
            String template = buf.toString();
            StringWriter writer = new StringWriter();
            VelocityContext ctx = new VelocityContext();
            // The template reaches the getters through "ctx", for example $ctx.logoFile.
            ctx.put("ctx", this);
            Velocity.evaluate(ctx, writer, null, template);
            content = writer.getBuffer().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFile(String file) {
        try {
            // Turns a relative file name into a file URL resolved against the working directory.
            // It returns null if the URL is malformed.
            return new File(file).toURL().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        return "Eksempelfest 2008";
    }

    public String getAccreditLevel() {
        // The template receives the level in upper case.
        return "Frivillig".toUpperCase();
    }

    public String getDelegateName() {
        return "Hayden Panettiere";
    }

    public String getLogoFile() {
        return getFile("logo-nmfu.jpg");
    }

    public String getDelegateImageFile() {
        return getFile("hayden.jpg");
    }


    public String getContent() {
        return content;
    }

    public static void main(String[] args) throws PrinterException {
        HtmlPrintable printable = new HtmlPrintable("yo", true);
        AccreditPanel accreditPanel = new AccreditPanel();
        printable.setBorder(new LineBorder(Color.black, 1));
        printable.setContent(accreditPanel.getContent());
        JFrame frame = GuiUtil.createFrame(accreditPanel, 400, 300);
        GuiUtil.setMainFrame(frame);

        printable.debug();
    }

    /**
     * In development mode, reads the template from a relative source path on disk. Otherwise it
     * loads it from the classpath, where a missing resource yields null.
     */
    public InputStream getLayoutInputStream() throws FileNotFoundException {
        if (Util.isDevel()) {
            return new FileInputStream("..\\src\\com\\dx\\efestival\\gui\\accredit.vlc");
        } else {
            return AccreditPanel.class.getResourceAsStream("/com/dx/efestival/gui/accredit.vlc");
        }
    }
}
