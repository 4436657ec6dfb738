/*
 * Highlights the table row under the pointer during a drag and hands drops to the table's
 * TransferHandler. Each dragEnter and dragOver first asks supports() whether the data can be
 * imported. paintDropRow then works out the row from the pointer's y and repaints the old and new
 * rows straight onto the table's graphics, with lastRow holding the highlighted row or -1. A drop
 * clears the highlight with a full repaint before importing.
 */
package com.dx.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The constructor leaves this target unattached to any component.
 */
public class DXDropTarget extends DropTarget {
    private int lastRow = -1;
    private DropTarget origTarget;
    private JTable table;
    private CellRendererPane cellRendererPane;

    public DXDropTarget(JTable table) throws HeadlessException {
        this.table = table;
        // Expects the table's first child to be its CellRendererPane; any other child fails the
        // cast.
        this.cellRendererPane = (CellRendererPane) table.getComponent(0);
    }

    @Override
    public synchronized void dragEnter(DropTargetDragEvent dtde) {
        super.dragEnter(dtde);
        if (supports(dtde)) {
            paintDropRow(dtde);
        }
    }

    /**
     * Assumes every row has the table's single row height, and the strict bounds make a y on a row
     * border give -1. For example, with height 16, y 20 gives row 1 and y 16 gives -1.
     */
    public int getRowForY(int y) {
        TableModel model = table.getModel();
        int height = table.getRowHeight();
        for (int i=0; i < model.getRowCount(); i++) {
            if (y > i*height && y < (i*height + height)) {
                return i;
            }
        }
        return -1;
    }

    private void paintDropRow(DropTargetDragEvent dtde) {
        Point location = dtde.getLocation();
        TransferHandler xfer = table.getTransferHandler();
        if (xfer instanceof DXTransferHandler) {
            ((DXTransferHandler) xfer).updateLocation(location);
        }
        int row = getRowForY(location.y);
        // Outside any row the old highlight is removed. Inside a new row the old one is unpainted
        // before the new one is painted, and the same row is left alone.
        if (row < 0) {
            if (lastRow >= 0) {
                paintRow(lastRow, false);
                lastRow = -1;
            }
        }
        else {
            if (!isSameRow(row)) {
                if (lastRow >= 0) {
                    paintRow(lastRow, false);
                }

                lastRow = row;
                paintRow(row, true);
            }
        }
    }

    private void paintRow(int row, boolean dropOver) {
        int cols = table.getColumnModel().getColumnCount();
        // A selected row keeps its selected look when un-highlighted, since the drop highlight
        // reuses the renderer's selected state.
        dropOver |= isSelectedRow(row);

        // paint each cell of the row, clearing it first when not highlighted
        for (int col=0; col < cols; col++) {
            TableCellRenderer renderer = table.getCellRenderer(row, col);
            Component rendererComp = renderer.getTableCellRendererComponent(table, table.getModel().getValueAt(row, col), dropOver, false, row, col);
            Rectangle rect = table.getCellRect(row, col, true);
            Graphics g = table.getGraphics();

            if (!dropOver)
                cellRendererPane.paintComponent(g, null, table, rect.x, rect.y, rect.width, rect.height, true);
            cellRendererPane.paintComponent(g, rendererComp, table, rect.x, rect.y, rect.width, rect.height, true);
        }
    }

    private boolean isSelectedRow(int row) {
        int[] rows = table.getSelectedRows();
        for (int i=0; i < rows.length; i++) {
            int selectedRow = rows[i];
            if (selectedRow == row) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameRow(int row) {
        return row == lastRow;
    }


    @Override
    public synchronized void dragOver(DropTargetDragEvent dtde) {
        super.dragOver(dtde);
        if (supports(dtde)) {
            paintDropRow(dtde);
        }
    }

    @Override
    public synchronized void dragExit(DropTargetEvent dte) {
        if (lastRow >= 0) {
        }
    }

    private boolean supports(DropTargetDragEvent dtde) {
        TransferHandler xfer = table.getTransferHandler();
        // The drag is accepted as a copy first and rejected afterwards when the handler won't
        // import it.
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
        boolean supports;
        // A DXTable with a DXTransferHandler gets a location-aware check; other tables only check
        // the data flavors.
        if (table instanceof DXTable && xfer instanceof DXTransferHandler) {
            supports = ((DXTransferHandler) xfer).willImport(table, dtde.getLocation(), dtde.getTransferable().getTransferDataFlavors());
        }
        else {
            supports = xfer.canImport(table, dtde.getTransferable().getTransferDataFlavors());
        }
        if (!supports) {
            dtde.rejectDrag();
        }
        return supports;
    }

    @Override
    public synchronized void drop(DropTargetDropEvent dtde) {
        TransferHandler xfer = table.getTransferHandler();
        Transferable transferable = dtde.getTransferable();

        // Resets the highlight before importing, so a later drag starts with no row marked.
        if (lastRow >= 0) {
            table.repaint();
            lastRow = -1;
        }

        if (xfer.canImport(table, transferable.getTransferDataFlavors())) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            // The drop is reported complete or failed according to importData's result.
            if (xfer.importData(table, transferable)) {
                dtde.dropComplete(true);
            } else {
                dtde.dropComplete(false);
            }
        }
    }
}
