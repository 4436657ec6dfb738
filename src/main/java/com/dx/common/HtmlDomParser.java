/*
 * Turns an HTML stream into a dom4j Document using Swing's HTML parser callbacks. The shared field
 * current is the open element. A start tag adds a child to it and makes that child current, the
 * first one becoming the document root. An end tag moves current back to its parent, a simple tag
 * adds a leaf without moving, and text goes to the open element.
 */
package com.dx.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Denne klassen konverterer html til dom tre.
 */
public class HtmlDomParser {
    private Document document;
    private InputStream input;
    /**
     * The open element. It stays null until the first start tag arrives.
     */
    private Element current;

    public HtmlDomParser(InputStream input) {
        this.input = input;
        document = DocumentHelper.createDocument();
    }

    public Document parse() throws IOException {
        // Decodes with the platform default charset, and the true flag makes the parser ignore
        // charset declarations in the HTML.
        new ParserDelegator().parse(new InputStreamReader(input), new Callback(), true);
        return document;
    }

    /**
     * With no open element the new element becomes the document root. Otherwise it is nested under
     * the parent.
     */
    private Element createElement(Element parent, String name) {
        if (parent == null) return document.addElement(name);
        return parent.addElement(name);
    }

    /**
     * Demo: parses a local test file and pretty-prints the resulting XML to standard output.
     */
    public static void main(String[] args) throws IOException {
        HtmlDomParser parser = new HtmlDomParser(new FileInputStream("c:\\dev\\www\\common\\dxlib\\test.html"));
        Document document;
        document = parser.parse();

        // Lag OutputFormat-objekt
        OutputFormat format = OutputFormat.createPrettyPrint();

        format = OutputFormat.createPrettyPrint();

        // Lag XMLWriter-objekt
        XMLWriter writer = new XMLWriter(System.out, format);

        writer.write(document);

    }

    private class Callback extends HTMLEditorKit.ParserCallback {
        public void handleText(char[] data, int pos) {
            current.addText(new String(data));
        }

        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            // Element names come from HTML.Tag.toString, and attribute names and values are
            // converted with toString.
            current = createElement(current, t.toString());
            Enumeration<?> attributeNames = a.getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                Object next = attributeNames.nextElement();
                current.addAttribute(next.toString(), a.getAttribute(next).toString());
            }
        }

        public void handleEndTag(HTML.Tag t, int pos) {
            // Pops exactly one level without checking that t matches the name of the open element.
            current = current.getParent();
        }

        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            // Simple tags, such as empty elements, become leaves and leave current unchanged.
            Element element = current.addElement(t.toString());
            Enumeration<?> attributeNames = a.getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                Object next = attributeNames.nextElement();
                element.addAttribute(next.toString(), a.getAttribute(next).toString());
            }
        }
    }
}
