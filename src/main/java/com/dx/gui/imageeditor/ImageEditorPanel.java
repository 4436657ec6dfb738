/*
 * Canvas that draws the current image centered and keeps a bounded undo history. Edits arrive
 * through setImage with a description, usually from completeInputHandler, and the replaced image
 * is stored in a history entry. Undo and redo swap the current image with an entry's image, so
 * each entry holds whichever version is not showing. At most one input handler is active at a
 * time. It receives the panel's mouse events and may supply a preview image when painting, and its
 * processImage result becomes the next history step.
 */
package com.dx.gui.imageeditor;

import com.dx.common.Util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

public class ImageEditorPanel extends JPanel {
	private static final int	HISTORY_SIZE	= 10;
	/**
	 * Number of entries that can be undone; entries at this index and above can be redone.
	 */
	private int					historyIndex;
	private BufferedImage		image;
	private LinkedList<HistoryEntry>	history			= new LinkedList<HistoryEntry> ();
	private InputHandler		inputHandler;
	private ImageEditor			editor;

	public ImageEditorPanel (ImageEditor editor) {
		this.editor = editor;
	}

	public BufferedImage getImage () {
		return image;
	}

	public void setImage (BufferedImage image) {
		setImage (image, null);
	}

	public void setImage (BufferedImage image, String source) {
		if (source != null) {
			int size = history.size ();

			// Drops the redoable entries, removing size - historyIndex of them; for example, size
			// 3 with index 1 removes the last two.
			for (int i = historyIndex; i < size; i++) {
				history.removeLast ();
			}
			history.addLast (new HistoryEntry (source, this.image));

			// Keeps at most ten entries by discarding the oldest, after which historyIndex is 10.
			if (history.size () > HISTORY_SIZE) {
				history.removeFirst ();
			}
			historyIndex = history.size ();
		}
		this.image = image;
		repaint ();
	}

	public boolean canUndo () {
		return historyIndex > 0;
	}

	public boolean canRedo () {
		return historyIndex < history.size ();
	}

	public String getUndoDescription () {
		if (canUndo ()) {
			return history.get (historyIndex - 1).description;
		}
		
		return null;
	}

	public String getRedoDescription () {
		if (canRedo ()) {
			return history.get (historyIndex).description;
		}
		
		return null;
	}

	public void undo () {
		if (canUndo ()) {
			// Example: cropping image A to B leaves one entry holding A, at index 1. Undo shows A
			// and stores B in that entry, and redo swaps them back.
			historyIndex -= 1;
			HistoryEntry entry = history.get (historyIndex);
			BufferedImage current = image;
			image = entry.image;
			entry.image = current;
			repaint ();
		}
	}

	public void redo () {
		if (canRedo ()) {
			historyIndex += 1;
			HistoryEntry entry = history.get (historyIndex - 1);
			BufferedImage current = image;
			image = entry.image;
			entry.image = current;
			repaint ();
		}
	}

	public List<HistoryEntry> getHistory () {
		return history;
	}

	public void setInputHandler (InputHandler newInputHandler) {
		// Selecting the active handler again switches it off.
		if (Util.equals (inputHandler, newInputHandler)) {
			resetInputHandler ();
		} else {
			resetInputHandler ();
			addMouseListener (newInputHandler);
			addMouseMotionListener (newInputHandler);
			inputHandler = newInputHandler;
			editor.inputHandlerChanged (newInputHandler);
			// init runs after the editor has shown the handler's controls, so it can fill them
			// from the current image.
			newInputHandler.init (image);
		}
	}

	public void resetInputHandler () {
		if (inputHandler != null) {
			removeMouseListener (inputHandler);
			removeMouseMotionListener (inputHandler);
			inputHandler = null;
			editor.inputHandlerChanged (null);
		}
	}

	public void completeInputHandler () {
		if (inputHandler != null) {
			setImage (inputHandler.processImage (image), inputHandler.getDescription ());
			resetInputHandler ();
		}
	}

	@Override
	protected void paintComponent (Graphics g) {
		super.paintComponent (g);

		Dimension dim = getSize ();
		int width = image.getWidth ();
		int height = image.getHeight ();

		Image img = image;
		if (inputHandler != null) {
			img = inputHandler.createPreviewImage (image);
		}

		int x = (dim.width - width) / 2;
		int y = (dim.height - height) / 2;
		g.drawImage (img, x , y , this);
	}

	public class HistoryEntry {
		private String			description;
		private BufferedImage	image;

		private HistoryEntry (String description, BufferedImage image) {
			this.description = description;
			this.image = image;
		}
		
		public String getDescription () {
			return description;
		}
	}
}
