/*
 * Something that can reload its own state on request, possibly throwing.
 */
package com.dx.ebillett.util;

public interface RefreshElement {
	public void refresh() throws Exception;
}
