/*
 * Routes focus and update notifications from components to shared ProxyActions. Components attach
 * Proxy objects under a client property with applyCapabilities, and each action is registered
 * against a Proxy interface. componentFocused and componentUpdated queue a component; a worker
 * thread started by the instance drains the queue and schedules doUpdate on the Swing event
 * thread. doUpdate walks the component and its ancestors, finds each proxy's Proxy interfaces and
 * passes the proxy to the action registered for each one. release undoes an attachment by letting
 * the matching actions clean up and removing the property.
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
 * Singleton som holder på proxies.
 * 
 * For å bruke Proxies trenger man ganske enkelt 
 *   Add proxy interface
 *   Add proxy object to component
 *   Create Proxy Action
 *   Implement the invoking of appropriate methods in proxy
 *   Attach proxy action to global action map or menu.
 * 
 *
 */
public class Proxies implements Runnable {
    /**
     * Maps each Proxy interface to one action. A second registration for the same interface
     * replaces the first.
     */
    private static HashMap<Class<? extends Proxy>, ProxyAction> proxyMap = new HashMap<Class<? extends Proxy>, ProxyAction> ();
    private static Proxies instance = null;
    /**
     * The queue of components waiting for an update. It is also the monitor the worker thread
     * waits on and producers notify.
     */
    private ArrayList<JComponent> focused = new ArrayList<JComponent>();
    private ArrayList<JComponent> updated = new ArrayList<JComponent>();
    private ArrayList<ProxyAction> currentActions = new ArrayList<ProxyAction>();
    
    public Proxies() {
        // Each construction starts a worker thread running run(). getInstance keeps that to one
        // thread for callers that go through it.
        new Thread(this, "Proxy-Update").start();
    }
    
    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances, each with
     * its own worker thread.
     */
    public synchronized static Proxies getInstance() {
        if(instance == null) {
            instance = new Proxies();
        }
        return instance;
    }

    static public void componentFocused(JComponent comp) {
        // A focus change is handled exactly like an update: both just queue the component.
        componentUpdated(comp);
    }

    static public void componentUpdated(JComponent comp) {
        Proxies instance = getInstance();
        // Adding and notifying under the queue's lock pairs with the wait in run, so a component
        // queued while the worker is busy is still picked up. Duplicates are not filtered, so a
        // component queued twice is updated twice.
        synchronized(instance.focused) {
            instance.focused.add(comp);
            instance.focused.notify();
        }
    }
    
    @SuppressWarnings("unchecked")
    static public void applyCapabilities(JComponent comp, Proxy proxy) {
        // The list stored under this client property is the one read by searchProxies and release.
        // Adding the same proxy twice stores it twice.
        List<Proxy> proxies = (List<Proxy>)comp.getClientProperty("PROXY_KEY");
        if(proxies == null) {
            proxies = new ArrayList<Proxy>();
            comp.putClientProperty("PROXY_KEY", proxies);
        }
        
        proxies.add(proxy);
    }
    
    static public void registerProxyAction(ProxyAction action, Class<? extends Proxy> proxy) {
        proxyMap.put(proxy, action);
    }
    
    /**
     * Collects every Proxy-extending interface declared directly by the class or any of its
     * superclasses. For example, a class implementing DeleteProxy whose superclass implements
     * SaveProxy yields both. Interfaces reached only through other interfaces are not found,
     * because getInterfaces lists direct ones only.
     */
    @SuppressWarnings("unchecked")
    static private void listProxyInterfaces(Class proxyClass, List<Class<? extends Proxy>> proxyInterfaces) {
        Class[] interfaces = proxyClass.getInterfaces();
        for(int i = 0; i < interfaces.length; i++) {
            Class anInterface = interfaces[i];
            if(Proxy.class.isAssignableFrom((Class<?>)anInterface)) {
                proxyInterfaces.add(anInterface);
            }
        }
        
        Class<?> superclass = proxyClass.getSuperclass();
        // Recursion stops at Object or at a null superclass, such as for an interface or primitive
        // class.
        if(superclass != null && superclass != Object.class) {
            listProxyInterfaces(superclass, proxyInterfaces);
        }
    }

    public void run() {
        for(;;) {
            ArrayList<JComponent> copy = new ArrayList<JComponent>();
            synchronized (focused) {
                // Waits only when the queue is empty. An interrupt or spurious wakeup falls
                // through and copies whatever is queued, possibly nothing, then loops again.
                if(focused.size() == 0) {
                    try {
                        focused.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Copied and cleared under the lock so the UI thread can keep queueing while the
                // actions are updated.
                copy.addAll(focused);
                focused.clear();
            }
    
            currentActions.clear();
    
            // Each queued component gets its own event-thread task. Any exception from doUpdate
            // goes to ExceptionHandler instead of escaping that task.
            for(int j = 0; j < copy.size(); j++) {
                final JComponent comp = copy.get(j);
                SwingUtilities.invokeLater(new Runnable () {
                    public void run() {
                        try {
                            doUpdate(comp);
                        }
                        catch(Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs doUpdate for the current AWT focus owner directly on the event thread, bypassing the
     * queue. SaveAction calls it when its save dialog closes.
     */
    public void update() {
        final Component focusOwner = KeyboardFocusManager.
            getCurrentKeyboardFocusManager().getFocusOwner();
        
        if(focusOwner instanceof JComponent) {
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    doUpdate((JComponent)focusOwner);
                }
            });            
        }
    }

    /**
     * Actions whose needsFocus is true are disabled when the component is not the
     * KeyboardManager's focus owner. Those returning false, such as SaveAction, are notified
     * regardless.
     */
    private void doUpdate(JComponent comp) {
        boolean focused = isFocusedComponent(comp);
        
        if(comp == null) {
            return;
        }
        
        List<Proxy> proxies = new ArrayList<Proxy>();
        // Proxies are gathered from the component first, then from each ancestor up to the first
        // parent that is not a JComponent. So an inner component's proxy reaches an action before
        // an ancestor's proxy.
        searchProxies(comp, proxies);
        for(int i = 0; i < proxies.size(); i++) {
            Proxy proxy = proxies.get(i);
            ArrayList<Class<? extends Proxy>> interfaces = new ArrayList<Class<? extends Proxy>>();
            listProxyInterfaces(proxy.getClass(), interfaces);
            for(int k = 0; k < interfaces.size(); k++) {
                Class<? extends Proxy> proxyClass = interfaces.get(k);
                ProxyAction action = proxyMap.get(proxyClass);
                if(action != null) {
                    if(action.needsFocus() && !focused) {
                        action.setEnabled(false);
                    }
                    else {
                        action.doProxyComponentFocused(comp, proxy);
                    }
                }
            }
        }
    }

    
    /**
     * Samler proxies fra komponenten og alle foreldrene oppover i treet.
     * @param comp
     * @param proxies
     */
    @SuppressWarnings("unchecked")
    private void searchProxies(JComponent comp, List<Proxy> proxies) {
        List<Proxy> pr = (List<Proxy>)comp.getClientProperty("PROXY_KEY");
        if(pr != null) {
            proxies.addAll(pr);
        }

        Container parent = comp.getParent();
        if(parent != null && parent instanceof JComponent) {
            searchProxies((JComponent)parent, proxies);
        }
    }
    

    /**
     * Compares against KeyboardManager's focus owner, not the KeyboardFocusManager that update
     * uses.
     */
    public boolean isFocusedComponent(JComponent comp) {
        KeyboardManager km = KeyboardManager.getInstance();
        Component focusOwner = km.getFocusOwner();
        if(focusOwner == comp) {
            return true;
        }
        return false;
    }
    
    /**
     * Release a component for proxy actions.
     * @param comp
     */
    @SuppressWarnings("unchecked")
    static public void release(JComponent comp) {
        List<Proxy> proxies = (List<Proxy>)comp.getClientProperty("PROXY_KEY");
        if(proxies != null) {
            for(int i = 0; i < proxies.size(); i++) {
                Proxy proxy = proxies.get(i);
                ArrayList<Class<? extends Proxy>> interfaces = new ArrayList<Class<? extends Proxy>>();
                listProxyInterfaces(proxy.getClass(), interfaces);
                for(int k = 0; k < interfaces.size(); k++) {
                    Class<? extends Proxy> proxyClass = interfaces.get(k);
                    ProxyAction action = proxyMap.get(proxyClass);
                    if(action != null) {
                        action.cleanup(proxy);
                    }
                }                
            }
            
            // The list is cleared as well as unset, so anything still holding the same list sees
            // it empty.
            proxies.clear();
            comp.putClientProperty("PROXY_KEY", null);
        }
    }
}
