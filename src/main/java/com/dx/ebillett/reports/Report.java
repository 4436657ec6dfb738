/*
 * Common contract for every report. init prepares the report for a given show and returns false to
 * abort. needsSelectShow tells the caller whether a show must be chosen first. view displays the
 * report, save writes it to a file, and getSuffix gives the file extension. Through SecureObject,
 * reports also take part in authorization checks.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Show;

import java.io.File;

public interface Report extends SecureObject {
	
	public abstract boolean save(File file, Show selectedShow) throws Exception;
	public abstract boolean view(Show selectedShow) throws Exception;	
	public abstract boolean init(Show show);
	public abstract String getName();
	public abstract boolean needsSelectShow();
	public abstract String getDescription();
	public abstract String getSuffix();
	
}
