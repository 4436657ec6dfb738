package com.dx.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ClassloaderMemoryImageProducer implements MemoryImageProducer {
    @Override
    public InputStream getImage(URL url) throws IOException {
        // The URL's path alone is resolved against this class, so a path starting with "/" is
        // looked up from the classpath root and host or query parts are ignored.
        InputStream is = ClassloaderMemoryImageProducer.class.getResourceAsStream(url.getPath());
        if (is == null) {
            IOException e = new IOException(String.format("Unable to find stream for %s", url.toString()));
            // The missing resource is logged before it is thrown, so a caller that catches the
            // exception still leaves a record.
            ExceptionHandler.handle(e);
            throw e;
        }
        return is;
    }

    @Override
    public String getContentType(URL url) throws IOException {
        // Always null; callers must not rely on this producer for a content type.
        return null;
    }
}
