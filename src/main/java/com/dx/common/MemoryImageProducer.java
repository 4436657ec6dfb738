/*
 * Supplies the image bytes and content type for a memimg: URL's resource.
 */
package com.dx.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface MemoryImageProducer
{
	public InputStream getImage(URL url) throws IOException;

	public String getContentType(URL url) throws IOException;
}
