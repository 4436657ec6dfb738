/*
 * Displays an image at its top-left corner. The image can be replaced from code, by dropping an
 * image, file or URL, or, when editable, by left-clicking to open an image editor. Every
 * replacement goes through doSetImage, which stores the image. When listeners are registered, it
 * starts a thread that waits for the load, reports the size to each listener, derives a preferred
 * size if none is set, and then re-lays out and repaints. Without listeners it only re-lays out
 * and repaints, so the preferred size stays as set or defaults to the superclass value.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.gui.imageeditor.ImageEditorDialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class ImagePanel extends JPanel  {
    /**
     * The image shown; when null, only the border is painted.
     */
    private Image image;
    /**
     * Explicit or image-derived preferred size; null means the superclass value is used.
     */
    private Dimension prefferedSize;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Clicks open the editor only when this is true; it is off by default.
     */
    private boolean editable = false;

    public ImagePanel() {
        // Only the no-argument constructor makes the panel non-opaque.
        setOpaque(false);
        init();
    }

    private void init() {
        setTransferHandler(new ImageTransferHandler());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (editable && SwingUtilities.isLeftMouseButton(e)) {
                    // The editor gets a buffered copy of the current image, and the panel takes
                    // the edited image only when display returns true.
                    ImageEditorDialog d = new ImageEditorDialog(GuiUtil.getMainFrame(), 
                            "Rediger bilde", GuiUtil.createBufferedImage(image));
                    if (d.display(640, 480)) {
                        doSetImage(d.getImage());
                    }
                }
            }
        });
    }

    public ImagePanel(String url) throws IOException {
        // Field initializers leave the listener list empty here, so doSetImage only stores the
        // image and repaints, without starting the loader thread.
        doSetImage(Toolkit.getDefaultToolkit().getImage(new URL(url)));
        init();
    }

    public ImagePanel(Image image) {
        doSetImage(image);
        init();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean flag) {
        editable = flag;
    }

    public Image getImage() {
        return image;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void doSetImage(final Image image) {
        this.image = image;
        if (listeners.size() > 0) {
            // The loader runs on a new thread, so listeners are called off the event dispatch
            // thread and after setImage has returned.
            new Thread(new Runnable() {
                public void run() {
                    if (image != null) {
                        MediaTracker t = new MediaTracker(ImagePanel.this);
                        t.addImage(image, 1);
                        try {
                            // Blocks until the image finishes loading; an interrupt just ends the
                            // wait early.
                            t.waitForAll();
                        } catch (InterruptedException e) {
                        }
                        int w = image.getWidth(ImagePanel.this);
                        int h = image.getHeight(ImagePanel.this);
                        
                        for (int i = 0; i < listeners.size(); i++) {
                            Listener listener = listeners.get(i);
                            listener.imageLoaded(ImagePanel.this, image, w, h);
                        }
                        // Only the first loaded image sets the preferred size; later images keep
                        // that size until setPreferredSize(null) clears it.
                        if (prefferedSize == null && image != null)
                            prefferedSize = new Dimension(w, h);
                    } else {
                        // A null image is reported to listeners with width and height -1.
                        for (int i = 0; i < listeners.size(); i++) {
                            Listener listener = listeners.get(i);
                            listener.imageLoaded(ImagePanel.this, null, -1, -1);
                        }
                    }
                    revalidate();
                    repaint();
                }
            }).start();
        } else {
            revalidate();
            repaint();
        }
    }

    public void setImage(Image image) {
        doSetImage(image);
    }

    public void setImage(String url) throws IOException {
        // Unlike getImage, Toolkit.createImage does not reuse a cached image for the same URL.
        doSetImage(Toolkit.getDefaultToolkit().createImage(new URL(url)));
    }

    /**
     * Draws the image at 0,0 at its natural size, then the border; no background is filled.
     */
    public void paint(Graphics g) {
        if (image != null)
            g.drawImage(image, 0, 0, this);

        paintBorder(g);
    }

    public void setPreferredSize(Dimension pref) {
        // Because the size is derived from an image only while this is null, an explicit size here
        // takes precedence.
        prefferedSize = pref;
    }
    
    public Dimension getPreferredSize() {
        if (prefferedSize == null)
            return super.getPreferredSize();
        else
            return prefferedSize;
    }

    public void setImage(File selectedFile) {
        doSetImage(Toolkit.getDefaultToolkit().getImage(selectedFile.getAbsolutePath()));
    }

    public interface Listener {
        public void imageLoaded(ImagePanel imagePanel, Image image, int width, int height);
    }

    private class ImageTransferHandler extends TransferHandler {
        public ImageTransferHandler() {
            super();
        }

        public boolean importData(JComponent comp, Transferable t) {
            // Flavors are tried in the order offered. An image flavor sets the image and ends the
            // loop, but the other cases keep scanning, so a later matching flavor can set the
            // image again.
            DataFlavor[] flavors = t.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {

                DataFlavor flavor = flavors[i];
                if (flavor.equals(DataFlavor.imageFlavor)) {
                    try {
                        Image image = (Image) t.getTransferData(DataFlavor.imageFlavor);
                        setImage(image);
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                    break;
                } else if (flavor.equals(DataFlavor.javaFileListFlavor)) {
                    try {
                        List files = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                        // Only a drop of exactly one file is used. Read errors are ignored in this
                        // case and the next two.
                        if (files.size() == 1) {
                            File file = (File) files.get(0);
                            Image image = Toolkit.getDefaultToolkit().getImage(file.toURL());
                            setImage(image);
                        }
                    } catch (Exception e) {
                    }
                } else if (flavor.getRepresentationClass().equals(java.util.List.class)) {
                    // Catches list flavors other than the standard file-list flavor, provided the
                    // single element is a File.
                    try {
                        List files = (List) t.getTransferData(flavor);
                        if (files.size() == 1 && files.get(0) instanceof File) {
                            File file = (File) files.get(0);
                            Image image = Toolkit.getDefaultToolkit().getImage(file.toURL());
                            setImage(image);
                        }
                    } catch (Exception e) {
                    }
                } else if (flavor.getRepresentationClass().equals(java.net.URL.class)) {
                    try {
                        URL url = (URL) t.getTransferData(flavor);
                        Image image = Toolkit.getDefaultToolkit().getImage(url);
                        setImage(image);
                    } catch (Exception e) {
                    }
                }
            }

            // The result is false in every case, even after an image was set.
            return false;
        }

        /**
         * Accepts the drag when any offered flavor matches one of the four cases that importData
         * handles.
         */
        public boolean canImport(JComponent comp, DataFlavor flavors[]) {

            for (int i = 0; i < flavors.length; i++) {

                DataFlavor flavor = flavors[i];
                if (flavor.equals(DataFlavor.imageFlavor))
                    return true;
                else if (flavor.equals(DataFlavor.javaFileListFlavor))
                    return true;
                else if (flavor.getRepresentationClass().equals(java.util.List.class))
                    return true;
                else if (flavor.getRepresentationClass().equals(java.net.URL.class))
                    return true;
            }
            return false;
        }
    }
}
