package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ShowPanel extends JPanel implements ShowListener, ShowSelectionListener, SettingsListener {

    private JLabel lblShow;
    private JLabel lblDato;
    private JLabel lblTime;
    private JLabel lblSted;
    private JLabel lblTotalt;
    private JLabel lblSolgt;
    private JLabel lblLedig;
    private JLabel lblAlder;
    private JPanel mainPanel;
    private JLabel lblPretextTotalt;
    private JLabel lblPretextSolgt;
    private JLabel lblPretextLedig;
    private JLabel lblReservert;
    private JLabel lblPretextReservert;
    private JLabel lblMaxReservasjoner;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Show show;

    public ShowPanel() {
        super(new BorderLayout());
        $$$setupUI$$$();
        this.dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        this.timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

        ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
        InternalModel.getInstance().addShowListener(this);
        Settings.getInstance().addSettingsListener("seat-renderer-type", this);

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.add(mainPanel, BorderLayout.CENTER);

        add(borderPanel, BorderLayout.CENTER);

        lblShow.setText("");
        lblDato.setText("");
        lblTime.setText("");
        lblSted.setText("");
        lblTotalt.setText("");
        lblSolgt.setText("");
        lblLedig.setText("");
        lblReservert.setText("");
        lblPretextLedig.setText("");
        lblPretextSolgt.setText("");
        lblPretextTotalt.setText("");
        lblPretextReservert.setText("");
        lblMaxReservasjoner.setText("");
        lblAlder.setText("");

        lblSolgt.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTotalt.setHorizontalAlignment(SwingConstants.RIGHT);
        lblLedig.setHorizontalAlignment(SwingConstants.RIGHT);
        lblReservert.setHorizontalAlignment(SwingConstants.RIGHT);

        mainPanel.setOpaque(true);
        Color bgColor = Theme.getInstance().getColor("TABLE_BACKGROUND");
        mainPanel.setBackground(bgColor);

		borderPanel.setBorder(new LineBorder(false, false, true, true, new Insets(0, 3, 0, 3)));
	}

	@Override
    public void paint(Graphics g){
        ((Graphics2D)g).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
        ((Graphics2D)g).setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public void select(Show show) {
        if (show != null) {
            this.show = show;
            setValues(show);
        } else {
            this.show = null;
            resetValues();
        }
    }

    private void setValues(Show show) {

        lblPretextLedig.setIcon(SeatRenderer.getIcon(SeatStatus.AVAILABLE));
        lblPretextSolgt.setIcon(SeatRenderer.getIcon(SeatStatus.SOLD));
        lblPretextTotalt.setIcon(GuiUtil.createEmptyIcon(12,12));
        lblPretextReservert.setIcon(SeatRenderer.getIcon(SeatStatus.RESERVED));
        lblShow.setText(show.getTittel());
        lblDato.setText(dateFormat.format(show.getDato()));
        lblTime.setText(timeFormat.format(show.getTidspunkt()));
        lblSted.setText(show.getSal());
        lblTotalt.setText(String.valueOf(show.getTotalt()));
        lblSolgt.setText(String.valueOf(show.getSolgt()));
        lblLedig.setText(String.valueOf(show.getLedig()));
        lblReservert.setText(String.valueOf(show.getReservert()));
        lblMaxReservasjoner.setText(show.getMaxReservations()!=show.getTotalt() ? " ("+show.getMaxReservations()+")" : "");
        lblPretextLedig.setText("Ledig");
        lblPretextSolgt.setText("Solgt");
        lblPretextTotalt.setText("Totalt");
        lblPretextReservert.setText("Reservert");
        String alder = show.getAlder();
        lblAlder.setText(alder != null && alder.length() != 0 ? getAlderText(alder) : " ");
    }

    private void resetValues() {
        lblPretextLedig.setIcon(null);
        lblPretextSolgt.setIcon(null);
        lblPretextTotalt.setIcon(null);
        lblPretextReservert.setIcon(null);
        new Date();
        lblShow.setText("");
        lblDato.setText("");
        lblTime.setText("");
        lblSted.setText("");
        lblTotalt.setText(String.valueOf(""));
        lblSolgt.setText(String.valueOf(""));
        lblLedig.setText(String.valueOf(""));
        lblPretextLedig.setText("");
        lblPretextSolgt.setText("");
        lblPretextTotalt.setText("");
        lblPretextReservert.setText("");
        lblReservert.setText("");
        lblAlder.setText("");
        lblMaxReservasjoner.setText("");
    }

    // Numeric age limits get a unit suffix; other texts are shown as they are
    private String getAlderText(String alder) {
        try {
            Integer.parseInt(alder.trim());
            return alder +" \u00E5r";
        } catch (NumberFormatException e) {
            return alder;
        }
    }


    public void showAdded(Partner model, Show show) {
    }

    public void showRemoved(Partner model, Show show) {
        if (this.show != null && this.show.equals(show)) {
            this.show = null;
            resetValues();
        }
    }

    public void showChanged(Partner model, Show show) {
        if (this.show != null && this.show.equals(show)) {
            setValues(show);
        }
    }

    public void showSelected(Object src, Show show) {
        select(show);
    }

    public void settingChanged(String property, Object oldValue, Object newValue) {
        select(show);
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
        mainPanel.setLayout(new FormLayout("fill:53dlu:noGrow,left:4dlu:noGrow,fill:42px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:41px:noGrow,left:6dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:0dlu:noGrow,center:30px:noGrow,top:0dlu:noGrow,center:27px:noGrow,top:0dlu:noGrow,center:22px:noGrow,top:0dlu:noGrow,center:19px:noGrow,top:0dlu:noGrow,center:18px:noGrow,top:0dlu:noGrow,center:18px:noGrow,top:0dlu:noGrow,center:20px:noGrow,top:0dlu:noGrow,center:d:grow"));
        lblShow = new JLabel();
        Font lblShowFont = this.$$$getFont$$$(null, Font.BOLD, 26, lblShow.getFont());
        if (lblShowFont != null) lblShow.setFont(lblShowFont);
        lblShow.setText("Label");
        mainPanel.add(lblShow, new CellConstraints(1, 1, 9, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTime = new JLabel();
        Font lblTimeFont = this.$$$getFont$$$(null, Font.BOLD, 22, lblTime.getFont());
        if (lblTimeFont != null) lblTime.setFont(lblTimeFont);
        lblTime.setText("Label");
        mainPanel.add(lblTime, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblSted = new JLabel();
        Font lblStedFont = this.$$$getFont$$$(null, -1, 20, lblSted.getFont());
        if (lblStedFont != null) lblSted.setFont(lblStedFont);
        lblSted.setText("Label");
        mainPanel.add(lblSted, new CellConstraints(1, 5, 9, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTotalt = new JLabel();
        Font lblTotaltFont = this.$$$getFont$$$(null, -1, 14, lblTotalt.getFont());
        if (lblTotaltFont != null) lblTotalt.setFont(lblTotaltFont);
        lblTotalt.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblTotalt.setText("Label");
        lblTotalt.setVerticalAlignment(SwingConstants.BOTTOM);
        mainPanel.add(lblTotalt, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextTotalt = new JLabel();
        Font lblPretextTotaltFont = this.$$$getFont$$$(null, -1, 14, lblPretextTotalt.getFont());
        if (lblPretextTotaltFont != null) lblPretextTotalt.setFont(lblPretextTotaltFont);
        lblPretextTotalt.setText("Totalt");
        lblPretextTotalt.setVerticalAlignment(SwingConstants.BOTTOM);
        mainPanel.add(lblPretextTotalt, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblDato = new JLabel();
        Font lblDatoFont = this.$$$getFont$$$(null, -1, 22, lblDato.getFont());
        if (lblDatoFont != null) lblDato.setFont(lblDatoFont);
        lblDato.setText("Label");
        mainPanel.add(lblDato, new CellConstraints(3, 3, 6, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextSolgt = new JLabel();
        Font lblPretextSolgtFont = this.$$$getFont$$$(null, -1, 14, lblPretextSolgt.getFont());
        if (lblPretextSolgtFont != null) lblPretextSolgt.setFont(lblPretextSolgtFont);
        lblPretextSolgt.setText("Solgt");
        mainPanel.add(lblPretextSolgt, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblSolgt = new JLabel();
        Font lblSolgtFont = this.$$$getFont$$$(null, -1, 14, lblSolgt.getFont());
        if (lblSolgtFont != null) lblSolgt.setFont(lblSolgtFont);
        lblSolgt.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblSolgt.setText("Label");
        mainPanel.add(lblSolgt, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblAlder = new JLabel();
        Font lblAlderFont = this.$$$getFont$$$(null, -1, 18, lblAlder.getFont());
        if (lblAlderFont != null) lblAlder.setFont(lblAlderFont);
        lblAlder.setText("Label");
        mainPanel.add(lblAlder, new CellConstraints(1, 7, 7, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextReservert = new JLabel();
        Font lblPretextReservertFont = this.$$$getFont$$$(null, -1, 14, lblPretextReservert.getFont());
        if (lblPretextReservertFont != null) lblPretextReservert.setFont(lblPretextReservertFont);
        lblPretextReservert.setText("Reservert");
        mainPanel.add(lblPretextReservert, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPretextLedig = new JLabel();
        Font lblPretextLedigFont = this.$$$getFont$$$(null, -1, 14, lblPretextLedig.getFont());
        if (lblPretextLedigFont != null) lblPretextLedig.setFont(lblPretextLedigFont);
        lblPretextLedig.setText("Ledig");
        mainPanel.add(lblPretextLedig, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblReservert = new JLabel();
        Font lblReservertFont = this.$$$getFont$$$(null, -1, 14, lblReservert.getFont());
        if (lblReservertFont != null) lblReservert.setFont(lblReservertFont);
        lblReservert.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblReservert.setText("Label");
        mainPanel.add(lblReservert, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblLedig = new JLabel();
        Font lblLedigFont = this.$$$getFont$$$(null, -1, 14, lblLedig.getFont());
        if (lblLedigFont != null) lblLedig.setFont(lblLedigFont);
        lblLedig.setHorizontalTextPosition(SwingConstants.RIGHT);
        lblLedig.setText("Label");
        mainPanel.add(lblLedig, new CellConstraints(3, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblMaxReservasjoner = new JLabel();
        Font lblMaxReservasjonerFont = this.$$$getFont$$$(null, -1, 14, lblMaxReservasjoner.getFont());
        if (lblMaxReservasjonerFont != null) lblMaxReservasjoner.setFont(lblMaxReservasjonerFont);
        lblMaxReservasjoner.setHorizontalTextPosition(SwingConstants.LEFT);
        lblMaxReservasjoner.setText("Label");
        mainPanel.add(lblMaxReservasjoner, new CellConstraints(5, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new CellConstraints(1, 17, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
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
}
