/*
 * Callback that receives a selected object of type T.
 */
package com.dx.efestival.gui;

public interface SelectedListener<T> 
{
	public void objectSelected(T object);
}
