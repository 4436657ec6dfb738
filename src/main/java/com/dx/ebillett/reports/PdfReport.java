/*
 * Base class for reports rendered as PDF by a remote server and shown in a PdfReportViewer.
 * Subclasses supply the report path, the query parameters and optional search components for the
 * viewer's toolbar. view picks an internal frame when a desktop pane exists and a standalone frame
 * otherwise. The viewer calls getUrl each time the user asks for the report. Saving to a file is
 * not supported, and save returns false.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class PdfReport implements Report {
	/**
	 * Default size for the internal-frame view. Subclasses can override getSize to change it.
	 */
	private Dimension dimension;
	
	public PdfReport() {
		dimension = new Dimension(900, 600);
	}

	public abstract List<JComponent> getSearchComponents();
	
	public String getUrl() {
		// Host and port come from RemoteHttpProxy, and the query string always starts with '?'.
		StringBuffer buf = new StringBuffer(String.format("http://%s:%d%s?", RemoteHttpProxy.getHost(), RemoteHttpProxy.getPort(), getReportPath()));
		Map<String,String> params = getParameters();
		// Each parameter is appended as key=value followed by '&', in the map's iteration order,
		// and values are appended as given. For example, path "/r.php" with {a=1} gives
		// ".../r.php?a=1&". A null map leaves the URL ending in "?".
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				buf.append(key).append("=").append(params.get(key)).append("&");
			}
		}
		
		System.out.println(buf.toString());
		
		return buf.toString();
	}

	protected String formatDate( Date date ) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		
		// Calendar months count from 0, hence the +1. Month and day are padded to two digits, so
		// month index 0 and day 7 become "01" and "07".
		return cal.get(Calendar.YEAR) + "-" + TextUtil.format(cal.get(Calendar.MONTH) + 1, '0', 2) + "-" + TextUtil.format(cal.get(Calendar.DAY_OF_MONTH), '0', 2);
	}
	
	protected abstract Map<String, String> getParameters();

	protected abstract String getReportPath();

	public boolean view( Show selectedShow ) throws Exception {
		// The result of init is not checked, and view always returns true.
		init(selectedShow);
		
		// Without a desktop pane there is nowhere to put an internal frame, so the report gets its
		// own top-level window.
		if (MainFrame.getDesktopPane() == null) {
			viewAsFrame();
		}
		else {
			viewAsInternalFrame();
		}
		return true;
	}

	private void viewAsInternalFrame() {
		Dimension size = getSize();
		new DXInternalFrame(getName(), new PdfReportViewer(this)).display(size.width, size.height, true);
	}

	protected Dimension getSize() {
		return dimension;
	}

	private void viewAsFrame() {
		JFrame frame = new JFrame(String.format("%s - %s", Connection.getInstance().getApplicationValues().getApplicationName(), getName()));
		frame.getContentPane().setLayout(new BorderLayout());
		
		frame.getContentPane().add(new PdfReportViewer(this), BorderLayout.CENTER);
		
		// The standalone window uses a fixed 1024x768 size rather than getSize.
		frame.setSize(1024, 768);
		frame.setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());
		GuiUtil.center( frame );
		frame.setVisible(true);
	}

	public String getSuffix() {
		return ".pdf";
	}

	public boolean save( File file, Show selectedShow ) throws Exception {
		return false;
	}

}
