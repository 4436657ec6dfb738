/*
 * Extra data that DXComboBox and DXComboRenderer read for the combo name and the show-all label.
 */
package com.dx.gui;

public interface DXComboModel {
    public String getComboName();
    public String getShowAllText();
}
