/*
 * Base class for editor tools. ImageEditorPanel registers the active handler as its mouse and
 * motion listener and calls init on activation. It calls createPreviewImage on each paint, and
 * processImage plus getDescription when the handler completes. The empty mouse methods let
 * subclasses override only the events they use, and the handler serves as the ImageObserver for
 * its own drawImage calls.
 */
package com.dx.gui.imageeditor;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;

public abstract class InputHandler implements MouseListener, MouseMotionListener, ImageObserver {
	protected ImageEditorPanel	editor;

	protected InputHandler (ImageEditorPanel editor) {
		this.editor = editor;
	}

	public abstract BufferedImage createPreviewImage (BufferedImage image);

	public abstract BufferedImage processImage (BufferedImage image);

	public abstract String getDescription ();

	public abstract String getHelpDescription ();

	public ImageEditorPanel getEditor () {
		return editor;
	}

	public abstract void init (BufferedImage image);

	protected BufferedImage copy (BufferedImage image) {
		// Returns a blank ARGB image of the same size; no pixels are copied.
		return new BufferedImage (image.getWidth (), image.getHeight (), BufferedImage.TYPE_INT_ARGB);
	}

	public JComponent getControls () {
		return null;
	}

	public void mouseClicked (MouseEvent e) {
	}

	public void mousePressed (MouseEvent e) {
	}

	public void mouseReleased (MouseEvent e) {
	}

	public void mouseEntered (MouseEvent e) {
	}

	public void mouseExited (MouseEvent e) {
	}

	public void mouseDragged (MouseEvent e) {
	}

	public void mouseMoved (MouseEvent e) {
	}

	public boolean imageUpdate (Image img, int infoflags, int x, int y, int width, int height) {
		return (infoflags & ALLBITS) == ALLBITS;
	}
}
