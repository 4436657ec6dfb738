/*
 * Shows one accredited person's details in a Swing form and lets the user print an accreditation
 * card or replace the person's picture. The owner places getMainPanel in its view and calls select
 * with the chosen person, or with null to clear the form. select fills the labels, the coloured
 * group badge and the photo, and enables the buttons; reset blanks everything and disables them.
 * Button clicks come back through actionPerformed, which acts on the person last passed to select
 * and, on that person's first print, reports the print to the table given to the constructor.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.gui.ImagePanel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class AccreditPersonDetailPanel implements ActionListener{
	private JPanel mainPanel;
	private JLabel lblFirstname;
	private JLabel lblLastname;
	private JLabel lblAddr1;
	private JLabel lblAddr2;
	private JLabel lblBirth;
	private JLabel lblEmail;
	private JLabel lblPhone;
	private JLabel lblMobile;
	private JLabel lblPostalCode;
	private JLabel lblPost;
	private ImagePanel imagePanel;
	private JLabel lblGruppe;
	private JButton btnAccredit;
	private JButton btnAscuirePicture;
	private JButton btnChangePicture;
	/**
	 * Obtained once from PrintAccreditCard.getInstance and used for every print started by the
	 * accredit button.
	 */
	private PrintAccreditCard printAccreditCard;
	/**
	 * Locale short date style, used only for the birth date label.
	 */
	private DateFormat dateFormat;
		
	private AccreditationPersonTable table;
	/**
	 * Person last passed to select; null until then or after clearing. Every button action reads
	 * it, and the buttons are only enabled while it is non-null.
	 */
	private AccreditetPerson person;

	public AccreditPersonDetailPanel(AccreditationPersonTable table) {
		// Must run first, because every later step in the constructor touches fields that this
		// call assigns.
		$$$setupUI$$$();
		printAccreditCard = PrintAccreditCard.getInstance();
		dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		this.table = table;
		// Replaces the designer's placeholder "Label" texts with blanks until a person is
		// selected.
		reset();
		
		btnAccredit.addActionListener(this);
		btnChangePicture.addActionListener(this);
		btnAscuirePicture.addActionListener(this);

		btnAccredit.setEnabled(false);
		btnChangePicture.setEnabled(false);
		btnAscuirePicture.setEnabled(false);
	}

	public void reset() {
		lblFirstname.setText("");
		lblLastname.setText("");
		lblAddr1.setText("");
		lblAddr2.setText("");
		lblBirth.setText("");
		lblEmail.setText("");
		lblPhone.setText("");
		lblMobile.setText("");
		lblPostalCode.setText("");
		lblPost.setText("");
		lblGruppe.setOpaque(false);
		lblGruppe.setForeground(Color.black);
		lblGruppe.setText(" ");
		imagePanel.setImage((Image)null);	

		btnAccredit.setEnabled(false);
		btnChangePicture.setEnabled(false);
		btnAscuirePicture.setEnabled(false);
	}
	
	public void select(AccreditetPerson person) {
		this.person = person;
		
		// The field is assigned before this check, so clearing also drops the previously shown
		// person.
		if (person == null) {
			reset();
		} else {		
			lblFirstname.setText(person.getFirstName());
			lblLastname.setText(person.getLastName());
			lblAddr1.setText(person.getAddr1());
			lblAddr2.setText(person.getAddr2());
			
			Date birth = person.getBirth();
			lblBirth.setText(birth != null ? dateFormat.format(birth) : "");
			
			lblEmail.setText(person.getEmail());
			lblPhone.setText(person.getTelephone());
			lblMobile.setText(person.getMobilePhone());
			lblPostalCode.setText(person.getPostalCode());
			lblPost.setText(person.getPost());

			String background = person.getBackground();
			// A null or empty colour string leaves the badge transparent. Otherwise
			// Util.parseColor converts the string, and the label is made opaque because a JLabel
			// only paints its background when opaque.
			if (background != null && background.length() > 0) {
				lblGruppe.setOpaque(true);
				lblGruppe.setBackground(Util.parseColor(background));
			} else {
				lblGruppe.setOpaque(false);
			}
			
			String foreground = person.getForeground();
			// Falls back to black, as reset does, so a colour from the previously shown person
			// does not carry over.
			if (foreground != null && foreground.length() > 0) {
				lblGruppe.setForeground(Util.parseColor(foreground));
			} else {
				lblGruppe.setForeground(Color.black);
			}
			
			lblGruppe.setText(person.getGroup());

			
			// A stored photo is scaled to 100 by 120 pixels, which fits the 100px image column. A
			// person without a photo gets the bundled generic picture, unscaled.
			Image image = person.getImage();
			if (image != null) {
				image = image.getScaledInstance(100, 120, Image.SCALE_SMOOTH);
			} else {
				image = ImageLoader.loadImage("images", "genericperson.gif");
			}
			
			imagePanel.setImage(image);
			// Accrediting needs a selected project: this button stays disabled while
			// ProjectSelectionManager has no current ordre. Both picture buttons are enabled for
			// any selected person.
			btnAccredit.setEnabled(ProjectSelectionManager.getInstance().getOrdre() != null);
			btnChangePicture.setEnabled(true);
			btnAscuirePicture.setEnabled(true);
		}
	}

	public JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Dispatches by event source among the three buttons registered in the constructor. Each
	 * branch uses the person field, which is non-null here because the buttons are only enabled
	 * after select received a person.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnAccredit) {
			// Printing runs as a RunnableTask inside a RunnableDialog. Any exception from printing
			// or marking is shown with GuiUtil.showError instead of being propagated.
			new RunnableDialog("Akkrediterer", "Skriver ut akkrediteringskort", new RunnableTask() {
				public void run() {
					try {
						printAccreditCard.print();

						// The card prints on every click. Only the first print for a
						// non-accredited person sets the flag and notifies the table; reprints
						// leave both untouched.
						if (!person.isAcredited()) {
							ProjectSelectionManager.getInstance().getOrdre();
							
							person.setAcredited(true);
							table.personAccredited(person);
						}
					}
					catch(Exception e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		} else if (e.getSource() == btnChangePicture) {
			// The file chooser and the image loading run on a new thread, so the listener returns
			// at once.
			new Thread(new Runnable() {
				public void run() {
					JFileChooser fileChooser = new JFileChooser();
					fileChooser.setFileFilter(new FileFilter() {
						@Override
						public boolean accept(File f) {
							// Directories stay listed so the user can navigate. Among plain files,
							// only paths ending in lowercase ".jpg" are listed, so "photo.JPG" is
							// hidden.
							return (f.isDirectory() || f.getAbsolutePath().endsWith(".jpg"));
						}
						
						@Override
						public String getDescription() {
							return ".jpg"; 
						}
					});
					
					int result = fileChooser.showOpenDialog(GuiUtil.getMainFrame());
			
					// Cancelling or closing the chooser yields null, and nothing else happens.
					File file = result == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
					if (file != null) {
						// The loading dialog is disposed in finally, so it closes whether reading,
						// storing and scaling succeed or throw.
						LoadingDialog loadingDialog = new LoadingDialog("Lagrer bilde");
						try {
							// ImageIO.read returns null for a file no registered reader
							// understands. The next calls then throw, and the exception is shown
							// through GuiUtil.showError.
							BufferedImage image = ImageIO.read(file);
							// The person keeps the full-size image; only the copy shown in the
							// panel is scaled.
							person.setImage(image);
							imagePanel.setImage(image.getScaledInstance(100, 200, Image.SCALE_SMOOTH));
						} catch (Exception e1) {
							GuiUtil.showError(e1);
						} finally {
							loadingDialog.dispose();
						}
					}			
				}
			}).start();
		} else if (e.getSource() == btnAscuirePicture) {
			// A null result leaves both the person and the panel unchanged.
			AscuirePictureDialog dialog = new AscuirePictureDialog();
			final BufferedImage image = dialog.getImage();
			if (image != null) {
				// Only storing the image runs inside the RunnableDialog. The panel is updated
				// afterwards on this thread with a copy scaled to 100 by 200.
				new RunnableDialog("Lagrer bilde", "Lagrer bilde", new RunnableTask() {
					public void run() {
						try {
							person.setImage(image);
						} catch (Exception e) {
							GuiUtil.showError(e);
						}
					}
				}, true);
				
				imagePanel.setImage(image.getScaledInstance(100, 200, Image.SCALE_SMOOTH));
			}
		}
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		mainPanel = new JPanel();
		// The nine columns alternate content and 4dlu gaps: captions sit in columns 1 and 5,
		// values in 3 and 7, and the 100px image in 9. The fifteen rows likewise alternate content
		// and spacers, so every component sits on an odd row.
		mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:173px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:100px:noGrow", "center:18px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:16px:noGrow,top:2dlu:noGrow,center:15px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JLabel lblFirstnameCaption = new JLabel();
		lblFirstnameCaption.setText("Fornavn");
		CellConstraints cc = new CellConstraints();
		mainPanel.add(lblFirstnameCaption, cc.xy(1, 1));
		final JLabel lblLastnameCaption = new JLabel();
		lblLastnameCaption.setText("Etternavn");
		mainPanel.add(lblLastnameCaption, cc.xy(1, 3));
		final JLabel lblAddressCaption = new JLabel();
		lblAddressCaption.setText("Addresse");
		mainPanel.add(lblAddressCaption, cc.xy(1, 5));
		lblFirstname = new JLabel();
		lblFirstname.setText("Label");
		mainPanel.add(lblFirstname, cc.xy(3, 1));
		lblLastname = new JLabel();
		lblLastname.setText("Label");
		mainPanel.add(lblLastname, cc.xy(3, 3));
		lblAddr1 = new JLabel();
		lblAddr1.setText("Label");
		mainPanel.add(lblAddr1, cc.xy(3, 5));
		lblAddr2 = new JLabel();
		lblAddr2.setText("Label");
		mainPanel.add(lblAddr2, cc.xy(3, 7));
		final JLabel lblBirthCaption = new JLabel();
		lblBirthCaption.setText("Fødselsdato");
		mainPanel.add(lblBirthCaption, cc.xy(1, 9));
		lblBirth = new JLabel();
		lblBirth.setText("Label");
		mainPanel.add(lblBirth, cc.xy(3, 9));
		final JLabel lblEmailCaption = new JLabel();
		lblEmailCaption.setText("E-post");
		mainPanel.add(lblEmailCaption, cc.xy(1, 11));
		lblEmail = new JLabel();
		lblEmail.setText("Label");
		mainPanel.add(lblEmail, cc.xy(3, 11));
		final JLabel lblPhoneCaption = new JLabel();
		lblPhoneCaption.setText("Telefon");
		mainPanel.add(lblPhoneCaption, cc.xy(5, 1));
		final JLabel lblMobileCaption = new JLabel();
		lblMobileCaption.setText("Mobil");
		mainPanel.add(lblMobileCaption, cc.xy(5, 3));
		final JLabel lblPostalCodeCaption = new JLabel();
		lblPostalCodeCaption.setText("Postnummer");
		mainPanel.add(lblPostalCodeCaption, cc.xy(5, 5));
		final JLabel lblPostCaption = new JLabel();
		lblPostCaption.setText("Poststed");
		mainPanel.add(lblPostCaption, cc.xy(5, 7));
		lblPhone = new JLabel();
		lblPhone.setText("Label");
		mainPanel.add(lblPhone, cc.xy(7, 1));
		lblMobile = new JLabel();
		lblMobile.setText("Label");
		mainPanel.add(lblMobile, cc.xy(7, 3));
		lblPostalCode = new JLabel();
		lblPostalCode.setText("Label");
		mainPanel.add(lblPostalCode, cc.xy(7, 5));
		lblPost = new JLabel();
		lblPost.setText("Label");
		mainPanel.add(lblPost, cc.xy(7, 7));
		imagePanel = new ImagePanel();
		// The image spans rows 1 to 11, beside every caption and value row.
		mainPanel.add(imagePanel, cc.xywh(9, 1, 1, 11));
		lblGruppe = new JLabel();
		// Keeps the label's current font family and applies bold at size 20 for the group badge. A
		// null result leaves the font unchanged.
		Font lblGruppeFont = this.$$$getFont$$$(null, Font.BOLD, 20, lblGruppe.getFont());
		if (lblGruppeFont != null) lblGruppe.setFont(lblGruppeFont);
		lblGruppe.setText("Label");
		mainPanel.add(lblGruppe, cc.xy(3, 13));
		btnAccredit = new JButton();
		btnAccredit.setText("Akkrediter");
		mainPanel.add(btnAccredit, cc.xy(3, 15));
		btnAscuirePicture = new JButton();
		btnAscuirePicture.setText("Ta bilde");
		mainPanel.add(btnAscuirePicture, cc.xy(9, 13));
		btnChangePicture = new JButton();
		btnChangePicture.setText("Endre bilde");
		mainPanel.add(btnChangePicture, cc.xy(9, 15));
	}

	/** @noinspection ALL */
	private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
		// Returns null when there is no current font. A requested family is used only if it can
		// display both 'a' and '1'; otherwise the current family is kept. A negative style or size
		// keeps the current value: for example (null, BOLD, 20) on a 12pt plain font gives the
		// same family in bold 20.
		if (currentFont == null) return null;
		String resultName;
		if (fontName == null) {
			resultName = currentFont.getName();
		} else {
			Font testFont = new Font(fontName, Font.PLAIN, 10);
			if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
				resultName = fontName;
			} else {
				resultName = currentFont.getName();
			}
		}
		return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		return mainPanel;
	}
}
