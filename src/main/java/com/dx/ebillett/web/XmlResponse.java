/*
 * Holds the outcome of an operation and serializes it as a single result element whose attributes
 * carry the status, message, optional result and a continue flag. The shorter constructors
 * delegate to the four-argument one, with continue defaulting to true and result to null.
 * serialize writes pretty-printed XML with a four-space indent in ISO-8859-1.
 */
package com.dx.ebillett.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XmlResponse {
    private boolean ok;
    private String message;
    private String result;
    private Document document;
    private Element root;
    private boolean canContinue = true;

    public XmlResponse(boolean ok, String message, String result) {
        this(ok, message, result, true);
    }

    public XmlResponse(boolean ok, String message, String result, boolean canContinue) {
        this.ok = ok;
        this.message = message;
        this.result = result;
        this.canContinue = canContinue;
        document = DocumentHelper.createDocument();
        root = document.addElement("result");
    }

    public XmlResponse(boolean ok, String message) {
        this(ok, message, null, true);
    }

    public XmlResponse(boolean ok, String message, boolean canContinue) {
        this(ok, message, null, canContinue);
    }

    public String serialize() throws IOException {
        root.addAttribute("status", ok ? "OK" : "NOK");
        root.addAttribute("message", message);
        // The result attribute is left out entirely when no result was given.
        if(result != null)
            root.addAttribute("result", result);
        root.addAttribute("continue", canContinue ? "true" : "false");

        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        outputFormat.setIndentSize(4);
        outputFormat.setEncoding("ISO-8859-1");
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        XMLWriter writer = new XMLWriter(fos, outputFormat);
        writer.write( document );
        fos.flush();
        fos.close();
        // The bytes are decoded with the same ISO-8859-1 encoding the writer declared and used, so
        // the returned string matches its XML declaration.
        return new String(fos.toByteArray(), "ISO-8859-1");
    }
}
