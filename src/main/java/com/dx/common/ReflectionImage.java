/*
 * Builds a mirror-style reflection of a picture: one ARGB image holding the original on top and,
 * below a gap, a vertically flipped copy shaded toward a background colour by a gradient. The
 * constructor stores the picture and renders the result at once, and getReflectionImage hands back
 * that finished image. main and getImagePanel read two files from disk this way and show each
 * result in its own panel.
 */
package com.dx.common;

import com.dx.gui.ImagePanel;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ReflectionImage implements ImageObserver {
    private Image image;
    private Image reflectionImage;
    /**
     * Fraction of the width used as the x of the flip's pivot and of the gradient line; at the
     * default 0.5 the pivot sits at mid-width, so the source's horizontal swap cancels the
     * rotation's left-right flip and only a vertical mirror remains.
     */
    private double reflectionHeight = 0.5;
    /**
     * Gap in pixels between original and reflection; it is added both to the canvas height and to
     * the y of the flip's pivot.
     */
    private int divider = 3;
    private Color background = Color.white;

    public ReflectionImage(Image image, Color background) {
        this.background = background;
        setImage(image);
    }

    /**
     * Stores the value only; the reflection is built once, from the constructor, so this does not
     * change an image already made.
     */
    public void setDivider(int divider) {
        this.divider = divider;
    }

    private void setImage(Image image) {
        this.image = image;
        createShadowedImage();
    }

    /**
     * Like setDivider, this only takes effect in a rendering that happens after it is set.
     */
    public void setReflectionHeight(double reflectionHeight) {
        this.reflectionHeight = reflectionHeight;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    private void createShadowedImage() {
        // getWidth and getHeight return -1 while the size is still unknown; a BufferedImage from
        // ImageIO.read knows its size at once.
        int width = image.getWidth(this);
        int height = image.getHeight(this);

        // Canvas holds the full original, half its height of reflection, and the gap; a 200x100
        // picture with divider 3 gives a 200x153 canvas.
        int imageHeight = height + (height / 2) + divider;
        reflectionImage = new BufferedImage(width, imageHeight, BufferedImage.TYPE_INT_ARGB);
        System.out.println(String.format("%d,%d", width, height));
        Graphics2D gfx = (Graphics2D) reflectionImage.getGraphics();

        // draw original image
        gfx.drawImage(image, 0, 0, ReflectionImage.this);

        Composite origComposite = gfx.getComposite();
        AffineTransform origTransform = gfx.getTransform();

        // Flip
        gfx.rotate(Math.toRadians(180), width * reflectionHeight, height + divider);
        // Source x runs from width to 0 so the copy is swapped left-right, undoing the rotation's
        // own horizontal flip.
        gfx.drawImage(image, 0, 0, width, height, width, 0, 0, height, ReflectionImage.this);

        //now draw the background 'gradient' over the flipped image side to create a 'mirror, alike' effect
        GradientPaint gradientPaint = new GradientPaint((float) (width * reflectionHeight), height, new Color(background.getRed(), background.getGreen(), background.getBlue(), 180), (float) (width * reflectionHeight), imageHeight, background, true);
        gfx.setPaint(gradientPaint);
        gfx.fillRect(0, 0, width, height);

        // Restores the state saved before the flip, so any later drawing on this graphics is
        // unrotated.
        gfx.setComposite(origComposite);
        gfx.setTransform(origTransform);
    }

    public Image getReflectionImage() {
        return reflectionImage;
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Reports true only when the flags include ALLBITS, meaning the image data is complete.
        return (infoflags & ImageObserver.ALLBITS) == ImageObserver.ALLBITS;
    }

    public static void main(String[] args) throws IOException {
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        content.setOpaque(true);
        content.setBackground(Color.white);
        // A missing or unreadable file makes ImageIO.read throw an IOException out of main.
        content.add(getImagePanel("c:\\tmp\\sample.jpg"));
        content.add(getImagePanel("c:\\tmp\\sample-bursdag.jpg"));

        GuiUtil.createFrame(content, 800, 600);
    }

    private static ImagePanel getImagePanel(String path) throws IOException {
        ReflectionImage reflectionImage = new ReflectionImage(ImageIO.read(new File(path)), Color.white);
        Image img = reflectionImage.getReflectionImage();
        ImagePanel pnl = new ImagePanel(img);
        // Preferred size follows the whole reflected canvas, not the source picture.
        pnl.setPreferredSize(new Dimension(img.getWidth(reflectionImage), img.getHeight(reflectionImage)));
        return pnl;
    }
}
