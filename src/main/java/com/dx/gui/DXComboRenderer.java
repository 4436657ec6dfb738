/*
 * Renders DXComboBox rows. It replaces the null row at index 0 with a name or show-all label, and
 * shows a prompt in the closed box when no real item is selected. Labels come from the box's name
 * and, when the real model is a DXComboModel, from its texts.
 */
package com.dx.gui;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class DXComboRenderer extends DefaultListCellRenderer {

    private DXComboBox comboBox;

    public DXComboRenderer(DXComboBox comboBox) {
        this.comboBox = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        ComboBoxModel realModel = comboBox.getRealModel();
        // Row 0 is the extra null row. It shows the show-all text when the box has a name and a
        // DXComboModel, otherwise the name, or a single space.
        if (index == 0) {
            String name = comboBox.getName();
            if (name != null && realModel instanceof DXComboModel) {
                name = ((DXComboModel) realModel).getShowAllText();
            }
            value = name != null ? name : " ";
        } else if (index < 0 && comboBox.getSelectedIndex() <= 0)  {
            String name = null;
            if (realModel instanceof DXComboModel)  {
                name = ((DXComboModel) realModel).getComboName();
            }
            value = name != null ? "Velg " + name : "Velg...";
        }
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        return this;
    }
}
