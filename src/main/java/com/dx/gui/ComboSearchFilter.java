/*
 * Table search filter that is also a combo box model, filterable by a value.
 */
package com.dx.gui;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

public interface ComboSearchFilter extends TableSearchFilter, ListModel, ComboBoxModel
{
   public void filter(Object value);
   
   public String getDescription();
}
