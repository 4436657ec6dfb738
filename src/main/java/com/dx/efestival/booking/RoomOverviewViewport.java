/*
 * Draws alternating white and light-grey row stripes in any viewport area to the right of the room
 * overview's visible part, using 25-pixel rows that start 5 pixels down.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JViewport;

public class RoomOverviewViewport extends JViewport {
    private RoomOverview roomOverview;

    public RoomOverviewViewport(RoomOverview roomOverview) {
        this.roomOverview = roomOverview;
        setView(roomOverview);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Rectangle visibleRect = roomOverview.getVisibleRect();
        Color bg = GuiUtil.darker(Color.white, 15);

        // Paints alternating row stripes in the area to the right of the view
        int w = getWidth() - visibleRect.width;
        if (w > 0) {
            // With visibleRect.y 60, the offset is 55 % 25 = 5 and the row is 2. The first stripe
            // is then 20 pixels tall, and row 2, being even, gets the darker shade.
            int startPaintOffset = (visibleRect.y - 5) % 25;
            int row = (visibleRect.y - 5) / 25;
            int rows = (visibleRect.height - 5) / 25;
            if ((visibleRect.height - 10) % 25 > 0)
                rows++;
            for (int i = row; i < row + rows; i++) {
                g.setColor(i % 2 == 0 ? bg : Color.white);
                g.fillRect(visibleRect.width, 5 + (i - row) * 25, getWidth() - visibleRect.width, i == row ? 25 - startPaintOffset : 25);
            }
        }
    }


}
