/*
 * Scrolls the text "Hello, world", with a filled circle at its left end, from right to left on a
 * white background. Each paintFrame call clears the whole component, draws both at the current x,
 * and then moves x 2 px to the left. x starts at the right edge on the first frame. Once the text
 * has passed fully off the left side, x jumps back to the right. main starts the animation and
 * shows it in a 600x200 frame.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

public class Scroller extends AnimatedComponent {
    /**
     * Null until the first frame, because the component's width is not known until then.
     */
    private Integer x;

    public Scroller() {
        super(40);
    }

    @Override
    protected void paintFrame(Graphics2D g) {
        Rectangle clip = this.getBounds();
        
        if (x == null) {
            x = clip.width - 1;
        }

        g.setFont(g.getFont().deriveFont(Font.BOLD, 50.0F));

        FontMetrics metrics = g.getFontMetrics();
        Rectangle2D stringBounds = metrics.getStringBounds("Hello, world", g);
        Rectangle bounds = stringBounds.getBounds();
        int strWidth = bounds.width;

        // Example: with width 600 and a 300 px string, x runs 599, 597, and so on. At -301 the sum
        // is below 0 and x resets to 598.
        if (x + strWidth < 0) {
            x = clip.width - 2;
        }

        g.setColor(Color.white);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.setColor(Color.black);

        // Anti-aliasing is on only for the text and the circle, and is switched off afterwards so
        // the hint does not stay set on g.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.drawString("Hello, world", x.intValue(), 50);

        g.fillOval(x, 30, 25, 25);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        x -= 2;

    }

    public static void main(String[] args) {
        Scroller scroller = new Scroller();
        scroller.start();

        JFrame frame = GuiUtil.createFrame(scroller, 600, 200);
        frame.createBufferStrategy(2);
    }
}
