/*
 * Wraps a header and an HTML body, both inserted as-is, into one HTML page with white text, a 30pt
 * bold header and a 22pt body.
 */
package com.dx.ebillett.admittance;

public class HtmlEntry {
	private String header;
	private String html;

	public HtmlEntry(String header, String html) {
		this.header = header;
		this.html = html;
	}

	public String getHtml() {
		return String.format("<html><body color=\"white\"><div style=\"font-size:30pt\"><b>%s</b></div><br><div style=\"font-size:22pt\">%s</div></body></html>", header, html);
	}

}
