/*
 * Resize tool with width and height spinners, an aspect-ratio checkbox and an apply button in the
 * side panel. init records the image's original size and loads it into the spinners. While the
 * checkbox is set, typing in one spinner rescales the other by the same factor relative to that
 * original size. The apply button completes the handler, and processImage then scales the image to
 * the spinner values. No preview is drawn.
 */
package com.dx.gui.imageeditor;

import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.VerticalFlowLayout;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;

public class ResizeInputHandler extends InputHandler implements ActionListener {
	private JPanel				controls	= new JPanel (new VerticalFlowLayout ());
	private JSpinner			spnWidth	= new JSpinner (new SpinnerNumberModel (0, 0, Integer.MAX_VALUE, 1));
	private JSpinner			spnHeight	= new JSpinner (new SpinnerNumberModel (0, 0, Integer.MAX_VALUE, 1));
	private JCheckBox			chkAspectRation	= new JCheckBox ("Behold aspect ratio", true);
	private JButton				btnDoIt		= new JButton ("Endre");
	/**
	 * Original image size captured by init; the aspect listeners scale from these values, not from
	 * the current spinner values.
	 */
	private int					width;
	private int					height;
	/**
	 * Set while code writes a spinner, so the document listeners ignore that write and the two
	 * spinners do not keep rescaling each other.
	 */
	private boolean				updating	= false;

	public ResizeInputHandler (ImageEditorPanel editor) {
		super (editor);

		controls.add (spnWidth);
		controls.add (spnHeight);
		controls.add (chkAspectRation);
		controls.add (btnDoIt);
		btnDoIt.addActionListener (this);

		((JSpinner.NumberEditor) spnWidth.getEditor ()).getTextField ().getDocument ().addDocumentListener (new DocumentChangeAdapter () {
			public void documentChanged (DocumentEvent e) {
				System.out.println (e.getType ());
				// CHANGE events are attribute changes, so only text inserts and removals rescale.
				// Example: original 400x300 with width typed as 200 gives mult 0.5 and height 150,
				// truncated toward zero.
				if (e.getType () != DocumentEvent.EventType.CHANGE && !updating && chkAspectRation.isSelected ()) {
					int value = ((Number) spnWidth.getValue ()).intValue ();
					double mult = (double) value / width;

					int newvalue = (int) (height * mult);
					updating = true;
					spnHeight.setValue (newvalue);
					updating = false;
				}
			}
		});

		((JSpinner.NumberEditor) spnHeight.getEditor ()).getTextField ().getDocument ().addDocumentListener (new DocumentChangeAdapter () {
			public void documentChanged (DocumentEvent e) {
				if (e.getType () != DocumentEvent.EventType.CHANGE && !updating && chkAspectRation.isSelected ()) {
					int value = ((Number) spnHeight.getValue ()).intValue ();
					double mult = (double) value / height;

					int newvalue = (int) (width * mult);
					updating = true;
					spnWidth.setValue (newvalue);
					updating = false;
				}
			}
		});
	}

	public BufferedImage createPreviewImage (BufferedImage image) {
		return image;
	}

	public BufferedImage processImage (BufferedImage image) {
		// Draws the whole source scaled into a new ARGB image of the spinner size; any aspect
		// matching has already been done in the spinners.
		int height = ((Number) spnHeight.getValue ()).intValue ();
		int width = ((Number) spnWidth.getValue ()).intValue ();
		BufferedImage img = new BufferedImage (width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) img.getGraphics ();

		g.drawImage (image, 0, 0, width, height, this);
		return img;
	}

	public String getDescription () {
		return "Endre st\u00f8rrelse";
	}

	public JComponent getControls () {
		return controls;
	}

	public String getHelpDescription () {
		return "Skriv inn ny st\u00f8rrelse og trykk p\u00e5 \"Endre\"";
	}

	public void init (BufferedImage image) {
		width = image.getWidth ();
		height = image.getHeight ();
		updating = true;
		spnWidth.setValue (width);
		spnHeight.setValue (height);
		updating = false;
	}

	public void actionPerformed (ActionEvent e) {
		editor.completeInputHandler ();
	}
}
