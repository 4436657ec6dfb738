/*
 * ApplicationValues that use one name for both the title and the application name, return null as
 * the executable, and always allow login.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;

public class DefaultApplicationValues extends ApplicationValues {

	private String applicationName;
	
	public DefaultApplicationValues(String applicationName) {
		this.applicationName = applicationName;
	}
	
	
	@Override
	public String getExecutable() {
		return null;
	}

	@Override
	public String getTitle() {
		return applicationName;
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
