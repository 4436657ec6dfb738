/*
 * Marker for all capabilities; PROXY_KEY keys a component's proxy list.
 */
package com.dx.gui.proxies;

public interface Proxy {
    public static final String PROXY_KEY = "PROXY_KEY";
}
