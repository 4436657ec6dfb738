/*
 * Fetches the partner's accreditation layout archive from the remote customer file store and
 * returns named entries from it as in-memory streams. A single shared instance is created on first
 * request.
 */
package com.dx.efestival.accreditation;

import com.dx.common.IOUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AccreditationLayout {
	private static final String ACCREDITATION_LAYOUT = "/accreditation.lof";
	private static AccreditationLayout instance;
	private byte[] content;
	
	/**
	 * The file is read once, for the partner of the current connection. If no such file exists, an
	 * IOException is thrown and no instance is created.
	 */
	public AccreditationLayout() throws IOException {
		RemoteCustomerFiles customerFiles = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		long pid = Connection.getInstance().getPartner().getPartnerID();
		if (customerFiles.exists(pid, ACCREDITATION_LAYOUT))
			content = customerFiles.readFile(pid, ACCREDITATION_LAYOUT);
		else
			throw new IOException("Kan ikke finne layout");
	}
	
	/**
	 * Scans the zip entries from the start on every call. It returns the first entry whose name
	 * matches exactly, fully copied into memory, or null if no entry matches.
	 */
	public InputStream getInputStream(String file) throws IOException {
		ByteArrayInputStream bin = new ByteArrayInputStream(content);
		
		ZipInputStream zin = new ZipInputStream(bin);
		ZipEntry entry = zin.getNextEntry();
		while (entry != null) {
			if (entry.getName().equals(file)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				IOUtil.copy(zin, out);
				zin.closeEntry();
				return new ByteArrayInputStream(out.toByteArray());
			}
			entry = zin.getNextEntry();
		}
		
		return null;
	}

	/**
	 * Creates the instance lazily. If construction fails, the field stays null, so the next call
	 * tries again.
	 */
	public static AccreditationLayout findLayout() throws IOException {
		if (instance == null)
			instance = new AccreditationLayout();
		return instance;
	}
}
