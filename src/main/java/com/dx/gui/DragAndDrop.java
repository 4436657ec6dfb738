/*
 * Contract for a component's drag and drop handling. On the drop side it checks flavors and
 * accepts single objects or lists at a position. On the drag side it gives flavors and data,
 * decides whether an input event starts a drag, and is called back when an export finishes.
 */
package com.dx.gui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JComponent;

public interface DragAndDrop {
	public boolean supportsDrop(DataFlavor flavor);

	public boolean drop(Point pos, DataFlavor flavor, Object o);
	public boolean drop(Point pos, DataFlavor flavor, List list);

	public boolean supportsDrag(DataFlavor flavor);
	public Object drag(JComponent comp, DataFlavor flavor);
	public DataFlavor[] getDragFlavors();

	public boolean willDrag(InputEvent event, int action);

	public void exportDone(JComponent content, Transferable data,
			int action);


}
