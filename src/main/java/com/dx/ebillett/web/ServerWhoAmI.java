package com.dx.ebillett.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the caller's address as the server sees it, on one line (read by IOUtil.getPublicAddress).
 */
public class ServerWhoAmI extends HttpServlet {

	/**
	 * Returns the address of the immediate peer, which is the proxy when one sits in front.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/plain");
		response.setStatus(HttpServletResponse.SC_OK);
		PrintWriter writer = response.getWriter();
		writer.println(request.getRemoteAddr());
		writer.flush();
	}

	/**
	 * POST is answered the same way as GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
