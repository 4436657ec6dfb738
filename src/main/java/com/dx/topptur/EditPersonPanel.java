package com.dx.topptur;

import com.dx.common.Blink;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CustomFocusTraversalPolicy;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.Proxies;
import com.dx.model.PostalCode;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class EditPersonPanel extends JPanel implements ChangeListener {

	public final static Color ERROR_COLOR = new Color(255,130,130);
	public final static Color WARNING_COLOR = new Color(230,230,70);

	private final static String EMPTY_STRING = "";

	private JPanel main;
	private JTextField txtFirstName;
	private JTextField txtAddr1;
	private JTextField txtAddr2;
	private JTextField txtPostalCode;
	private JTextField txtPost;
	private JTextField txtPhone;
	private JTextField txtMobile;
	private JTextField txtEmail;
	private DateField dfBirth;
	private JTextField txtLastName;
	private JTextField txtUserNote;

	private ArrayList<Change> changes;
	private Person person;
	private boolean searchPostalCode;

	private Validator validator;

	public EditPersonPanel() {

		super(new BorderLayout());
		$$$setupUI$$$();

		changes = new ArrayList<Change>();
		searchPostalCode = true;
		validator = new Validator();

		dfBirth.setAllowNull(true);
		dfBirth.setDate(null);
		
		main.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(txtFirstName, txtLastName, dfBirth, txtAddr1, txtAddr2,
					txtPostalCode, txtPost, txtPhone, txtMobile, txtEmail, txtUserNote));
		
		add(main, BorderLayout.CENTER);

		changes.add(new TxtChange(txtFirstName, this));
		changes.add(new TxtChange(txtLastName, this));
		changes.add(new TxtChange(txtAddr1, this));
		changes.add(new TxtChange(txtAddr2, this));
		changes.add(new TxtChange(txtPostalCode, this));
		changes.add(new TxtChange(txtPost, this));
		changes.add(new TxtChange(txtPhone, this));
		changes.add(new TxtChange(txtMobile, this));
		changes.add(new TxtChange(txtEmail, this));
		changes.add(new DateFieldChange(dfBirth, this));
		changes.add(new TxtChange(txtUserNote));

		txtPostalCode.getDocument().addDocumentListener(new DocumentChangeAdapter() {

			@SuppressWarnings("unused")
			@Override
			public void documentChanged(DocumentEvent e) {
				if (searchPostalCode) {
					final String txtPostalCode = EditPersonPanel.this.txtPostalCode.getText();
					if (txtPostalCode.length() == 4) {
						try {
							Integer postalCode = Integer.valueOf(txtPostalCode);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										PostalCode code = PostalCode.get(postalCode);
										if (code != null) {
											EditPersonPanel.this.txtPost.setText(code.getPost());
										}
									} catch (DatabaseException e2) {
										// ignore this
									}
								}
							}).start();
						} catch (NumberFormatException e1) {
							// ignore this
						}
					}
				}
			}
		});

		main.setFocusCycleRoot(true);
		main.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(txtFirstName, txtLastName, dfBirth.getTextField(), txtAddr1, txtAddr2,
					txtPostalCode, txtPost, txtPhone, txtMobile, txtEmail, txtUserNote));
		
		txtAddr1.getDocument().addDocumentListener(validator);
		txtFirstName.getDocument().addDocumentListener(validator);
		txtLastName.getDocument().addDocumentListener(validator);
		txtPost.getDocument().addDocumentListener(validator);
		txtPostalCode.getDocument().addDocumentListener(validator);
		txtPhone.getDocument().addDocumentListener(validator);
		txtMobile.getDocument().addDocumentListener(validator);
		txtEmail.getDocument().addDocumentListener(validator);

		txtAddr1.addFocusListener(validator);
		txtFirstName.addFocusListener(validator);
		txtLastName.addFocusListener(validator);
		txtPost.addFocusListener(validator);
		txtPostalCode.addFocusListener(validator);
		txtPhone.addFocusListener(validator);
		txtMobile.addFocusListener(validator);
		txtEmail.addFocusListener(validator);

	}

	public boolean doIsValid() {
		if (txtFirstName.getText().trim().length() == 0) {
			txtFirstName.requestFocusInWindow();
			Blink.blink(txtFirstName, ERROR_COLOR);
			return false;
		}
		if (txtLastName.getText().trim().length() == 0) {
			GuiUtil.requestFocus(txtLastName);
			Blink.blink(txtLastName, ERROR_COLOR);
			return false;
		}
		if (txtAddr1.getText().trim().length() == 0) {
			txtAddr1.requestFocusInWindow();
			Blink.blink(txtAddr1, ERROR_COLOR);
			return false;
		}
		if (txtPost.getText().trim().length() == 0) {
			txtPost.requestFocusInWindow();
			Blink.blink(txtPost, ERROR_COLOR);
			return false;
		}
		if (txtPostalCode.getText().trim().length() == 0) {
			txtPostalCode.requestFocusInWindow();
			Blink.blink(txtPostalCode, ERROR_COLOR);
			return false;
		}
		if (dfBirth.getTextField().getText().trim().length() == 0) {
			dfBirth.getTextField().requestFocusInWindow();
			Blink.blink(dfBirth.getTextField(), ERROR_COLOR);
			return false;
		}
		if (txtPhone.getText().trim().length() == 0 && txtMobile.getText().trim().length() == 0) {
			Blink.blink(txtPhone, WARNING_COLOR);
			Blink.blink(txtMobile, WARNING_COLOR);
			if (txtPhone.getText().trim().length() == 0) {
				txtPhone.requestFocusInWindow();
			} else {
				txtMobile.requestFocusInWindow();
			}
			return false;
		}

		return true;
	}

	public boolean isChanged() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if (change.isChanged()) {
				return true;
			}
		}
		return false;
	}

	private void verifyInput() {
		if (person == null) {
			return;
		}
	}

	public void save() throws DatabaseException {
		if (person != null) {
			if (!person.isCreated()) {
				person.create();
				person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
			}

			person.setFirstName(TextUtil.ucw(txtFirstName.getText()));
			person.setLastName(TextUtil.ucw(txtLastName.getText()));
			person.setAddr1(TextUtil.ucw(txtAddr1.getText()));
			person.setAddr2(TextUtil.ucw(txtAddr2.getText()));
			person.setPostalCode(txtPostalCode.getText());
			person.setPost(TextUtil.ucw(txtPost.getText()));
			person.setTelephone(txtPhone.getText());
			person.setMobilePhone(txtMobile.getText());
			person.setEmail(txtEmail.getText());
			person.setBirth(dfBirth.getDate());
			person.setUserNote(txtUserNote.getText());
			person.setImported(false);
			person.save();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DatabaseWatcher.getInstance().reload(Person.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
					
				}
			}).start();
			clearChanges();
		}
	}

	public void select(Person person) {
		try {
			if (!Util.equals(person, this.person)) {
				searchPostalCode = false;
				this.person = person;
				if (person != null) {
					dfBirth.setDate(person.getBirth());
					txtFirstName.setText(person.getFirstName());
					txtLastName.setText(person.getLastName());
					txtAddr1.setText(person.getAddr1());
					txtAddr2.setText(person.getAddr2());
					txtPostalCode.setText(person.getPostalCode());
					txtPost.setText(person.getPost());
					txtPhone.setText(person.getTelephone());
					txtMobile.setText(person.getMobilePhone());
					txtEmail.setText(person.getEmail());
					txtUserNote.setText(person.getUserNote());
					GuiUtil.setEnabled(this, true);
				} else {
					txtFirstName.setText(EMPTY_STRING);
					txtLastName.setText(EMPTY_STRING);
					txtAddr1.setText(EMPTY_STRING);
					txtAddr2.setText(EMPTY_STRING);
					txtPostalCode.setText(EMPTY_STRING);
					txtPost.setText(EMPTY_STRING);
					txtPhone.setText(EMPTY_STRING);
					txtMobile.setText(EMPTY_STRING);
					txtEmail.setText(EMPTY_STRING);
					txtUserNote.setText(EMPTY_STRING);
					dfBirth.setDate(null);
					GuiUtil.setEnabled(this, false);
				}
				clearChanges();
			}
		} finally {
			searchPostalCode = true;
		}
	}

	private void clearChanges() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.clearChanges();
		}
	}

	@Override
	public void change(Change change) {
		Proxies.getInstance().update();
	}

	public String getSaveDescription() {
		return String.format("%s %s", txtFirstName.getText(), txtLastName.getText());
	}

	public void doFocus() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				txtFirstName.requestFocusInWindow();
			}
		});
	}

	public boolean willSave() {
		return txtFirstName.getText().trim().length() > 0 && txtLastName.getText().trim().length() > 0 && dfBirth.getDate() != null; 
	}

	public void cleanup() {
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			change.cleanup();
		}
		changes.clear();
		
	}

	private class Validator extends DocumentChangeAdapter implements FocusListener {

		@Override
		public void documentChanged(DocumentEvent e) {
			if (person != null) {
				validate(txtFirstName, 1);
				validate(txtLastName, 1);
				validate(txtAddr1, 1);
				validate(dfBirth.getTextField(), "(0[1-9]|[12][0-9]|3[01]).(0[1-9]|1[012]).\\d\\d");
				validate(txtEmail, "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
				validate(txtPostalCode, "\\d\\d\\d\\d\\d*");
				validate(txtPost, 1);

				String mobile = txtMobile.getText().trim();
				if (mobile.length() == 0 && txtPhone.getText().trim().length() == 0) {
					txtMobile.setBackground(txtMobile.hasFocus() ? Color.white : WARNING_COLOR);
					txtPhone.setBackground(txtPhone.hasFocus() ? Color.white : WARNING_COLOR);
				} else {
					txtMobile.setBackground(Color.white);
					txtPhone.setBackground(Color.white);
				}
				if (mobile.length() > 0) {
					if (mobile.startsWith("+")) {
						txtMobile.setBackground(Color.white);
					} else {
						mobile = TextUtil.removeSpaces(mobile);
						if (mobile.matches("[9|4]\\d{7}")) {
							txtMobile.setBackground(Color.white);
						} else {
							txtMobile.setBackground(txtMobile.hasFocus() ? Color.white : ERROR_COLOR);
						}
					}
				}

				String phone = txtPhone.getText().trim();
				if (phone.length() > 0) {
					if (phone.startsWith("+")) {
						txtPhone.setBackground(Color.white);
					} else {
						phone = TextUtil.removeSpaces(phone);
						if (phone.matches("\\d{8}")) {
							txtPhone.setBackground(Color.white);
						} else {
							txtPhone.setBackground(txtPhone.hasFocus() ? Color.white : ERROR_COLOR);
						}
					}
				}
			} else {
				txtFirstName.setBackground(Color.white);
				txtLastName.setBackground(Color.white);
				txtAddr1.setBackground(Color.white);
				dfBirth.getTextField().setBackground(Color.white);
				txtEmail.setBackground(Color.white);
				txtPostalCode.setBackground(Color.white);
				txtPost.setBackground(Color.white);
				txtMobile.setBackground(Color.white);
				txtPhone.setBackground(Color.white);
			}
		}

		private void validate(JTextField textField, int length) {
			if (textField.getText().trim().length() < length) {
				textField.setBackground(textField.hasFocus() ? Color.white : ERROR_COLOR);
			} else {
				textField.setBackground(Color.white);
			}
		}

		private void validate(JTextField textField, String pattern) {
			validate(textField, pattern, 0);
		}

		private void validate(JTextField textField, String pattern, int length) {
			if (textField.getText().trim().length() < length) {
				textField.setBackground(textField.hasFocus() ? Color.white : ERROR_COLOR);
			} else {
				if (!textField.getText().matches(pattern)) {
					textField.setBackground(textField.hasFocus() ? Color.white : ERROR_COLOR);
				} else {
					textField.setBackground(Color.white);
				}
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			documentChanged(null);
		}

		@Override
		public void focusLost(FocusEvent e) {
			documentChanged(null);
		}
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Peronalia", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblFirstName = new JLabel();
		lblFirstName.setText("Fornavn");
		main.add(lblFirstName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtFirstName = new JTextField();
		main.add(txtFirstName, new CellConstraints(3, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblLastName = new JLabel();
		lblLastName.setText("Etternavn");
		main.add(lblLastName, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAddr = new JLabel();
		lblAddr.setText("Adresse");
		main.add(lblAddr, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtAddr1 = new JTextField();
		main.add(txtAddr1, new CellConstraints(3, 5, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtAddr2 = new JTextField();
		main.add(txtAddr2, new CellConstraints(3, 7, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPostalCode = new JLabel();
		lblPostalCode.setText("Postnummer");
		main.add(lblPostalCode, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPost = new JLabel();
		lblPost.setText("Poststed");
		main.add(lblPost, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPostalCode = new JTextField();
		txtPostalCode.setColumns(5);
		main.add(txtPostalCode, new CellConstraints(9, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPost = new JTextField();
		main.add(txtPost, new CellConstraints(9, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPhone = new JLabel();
		lblPhone.setText("Telefon");
		main.add(lblPhone, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblMobile = new JLabel();
		lblMobile.setText("Mobil");
		main.add(lblMobile, new CellConstraints(7, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPhone = new JTextField();
		main.add(txtPhone, new CellConstraints(3, 9, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtMobile = new JTextField();
		main.add(txtMobile, new CellConstraints(9, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEmail = new JLabel();
		lblEmail.setText("Epost");
		main.add(lblEmail, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtEmail = new JTextField();
		main.add(txtEmail, new CellConstraints(3, 11, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtLastName = new JTextField();
		main.add(txtLastName, new CellConstraints(9, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblBirth = new JLabel();
		lblBirth.setText("Fødselsdato");
		main.add(lblBirth, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		dfBirth = new DateField();
		main.add(dfBirth, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblBirthFormat = new JLabel();
		lblBirthFormat.setText("(dd.mm.yy)");
		main.add(lblBirthFormat, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblUserNote = new JLabel();
		lblUserNote.setText("Brukernotat");
		main.add(lblUserNote, new CellConstraints(7, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtUserNote = new JTextField();
		main.add(txtUserNote, new CellConstraints(9, 11, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}

}
