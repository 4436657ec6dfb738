/*
 * Serves PDF reports over HTTP GET: request parameters become the values map, the request path
 * names a report file under the working directory, and DXReport writes the generated PDF into the
 * response stream.
 */
package com.dx.reporting;

import com.dx.common.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.app.Velocity;

public class ReportServlet extends HttpServlet {
	
	
	public void init(ServletConfig config) throws ServletException {
		try {
			// Initialisation failures are only passed to ExceptionHandler, so the servlet still
			// starts even if Velocity could not be set up.
			Velocity.init();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			resp.setContentType("application/pdf");
			
			HashMap values = new HashMap();
			
			Enumeration params = req.getParameterNames();
			while (params.hasMoreElements()) {
				String key = (String)params.nextElement();
				// getParameter returns the first value, so for a repeated parameter only that
				// first value is kept.
				values.put(key, req.getParameter(key));
			}
			
			// The URI minus its leading slash is resolved against the working directory; e.g.
			// /reports/a.xml becomes reports/a.xml.
			File reportFile = new File(req.getRequestURI().substring(1));
			// Canonical forms collapse ".." and symbolic links, so a path resolving outside the
			// working directory gets 404 instead of being read.
			if (!isWithin(new File(".").getCanonicalFile(), reportFile.getCanonicalFile())) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			new DXReport(reportFile.toURL()).generateReport(values, resp.getOutputStream());
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// Any failure is rethrown as an IOException carrying only the original message.
			throw new IOException(e.getMessage());
		}
	}
	
	
	/**
	 * Walks from file up through its parents comparing each with base; both are expected
	 * canonical, and file equal to base itself returns true.
	 */
	private static boolean isWithin(File base, File file) {
		for (File f = file; f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}
	
}
