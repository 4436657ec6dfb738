package com.dx.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import com.dx.common.ContentType;
import com.dx.common.IOUtil;

/**
 * A file attached to a mail, held in memory so it can be sent to the mail server.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String contentType;
	/**
	 * The whole file is held as bytes, so the object stays serializable with no open stream.
	 */
	private byte[] content;

	public Attachment(File file) throws IOException {
		this.name = file.getName();
		// The text after the last dot picks the content type. "a.tar.gz" gives "gz", and a name
		// with no dot passes an empty string.
		int dot = name.lastIndexOf('.');
		this.contentType = ContentType.getContentType(dot >= 0 ? name.substring(dot + 1) : "");
		FileInputStream in = new FileInputStream(file);
		// The stream is closed even if reading fails.
		try {
			this.content = IOUtil.readFully(in);
		} finally {
			in.close();
		}
	}

	public Attachment(String name, String contentType, InputStream in) throws IOException {
		this.name = name;
		this.contentType = contentType;
		// This constructor closes the caller's stream as well, so the stream cannot be used
		// afterwards.
		try {
			this.content = IOUtil.readFully(in);
		} finally {
			in.close();
		}
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}
}
