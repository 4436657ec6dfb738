/*
 * Tracks whether a check box differs from a saved baseline, which is its state at construction or
 * at the last clearChanges. Every action event on the box notifies the change listeners.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckboxChange extends AbstractChange implements ActionListener
{
    private boolean origValue;
    private JCheckBox checkBox;

    public CheckboxChange(JCheckBox checkBox)
    {
        this(checkBox, null);
    }

    public CheckboxChange(JCheckBox checkBox, ChangeListener listener)
    {
        if(listener != null)
        {
            addChangeListener(listener);
        }
        this.checkBox = checkBox;
        origValue = checkBox.isSelected();
        checkBox.addActionListener(this);
    }

    public boolean isChanged()
    {
        return checkBox.isSelected() != origValue;
    }

    /**
     * Accepts the current state as the new baseline without notifying listeners.
     */
    public void clearChanges()
    {
        origValue = checkBox.isSelected();
    }

    public void actionPerformed(ActionEvent e)
    {
        fireChange();
    }
}
