/*
 * Supplies the application's fixed settings to the shared ApplicationValues base. Patching and
 * login are always allowed, the directory name is fixed, and the window title is rebuilt on each
 * call from the application name, the partner and the open project.
 */
package com.dx.efestival;

import com.dx.common.ApplicationValues;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;

public class EfestivalApplicationValues extends ApplicationValues
{
	private String	executable;
	private String	applicationName;

	public EfestivalApplicationValues(String executable, String applicationTitle)
	{
		this.executable		 = executable;
		this.applicationName = applicationTitle;
	}

	public String getExecutable()
	{
		return executable;
	}

	public boolean shouldPatch()
	{
		return true;
	}

	public String getTitle()
	{
		Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
		// For example, application name App, partner Oslo and project Summer give "App - Oslo -
		// Summer"; with no open project the last part is left off.
		return String.format("%s - %s%s",
			applicationName, 
			Connection.getInstance().getPartner().getPartnerDescription(),
			ordre != null ? " - " + ordre.getName() : ""
		);
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public boolean canLogin()
	{
		return true;
	}

	@Override
	public String getApplicationDirectory()
	{
		return "efestival";
	}
}
