/*
 * Decides whether a value is accepted by a filtered combo model.
 */
package com.dx.gui;

public interface ComboFilter 
{
   public boolean accept(DXFilteredComboModel model, Object value);

}
