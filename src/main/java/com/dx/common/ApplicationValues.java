package com.dx.common;

/**
 * Identity of the running application (name, title, executable, patch directory); one instance per program.
 */
public abstract class ApplicationValues {

	private static ApplicationValues instance;

	public static ApplicationValues getInstance() {
		// Null until setInstance has been called.
		return instance;
	}

	/**
	 * An instance method that writes the static field, so any object can replace the program-wide
	 * instance and the last call wins.
	 */
	public void setInstance(ApplicationValues values) {
		instance = values;
	}

	public abstract String getExecutable();

	public abstract String getTitle();

	public abstract String getApplicationName();

	public abstract boolean canLogin();

	/** Whether the program looks for updates; off unless an application turns it on. */
	public boolean shouldPatch() {
		return false;
	}

	/** Directory name under com/dx/ and on the update server. */
	public String getApplicationDirectory() {
		return "ebillett";
	}
}
