/*
 * Renders, once in the constructor, an ARGB image that holds the source image with a vertically
 * mirrored copy below it, faded toward the background colour. The object serves as the
 * ImageObserver for its own image calls. setDivider, setReflectionHeight and setBackground only
 * change fields. Because rendering happens during construction, they do not alter the image that
 * getReflectionImage returns.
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

public class ReflectionImage implements ImageObserver
{
	private Image		image;

	private Image		reflectionImage;

	private double		reflectionHeight	= 0.5;

	private int			divider				= 3;

	private Color		background			= Color.white;

	public ReflectionImage(Image image, Color background)
	{
		this.background = background;
		setImage(image);
	}

	public void setDivider(int divider)
	{
		this.divider = divider;
	}

	private void setImage(Image image)
	{
		this.image = image;

		createShadowedImage();
	}

	public void setReflectionHeight(double reflectionHeight)
	{
		this.reflectionHeight = reflectionHeight;
	}

	public void setBackground(Color background)
	{
		this.background = background;
	}

	private void createShadowedImage()
	{
		// AWT returns -1 for a size that is not yet known, so the source image must already be
		// loaded. An image from ImageIO.read, as in main, is.
		int width = image.getWidth(this);
		int height = image.getHeight(this);

		// For example, a 200x100 image with divider 3 gives a 200x153 canvas, so only the upper
		// part of the mirrored copy fits.
		int imageHeight = height + height / 2 + divider;

		reflectionImage = new BufferedImage(width, imageHeight, BufferedImage.TYPE_INT_ARGB);

		System.out.println(String.format("%d,%d", width, height));

		Graphics2D gfx = (Graphics2D) reflectionImage.getGraphics();

		gfx.drawImage(image, 0, 0, this);

		Composite origComposite = gfx.getComposite();
		AffineTransform origTransform = gfx.getTransform();

		// A 180-degree rotation about (width*reflectionHeight, height+divider) maps (x, y) to
		// (2*width*reflectionHeight - x, 2*(height+divider) - y). With the default 0.5, x stays
		// within 0..width and the copy starts at y = height + 2*divider.
		gfx.rotate(Math.toRadians(180), width * reflectionHeight, height + divider);

		// Source x runs from width to 0, which cancels the rotation's horizontal flip and leaves a
		// pure vertical mirror.
		gfx.drawImage(image, 0, 0, width, height, width, 0, 0, height, this);

		// This paint and the fill below use the rotated transform, so they cover the same area as
		// the mirrored copy. The cyclic gradient blends background at alpha 180 into opaque
		// background.
		GradientPaint gradientPaint = new GradientPaint(
				(float) (width * reflectionHeight),
				height,
				new Color(background.getRed(), background.getGreen(), background.getBlue(), 180),
				(float) (width * reflectionHeight),
				imageHeight,
				background,
				true);

		gfx.setPaint(gradientPaint);
		gfx.fillRect(0, 0, width, height);

		gfx.setComposite(origComposite);
		gfx.setTransform(origTransform);
	}

	public Image getReflectionImage()
	{
		return reflectionImage;
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & ImageObserver.ALLBITS) == ImageObserver.ALLBITS)
			return true; // ALLBITS is set once the image is fully loaded

		return false;
	}

	public static void main(String[] args) throws IOException
	{
		JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
		content.setOpaque(true);
		content.setBackground(Color.white);
		
		content.add(getImagePanel("c:\\tmp\\photo.jpg"));
		content.add(getImagePanel("c:\\tmp\\photo-party.jpg"));
		
		GuiUtil.createFrame(content, 800, 600);
	}

	private static ImagePanel getImagePanel(String path) throws IOException
	{
		ReflectionImage reflectionImage = new ReflectionImage(ImageIO.read(new File(path)), Color.white);

		Image img = reflectionImage.getReflectionImage();
		ImagePanel pnl = new ImagePanel(img);
		
		// The preferred size is the whole reflection canvas, so the FlowLayout in main shows each
		// image at full size.
		pnl.setPreferredSize(new Dimension(img.getWidth(reflectionImage), img.getHeight(reflectionImage)));

		return pnl;
	}
}
