/*
 * Tracks whether a combo box's selection differs from a baseline, and every action event notifies
 * the change listeners. The baseline starts as null rather than the initial selection, so
 * isChanged reports true for any selected item until clearChanges is called.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class ComboBoxChange extends AbstractChange implements ActionListener
{
    private Object origValue;
    private JComboBox comboBox;

    public ComboBoxChange(JComboBox comboBox)
    {
        this(comboBox, null);
    }

    public ComboBoxChange(JComboBox comboBox, ChangeListener listener)
    {
        this.comboBox = comboBox;
        if(listener != null)
        {
            addChangeListener(listener);
        }
        comboBox.addActionListener(this);
    }

    public boolean isChanged()
    {
        Object value = comboBox.getSelectedItem();
        // Changed when exactly one side is null, or when both are non-null and not equal.
        return (origValue != null && value == null) ||
                (origValue == null && value != null) ||
                (origValue != null && value != null && !origValue.equals(value));
    }

    public void clearChanges()
    {
        origValue = comboBox.getSelectedItem();
        // Resetting also notifies listeners, so they see the cleared state.
        fireChange();
    }

    public void actionPerformed(ActionEvent e)
    {
        fireChange();
    }
}
