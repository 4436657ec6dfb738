/*
 * Adapts Swing's TransferHandler to a DragAndDrop strategy that decides which drops are accepted,
 * whether a drag starts, what data is offered and what happens after an export. Imports pass along
 * the last point given to updateLocation, which is null until that method is called.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DXTransferHandler extends TransferHandler {
	private DragAndDrop dragAndDrop;
	private Point location = null;
	
	public DXTransferHandler(DragAndDrop dragAndDrop) {
		this.dragAndDrop = dragAndDrop;		
	}
	
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		for (int i = 0; i < transferFlavors.length; i++) {
			DataFlavor flavor = transferFlavors[i];
			if (dragAndDrop.supportsDrop(flavor))
				return true;			
		}		
		return false;
	}	
	
	/**
	 * Uses the first flavor, in the transferable's order, that DragAndDrop can drop. List data
	 * goes to the List overload of drop and anything else to the Object overload; the cast picks
	 * the overload at compile time. Any exception is shown through GuiUtil.showError and the
	 * import returns false.
	 */
	public boolean importData(JComponent comp, Transferable t) {
		DataFlavor[] flavors = t.getTransferDataFlavors();
		try {
			for (int i = 0; i < flavors.length; i++) {
				DataFlavor flavor = flavors[i];
				if (dragAndDrop.supportsDrop(flavor)) {					
					Object data = t.getTransferData(flavor);
					if (data instanceof List) {
						List list = (List) data;
						return dragAndDrop.drop(location, flavor, list);
					} else 
						return dragAndDrop.drop(location, flavor, data);
				}
			} 
			return false;
		} catch(Exception e) {
			GuiUtil.showError(e);
		}
		return false;
	}
	
	public int getSourceActions(JComponent c) {
		// Only copy is offered, whatever the drag gesture.
		return COPY;
	}
	
	protected void exportDone(JComponent source, Transferable data, int action) {
		dragAndDrop.exportDone(source, data, action);
		System.out.println(action);
		super.exportDone(source, data, action);
	}
	
	public void updateLocation(Point location) {
		this.location = location;
	}
	
	/**
	 * A drag starts only when DragAndDrop.willDrag accepts the event and the action.
	 */
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		if (dragAndDrop.willDrag(e, action))
			super.exportAsDrag(comp, e, action);			
	}
	
	protected Transferable createTransferable(JComponent c) {
		return new DXTransferable(c, dragAndDrop);
	}
	
	/**
	 * The location is ignored; acceptance depends only on the flavors.
	 */
	public boolean willImport(JComponent comp, Point location, DataFlavor[] transferable) {
		return canImport(comp, transferable);		
	}	
}
