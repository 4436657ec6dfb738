package com.dx.ebillett.backend;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.DateField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Ordrer extends JDialog implements ActionListener {
    private JButton btnFind;
    private JTextField txtNavn;
    private JTextArea txtNotat;
    private JTextField txtID;
    private JButton btnCancel;
    private JButton btnOK;
    private JLabel lblLeietaker;
    private JPanel mainPanel;
    private DateField dfFra;
    private DateField dfTil;
    private Ordre ordre;
    private boolean deleteOnCancel;
    private Leietaker leietaker;

    public Ordrer(Frame parent, Ordre ordre, boolean deleteOnCancel) {
        super(parent, "Ordre - " + ordre.getName());
        initialize(ordre, deleteOnCancel);
    }

    public Ordrer(Dialog parent, Ordre ordre, boolean deleteOnCancel) {
        super(parent, "Ordre - " + ordre.getName());
        initialize(ordre, deleteOnCancel);
    }

    private void initialize(Ordre ordre, boolean deleteOnCancel) {
        this.ordre = ordre;
        this.deleteOnCancel = deleteOnCancel;
        this.txtNavn.setText(ordre.getName());
        this.txtID.setText(ordre.getOrdreNummer());
        this.txtNotat.setText(ordre.getNote());
        this.leietaker = OrdreCache.getInstance().getLeietaker(ordre);
        if(this.leietaker != null) this.lblLeietaker.setText(this.leietaker.getNavn());
        this.dfFra.setDate(ordre.getFrom() == null ? new Date() : ordre.getFrom());
        this.dfTil.setDate(ordre.getTo() == null ? new Date() : ordre.getTo());

        setLayout(new BorderLayout());
        add(this.mainPanel, BorderLayout.CENTER);

        this.btnOK.addActionListener(this);
        this.btnCancel.addActionListener(this);
        this.btnFind.addActionListener(this);
    }

    public Ordre display() {
        return display(false);
    }

    public Ordre display(boolean synced) {
        pack();
        GuiUtil.center(this);
        setVisible(true);
        if(synced) synchronized(this) {
            try {
                wait();
            } catch (InterruptedException e) {
                ExceptionHandler.handle(e);
            }
        }
        return ordre;
    }

    @Override
    public void dispose() {
        synchronized (this) {
            this.notify();
        }
        super.dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == this.btnCancel) {
            final Ordre ordre = this.ordre;
            this.ordre = null;
            if(this.deleteOnCancel)new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter");
                        ordre.delete();
                        OrdreCache.getInstance().synch();
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1.getMessage(), "Feil har oppst\u00e5tt", e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
            Ordrer.this.dispose();
        } else if(e.getSource() == this.btnOK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Lagrer");
                        ordre.lock();
                        ordre.setName(txtNavn.getText());
                        ordre.setNote(txtNotat.getText());
                        ordre.setFrom(dfFra.getDate());
                        ordre.setTo(dfTil.getDate());
                        ordre.setLeietakerID(leietaker == null ? -1L : leietaker.getLeietakerNR());

                        if(leietaker != null) Database.execute("update ixshow set leietaker_nr = ? where p_id = ? and ordre_id = ?",
                                Long.valueOf(leietaker.getLeietakerNR()),
                                Long.valueOf(Connection.getInstance().getPartner().getPartnerID()),
                                Long.valueOf(ordre.getOrdreID()));

                        OrdreCache.getInstance().objectsChanged(Arrays.asList((DataObject)ordre));
                        ordre.save();
                        OrdreCache.getInstance().synch();
                        Ordrer.this.dispose();
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1.getMessage(), "Feil har oppst\u00e5tt", e1);
                    } finally {
                        ordre.unlock();
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        } else {
            SelectLeietakerDialog dialog = new SelectLeietakerDialog();
            Leietaker leietaker = dialog.getLeietaker();
            if(leietaker != null) {
                this.leietaker = leietaker;
                this.lblLeietaker.setText(leietaker.getNavn());
            }
        }
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(8, 2, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JLabel lblLeietakerCaption = new JLabel();
        lblLeietakerCaption.setText("Leietaker");
        mainPanel.add(lblLeietakerCaption, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JLabel lblID = new JLabel();
        lblID.setText("Ordre ID");
        mainPanel.add(lblID, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblNavn = new JLabel();
        lblNavn.setText("Navn");
        mainPanel.add(lblNavn, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblFra = new JLabel();
        lblFra.setText("Fra");
        mainPanel.add(lblFra, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblTil = new JLabel();
        lblTil.setText("Til");
        mainPanel.add(lblTil, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblNotat = new JLabel();
        lblNotat.setText("Notat");
        mainPanel.add(lblNotat, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel leietakerPanel = new JPanel();
        leietakerPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(leietakerPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        lblLeietaker = new JLabel();
        lblLeietaker.setText("");
        leietakerPanel.add(lblLeietaker, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, -1), null));
        final Spacer leietakerSpacer = new Spacer();
        leietakerPanel.add(leietakerSpacer, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        btnFind = new JButton();
        btnFind.setText("Finn...");
        leietakerPanel.add(btnFind, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane notatScrollPane = new JScrollPane();
        mainPanel.add(notatScrollPane, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 7, 7, null, null, null));
        txtNotat = new JTextArea();
        txtNotat.setPreferredSize(new Dimension(0, 150));
        txtNotat.setText("");
        notatScrollPane.setViewportView(txtNotat);
        txtID = new JTextField();
        txtID.setEditable(false);
        mainPanel.add(txtID, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(70, -1), null));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(buttonPanel, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        buttonPanel.add(btnCancel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer buttonSpacer = new Spacer();
        buttonPanel.add(buttonSpacer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        btnOK = new JButton();
        btnOK.setText("OK");
        buttonPanel.add(btnOK, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        dfFra = new DateField();
        mainPanel.add(dfFra, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, 3, null, null, null));
        dfTil = new DateField();
        mainPanel.add(dfTil, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, 3, null, null, null));
        txtNavn = new JTextField();
        mainPanel.add(txtNavn, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
