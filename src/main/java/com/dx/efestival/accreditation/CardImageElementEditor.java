/*
 * Modal dialog for choosing an image for a card element: either a file read from disk or the
 * person-image option, plus fit or fill mode, horizontal and vertical alignment, and a maximum
 * scale in percent. create and edit both call reset, load the controls, then call display, which
 * blocks until OK, Cancel or closing. Only after OK do they copy the control state into a new or
 * the given CardImageElement. The image field is shared: setImage and edit fill it, the Find
 * handler in actionPerformed replaces it, and create and edit read it after the dialog closes.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.efestival.accreditation.CardImageElement.Fill;
import com.dx.gui.ImagePanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Editor for bilde-elementer på kortet.
 * 
 */
public class CardImageElementEditor extends JDialog implements CardElementEditor, ActionListener {
	/**
	 * Root panel built in $$$setupUI$$$ and placed in the content pane by the constructor;
	 * $$$getRootComponent$$$ returns the same panel.
	 */
	private JPanel mainPanel;
	private JCheckBox chkPersonImage;
	private JButton btnFind;
	private JRadioButton rdFill;
	private JRadioButton rdFit;
	private JRadioButton rdLeft;
	private JRadioButton rdHorizontalCenter;
	private JRadioButton rdRight;
	private JRadioButton rdTop;
	private JRadioButton rdVerticalCenter;
	private JRadioButton rdBottom;
	private JButton btnCancel;
	private JButton btnOK;
	private ImagePanel preview;
	private JSpinner spnScale;
	/**
	 * display sets this to true before showing the dialog, and only the OK handler clears it, so
	 * display returns true for OK alone.
	 */
	private boolean cancelled = false;
	/**
	 * Created on the first Find click and reused afterwards, so the chooser reopens in the
	 * directory last browsed.
	 */
	private JFileChooser fileChooser;
	/**
	 * Image picked from a file or passed in through setImage; null means no image is chosen, which
	 * create treats as nothing to insert unless the person-image box is checked.
	 */
	private Image image;

	public CardImageElementEditor() throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Legg til bilde", true);
		// Must run first, because it creates every component field that the following lines use.
		$$$setupUI$$$();
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(mainPanel, BorderLayout.CENTER);
		
		// Skaper button groups
		ButtonGroup groupFill = new ButtonGroup();
		// Each group makes its radio buttons mutually exclusive: fit or fill, three horizontal
		// positions, and three vertical positions.
		groupFill.add(rdFill);
		groupFill.add(rdFit);
		ButtonGroup groupHorizontal = new ButtonGroup();
		groupHorizontal.add(rdLeft);
		groupHorizontal.add(rdHorizontalCenter);
		groupHorizontal.add(rdRight);
		ButtonGroup groupVertical = new ButtonGroup();
		groupVertical.add(rdTop);
		groupVertical.add(rdVerticalCenter);
		groupVertical.add(rdBottom);
		
		// The dialog handles all four sources itself; actionPerformed tells them apart by event
		// source.
		btnFind.addActionListener(this);
		btnCancel.addActionListener(this);
		btnOK.addActionListener(this);
		chkPersonImage.addActionListener(this);
		
		// Defaults
		rdHorizontalCenter.setSelected(true);
		rdVerticalCenter.setSelected(true);
		rdFit.setSelected(true);
		mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		preview.setBorder(new LineBorder(Color.black));
		// Starts at 100, with a range of 0 to 1000 in steps of 1; create and edit read it back as
		// an int through Number.
		spnScale.setModel(new SpinnerNumberModel(100, 0, 1000, 1));
		spnScale.setEditor(new JSpinner.NumberEditor(spnScale));
	}

	public String getElementName() {
		return "Bilde";
	}

	public String getElementDescription() {
		return "Sett inn bilde";
	}

	/**
	 * Returns null when the user cancels, or presses OK with neither an image loaded nor the
	 * person-image box checked. Example: the user presses OK after picking a file for which
	 * ImageIO.read gave null, with the box unchecked; the result is null.
	 */
	public CardElement create(double x, double y, double width, double height) {
		reset();
		if (display() && (image != null || chkPersonImage.isSelected())) {
			CardImageElement element = new CardImageElement();
			// Passes width and height before x and y, the order init takes them in.
			element.init(width, height, x, y);
			element.setPersonImage(chkPersonImage.isSelected());
			element.setVerticalAlignment(getVerticalAlignment());
			element.setHorizontalAlignment(getHorizontalAlignment());
			element.setFill(getFill());
			element.setImage(image);
			element.setMaxScale(((Number)spnScale.getValue()).intValue());
			return element;
		}
		return null;
	}

	/**
	 * Restores the defaults also set in the constructor and clears the image, so a new create or
	 * edit does not carry over the previous choice.
	 */
	public void reset() {
		image = null;
		preview.setImage((Image)null);
		rdFit.setSelected(true);
		chkPersonImage.setSelected(false);
		btnFind.setEnabled(true);
		rdHorizontalCenter.setSelected(true);
		rdVerticalCenter.setSelected(true);
		spnScale.setValue(100);
	}

	/**
	 * The element must be a CardImageElement, or the cast throws ClassCastException. On cancel the
	 * element keeps all its old values.
	 */
	public void edit(CardElement element) {
		reset();
		CardImageElement imageElement = (CardImageElement)element;
		setHorizontalAlignment(imageElement.getHorizontalAlignment());
		setVerticalAlignment(imageElement.getVerticalAlignment());
		setFill(imageElement.getFill());
		Image previewImage = imageElement.getImage(72.0);
		// Goes through setImage so both the preview and the image field hold previewImage; the
		// identity check after display depends on that.
		setImage(previewImage);
		spnScale.setValue(imageElement.getMaxScale());
		// A person-image element starts with Find disabled, the same state the checkbox handler
		// produces.
		btnFind.setEnabled(!imageElement.isPersonImage());
		chkPersonImage.setSelected(imageElement.isPersonImage());
		if (display()) {
			imageElement.setPersonImage(chkPersonImage.isSelected());
			imageElement.setVerticalAlignment(getVerticalAlignment());
			imageElement.setHorizontalAlignment(getHorizontalAlignment());
			imageElement.setFill(getFill());
			imageElement.setMaxScale(((Number)spnScale.getValue()).intValue());
			// Writes back this.image only when a file was picked during the dialog.
			if (image != previewImage)
				imageElement.setImage(image);
		}
	}

	public Class<? extends CardElement> getElementType() {
		return CardImageElement.class;
	}
	
	/**
	 * pack() and centring run before setVisible(true), which blocks for the modal dialog. The
	 * result depends on cancelled, which only the OK button clears. Closing the window another
	 * way counts as cancelled.
	 */
	public boolean display() {
		pack();
		GuiUtil.center(this);
		cancelled = true;
		setVisible(true);
		return !cancelled;
	}

	/**
	 * Right is the fallback when neither Left nor Centre is selected.
	 */
	private int getHorizontalAlignment() {
		if (rdLeft.isSelected())
			return SwingConstants.LEFT;
		if (rdHorizontalCenter.isSelected())
			return SwingConstants.CENTER;
		return SwingConstants.RIGHT;
	}

	private int getVerticalAlignment() {
		if (rdTop.isSelected())
			return SwingConstants.TOP;
		if (rdVerticalCenter.isSelected())
			return SwingConstants.CENTER;
		return SwingConstants.BOTTOM;
	}

	public Fill getFill() {
		return rdFill.isSelected() ? Fill.FILL : Fill.FIT;
	}
	
	/**
	 * Keeps the image field and the preview in step; create and edit read the field, not the
	 * preview.
	 */
	public void setImage(Image image) {
		this.image = image;
		preview.setImage(image);
	}
	
	/**
	 * Inverse of getHorizontalAlignment: any value other than CENTER or LEFT, including RIGHT and
	 * unknown numbers, selects Right, so LEFT, CENTER and RIGHT survive a round trip.
	 */
	public void setHorizontalAlignment(int alignment) {
		switch (alignment) {
		case SwingConstants.CENTER:
			rdHorizontalCenter.setSelected(true);
			break;
		case SwingConstants.LEFT:
			rdLeft.setSelected(true);
			break;
		default:
			rdRight.setSelected(true);
		}
	}

	/**
	 * Same mapping for the vertical group: any value other than CENTER or TOP selects Bottom.
	 */
	public void setVerticalAlignment(int alignment) {
		switch (alignment) {
		case SwingConstants.CENTER:
			rdVerticalCenter.setSelected(true);
			break;
		case SwingConstants.TOP:
			rdTop.setSelected(true);
			break;
		default:
			rdBottom.setSelected(true);
		}
	}

	/**
	 * Anything other than FILL selects Fit; a null fill throws NullPointerException, as switching
	 * on a null enum does.
	 */
	public void setFill(Fill fill) {
		switch (fill) {
		case FILL:
			rdFill.setSelected(true);
			break;
		default:
			rdFit.setSelected(true);
		}
	}
	
	/**
	 * OK and Cancel call dispose, which ends the blocking setVisible(true) in display so that
	 * display can read cancelled.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			cancelled = false;
			dispose();
		} else if (e.getSource() == btnCancel) {
			cancelled = true;
			dispose();
		} else if (e.getSource() == chkPersonImage) {
			// Find is disabled while the box is checked; an image already loaded stays in the
			// field and is still passed to the element by create.
			btnFind.setEnabled(!chkPersonImage.isSelected());
		} else {
			// The remaining source is btnFind, the only other component with this listener.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						String name = f.getName();
						// Directories are accepted so the user can move into folders; other files
						// pass only with a .jpg, .gif or .png ending.
						return f.isDirectory() || name.endsWith(".jpg") || name.endsWith(".gif") ||
							name.endsWith(".png");
					}

					public String getDescription() {
						return "Bildefiler (.jpg, .gif, .png)";
					}
				});
			}
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					// ImageIO.read returns null when no installed reader can decode the file, in
					// which case the field becomes null and null goes to the preview. On
					// IOException the error is shown and the previous image stays.
					image = ImageIO.read(fileChooser.getSelectedFile());
					preview.setImage(image);
				} catch (IOException ex) {
					GuiUtil.showError(ex);
				}
			}
		}
	}

	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		// Seven columns, with content in 1, 3, 5 and 7 and gaps between them, and thirteen rows
		// with content in the odd ones; rows 7, 9 and 11 are 80 pixels high for the preview.
		mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:107px:noGrow,left:5dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:80px:noGrow,top:4dlu:noGrow,center:80px:noGrow,top:4dlu:noGrow,center:80px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		chkPersonImage = new JCheckBox();
		chkPersonImage.setText("Personbilde");
		mainPanel.add(chkPersonImage, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnFind = new JButton();
		btnFind.setText("Finn bilde...");
		mainPanel.add(btnFind, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlHorizontalAlignment = new JPanel();
		pnlHorizontalAlignment.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow"));
		mainPanel.add(pnlHorizontalAlignment, new CellConstraints(1, 5, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdLeft = new JRadioButton();
		rdLeft.setText("Venstre");
		pnlHorizontalAlignment.add(rdLeft, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdHorizontalCenter = new JRadioButton();
		rdHorizontalCenter.setText("Sentrert");
		pnlHorizontalAlignment.add(rdHorizontalCenter, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdRight = new JRadioButton();
		rdRight.setText("Høyre");
		pnlHorizontalAlignment.add(rdRight, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdTop = new JRadioButton();
		rdTop.setText("Topp");
		// The vertical radios sit in column 7 beside the preview, on rows 7, 9 and 11. Top is
		// aligned to the top and Bottom to the bottom of its cell, so they line up with the
		// preview's top, middle and bottom.
		mainPanel.add(rdTop, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
		rdVerticalCenter = new JRadioButton();
		rdVerticalCenter.setText("Sentrert");
		mainPanel.add(rdVerticalCenter, new CellConstraints(7, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdBottom = new JRadioButton();
		rdBottom.setText("Bunn");
		mainPanel.add(rdBottom, new CellConstraints(7, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
		preview = new ImagePanel();
		// Spans columns 1 to 5 and rows 7 to 11, covering the three 80-pixel rows and their gaps.
		mainPanel.add(preview, new CellConstraints(1, 7, 5, 5, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
		// Spans columns 5 to 7 of the last row, right-aligned; inside it OK sits in column 1, left
		// of Cancel in column 3.
		mainPanel.add(pnlButtons, new CellConstraints(5, 13, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlFill = new JPanel();
		pnlFill.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
		// The fit or fill choice shares row 1 with the checkbox and Find, in column 5, which is
		// fixed at 107 pixels.
		mainPanel.add(pnlFill, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdFit = new JRadioButton();
		rdFit.setText("Tilpass");
		pnlFill.add(rdFit, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		rdFill = new JRadioButton();
		rdFill.setText("Fyll");
		pnlFill.add(rdFill, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblMaxScale = new JLabel();
		lblMaxScale.setText("Max skalering (%)");
		mainPanel.add(lblMaxScale, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		spnScale = new JSpinner();
		mainPanel.add(spnScale, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns the same panel the constructor adds to the content pane.
	 */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
