/*
 * Swing form for editing the Norwegian and English versions of one text in the tekst table. The
 * combo gets its entries from the table's tekst_id and sprak pairs through DXDataObjectComboModel.
 * Hent reads that ID's rows with partner_id 0 into the two text areas. The other button writes
 * both areas back with one REPLACE each. The form components are built by $$$setupUI$$$, which the
 * constructor calls before attaching listeners, since the buttons and combo are null until then.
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

public class InsertLanguage extends JPanel implements ActionListener {
    private JPanel main;
    private JTextArea txtNorsk;
    private JTextArea txtEngelsk;
    private JButton btnHent;
    private JButton btnSettInn;
    private SearchableCombo cmbTekstID;

    public InsertLanguage() {
        $$$setupUI$$$();
        this.setLayout(new BorderLayout());
        main.setBorder(new EmptyBorder(3, 3, 3, 3));
        this.add(main, BorderLayout.CENTER);
        
        // Both buttons share this panel as listener; actionPerformed tells them apart by event
        // source.
        btnHent.addActionListener(this);
        btnSettInn.addActionListener(this);
        DXDataObjectComboModel model = new DXDataObjectComboModel(Language.class, "select distinct tekst_id, sprak from tekst order by tekst_id");
        cmbTekstID.setModel(model);
    }
    
    public static void main(String[] args) throws Exception {
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        
        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        EBConnect.initialize();

        GuiUtil.createFrame(new InsertLanguage(), 400, 600);
    }

    public void actionPerformed(ActionEvent e) {
        // Any source other than btnHent, in practice btnSettInn, takes the save branch.
        if (e.getSource() == btnHent) {
            try {
                // Only rows with partner_id 0 are read. A language with no row is left with an
                // empty box.
                List<DefaultDataObject> texts = DataObject.load(DefaultDataObject.class, "select * from tekst where tekst_id = ? and partner_id = 0", cmbTekstID.getText());
                txtNorsk.setText("");
                txtEngelsk.setText("");
                // Rows whose sprak is neither no nor en are skipped; if two rows share a language,
                // the later one in the result wins.
                for (int i = 0; i < texts.size(); i++) {
                    DefaultDataObject tekst = texts.get(i);
                    if (tekst.getValue("sprak").equals("no")) {
                        txtNorsk.setText((String) tekst.getValue("tekst"));
                    } else if (tekst.getValue("sprak").equals("en")) {
                        txtEngelsk.setText((String) tekst.getValue("tekst"));
                    }
                }
            } catch (DatabaseException e1) {
                // A failed query is reported and leaves both areas as they were, since clearing
                // happens only after the load returns.
                GuiUtil.showError(e1);
            }
        } else {
            try {
                // The two writes are separate statements, so if the English one fails the
                // Norwegian one has already been written; an empty area is still written as a row
                // with empty text.
                Database.execute("replace into tekst (tekst_id, sprak, partner_id, tekst) values (?, 'no', 0, ?)",
                        cmbTekstID.getText(), txtNorsk.getText());
                Database.execute("replace into tekst (tekst_id, sprak, partner_id, tekst) values (?, 'en', 0, ?)",
                        cmbTekstID.getText(), txtEngelsk.getText());
            } catch (DatabaseException e1) {
                GuiUtil.showError(e1);
            }
        }
    }

    /**
     * Builds the form components and their layout.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // One column and seven rows: combo in row 1, Norwegian area in 3, English area in 5,
        // buttons in 7, with 4dlu gaps in rows 2, 4 and 6; only rows 3 and 5 grow, so the two text
        // areas share any extra height.
        main.setLayout(new FormLayout("fill:300px:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel buttonPanel;
        buttonPanel = new JPanel();
        // Sett inn sits in column 1 and Hent in column 3 with a 4dlu gap between them, and the
        // whole panel is right-aligned in row 7.
        buttonPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        main.add(buttonPanel, new CellConstraints(1, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnHent = new JButton();
        btnHent.setText("Hent");
        buttonPanel.add(btnHent, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnSettInn = new JButton();
        btnSettInn.setText("Sett inn");
        buttonPanel.add(btnSettInn, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbTekstID = new SearchableCombo();
        main.add(cmbTekstID, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane norskScroll;
        norskScroll = new JScrollPane();
        main.add(norskScroll, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNorsk = new JTextArea();
        norskScroll.setViewportView(txtNorsk);
        final JScrollPane engelskScroll;
        engelskScroll = new JScrollPane();
        main.add(engelskScroll, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtEngelsk = new JTextArea();
        engelskScroll.setViewportView(txtEngelsk);
    }

    /**
     * Returns the inner form panel, which the constructor has already added to the centre of this
     * panel.
     */
    public JComponent $$$getRootComponent$$$() { return main; }
}
