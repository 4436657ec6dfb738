/*
 * Paints a backdrop behind a see-through content pane. A 100-pixel empty strip sits at the top and
 * the content pane fills the rest. On the first paint the backdrop is composed into an ARGB buffer
 * sized to the parent, and later paints reuse that buffer until invalidate() or componentResized()
 * drops it. The images are loaded in the constructor through init(), before any paint can use
 * them.
 */
package com.dx.ebillett;

import com.dx.common.ExceptionHandler;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class EbillettBackgroundPanel extends JPanel implements ComponentListener {

    private Image loginRight;
    private Image loginBackground;
    private Image headerLogo;
    /**
     * Cached backdrop; null means the next paint() rebuilds it from the current parent size.
     */
    private Image image = null;
    private Image headerBackground;
    private JPanel contentPane = new JPanel();

    public EbillettBackgroundPanel() {
        super(new BorderLayout());
        // An invisible spacer takes the top 100 pixels, so the content pane begins below the
        // painted header strip at y=10.
        JPanel dummy = new JPanel();
        dummy.setOpaque(false);
        contentPane.setOpaque(false);
        dummy.setPreferredSize(new Dimension(1, 100));
        add(dummy, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        init();
    }

    public JPanel getContentPane() {
        return contentPane;
    }

    /**
     * Drops the cached background so the next paint rebuilds it, then applies the layout
     * invalidation of the superclass.
     */
    public void invalidate() {
        image = null;
        super.invalidate();
    }

    private void init() {
        // Calls the superclass directly because this class's own setOpaque() ignores every call.
        super.setOpaque(false);
        setBackground(new Color(233, 231, 232));
        try {
            loginRight = ImageLoader.loadImage(this, "com/dx/ebillett", "login_right.jpg");
            loginBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "login_background.jpg");
            headerLogo = ImageLoader.loadImage(this, "com/dx/ebillett", "header_logo.jpg");
            headerBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "header_background.jpg");
        } catch (InterruptedException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Does not clear the cached backdrop, so a new logo shows only after the buffer is next
     * rebuilt.
     */
    public void setHeaderLogo(Image headerLogo) {
        this.headerLogo = headerLogo;
    }

    public void paint(Graphics gfx) {
        if (image == null) {
            // The buffer takes the parent's size, not this panel's, so a parent must exist by the
            // first paint.
            Dimension size = getParent().getSize();
            image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
            int width = loginBackground.getWidth(this);
            int height = loginBackground.getHeight(this);
            // Rounds the tile count up so the last partial tile reaches the right edge. For
            // example, a width of 1000 with 300-pixel tiles gives 3, plus 1 for the 100-pixel
            // remainder, so 4 tiles.
            int repeat = size.width / width;
            repeat += (size.width % width > 0) ? 1 : 0;
            for (int i = 0; i < repeat; ++i) {
                // Tiles are aligned to the bottom edge of the buffer.
                g.drawImage(loginBackground, i * width, size.height - height, this);
            }
            width = headerBackground.getWidth(this);
            repeat = size.width / width;
            repeat += (size.width % width > 0) ? 1 : 0;
            int rightHeight = loginRight.getHeight(this);
            int rightWidth = loginRight.getWidth(this);
            // Drawn after the bottom tiles so it covers them at the bottom-right corner.
            g.drawImage(loginRight, size.width - rightWidth, size.height - rightHeight, this);
            for (int i = 0; i < repeat; ++i) {
                g.drawImage(headerBackground, i * width, 10, this);
            }
            if (headerLogo != null) {
                // Right-aligned with a 10-pixel margin, one pixel below the header strip; skipped
                // when no logo is set.
                g.drawImage(headerLogo, size.width - headerLogo.getWidth(this) - 10, 11, this);
            }
        }
        gfx.drawImage(image, 0, 0, this);
        // The superclass paints the child panels after the backdrop, so they appear on top of it.
        super.paint(gfx);
    }

    // Opacity is fixed in init(); external changes are ignored.
    public void setOpaque(boolean isOpaque) {
    }

    public void componentResized(ComponentEvent e) {
        image = null;
        repaint();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
