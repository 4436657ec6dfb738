package com.dx.help.security;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.MemoryLoadedImageURLFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Shows an html page that explains how to change the security settings.
 */
public class SecurityHelpViewer extends JFrame {

    static {
        // Make sure the in-memory image URL factory is initialized
        MemoryLoadedImageURLFactory.getInstance();
    }

    /**
     * A failure to read index.html is shown to the user and leaves an empty page. Construction
     * still completes.
     */
    public SecurityHelpViewer() throws HeadlessException {
        super("Hjelp for endre sikkerhetsinnstillinger");

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        // Put the html content to display in a text area
        JEditorPane textArea = new JEditorPane();
        textArea.setContentType("text/html");
        textArea.setEditable(false);
        textArea.setOpaque(true);
        textArea.setBackground(Color.white);
        try {
            // index.html is loaded relative to this class, and its bytes are decoded with the
            // platform default charset.
            textArea.setText(new String(IOUtil.readFile(SecurityHelpViewer.class, "index.html")));
        } catch (IOException e) {
            GuiUtil.showError(e);
        }

        // Add the text area to the frame inside a scroller
        content.add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    /**
     * Display the window.
     */
    public void display() {
        // Set the window's size, center it and show it.
        setSize(800, 600);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Entry point for viewing the page on its own.
     */
    public static void main(String[] args) {
        new SecurityHelpViewer().display();
    }
}
