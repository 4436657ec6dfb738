package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.ShowType;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.MoreTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;

public class GetInfoMailAdresses extends JDialog implements ActionListener {
    private JPanel main;
    private JTextField txtLeietaker;
    private JTextField txtOrdre;
    private JButton btnCancel;
    private JButton btnOK;
    private JButton btnVelgLeietaker;
    private JButton btnVelgOrdre;
    private MoreTextField txtMoreFile;
    private DXComboBox cmbArrType;
    private JPanel pnlButtons;
    private Ordre ordre;
    private com.dx.ebillett.backend.models.Leietaker leietaker;
    private JFileChooser fileChooser;
    private File file;
    private String sqlLeietaker = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ordre, ixshow, kunde where ordre.leietaker_id = ? and ordre.id = ixshow.ordre_id and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true %s group by ebreceipt.mailadr";
    private String sqlOrdre = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ixshow, kunde where ixshow.ordre_id = ? and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true %s group by ebreceipt.mailadr";
    private String sqlArrType = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ixshow, kunde where ixshow.arr_type_id = ? and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true group by ebreceipt.mailadr";

    public GetInfoMailAdresses() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Finn epost-adresser", true);
        $$$setupUI$$$();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);

        btnOK.setEnabled(false);
        txtMoreFile.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            @Override
            public void documentChanged(DocumentEvent e) {
                btnOK.setEnabled(txtMoreFile.getText().trim().length() > 0);
            }
        });

        pnlButtons.setBorder(new EmptyBorder(3, 3, 3, 3));
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        btnVelgLeietaker.addActionListener(this);
        btnVelgOrdre.addActionListener(this);

        txtMoreFile.addActionListener(this);

        cmbArrType.setModel(new DXDataObjectComboModel(ShowType.class, "select * from eb_arrangements_type where partner_id = ?", Connection.getInstance().getPartner().getPartnerID()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            doTheFunkyStuff();
        } else if (e.getSource() == btnCancel) {
            dispose();
        } else if (e.getSource() == btnVelgOrdre) {
            ordre = (new SelectOrdreDialog(this)).getOrdre();
            if (ordre != null) {
                txtOrdre.setText(ordre.getName());
            }
        } else if (e.getSource() == btnVelgLeietaker) {
            leietaker = (new SelectLeietakerDialog(this)).getLeietaker();
            if (leietaker != null) {
                txtLeietaker.setText(leietaker.getNavn());
            }
        } else if (e.getSource() == txtMoreFile.getButton()) {
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory() || f.getName().endsWith(".csv");
                    }

                    @Override
                    public String getDescription() {
                        return "Kolonseparerte filer (.csv)";
                    }
                });

            }

            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fileChooser.getSelectedFile();
            String filename = file.getPath();
            txtMoreFile.setText(filename.toLowerCase().endsWith(".csv") ? filename : String.format("%s.csv", filename));
        }
    }

    private void doTheFunkyStuff() {
        new RunnableDialog(this, "Eksporterer epostadresser", "Eksporterer", new RunnableTask() {
            @Override
            public void run() {
                Query query;

                ShowType showType = (ShowType) cmbArrType.getSelectedItem();
                long partnerID = Connection.getInstance().getPartner().getPartnerID();
                if (ordre != null) {
                    if (showType == null) {
                        query = new Query(String.format(sqlOrdre, ""), ordre.getOrdreID(), partnerID);
                    } else {
                        query = new Query(String.format(sqlOrdre,
                                " and ixshow.arr_type_id = ?"),
                                ordre.getOrdreID(), partnerID, showType.getId());
                    }
                } else if (leietaker != null) {
                    if (showType == null) {
                        query = new Query(String.format(sqlLeietaker, ""), leietaker.getLeietakerNR(), partnerID);
                    } else {
                        query = new Query(
                                String.format(sqlLeietaker, " and ixshow.arr_type_id = ?"),
                                leietaker.getLeietakerNR(), partnerID, showType.getId());
                    }
                } else if (showType != null) {
                    query = new Query(sqlArrType, showType.getId(), partnerID);
                } else {
                    query = new Query("select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from kunde, ebreceipt where p_id = ? and info_epost is true and ebreceipt.partner_id = ? and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.mailadr = kunde.epost group by ebreceipt.mailadr", partnerID, partnerID);
                }


                try {
                    List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, query.sql, query.args);
                    if (objects.size() > 0) {
                        PrintStream output = new PrintStream(new FileOutputStream(txtMoreFile.getText()));
                        output.println("Epost;Antall kj\u00f8p;Antall billetter");
                        for (int i = 0; i < objects.size(); i++) {
                            DefaultDataObject dataObject = objects.get(i);
                            output.println(String.format("%s;%s;%s", dataObject.getValue("epost").toString(), dataObject.getValue("ganger"), dataObject.getValue("antall").toString()));
                        }

                        output.close();
                    } else {
                        GuiUtil.showInfo("Ingen adresser", "Ingen adresser for utvalg");
                    }

                    dispose();

                } catch (Exception e) {
                    GuiUtil.showError(e);
                }
            }
        }, true);

    }

    public void display() {
        setSize(600, 300);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,top:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        JPanel filterPanel;
        filterPanel = new JPanel();
        filterPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;100px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(filterPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        filterPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Filter", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel lblLeietaker;
        lblLeietaker = new JLabel();
        lblLeietaker.setText("Leietaker");
        filterPanel.add(lblLeietaker, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblOrdre;
        lblOrdre = new JLabel();
        lblOrdre.setText("Ordre");
        filterPanel.add(lblOrdre, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel lblArrType;
        lblArrType = new JLabel();
        lblArrType.setText("Arrangementstype");
        filterPanel.add(lblArrType, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnVelgLeietaker = new JButton();
        btnVelgLeietaker.setText("Velg");
        filterPanel.add(btnVelgLeietaker, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnVelgOrdre = new JButton();
        btnVelgOrdre.setText("Velg");
        filterPanel.add(btnVelgOrdre, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbArrType = new DXComboBox();
        filterPanel.add(cmbArrType, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLeietaker = new JTextField();
        txtLeietaker.setEditable(false);
        filterPanel.add(txtLeietaker, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtOrdre = new JTextField();
        txtOrdre.setEditable(false);
        filterPanel.add(txtOrdre, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel filePanel;
        filePanel = new JPanel();
        filePanel.setLayout(new FormLayout("fill:90px:noGrow,left:4dlu:noGrow,fill:353px:grow,left:4dlu:noGrow,fill:33px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(filePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        filePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Fil", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        txtMoreFile = new MoreTextField();
        filePanel.add(txtMoreFile, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        main.add(pnlButtons, new CellConstraints(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
