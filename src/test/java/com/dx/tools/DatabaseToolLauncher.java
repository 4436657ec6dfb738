package com.dx.tools;

/**
 * Points Database at the local MariaDB, then runs the main of the tool named first; the tools'
 * own EBConnect.initialize() connects only inside the app server, so this connection stays.
 */
public class DatabaseToolLauncher {
	public static void main(String[] args) throws Throwable {
		LocalDatabase.initialize();
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		try {
			Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
		System.exit(0);
	}
}
