/*
 * Swing form for editing the Norwegian and English texts of one text id for partner 0. The combo
 * lists ids from the tekst table. Hent loads the chosen id's rows into the two text areas, and
 * Sett inn writes both areas back. The same panel listens to both buttons, and main opens it in a
 * frame after connecting.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.SearchableCombo;
import com.dx.net.EBConnect;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class InsertLanguage extends javax.swing.JPanel implements ActionListener {
	private JPanel main;
	private JTextArea txtNorsk;
	private JTextArea txtEngelsk;
	private JButton btnHent;
	private JButton btnSettInn;
	private SearchableCombo cmbTekstID;

	public InsertLanguage() {
		// This must run first, because it creates main, the buttons and the combo that the
		// following lines use.
		$$$setupUI$$$();
		setLayout(new BorderLayout());
		main.setBorder(new EmptyBorder(3, 3, 3, 3));
		add(main, BorderLayout.CENTER);

		btnHent.addActionListener(this);
		btnSettInn.addActionListener(this);

		// The rows are distinct pairs of tekst_id and sprak, not distinct ids.
		DXDataObjectComboModel model = new DXDataObjectComboModel(Language.class, "select distinct tekst_id, sprak from tekst order by tekst_id");
		cmbTekstID.setModel(model);
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnHent) {
			try {
				// Uses the combo's current text as the id, and reads only the partner 0 rows.
				List<DefaultDataObject> texts = DataObject.load(DefaultDataObject.class, "select * from tekst where tekst_id = ? and partner_id = 0", cmbTekstID.getText());
				// Both text areas are cleared first, so a language with no row is left empty.
				txtNorsk.setText("");
				txtEngelsk.setText("");
				for (int i = 0; i < texts.size(); i++) {
					DefaultDataObject tekst = texts.get(i);
					// Rows in any other language are ignored.
					if(tekst.getValue("sprak").equals("no")) {
						txtNorsk.setText((String) tekst.getValue("tekst"));
					} else if(tekst.getValue("sprak").equals("en")) {
						txtEngelsk.setText((String) tekst.getValue("tekst"));
					}
				}
			} catch (DatabaseException e1) {
				GuiUtil.showError(e1);
			}
		} else {
			try {
				// Both languages are written every time, so an empty area stores an empty text.
				// Replace overwrites an existing row that has the same key.
				Database.execute("replace into tekst (tekst_id, sprak, partner_id, tekst) values (?, 'no', 0, ?)", cmbTekstID.getText(), txtNorsk.getText());
				Database.execute("replace into tekst (tekst_id, sprak, partner_id, tekst) values (?, 'en', 0, ?)", cmbTekstID.getText(), txtEngelsk.getText());
			} catch (DatabaseException e1) {
				GuiUtil.showError(e1);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";

		EBConnect.initialize();
		GuiUtil.createFrame(new InsertLanguage(), 400, 600);
	}

	/**
	 * Builds the form components and their layout.
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		// Rows 1, 3, 5 and 7 hold the combo, the Norwegian area, the English area and the button
		// row. The even rows are 4dlu gaps, and only the two text rows grow.
		main.setLayout(new FormLayout("fill:300px:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
		main.add(buttonPanel, new CellConstraints(1, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnHent = new JButton();
		btnHent.setText("Hent");
		buttonPanel.add(btnHent, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnSettInn = new JButton();
		btnSettInn.setText("Sett inn");
		// Sett inn sits in column 1 and Hent in column 3, so Sett inn is shown to the left of
		// Hent.
		buttonPanel.add(btnSettInn, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbTekstID = new SearchableCombo();
		main.add(cmbTekstID, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JScrollPane norskScroll = new JScrollPane();
		main.add(norskScroll, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtNorsk = new JTextArea();
		norskScroll.setViewportView(txtNorsk);
		final JScrollPane engelskScroll = new JScrollPane();
		main.add(engelskScroll, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtEngelsk = new JTextArea();
		engelskScroll.setViewportView(txtEngelsk);
	}

	/**
	 * Returns the top panel built by $$$setupUI$$$.
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}
}
