/*
 * Draws light gray vertical lines between table columns over the viewport's content. When the view
 * is a JTable, the viewport listens to its column model and repaints on any column change, so the
 * lines follow resizing, moving, adding and removing. Painting shifts the lines by the horizontal
 * scroll position; an optional line can also be drawn at the left edge.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StripedViewport extends JViewport implements TableColumnModelListener {
    private JTable table;
    private boolean drawFirstLine;

    public StripedViewport() {
        this(null);
    }

    public StripedViewport(Component view) {
        setView(view);
        setOpaque(false);
    }

    @Override
    public void setView(Component view) {
        if(table != null) {
            // The listener is detached from the previous table's column model first, so an old
            // table no longer triggers repaints.
            table.getColumnModel().removeColumnModelListener(this);
        }
        if(view instanceof JTable) {
            table = (JTable)view;
            table.getColumnModel().addColumnModelListener(this);
        }
        super.setView(view);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if(table != null) {
            Rectangle visibleRect = table.getVisibleRect();
            TableColumnModel columnModel = table.getColumnModel();
            // Starting at minus the scroll offset keeps the lines on the column edges while
            // scrolling; with scroll x 30 and widths 100 and 80, lines fall at 69 and 149.
            int offset = -visibleRect.x;
            Rectangle bounds = g.getClipBounds();
            Color orig = g.getColor();
            g.setColor(Color.lightGray);

            if(drawFirstLine) {
                g.drawLine(0, 0, 0, bounds.height);
            }

            for(int i = 0; i < columnModel.getColumnCount(); i++) {
                TableColumn column = columnModel.getColumn(i);
                // No line is drawn after the last column.
                if(i < columnModel.getColumnCount() - 1) {
                    int width = column.getWidth();
                    g.drawLine(width - 1 + offset, 0, width - 1 + offset, bounds.height);
                    offset += width;
                }
            }
            g.setColor(orig);
        }
    }

    public void columnAdded(TableColumnModelEvent e) {
        repaint();
    }

    public void columnRemoved(TableColumnModelEvent e) {
        repaint();
    }

    public void columnMoved(TableColumnModelEvent e) {
        repaint();
    }

    public void columnMarginChanged(ChangeEvent e) {
        repaint();
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
        repaint();
    }

    /**
     * Takes effect at the next paint; no repaint is requested here.
     */
    public void drawFirstLine(boolean drawFirstLine) {
        this.drawFirstLine = drawFirstLine;
    }

}
