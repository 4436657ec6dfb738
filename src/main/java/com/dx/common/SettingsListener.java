/*
 * Notified with a key's old and new value after that setting changes.
 */
package com.dx.common;

public interface SettingsListener
{
	public void settingChanged(String key, Object oldValue, Object newValue);
}
