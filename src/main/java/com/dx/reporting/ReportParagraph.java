/*
 * Turns a dom4j paragraph element into an ordered list of text runs, each with its own font, and
 * renders them either as plain text or as an iText Paragraph. The constructor walks the element's
 * child nodes once. Each child element becomes its own run, with a font built from the default
 * font and that element. Consecutive non-element nodes merge into one run in the default font.
 * Both output methods pass each stored text through Template.parse with the caller's values map at
 * render time.
 */
package com.dx.reporting;

import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.util.ArrayList;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

public class ReportParagraph extends ConditionalElement {
	
	/**
	 * One run of paragraph text, whitespace-collapsed when stored; a br run instead holds a single
	 * newline, untrimmed.
	 */
	private class ParagraphEntry {
		String text;
		ReportFont font;
		
		public ParagraphEntry(String text, ReportFont font) {
			this.text = ReportParagraph.this.trim(text);
			this.font = font;
		}
		
		
		public ParagraphEntry(Element el, ReportFont defaultFont) {
			this.font = new ReportFont(defaultFont, el);
			if (el.getName().equals("br")) {
				this.text = "\n";
			} else {
				this.text = ReportParagraph.this.trim(el.getText());
			}
		}
		
		
		/**
		 * Each piece is trimmed on its own before joining, so "a " then " b" becomes "a " plus
		 * "b", giving "a b".
		 */
		public void append(String text) {
			this.text += ReportParagraph.this.trim(text);
		}
	}
	
	private int alignment;
	private ArrayList<ParagraphEntry> entries = new ArrayList<ParagraphEntry>();
	
	
	public ReportParagraph(ReportFont defaultFont, Element el) {
		this.alignment = ReportUtil.parseHorizontalAlignment(el.attributeValue("align"));

		ParagraphEntry entry = null;
		for (int i = 0; i < el.nodeCount(); i++) {
			Node node = el.node(i);
			
			if (node instanceof Element) {
				// Pending text is flushed before the element's run so the runs keep document
				// order.
				if (entry != null) {
					entries.add(entry);
					entry = null;
				}
				
				entries.add(new ParagraphEntry((Element)node, defaultFont));
				
			} else {
				if (entry == null) {
					entry = new ParagraphEntry(node.getText(), defaultFont);
				} else {
					entry.append(node.getText());
				}
			}
		}
		
		// Text after the last child element is still pending here and would otherwise be dropped.
		if (entry != null) {
			this.entries.add(entry);
		}
	}
	
	
	/** Collapses runs of whitespace to a single space, dropping leading whitespace and carriage returns. */
	private String trim(String c) {
		boolean space = false;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < c.length(); i++) {
			switch (c.charAt(i)) {
				case ' ':
				case '\n':
				case '\t':
					if (space) {
						buf.append(' ');
						space = false;
					}
					break;
					
				case '\r':
					break;
					
				default:
					buf.append(c.charAt(i));
					space = true;
			}
		}
		
		
		return buf.toString();
	}
	
	
	/**
	 * Joins all runs as plain text, ignoring their fonts and the alignment.
	 */
	public String getValue(Map values) throws Exception {
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < this.entries.size(); i++) {
			ParagraphEntry pe = this.entries.get(i);
			buf.append(Template.parse(pe.text, values));
		}
		
		return buf.toString();
	}

	
	public Paragraph process(Map values) throws Exception {
		Paragraph paragraph = new Paragraph();
		for (int i = 0; i < this.entries.size(); i++) {
			ParagraphEntry pe = this.entries.get(i);
			Phrase phrase = new Phrase(Template.parse(pe.text, values), FontFactory.getFont(pe.font.getFace(), pe.font.getSize(), pe.font.getStyle(), pe.font.getColor()));
			paragraph.add(phrase);
		}
		paragraph.setAlignment(alignment);
		return paragraph;
	}
}
