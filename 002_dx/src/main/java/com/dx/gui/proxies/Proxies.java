/*
 * Links components to their proxies and keeps registered actions in step with the components that
 * change. componentFocused and componentUpdated queue a component for a background thread, which
 * drains the queue and posts doUpdate for each component to the event thread. doUpdate gathers the
 * proxies attached to the component and its ancestors, finds each proxy's Proxy interfaces and
 * calls the action registered for each one. release detaches a component's proxies and lets their
 * actions drop them.
 */
package com.dx.gui.proxies;

import com.dx.common.ExceptionHandler;
import com.dx.gui.KeyboardManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Maps proxy interfaces to their single shared action and updates actions on the event thread for
 * the changed components a background thread collects.
 */
public class Proxies implements Runnable {
    /**
     * One action per interface; registering a second action for the same interface replaces the
     * first.
     */
    private static HashMap<Class<? extends Proxy>, ProxyAction> proxyMap = new HashMap<Class<? extends Proxy>, ProxyAction>();
    private static Proxies instance = null;

    /**
     * Queue of components waiting for an update, and also the lock and monitor shared by
     * componentUpdated and run.
     */
    private ArrayList<JComponent> focused = new ArrayList<JComponent>();
    private ArrayList<JComponent> updated = new ArrayList<JComponent>();

    private ArrayList<ProxyAction> currentActions = new ArrayList<ProxyAction>();

    /**
     * Each construction starts its own update thread, so getInstance is the way to reach the
     * shared one.
     */
    public Proxies() {
        new Thread(this, "Proxy-Update").start();
    }

    public static synchronized Proxies getInstance() {
        if (instance == null)
            instance = new Proxies();
        return instance;
    }

    public static void componentFocused(JComponent comp) {
        componentUpdated(comp);
    }

    public static void componentUpdated(JComponent comp) {
        Proxies instance = Proxies.getInstance();
        // Adding and notifying under the queue's lock wakes run if it is waiting on an empty
        // queue.
        synchronized (instance.focused) {
            instance.focused.add(comp);
            instance.focused.notify();
        }
    }

    /**
     * Creates the list on first use; adding the same proxy twice makes its actions be called twice
     * on each update.
     */
    public static void applyCapabilities(JComponent comp, Proxy proxy) {
        List<Proxy> proxies = (List<Proxy>) comp.getClientProperty(Proxy.PROXY_KEY);
        if (proxies == null) {
            proxies = new ArrayList<Proxy>();
            comp.putClientProperty(Proxy.PROXY_KEY, proxies);
        }
        proxies.add(proxy);
    }

    public static void registerProxyAction(ProxyAction action, Class<? extends Proxy> proxy) {
        proxyMap.put(proxy, action);
    }

    /**
     * Collects only interfaces named directly by the class or a superclass up to Object;
     * interfaces extended by those interfaces are not followed.
     */
    private static void listProxyInterfaces(Class proxyClass, List<Class<? extends Proxy>> proxyInterfaces) {
        Class[] interfaces = proxyClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class anInterface = interfaces[i];
            if (Proxy.class.isAssignableFrom(anInterface))
                proxyInterfaces.add((Class<? extends Proxy>) anInterface);
        }
        Class<?> superclass = proxyClass.getSuperclass();
        if (superclass != null && superclass != Object.class)
            listProxyInterfaces(superclass, proxyInterfaces);
    }

    public void run() {
        while (true) {
            ArrayList<JComponent> copy = new ArrayList<JComponent>();
            synchronized (focused) {
                // After waking, whatever is queued is copied, even an empty queue, and the outer
                // loop simply goes round again.
                if (focused.size() == 0) {
                    try {
                        focused.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Copying and clearing under the lock lets other threads keep queueing while the
                // updates below are posted.
                copy.addAll(focused);
                focused.clear();
            }

            currentActions.clear();

            for (int j = 0; j < copy.size(); j++) {
                final JComponent comp = copy.get(j);
                // Updates run on the event thread because they change Swing actions; exceptions
                // are passed to ExceptionHandler.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            doUpdate(comp);
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                });
            }

        }
    }

    public void update() {
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner instanceof JComponent) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doUpdate((JComponent) focusOwner);
                }
            });
        }
    }

    /**
     * Proxies are gathered from comp outward to the root, and for the actions shown each call
     * overwrites the previous state, so the matching proxy nearest the root decides it; actions
     * with no matching proxy in the chain keep their old state.
     */
    private void doUpdate(JComponent comp) {
        boolean focused = isFocusedComponent(comp);
        if (comp != null) {
            List<Proxy> proxies = new ArrayList<Proxy>();
            searchProxies(comp, proxies);
            for (int i = 0; i < proxies.size(); i++) {
                Proxy proxy = proxies.get(i);
                ArrayList<Class<? extends Proxy>> interfaces = new ArrayList<Class<? extends Proxy>>();
                listProxyInterfaces(proxy.getClass(), interfaces);
                for (int k = 0; k < interfaces.size(); k++) {
                    Class<? extends Proxy> proxyClass = interfaces.get(k);
                    ProxyAction action = proxyMap.get(proxyClass);
                    if (action != null) {
                        // An action that needs focus is switched off when comp isn't the focus
                        // owner, without being given the proxy.
                        if (action.needsFocus() && !focused)
                            action.setEnabled(false);
                        else
                            action.doProxyComponentFocused(comp, proxy);
                    }
                }
            }
        }
    }

    private void searchProxies(JComponent comp, List<Proxy> proxies) {
        List<Proxy> pr = (List<Proxy>) comp.getClientProperty(Proxy.PROXY_KEY);
        if (pr != null)
            proxies.addAll(pr);
        Container parent = comp.getParent();
        if (parent != null && parent instanceof JComponent)
            searchProxies((JComponent) parent, proxies);
    }

    /**
     * Takes global focus owner in account
     */
    public boolean isFocusedComponent(JComponent comp) {
        return KeyboardManager.getInstance().getFocusOwner() == comp;
    }

    /**
     * Only proxies attached to comp itself are released, not those of its children; putting null
     * removes the client property.
     */
    public static void release(JComponent comp) {
        List<Proxy> proxies = (List<Proxy>) comp.getClientProperty(Proxy.PROXY_KEY);
        if (proxies != null) {
            for (int i = 0; i < proxies.size(); i++) {
                Proxy proxy = proxies.get(i);
                ArrayList<Class<? extends Proxy>> interfaces = new ArrayList<Class<? extends Proxy>>();
                listProxyInterfaces(proxy.getClass(), interfaces);
                for (int k = 0; k < interfaces.size(); k++) {
                    Class<? extends Proxy> proxyClass = interfaces.get(k);
                    ProxyAction action = proxyMap.get(proxyClass);
                    if (action != null)
                        action.cleanup(proxy);
                }
            }
            proxies.clear();
            comp.putClientProperty(Proxy.PROXY_KEY, null);
        }
    }


}
