/*
 * Keeps application settings in a Properties set loaded from settings.xml, looked up first under
 * the data storage path and then in the working directory. Every loaded key is also copied into
 * the system properties. Reads come straight from the set, with string defaults and boolean or
 * integer conversion. setValue updates a key, notifies that key's listeners and then saves
 * asynchronously. Saves always write to the data storage path, even when the file was read from
 * the working directory.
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

public class Settings
{
	private Properties						properties;

	private static Settings					instance;

	private HashMap<String, List<SettingsListener>>	listeners	= new HashMap<String, List<SettingsListener>>();

	private Settings()
	{
		properties = new Properties();

		File settings = new File(Util.getDataStoragePath(), "settings.xml");
		if (!settings.exists())
			settings = new File(Util.getWorkingDirectory(), "settings.xml");

		if (settings.exists())
		{
			try
			{
				// A read failure is ignored, so getters fall back to their defaults for any key
				// that was not loaded.
				properties.loadFromXML(new FileInputStream(settings));
			}
			catch (IOException cause)
			{
			}
		}

		// The current system properties serve only as defaults of this new set. After
		// setProperties, existing values stay visible through lookups, and the loaded keys
		// override them.
		Properties systemProps = new Properties(System.getProperties());

		Iterator<Object> iterator = properties.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = (String) iterator.next();
			System.out.println(String.format("Adding %s -> %s to System.properties", key, properties.getProperty(key)));
			systemProps.setProperty(key, properties.getProperty(key));
		}

		System.setProperties(systemProps);
	}

	private void save()
	{
		// Each save runs on its own new thread. flush serialises the writes on the properties
		// lock.
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					flush();
				}
				catch (IOException e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}).start();
	}

	public static void main(String[] args)
	{
		System.out.println(Settings.getInstance().getValue("yo"));
	}

	public void addSettingsListener(String key, SettingsListener listener)
	{
		// A key's listener list is created on first registration. A listener added twice is called
		// twice.
		List<SettingsListener> listeners = this.listeners.get(key);
		if (listeners == null)
		{
			listeners = new ArrayList<SettingsListener>();
			this.listeners.put(key, listeners);
		}

		listeners.add(listener);
	}

	public void removeSettingsListener(String key, SettingsListener listener)
	{
		List<SettingsListener> listeners = this.listeners.get(key);

		if (listeners != null)
		{
			listeners.remove(listener);
		}
	}

	private void fireSettingChanged(String key, Object oldValue, Object newValue)
	{
		List<SettingsListener> listeners = this.listeners.get(key);

		if (listeners != null)
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).settingChanged(key, oldValue, newValue);
			}
		}
	}

	public static boolean settingsFileExists()
	{
		return (new File(Util.getDataStoragePath(), "settings.xml").exists() ||
					new File(Util.getWorkingDirectory(), "settings.xml").exists());
	}

	public void flush() throws IOException
	{
		File settings = new File(Util.getDataStoragePath(), "settings.xml");

		synchronized (properties)
		{
			if (!settings.exists())
			{
				settings.createNewFile();
			}

			properties.storeToXML(new FileOutputStream(settings), "Dette er lagret oppsett");
		}
	}

	public static Settings getInstance()
	{
		if (instance == null)
		{
			instance = new Settings();
		}

		return instance;
	}

	public String getValue(String name, String defaultValue)
	{
		String value = properties.getProperty(name);

		return (value != null) ? value : defaultValue;
	}
	
	public String getValue(String name)
	{
		return getValue(name, null);
	}

	/**
	 * Any text other than "true", compared case-insensitively, reads as false. For example, "yes"
	 * gives false.
	 */
	public boolean getValueAsBoolean(String name, boolean defaultValue)
	{
		return Boolean.valueOf(getValue(name, String.valueOf(defaultValue)));
	}
	
	public int getValueAsInteger(String name, int defaultValue)
	{
		// "12" gives 12, but a non-numeric stored value such as "abc" throws
		// NumberFormatException.
		return Integer.valueOf(getValue(name, String.valueOf(defaultValue)));
	}

	public void setValue(String name, String value)
	{
		synchronized (properties)
		{
			Object oldValue = properties.get(name);
			properties.setProperty(name, value);
			
			// Listeners run while the properties lock is held and before the save thread starts.
			// oldValue is null when the key is new.
			fireSettingChanged(name, oldValue, value);
		}

		save();
	}

	public void setValue(String name, boolean value)
	{
		setValue(name, String.valueOf(value));
	}
	
	public void setValue(String name, int value)
	{
		setValue(name, String.valueOf(value));
	}
}
