/*
 * Lazily created singleton that maps classes to server-side objects. Its creation alone marks the
 * process as the server, because isOnServer only checks whether getInstance has ever been called.
 */
package com.dx.net;

import java.util.HashMap;

public class RemoteObjectRepository {

    private static RemoteObjectRepository instance;

    /**
     * Holds one object per class; registering a class again replaces the earlier object.
     */
    private HashMap<Class, Object> objects = new HashMap<Class, Object>();

    private RemoteObjectRepository() {
    }

    public static RemoteObjectRepository getInstance() {
        if (instance == null) {
            instance = new RemoteObjectRepository();
        }
        return instance;
    }

    public static boolean isOnServer() {
        return instance != null;
    }

    public void register(Class clazz, Object object) {
        objects.put(clazz, object);
    }

    public Object getObject(Class clazz) {
        return objects.get(clazz);
    }
}
