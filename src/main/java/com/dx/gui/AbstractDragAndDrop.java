/*
 * Base for DragAndDrop handlers that holds the flavors a component can export and accept.
 * supportsDrag and supportsDrop match a flavor using equals against those arrays. Dropping a list
 * forwards each element to the per-object drop(Point, DataFlavor, Object) overload, which this
 * class leaves to subclasses. By default every drag is allowed and exportDone does nothing.
 */
package com.dx.gui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JComponent;

public abstract class AbstractDragAndDrop implements DragAndDrop
{
    private DataFlavor[] dragFlavors, dropFlavors;

    public AbstractDragAndDrop(DataFlavor[] dragFlavors, DataFlavor[] dropFlavors)
    {
        // Null arrays are replaced with empty ones, so the lookup loops simply return false.
        this.dragFlavors = dragFlavors == null ? new DataFlavor[0] : dragFlavors;
        this.dropFlavors = dropFlavors == null ? new DataFlavor[0] : dropFlavors;
    }

    protected AbstractDragAndDrop(DataFlavor dragFlavor, DataFlavor[] dropFlavors)
    {
        dragFlavors = new DataFlavor[] { dragFlavor };
        this.dropFlavors = dropFlavors;
    }

    protected AbstractDragAndDrop(DataFlavor[] dragFlavors, DataFlavor dropFlavor)
    {
        this.dragFlavors = dragFlavors;
        dropFlavors = new DataFlavor[] { dropFlavor };
    }

    protected AbstractDragAndDrop(DataFlavor dragFlavor, DataFlavor dropFlavor)
    {
        // A null single flavor becomes an empty array rather than an array holding null.
        dragFlavors = dragFlavor != null ? new DataFlavor[] { dragFlavor } : new DataFlavor[0];
        dropFlavors = dropFlavor != null ? new DataFlavor[] { dropFlavor } : new DataFlavor[0];
    }

    @Override
    public boolean drop(Point location, DataFlavor flavor, List objects)
    {
        // Results of the per-object drops are not checked, and the method returns true even for an
        // empty list.
        for (int i = 0; i < objects.size(); i++)
        {
            Object o = objects.get(i);
            drop(location, flavor, o);
        }

        return true;

    }

    @Override
    public boolean supportsDrop(DataFlavor flavor)
    {
        for (int i = 0; i < dropFlavors.length; i++)
        {
            DataFlavor dropFlavor = dropFlavors[i];
            // The first equal flavor ends the search.
            if (dropFlavor.equals(flavor))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean supportsDrag(DataFlavor flavor)
    {
        for (int i = 0; i < dragFlavors.length; i++)
        {
            DataFlavor dragFlavor = dragFlavors[i];
            if (dragFlavor.equals(flavor))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public DataFlavor[] getDragFlavors()
    {
        // Returns the stored array itself, not a copy.
        return dragFlavors;
    }

    @Override
    public boolean willDrag(InputEvent e, int action)
    {
        return true;
    }

    @Override
    public void exportDone(JComponent source, Transferable data, int action)
    {
    }
}
