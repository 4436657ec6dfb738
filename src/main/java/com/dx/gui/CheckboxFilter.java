/*
 * A check box bound to a CheckboxSearchFilter: it takes its label and initial state from the
 * filter and calls filter(selected) each time the user toggles it.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

public class CheckboxFilter extends JCheckBox implements ActionListener
{
    private CheckboxSearchFilter filter;

    public CheckboxFilter(final CheckboxSearchFilter filter)
    {
        this.filter = filter;
        setText(filter.getName());
        setSelected(filter.defaultSelected());
        addActionListener(this);
        setOpaque(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The state is read now, and the filter runs in a later event-queue task, so click
        // handling finishes before filtering starts.
        final boolean selected = isSelected();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                filter.filter(selected);
            }
        });
    }

    public CheckboxSearchFilter getFilter()
    {
        return filter;
    }
}
