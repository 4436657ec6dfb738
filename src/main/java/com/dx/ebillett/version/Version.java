/*
 * Reads a version, a build number and a build date from a build.properties resource, once, and
 * keeps them in a lazily created shared instance. The resource path includes the application
 * directory taken from ApplicationValues. When the resource is missing or unreadable, the fields
 * fall back to version "0.0" and build 0. The other methods derive a display string and the major
 * and minor numbers from these fields, and compare them with another version string.
 */
package com.dx.ebillett.version;

import com.dx.common.ApplicationValues;
import com.dx.common.TextUtil;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class Version {

	/**
	 * Parses the "date" property. The expected layout is day.month.year followed by
	 * hours:minutes:seconds.
	 */
	private SimpleDateFormat parseFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	private Date date;
	private String version;
	private int build;

	private static Version instance;

	private Version() {
		// getResourceAsStream returns null when no such resource exists, and the else branch
		// handles that case.
		InputStream inputStream = Version.class.getResourceAsStream(String.format("/com/dx/%s/version/build.properties", ApplicationValues.getInstance().getApplicationDirectory()));
		if (inputStream != null) {
			Properties props = new Properties();
			try {
				props.load(inputStream);
				version = props.getProperty("version");
				build = Integer.parseInt(props.getProperty("build"));
				date = parseFormat.parse(props.getProperty("date"));
			} catch (Exception e) {
				date = new Date(0);
				version = "0.0";
				build = 0;
				e.printStackTrace();
			}
		} else {
			// With no resource at all, the date is the current time rather than the epoch.
			date = new Date();
			build = 0;
			version = "0.0";
		}
	}

	public static Version getInstance() {
		if (instance == null) {
			instance = new Version();
		}
		return instance;
	}

	public Date getDate() {
		return date;
	}

	public String getVersion() {
		return version;
	}

	public int getBuild() {
		return build;
	}

	public String getVersionString() {
		return version + "." + TextUtil.format(build, '0', 4);
	}

	public String getFormattedDate() {
		return dateFormat.format(date);
	}

	@Override
	public String toString() {
		return getVersionString() + " " + date.toString();
	}
	
	public int getMajorVersion() {
		return getMajorVersion(version);
	}
	
	/**
	 * For "2.13" the dot is at index 1, so the result is 2. A version with no dot makes
	 * substring(0, -1) throw.
	 */
	private int getMajorVersion(String version) {
		int index = version.indexOf(".");
		return Integer.valueOf(version.substring(0, index));
	}

	public int getMinorVersion() {
		return getMinorVersion(version);
	}
	
	/**
	 * For "2.13" this returns 13, the text after the first dot.
	 */
	private int getMinorVersion(String version) {
		int index = version.indexOf(".");
		return Integer.valueOf(version.substring(index + 1));
	}
	
	/**
	 * Expects three parts, such as "2.13.0042". The last dot splits off build 42 and leaves "2.13"
	 * for the major and minor checks. If this instance is 2.13 with build 40, the majors and
	 * minors are equal and 40 < 42, so the result is true.
	 */
	public boolean isOlder(String versionString) {
		int index = versionString.lastIndexOf(".");
		String version = versionString.substring(0, index);
		
		if (getMajorVersion() > getMajorVersion(version)) {
			return true;
		}
		if (getMinorVersion() > getMinorVersion(version)) {
			return true;
		}
		int build = Integer.parseInt(versionString.substring(index + 1));
		if (this.build < build) {
			return true;
		}
		return false;
	}
}
