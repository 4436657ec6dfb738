package com.dx.ebillett.web;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.User;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes a username and password from GET parameters and matches them against ixusers. It then
 * finds the user's partner in ixpartner and answers with a plain-text greeting naming the
 * partner's description. Every outcome, including a database error, is sent as one text line with
 * status 200.
 */
public class MControlServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String username = request.getParameter("user");
		String password = request.getParameter("password");

		try {
			List<User> users = DataObject.load(User.class, "select * from ixusers where username = ? and password = ?", username, password);
			// Absent parameters, as well as a wrong pair, end up here with the rejection message.
			if (users == null || users.size() == 0) {
				sendResponse(response, "Ugyldig bruker eller passord");
				return;
			}

			User user = users.get(0);
			List<Partner> partners = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", user.getPartnerID());
			if (partners == null || partners.size() == 0) {
				sendResponse(response, "Kunne ikke finne partner for " + username);
				return;
			}

			Partner partner = partners.get(0);
			sendResponse(response, "Velkommen " + partner.getPartnerDescription());

		} catch (DatabaseException e) {
			sendResponse(response, e.getMessage());
		}		

	}

	/**
	 * The status is set after the body is written. An IOException is only printed, so the caller
	 * never sees it.
	 */
	private void sendResponse(HttpServletResponse response, String message) {
		try {
			response.setContentType("text/plain");
			response.getWriter().println(message);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
