/*
 * Builds URLs by appending a path to one of two fixed hosts: plain HTTP with an explicit port that
 * defaults to 80, or HTTPS with no port.
 */
package com.dx.ebillett.util;

import java.net.MalformedURLException;
import java.net.URL;

public class DXUrl
{
	private static final String http = "http://www.app-host.example";
	private static final String https = "https://payments.app-host.example";
	
	public static URL createUrl(String uri, int port) throws MalformedURLException
	{
		return new URL(String.format("%s:%d%s", http, port, uri));
	}
	
	public static URL createUrl(String uri) throws MalformedURLException
	{
		return createUrl(uri, 80);
	}
	
	public static URL createSecureUrl(String uri) throws MalformedURLException
	{
		return new URL(String.format("%s%s", https, uri));
	}
}
