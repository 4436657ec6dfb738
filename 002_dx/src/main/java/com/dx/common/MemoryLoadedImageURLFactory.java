/*
 * Lets java.net.URL open memimg: URLs by handing each request to a producer registered under the
 * URL's host part. getInstance installs this factory JVM-wide on its first call and registers the
 * class loader producer under "classloader". A connection looks up its producer both on connect
 * and on getInputStream. When no producer is registered for the host, it throws IOException.
 */
package com.dx.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

public class MemoryLoadedImageURLFactory implements URLStreamHandlerFactory
{
	private static MemoryLoadedImageURLFactory	instance	= null;

	private HashMap<String, MemoryImageProducer>	producers	= new HashMap<String, MemoryImageProducer>();

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		if (protocol.equals("memimg"))
		{
			return new MyURLStreamHandler();
		}

		// Returning null leaves every other protocol to the JVM's built-in handlers.
		return null;
	}

	public static MemoryLoadedImageURLFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MemoryLoadedImageURLFactory();
			// URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error
			// if a factory is already set, so this must be the only factory installed.
			URL.setURLStreamHandlerFactory(instance);

			instance.register("classloader", new ClassloaderMemoryImageProducer());
		}

		return instance;
	}

	public void register(String id, MemoryImageProducer producer)
	{
		producers.put(id, producer);
	}


	public class MyURLStreamHandler extends URLStreamHandler
	{
		protected URLConnection openConnection(URL u) throws IOException
		{
			return new MyURLConnection(u);
		}
	}

	public class MyURLConnection extends URLConnection
	{
		private String	contentType;

		public MyURLConnection(URL url)
		{
			super(url);
		}

		public void connect() throws IOException
		{
			contentType = getProducer().getContentType(url);
		}

		public InputStream getInputStream() throws IOException
		{
			MemoryImageProducer producer = getProducer();
			return producer.getImage(url);
		}

		private MemoryImageProducer getProducer() throws IOException
		{
			MemoryImageProducer producer = producers.get(url.getHost());
			if (producer != null)
				return producer;

			throw new IOException("Unknown producer: " + url.getHost());
		}

		public String getContentType()
		{
			return contentType;
		}
	}
}
