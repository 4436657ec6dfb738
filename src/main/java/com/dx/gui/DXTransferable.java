/*
 * Transferable that passes every flavor query and data request to a DragAndDrop helper. It hands
 * on the source component so that the helper builds the dragged data only when a drop target asks
 * for it.
 */
package com.dx.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class DXTransferable implements Transferable {
    private JComponent component;
    private DragAndDrop dragAndDrop;

    public DXTransferable(JComponent component, DragAndDrop dragAndDrop) {
        this.component = component;
        this.dragAndDrop = dragAndDrop;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return dragAndDrop.getDragFlavors();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return dragAndDrop.supportsDrag(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The data is produced again on each call and is never cached here.
        return dragAndDrop.drag(component, flavor);
    }
}
