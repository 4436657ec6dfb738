/*
 * Editor pane built around an ImageEditorPanel. Undo, redo and the crop and resize tools sit in a
 * toolbar on top, with the image in the center, a status line below and a titled side panel on the
 * right for the active tool's controls. The panel calls inputHandlerChanged whenever the tool
 * changes. The editor then shows that tool's help text and swaps its controls into the side panel.
 */
package com.dx.gui.imageeditor;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

public class ImageEditor extends JPanel {
	private ImageEditorPanel	editorPanel;
	private JLabel				lblStatus		= new JLabel ();
	private JPanel				pnlControls		= new JPanel (new BorderLayout ()) {

		// Fixed preferred size; on the east side BorderLayout uses only the width, which keeps the
		// control column 200 pixels wide.
		private Dimension	dim	= new Dimension (200, 1);

		@Override
		public Dimension getPreferredSize () {
			return dim;
		}
	};

	public ImageEditor (BufferedImage image) {
		super (new BorderLayout ());

		DXToolbar toolbar = new DXToolbar ();

		editorPanel = new ImageEditorPanel (this);
		// A null image is ignored and leaves the panel without an image.
		if (image != null) {
			editorPanel.setImage (image);
		}

		toolbar.add (new UndoAction (editorPanel));
		toolbar.add (new RedoAction (editorPanel));
		toolbar.addSeparator ();
		toolbar.add (new SelectInputHandlerAction (this, new CropImageInputHandler (editorPanel), "Beskj\u00e6r", "Beskj\u00e6r bilde", ImageLoader.loadImageIcon ("icons", "camera.png")));
		toolbar.add (new SelectInputHandlerAction (this, new ResizeInputHandler (editorPanel), "Endre st\u00f8rrelse", "Endre st\u00f8rrelse p\u00e5 bilde", ImageLoader.loadImageIcon ("icons",
				"map_magnify.png")));

		add (toolbar, BorderLayout.NORTH);
		add (editorPanel, BorderLayout.CENTER);

		lblStatus.setPreferredSize (new Dimension (-1, 20));
		lblStatus.setBorder (new BevelBorder (BevelBorder.LOWERED));
		add (lblStatus, BorderLayout.SOUTH);

		pnlControls.setBorder (BorderFactory.createTitledBorder (new EtchedBorder (), "Kontroller"));
		add (pnlControls, BorderLayout.EAST);
	}

	public void setImage (BufferedImage image) {
		if (image != null) {
			editorPanel.setImage (image);
		}
	}

	public static void main (String[] args) throws IOException {
		ImageEditor imageEditor = new ImageEditor (ImageIO.read (new File ("c:\\tmp\\billettreklame.jpg")));
		GuiUtil.createFrame (imageEditor, 800, 600);
	}

	public BufferedImage getImage () {
		return editorPanel.getImage ();
	}

	public void inputHandlerChanged (InputHandler inputHandler) {
		// Null means no active tool, which clears both the status line and the side panel.
		lblStatus.setText (inputHandler == null ? "" : inputHandler.getHelpDescription ());

		pnlControls.removeAll ();
		pnlControls.invalidate ();
		pnlControls.validate ();
		pnlControls.repaint ();

		if (inputHandler != null) {
			JComponent component = inputHandler.getControls ();
			if (component != null) {
				pnlControls.add (component, BorderLayout.CENTER);
			}
		}
	}

	public void setInputHandler (InputHandler inputHandler) {
		editorPanel.setInputHandler (inputHandler);
	}
}
