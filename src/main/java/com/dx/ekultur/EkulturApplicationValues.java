/*
 * Supplies eKultur's fixed identity to the shared ApplicationValues mechanism: executable
 * ekultur.exe, directory ekultur, name eKultur, patching and login enabled, and a title that
 * combines the name with the connected partner.
 */
package com.dx.ekultur;

import com.dx.common.ApplicationValues;
import com.dx.ebillett.connection.Connection;

public class EkulturApplicationValues extends ApplicationValues {
	private String applicationName = "eKultur";

	@Override
	public String getExecutable() {
		return "ekultur.exe";
	}

	@Override
	public boolean shouldPatch() {
		return true;
	}

	@Override
	public String getApplicationDirectory() {
		return "ekultur";
	}

	@Override
	public String getTitle() {
		// Built on every call from the current connection's partner; a partner whose description
		// is X gives "eKultur - X".
		return String.format("%s - %s", applicationName, Connection.getInstance().getPartner().getPartnerDescription());
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public boolean canLogin() {
		return true;
	}
}
