/*
 * A JComboBox used only to show one value in combo-box style. Its model always holds exactly one
 * element, the value's string form, and ignores selections, so only setValue changes what is
 * shown. setUI and setBackground restyle the child components the UI adds.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComboBoxUI;

/**
 * Egendesign combo-boks-renderer
 */
public class ComboRenderer extends JComboBox
{
    private Model model = new Model();

    public ComboRenderer()
    {
        setModel(model);
    }

    public void setUI(ComboBoxUI ui)
    {
        // The UI installs the child components, so the border is stripped from the arrow button
        // after each install.
        super.setUI(ui);
        for(int i = 0; i < getComponentCount(); i++)
        {
            Component component = getComponent(i);
            if(component instanceof AbstractButton)
            {
                ((AbstractButton) component).setBorder(new EmptyBorder(0, 0, 0, 0));
            }
        }
    }

    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        for(int i = 0; i < getComponentCount(); i++)
        {
            Component component = getComponent(i);
            // The arrow button keeps its own colour, while the other children take the new
            // background.
            if(!(component instanceof AbstractButton))
            {
                component.setBackground(bg);
            }
        }
    }

    public void setValue(Object value)
    {
        model.setValue(value);
    }

    private class Model extends AbstractListModel implements ComboBoxModel
    {
        private Object value;

        public void setValue(Object value)
        {
            this.value = value;
            // Tells the views that row 0 changed, so the shown value is refreshed.
            fireContentsChanged(this, 0, 0);
        }

        public int getSize()
        {
            return 1;
        }

        public Object getElementAt(int index)
        {
            // null is shown as an empty string, while getSelectedItem returns the raw value.
            return value == null ? "" : value.toString();
        }

        public void setSelectedItem(Object anItem)
        {
        }

        public Object getSelectedItem()
        {
            return value;
        }
    }
}
