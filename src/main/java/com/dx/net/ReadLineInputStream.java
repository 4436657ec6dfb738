package com.dx.net;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can also read text lines (HTTP headers) without buffering ahead,
 * so the bytes after the headers stay in the stream for read().
 */
public class ReadLineInputStream extends FilterInputStream {

	public ReadLineInputStream(InputStream in) {
		super(in);
	}

	/** The next line without its "\r\n" or "\n"; an empty string at end of stream. */
	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Bytes are read one at a time, so nothing after "\n" is consumed. A "\r" inside the line
		// is kept.
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			line.write(b);
		}
		byte[] bytes = line.toByteArray();
		// An empty line and end of stream both give "", so callers cannot tell them apart.
		int length = bytes.length;
		if (length > 0 && bytes[length - 1] == '\r')
			length--;
		// ISO-8859-1 maps each byte to exactly one character.
		return new String(bytes, 0, length, "ISO-8859-1");
	}
}
