/*
 * Wraps a source component and a DragAndDrop strategy as a Transferable and passes flavor listing
 * and flavor checks to that strategy. The data is produced only when a drop target requests it,
 * through drag(c, flavor).
 */
package com.dx.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class DXTransferable implements Transferable {
	private JComponent c;
	private DragAndDrop dragAndDrop;
	
	public DXTransferable(JComponent c, DragAndDrop dragAndDrop) {
		this.c = c;
		this.dragAndDrop = dragAndDrop;
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return dragAndDrop.getDragFlavors();
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return dragAndDrop.supportsDrag(flavor);		
	}
	
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {				
		return dragAndDrop.drag(c, flavor);		
	}	
}
