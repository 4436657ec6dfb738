/*
 * Logs a user in through the web authentication API and builds a partly filled User for the chosen
 * partner. The credentials are posted as JSON; the reply must report success and supplies the user
 * id, the name and the list of partners. Partner ID 1 is ignored: one remaining partner is chosen
 * directly, several open SelectPartnerDialog with the last used partner preselected, and none is
 * an error. A 401 reply becomes a wrong username or password IOException.
 */
package com.dx.ebillett.connection;

import com.dx.common.IOUtil;
import com.dx.ebillett.models.User;
import com.json.parsers.JSONParser;
import com.json.parsers.JsonParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DXWebLoginHandler {

	public static User login(String username, String password) throws IOException {
		HashMap<String, String> credentials = new HashMap<String, String>();
		credentials.put("username", username);
		credentials.put("password", password);

		URLConnection urlConnection = null;

		try {
			urlConnection = IOUtil.doPost(new URL("https://app.vendor.example/api/v1/auth"), credentials, "application/json");
			InputStream inputStream = urlConnection.getInputStream();
			String response = new String(IOUtil.readFully(inputStream));

			JSONParser parser = JsonParserFactory.getInstance().newJsonParser();
			Map result = parser.parseJson(response);
			// A reply without a boolean success field makes this unboxing throw.
			if((Boolean)result.get("success") == false) {
				throw new IOException("Ingen partner å koble til");
			}

			Map auth = (Map) result.get("auth");

			int userID = ((Number)auth.get("id")).intValue();
			String name = (String)auth.get("name");

			List partners = (List) result.get("partners");
			// With partner IDs 1 and 5 the count is 1 and 5 is selected; with 1, 5 and 7 the count
			// is 2 and the dialog decides.
			int numberOfPartners = 0;  // partner 1 is not counted
			int selectedPartnerID = 0;
			for(int i = 0; i < partners.size(); i++) {
				Map partner = (Map)partners.get(i);
				int partnerID = ((Number)partner.get("partnerID")).intValue();
				if(partnerID > 1) {
					numberOfPartners++;
					selectedPartnerID = partnerID;
				}
			}

			if(numberOfPartners > 1) {
				Map lastContext = (Map)result.get("lastContext");
				// Stays 0 when the reply holds no last context or no partner in it.
				int lastPartnerID = 0;
				if(lastContext != null) {
					Map lastPartner = (Map)lastContext.get("partner");
					if(lastPartner != null) {
						lastPartnerID = ((Number)lastPartner.get("id")).intValue();
					}
				}


				DXWebContext selectedEntry = new SelectPartnerDialog(partners, lastPartnerID).display();

				selectedPartnerID = selectedEntry.getPartnerID();

			} else if(numberOfPartners == 0) {
				throw new IOException("Ingen partner å koble til");
			}

			User user = new User(); // not fully initialized
			user.setPartnerID(selectedPartnerID);
			user.setName(name);
			user.setBrukerNavn(username);
			user.setBrukerID(userID);

			return user;

		} catch(IOException e) {
			// An IOException on a 401 status is replaced by a wrong-credentials message; other
			// failures are rethrown unchanged.
			if(urlConnection != null && ((HttpURLConnection)urlConnection).getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new IOException("Feil brukernavn/passord");
			}

			throw e;
		}
	}

	/**
	 * Only clears the ebillett flag; a nonzero renter leaves the user unchanged.
	 */
	public static void configureAcceSssRights(User user, DXWebContext context) {
		if(context.getRenterID() == 0) {
			// no application chosen
			user.setEbillett(false);
		}
	}
}
