package com.dx.net;

/**
 * Listens on events on the server
 */
public interface ProxyServerListener {

    /**
     * Called when the server has started successfully
     */
    public void proxyStarted();

    /**
     * Called when the proxy stops
     */
    public void proxyStopped();

    /**
     * Event with pre-formatted message to log
     */
    public void event(String event);
}
