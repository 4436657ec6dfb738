package com.dx.ebillett.gui;

/**
 * 
 * Grensesnitt for å lytte på endringer
 *
 */
public interface ChangeListener {

	/**
	 * Both arguments are untyped, so listeners must know what they receive.
	 */
	public abstract void change(Object item, Object value);
}
