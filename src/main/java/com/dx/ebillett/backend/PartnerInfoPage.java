package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ImagePanel;
import com.dx.gui.LineBorder;
import com.dx.gui.ObjectChange;
import com.dx.gui.TxtChange;
import com.dx.net.RemoteHttpProxy;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class PartnerInfoPage extends BasicInfoPage implements ActionListener, ImagePanel.Listener {
    private JPanel mainPanel;
    private JTextField txtPartnerNavn;
    private JTextField txtKonto;
    private JLabel lblSurcharge;
    private JLabel lblTranscost;
    private JLabel lblCustomerSurcharge;
    private JLabel lblCustomerTranscost;
    private ImagePanel pnlLogo;
    private JButton btnChangeLogo;
    private JCheckBox chkTlfResNr;
    private JTextField txtReservasjonsfrist;

    private LogoChange logoChange;
    private JFileChooser fileChooser;

    public PartnerInfoPage(BasicInfoBrowser infoBrowser) {
        super(infoBrowser);

        $$$setupUI$$$();
        logoChange = new LogoChange(null);
        pnlLogo.addListener(this);

        this.setLayout(new BorderLayout());
        this.setBorder(new EmptyBorder(3, 3, 3, 3));
        this.add(mainPanel, BorderLayout.CENTER);
        pnlLogo.setPreferredSize(new Dimension(100, 200));
        pnlLogo.setBorder(new LineBorder(true, true, true, true));
        pnlLogo.setImage(new WaitImage());

        Partner partner = Connection.getInstance().getPartner();
        txtPartnerNavn.setText(partner.getPartnerDescription());
        txtKonto.setText(partner.getKontonummer());
        txtReservasjonsfrist.setText(String.valueOf(partner.getReservationDays()));
        chkTlfResNr.setSelected(partner.usePhoneNumberForReservation());

        addChange(new TxtChange(txtPartnerNavn));
        addChange(new TxtChange(txtReservasjonsfrist));
        addChange(new CheckboxChange(chkTlfResNr));
        addChange(logoChange);

        // Load the current logo and the partner conditions in the background
        new Thread(new Runnable() {
            public void run() {
                try {
                    pnlLogo.setImage("https://pay.ticketing.example/images/showimg/LOGO" + Connection.getInstance().getPartner().getPartnerID() + ".jpg");

                    PartnerConditions pc = new PartnerConditions();
                    lblSurcharge.setText(String.format("%d,-", pc.getSurcharge()));
                    lblTranscost.setText(String.format("%s%%",
                            TextUtil.format(pc.getTransCost() * 100)
                    ));
                    lblCustomerSurcharge.setText(String.format("%d,-", pc.getCustomerSurcharge()));
                    lblCustomerTranscost.setText(String.format("%s%%",
                            TextUtil.format(pc.getCustomerTranscost() * 100)
                    ));
                } catch (Exception ex) {
                    GuiUtil.showError(ex);
                }
            }
        }).start();

        btnChangeLogo.addActionListener(this);
    }

    public String getName() {
        return "Standard info";
    }

    public String getDescription() {
        return "Standardinformasjon";
    }

    public void save() throws Exception {
        if (logoChange.isChanged()) {
            int option = JOptionPane.showConfirmDialog(
                GuiUtil.getMainFrame(), "Vil du endre logo?", "Endre logo", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream((File)logoChange.getValue());

                byte[] b = new byte[1024];

                try {
                    for (int read = fis.read(b); read >= 0; read = fis.read(b)) {
                        baos.write(b, 0, read);
                    }
                } finally {
                    fis.close();
                }

                RemoteCustomerFiles rcf = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
                rcf.changeLogo(Connection.getInstance().getPartner().getPartnerID(), baos.toByteArray());
            }
        }

        Partner partner = Connection.getInstance().getPartner();
        partner.setNavn(txtPartnerNavn.getText());
        partner.setUsePhoneNumberForReservation(chkTlfResNr.isSelected());

        String strReservasjonsFrist = txtReservasjonsfrist.getText();
        if (strReservasjonsFrist.length() == 0) {
            partner.setReservationDays(3);
        } else {
            partner.setReservationDays(Integer.valueOf(strReservasjonsFrist));
        }

        partner.save();
    }

    public void select() {}

    private void createUIComponents() {
        pnlLogo = new ImagePanel();
        // Only accepts numbers up to 366; invalid input restores the previous text
        txtReservasjonsfrist = new JTextField() {
            @Override
            protected void processKeyEvent(KeyEvent e) {
                String orig = getText();

                super.processKeyEvent(e);
                try {
                    String now = getText();
                    if (now.length() > 0) {
                        int value = Integer.valueOf(now);
                        if (value > 366) {
                            setText(orig);
                        }
                    }
                } catch (NumberFormatException ignored) {
                    setText(orig);
                }
            }
        };
    }

    private class LogoChange extends ObjectChange {
        public LogoChange(Object value) {
            super(value);
        }

        public boolean isChanged() {
            return super.isChanged();
        }

        public void doFireChange() {
            fireChange();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    return f.isDirectory() || f.getName().toLowerCase().endsWith(".jpg");
                }

                public String getDescription() {
                    return ".jpg";
                }
            });
        }

        int result = fileChooser.showOpenDialog(GuiUtil.getMainFrame());
        File selectedFile = result == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;

        if (selectedFile != null) {
            pnlLogo.setImage(selectedFile);
            logoChange.setValue(selectedFile);
        }
    }

    private class WaitImage extends BufferedImage implements ImageObserver {
        public WaitImage() {
            super(100, 200, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = this.getGraphics();
            Image image = ImageLoader.loadImage("hourglass", "hg1.gif");
            graphics.drawImage(image, 42, 92, this);
        }

        public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            return false;
        }

    }

    public void imageLoaded(ImagePanel source, Image image, int width, int height) {
        logoChange.doFireChange();
    }

    private class PartnerConditions {
        private int surcharge = 5;
        private int customerSurcharge = 5;
        private double transCost = .028;
        private double customerTranscost = 0;

        private PartnerConditions() throws DatabaseException {
            Partner partner = Connection.getInstance().getPartner();

            if (partner.isBelastKredittKortAvgift()) {
                customerTranscost = transCost;
            }

            if (partner.isWebavgiftInkludert()) {
                customerTranscost = 0;
                customerSurcharge = 0;
            }

            surcharge = partner.getWebavgift() - partner.getWebavgiftPartnersAndel();
            customerSurcharge = partner.isWebavgiftInkludert() ? 0 : partner.getWebavgift();

            List<DefaultDataObject> confList = DataObject.load(DefaultDataObject.class,
                "select * from konfigurasjon where partner_id = ? and parameter_id like 'betingelse:%:kultur'",
                partner.getPartnerID()
            );

            for (int i = 0; i < confList.size(); i++) {
                DefaultDataObject conf = confList.get(i);
                if (conf.getValue("parameter_id").equals("betingelse:kunde:formgebyr:kultur")) {
                    surcharge = Integer.parseInt((String)conf.getValue("verdi"));
                } else if (conf.getValue("parameter_id").equals("betingelse:kunde:transkost:kultur")) {
                    transCost = Double.parseDouble((String)conf.getValue("verdi"));
                } else if (conf.getValue("parameter_id").equals("betingelse:publikum:formgebyr:kultur")) {
                    customerSurcharge = Integer.parseInt((String)conf.getValue("verdi"));
                } else if (conf.getValue("parameter_id").equals("betingelse:publikum:transkost:kultur")) {
                    customerTranscost = Double.parseDouble((String)conf.getValue("verdi"));
                }
            }
        }

        private int getSurcharge() {
            return surcharge;
        }

        private int getCustomerSurcharge() {
            return customerSurcharge;
        }

        private double getTransCost() {
            return transCost;
        }

        private double getCustomerTranscost() {
            return customerTranscost;
        }

    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "fill:d:noGrow,top:4dlu:noGrow,fill:d:noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel pnlStandardInfo = new JPanel();
        pnlStandardInfo.setLayout(new FormLayout("left:d:noGrow,left:4dlu:noGrow,fill:142px:noGrow", "center:d:grow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,fill:d:grow(6.0)"));
        mainPanel.add(pnlStandardInfo, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlStandardInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Standard informasjon", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblPartnerNavn = new JLabel();
        lblPartnerNavn.setText("Navn");
        pnlStandardInfo.add(lblPartnerNavn, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPartnerNavn = new JTextField();
        txtPartnerNavn.setText("");
        pnlStandardInfo.add(txtPartnerNavn, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblKonto = new JLabel();
        lblKonto.setText("Kontonummer");
        pnlStandardInfo.add(lblKonto, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtKonto = new JTextField();
        txtKonto.setEditable(false);
        txtKonto.setEnabled(true);
        pnlStandardInfo.add(txtKonto, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblGrunnavgift = new JLabel();
        lblGrunnavgift.setText("Grunnavgift");
        pnlStandardInfo.add(lblGrunnavgift, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblGrunnavgiftValue = new JLabel();
        lblGrunnavgiftValue.setText("3,-");
        pnlStandardInfo.add(lblGrunnavgiftValue, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Spacer bottomSpacer = new Spacer();
        pnlStandardInfo.add(bottomSpacer, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel pnlConditions = new JPanel();
        pnlConditions.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:49px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pnlConditions, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlConditions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Betingelser eBillett", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblSurchargeCaption = new JLabel();
        lblSurchargeCaption.setText("Formidlingsbebyr til Acme");
        pnlConditions.add(lblSurchargeCaption, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblSurcharge = new JLabel();
        lblSurcharge.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSurcharge.setHorizontalTextPosition(SwingConstants.TRAILING);
        lblSurcharge.setText("");
        pnlConditions.add(lblSurcharge, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTranscostCaption = new JLabel();
        lblTranscostCaption.setText("Transaksjonskostnad");
        pnlConditions.add(lblTranscostCaption, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTranscost = new JLabel();
        lblTranscost.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTranscost.setText("");
        pnlConditions.add(lblTranscost, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCustomerSurchargeCaption = new JLabel();
        lblCustomerSurchargeCaption.setText("Formidlingsbegyr publikum");
        pnlConditions.add(lblCustomerSurchargeCaption, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblCustomerSurcharge = new JLabel();
        lblCustomerSurcharge.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCustomerSurcharge.setText("");
        pnlConditions.add(lblCustomerSurcharge, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCustomerTranscostCaption = new JLabel();
        lblCustomerTranscostCaption.setText("Prosent belastet publikum");
        pnlConditions.add(lblCustomerTranscostCaption, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblCustomerTranscost = new JLabel();
        lblCustomerTranscost.setHorizontalAlignment(SwingConstants.RIGHT);
        lblCustomerTranscost.setText("");
        pnlConditions.add(lblCustomerTranscost, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlLogoSection = new JPanel();
        pnlLogoSection.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow,top:4dlu:noGrow,top:250px:noGrow"));
        mainPanel.add(pnlLogoSection, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlLogoSection.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Logo", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        pnlLogoSection.add(pnlLogo, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        btnChangeLogo = new JButton();
        btnChangeLogo.setText("Endre...");
        pnlLogoSection.add(btnChangeLogo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlReservations = new JPanel();
        pnlReservations.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:66px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pnlReservations, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlReservations.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Reservasjoner", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblTlfResNr = new JLabel();
        lblTlfResNr.setText("Telefonnummer");
        pnlReservations.add(lblTlfResNr, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkTlfResNr = new JCheckBox();
        chkTlfResNr.setText("");
        pnlReservations.add(chkTlfResNr, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblReservasjonsfrist = new JLabel();
        lblReservasjonsfrist.setText("Reservasjonsfrist");
        pnlReservations.add(lblReservasjonsfrist, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlReservations.add(txtReservasjonsfrist, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
