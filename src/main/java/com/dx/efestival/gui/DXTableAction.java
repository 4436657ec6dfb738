/*
 * A callback that receives an object of type T to configure.
 */
package com.dx.efestival.gui;

public interface DXTableAction<T> {
	public void configure(T object);
}
