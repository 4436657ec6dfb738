/*
 * Renders list cells with the default look, then replaces the text of a ListRendererElement with
 * its renderer text and, when icons is on, its icon. A null value shows nullText.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class DXListRenderer extends DefaultListCellRenderer {
    private boolean icons = false;
    private String nullText;

    public DXListRenderer() {
        this(false, "");
    }

    public DXListRenderer(String nullText) {
        this(false, nullText);
    }


    public DXListRenderer(boolean icons, String nullText) {
        this.icons = icons;
        this.nullText = nullText;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ListRendererElement) {
            ListRendererElement element = (ListRendererElement) value;
            setText(element.getRendererText());
            if (icons) {
                ImageIcon icon = element.getRendererIcon();
                // A missing icon becomes a blank 12 by 12 one, so the text stays in line with
                // items that have icons.
                setIcon(icon == null ? GuiUtil.createEmptyIcon(12,12) : icon);
            }
        }
        else if (value == null && nullText != null && nullText.length() > 0) {
            setText(nullText);
        }
        return this;
    }
}
