package com.dx.gui;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;

/**
 * ChangeObject to track changes to selected AbstractButton in a ButtonGroup.
 */
public class ButtonGroupChange extends AbstractChange implements javax.swing.event.ChangeListener
{
    private ButtonGroup group;
    private AbstractButton origSelected;
    private AbstractButton selected;

    /**
     * Creates a new ButtonGroupChange using the given ButtonGroup as group to track changes for.
     * 
     * @param group ButtonGroup to register to.
     */
    public ButtonGroupChange(ButtonGroup group)
    {
        this(group, null);
    }

    /**
     * Creates a new ButtonGroupChange using the given ButtonGroup as group to track changes for.
     * 
     * @param group ButtonGroup to register to.
     * @param l     ChangeListener to register.
     */
    public ButtonGroupChange(ButtonGroup group, ChangeListener l)
    {
        this.group = group;

        if (l != null)
        {
            addChangeListener(l);
        }

        // If several buttons report selected, the last one becomes the original selection; if none
        // does, both stay null.
        Enumeration<AbstractButton> enumeration = group.getElements();
        while (enumeration.hasMoreElements())
        {
            AbstractButton button = enumeration.nextElement();
            if (button.isSelected())
            {
                origSelected = button;
                selected = button;
            }
            button.addChangeListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChanged()
    {
        // Compared by identity: selecting the original button again counts as no change.
        return selected != origSelected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearChanges()
    {
        // The current selection becomes the new baseline for isChanged.
        origSelected = selected;
    }

    public void stateChanged(ChangeEvent e)
    {
        AbstractButton button = (AbstractButton)e.getSource();
        // Deselect events and repeated events for the current button are ignored, so each new
        // selection fires exactly one change.
        if (button.isSelected() && button != selected)
        {
            selected = button;
            fireChange();
        }
    }
}
