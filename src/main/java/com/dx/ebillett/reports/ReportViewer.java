/*
 * An HTML pane that loads a fixed report page and follows activated links within itself. main
 * opens it in a test window.
 */
package com.dx.ebillett.reports;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportViewer extends JEditorPane implements HyperlinkListener {
	public ReportViewer() throws IOException {
		super("http://www.reports.example/ebillett/ebrapp02.php?pid=1003&pwd=PASSWORD_PLACEHOLDER");
		// JEditorPane delivers hyperlink events only when it is not editable, so this is what
		// makes link clicks reach hyperlinkUpdate.
		setEditable(false);
		super.addHyperlinkListener(this);
	}

	public static void main( String[] args ) throws IOException {
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 300);
		frame.getContentPane().add(new JScrollPane(new ReportViewer()));
		frame.setVisible(true);
	}
	
	public void hyperlinkUpdate( HyperlinkEvent e ) {
		try {
			URL url = e.getURL();
			// Only ACTIVATED events (clicks) navigate. Hover enter and exit events are ignored.
			if (url != null && e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// When the link's URL reports a null host, it is rebuilt against the current
				// page's host and port, keeping the link's file part.
				if (url.getHost() == null) {
					url = new URL("http", getPage().getHost(), getPage().getPort(), url.getFile());
				}
				setPage(url);
			}
		}
		catch (IOException ex) {
			// If loading fails, the stack trace is printed and the pane keeps its current page.
			ex.printStackTrace();
		}
		
	}
}
