/*
 * Callback that Resolution invokes after its date or resolution changes.
 */
package com.dx.efestival.gui;

public interface ResolutionChangeListener
{
    public void resolutionChanged(Resolution resolution);
}
