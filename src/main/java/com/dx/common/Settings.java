/*
 * Holds the application's key/value settings as one shared instance backed by an XML properties
 * file. The instance loads the file on first use, copies its entries into the system properties,
 * and serves typed reads with defaults. Each setValue updates the table, notifies the listeners
 * registered for that key, and then writes the whole table back on a new background thread.
 * setValue and flush both lock on the properties object.
 */
package com.dx.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Settings {

    private Properties properties;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Settings instance;

    /**
     * Listeners grouped by setting name; a listener added twice is kept twice and notified twice.
     */
    private HashMap<String, List<SettingsListener>> listeners = new HashMap<String, List<SettingsListener>>();

    private Settings() {
        properties = new Properties();
        // The data storage path is tried first, then the working directory; if neither file exists
        // the table starts empty.
        File settings = new File(Util.getDataStoragePath(), "settings.xml");
        if (!settings.exists()) {
            settings = new File(Util.getWorkingDirectory(), "settings.xml");
        }
        if (settings.exists()) {
            try {
                properties.loadFromXML(new FileInputStream(settings));
            } catch (IOException e) {
                //ignore - the settings stay empty if the file can't be read
            }
        }


        // Also set the system properties
        Properties systemProps = new Properties(System.getProperties());
        // The current system properties become defaults of a new table and each loaded key is set
        // on top, so a loaded setting overrides a system property of the same name while all
        // others stay visible through the defaults.
        Iterator<Object> iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            systemProps.setProperty(key, properties.getProperty(key));
        }
        System.setProperties(systemProps);

    }

    private void save() {
        // Each change starts a fresh thread so the caller does not wait on disk; failures go to
        // ExceptionHandler rather than back to the caller, and several quick changes start several
        // threads that each write the whole table.
        new Thread(new Runnable() {
            public void run() {
                try {
                    flush();
                } catch (IOException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }).start();
    }

    public static void main(String[] args) {
        System.out.println(getInstance().getValue("yo"));
    }

    public void addSettingsListener(String key, SettingsListener listener) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<SettingsListener>();
            this.listeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    public void removeSettingsListener(String key, SettingsListener listener) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    private void fireSettingChanged(String key, Object oldValue, Object newValue) {
        List<SettingsListener> listeners = this.listeners.get(key);
        if (listeners != null) {
            // Listeners run in the order added, on the thread calling setValue, while it still
            // holds the properties lock.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).settingChanged(key, oldValue, newValue);
            }
        }
    }

    public static boolean settingsFileExists() {
        // True if a file exists in either place the constructor looks.
        return new File(Util.getDataStoragePath(), "settings.xml").exists() || new File(Util.getWorkingDirectory(), "settings.xml").exists();
    }

    public void flush() throws IOException {

        // Always writes to the data storage path, even when the settings were loaded from the
        // working directory.
        File settings = new File(Util.getDataStoragePath(), "settings.xml");
        // The lock keeps this write from interleaving with another flush or with a setValue.
        synchronized (properties) {
            if (!settings.exists()) {
                settings.createNewFile();
            }
            // store new properties.
            properties.storeToXML(new FileOutputStream(settings), "Dette er lagret oppsett");
        }

    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getValue(String name, String defaultValue) {
        String value = properties.getProperty(name);
        // Any stored value wins over the default; the default is used only when the key is absent.
        return value != null ? value : defaultValue;
    }

    public String getValue(String name) {
        return getValue(name, null);
    }

    public boolean getValueAsBoolean(String name, boolean defaultValue) {
        // Boolean.valueOf yields true only for the text true in any letter case; any other stored
        // text reads as false.
        return Boolean.valueOf(getValue(name, String.valueOf(defaultValue)));
    }

    public int getValueAsInteger(String name, int defaultValue) {
        // Throws NumberFormatException if the stored text is not a whole number.
        return Integer.valueOf(getValue(name, String.valueOf(defaultValue)));
    }

    public void setValue(String name, String value) {
        synchronized (properties) {
            // The old value is null when the key was unset, and listeners receive it that way.
            Object oldValue = properties.get(name);
            // Properties rejects a null value with a NullPointerException, before any listener is
            // told.
            properties.setProperty(name, value);
            fireSettingChanged(name, oldValue, value);
        }
        // Saving starts after the lock is released, so the background flush can take it.
        save();
    }

    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue(String name, int value) {
        setValue(name, String.valueOf(value));
    }
}
