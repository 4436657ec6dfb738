/*
 * Serves images from registered in-memory producers through URLs with the "memimg" protocol. The
 * first getInstance call installs the factory as the JVM-wide URL stream handler factory and
 * registers the "classloader" producer. The URL's host part then picks the producer, so a URL
 * whose host is classloader is served by ClassloaderMemoryImageProducer. That producer supplies
 * both the content type and the image stream.
 */
package com.dx.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

public class MemoryLoadedImageURLFactory implements URLStreamHandlerFactory {
    private static MemoryLoadedImageURLFactory instance = null;
    private HashMap<String, MemoryImageProducer> producers = new HashMap<String, MemoryImageProducer>();
    
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals("memimg")) {
            return new MyURLStreamHandler();
        } else {
            // Returning null lets the JVM use its built-in handlers for every other protocol.
            return null;
        }
    }
    
    public static MemoryLoadedImageURLFactory getInstance() {
        if (instance == null) {
            instance = new MemoryLoadedImageURLFactory();
            // The JVM accepts a factory only once, so an earlier installation elsewhere makes this
            // call throw an Error.
            URL.setURLStreamHandlerFactory(instance);
            instance.register("classloader", new ClassloaderMemoryImageProducer());
        }
        
        return instance;
    }
    
    public void register(String id, MemoryImageProducer producer) {
        this.producers.put(id, producer);
    }

    public class MyURLStreamHandler extends URLStreamHandler {
        protected URLConnection openConnection(URL u) throws IOException {
            return new MyURLConnection(u);
        }
    }
    
    public class MyURLConnection extends URLConnection {
        private String contentType;
        
        public MyURLConnection(URL url) { 
            super(url);
        }
        
        public void connect() throws IOException {
            // connect only records the content type; getContentType returns null until connect has
            // run.
            this.contentType = this.getProducer().getContentType(this.url);
        }
        
        public InputStream getInputStream() throws IOException {
            MemoryImageProducer producer = this.getProducer();
            // Does not call connect, so the stream can be read without the content type being set.
            return producer.getImage(this.url);
        }
        
        private MemoryImageProducer getProducer() throws IOException {
            // An unregistered host fails with an IOException naming that host.
            MemoryImageProducer producer = producers.get(this.url.getHost());
            if (producer == null)
                throw new IOException("Unknown producer: " + this.url.getHost());
            
            return producer;
        }
        
        public String getContentType() {
            return this.contentType;
        }
    }
}
