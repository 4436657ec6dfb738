package com.dx.common;

import java.util.HashMap;

/**
 * MIME type for a file extension.
 */
public class ContentType {

	/**
	 * Keys are lowercase because lookups lowercase the extension. The map is only written in the
	 * static block.
	 */
	private static final HashMap<String, String> types = new HashMap<String, String>();

	static {
		types.put("pdf", "application/pdf");
		types.put("jpg", "image/jpeg");
		types.put("jpeg", "image/jpeg");
		types.put("png", "image/png");
		types.put("gif", "image/gif");
		types.put("bmp", "image/bmp");
		types.put("txt", "text/plain");
		types.put("csv", "text/csv");
		types.put("htm", "text/html");
		types.put("html", "text/html");
		types.put("xml", "text/xml");
		types.put("doc", "application/msword");
		types.put("xls", "application/vnd.ms-excel");
		types.put("ppt", "application/vnd.ms-powerpoint");
		types.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		types.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		types.put("zip", "application/zip");
	}

	/** The MIME type for the extension (without dot, any case); application/octet-stream if unknown. */
	public static String getContentType(String extension) {
		// A leading dot is not stripped, so ".pdf" and null both give application/octet-stream.
		String type = extension == null ? null : types.get(extension.toLowerCase());
		return type != null ? type : "application/octet-stream";
	}
}
