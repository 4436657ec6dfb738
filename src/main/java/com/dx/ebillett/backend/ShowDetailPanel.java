package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.LeietakerListener;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.OrdreListener;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowDetailPanel extends JPanel implements ListSelectionListener, ShowListener, OrdreListener, LeietakerListener {
    private JPanel mainPanel;
    private JTextField txtLeietaker;
    private JTextField txtOrdre;
    private JTextField txtOrdreID;
    private JTextField txtFra;
    private JTextField txtTil;
    private JButton btnEdit;
    private JTextArea txtNote = new JTextArea();

    private ShowContainer container;
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    private Show show = null;

    public ShowDetailPanel(ShowContainer container) {
        $$$setupUI$$$();

        this.container = container;
        this.container.addListSelectionListener(this);

        setLayout(new BorderLayout());

        add(mainPanel, BorderLayout.NORTH);

        txtNote.setEditable(false);
        txtNote.setPreferredSize(new Dimension(-1, 80));

        txtOrdreID.setHorizontalAlignment(JTextField.RIGHT);
        txtFra.setHorizontalAlignment(JTextField.RIGHT);
        txtTil.setHorizontalAlignment(JTextField.RIGHT);
        add(new JScrollPane(txtNote), BorderLayout.CENTER);

        setBorder(new EmptyBorder(3, 1, 4, 3));

        ShowCache.getInstance().addShowListener(this);
        OrdreCache.getInstance().addOrdreListener(this);
        OrdreCache.getInstance().addLeietakerListener(this);

        btnEdit.setEnabled(false);
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new Ordrer(GuiUtil.getMainFrame(), getOrdre(), false).display();
            }
        });
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            clear();

            show = container.getSelectedShow();
            btnEdit.setEnabled(false);

            if (show != null) {
                btnEdit.setEnabled(getOrdre() != null);
                updateInfo();
            }
        }
    }

    /**
     * Clears the fields with data.
     */
    private void clear() {
        txtLeietaker.setText("");
        txtOrdre.setText("");
        txtOrdreID.setText("");
        txtFra.setText("");
        txtTil.setText("");
        txtNote.setText("");
    }

    private void updateInfo() {
        Ordre ordre = OrdreCache.getInstance().getOrdre(show);
        if (ordre != null) {
            txtOrdre.setText(ordre.getName());
            txtOrdreID.setText(ordre.getOrdreNummer());
            txtNote.setText(ordre.getNote());

            txtFra.setText(dateFormat.format(ordre.getFrom()));
            txtTil.setText(dateFormat.format(ordre.getTo()));
            
            Leietaker leietaker = OrdreCache.getInstance().getLeietaker(ordre);

            if (leietaker != null) {
                txtLeietaker.setText(leietaker.getNavn());
            }
        }
    }

    private Leietaker getLeietaker() {
        if(show != null) {
            Ordre ordre = OrdreCache.getInstance().getOrdre(show);

            if(ordre != null) {
                Leietaker lt = OrdreCache.getInstance().getLeietaker(ordre);
                
                if(lt != null) {
                    return lt;
                }
            }
        }

        return null;
    }

    private Ordre getOrdre() {
        if(show == null) {
            return null;
        }
        
        return OrdreCache.getInstance().getOrdre(show);
    }

    private boolean isSameOrdre(Ordre ordre) {
        Ordre o = getOrdre();
        return o != null && o.equals(ordre);
    }

    private boolean isSameLeietaker(Leietaker leietaker) {
        Leietaker lt = getLeietaker();
        return lt != null && lt.equals(leietaker);
    }

    public void showAdded(Partner partner, Show sh) {
    }

    public void showRemoved(Partner partner, Show sh) {
    }

    public void showChanged(Partner partner, Show sh) {
        if(show != null && show.equals(sh)) {
            show = sh;
            btnEdit.setEnabled(getOrdre() != null);
            clear();
            updateInfo();
        }
    }

    public void ordreChanged(Ordre ordre) {
        if(isSameOrdre(ordre)) {
            clear();
            updateInfo();
        }
    }

    public void ordreAdded(Ordre ordre) {
    }

    public void ordreRemoved(Ordre ordre) {
        if(isSameOrdre(ordre)) {
            clear();
        }
    }

    public void leietakerChanged(Leietaker leietaker) {
        if(isSameLeietaker(leietaker)) {
            txtLeietaker.setText(leietaker.getNavn());
        }
    }

    public void leietakerAdded(Leietaker leietaker) {
    }

    public void leietakerRemoved(Leietaker leietaker) {
        if(isSameLeietaker(leietaker)) {
             txtLeietaker.setText("");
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
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 5, new Insets(0, 0, 4, 0), -1, -1, false, false));
        final JLabel lblLeietaker = new JLabel();
        lblLeietaker.setText("Leietaker");
        mainPanel.add(lblLeietaker, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtLeietaker = new JTextField();
        txtLeietaker.setEditable(false);
        txtLeietaker.setEnabled(true);
        mainPanel.add(txtLeietaker, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblOrdre = new JLabel();
        lblOrdre.setText("Ordre");
        mainPanel.add(lblOrdre, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtOrdre = new JTextField();
        txtOrdre.setEditable(false);
        mainPanel.add(txtOrdre, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblOrdreID = new JLabel();
        lblOrdreID.setText("Ordrenummer");
        mainPanel.add(lblOrdreID, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtOrdreID = new JTextField();
        txtOrdreID.setEditable(false);
        mainPanel.add(txtOrdreID, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
        final Spacer rightSpacer = new Spacer();
        mainPanel.add(rightSpacer, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel lblFra = new JLabel();
        lblFra.setText("Fra");
        mainPanel.add(lblFra, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtFra = new JTextField();
        txtFra.setEditable(false);
        mainPanel.add(txtFra, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
        final JLabel lblTil = new JLabel();
        lblTil.setText("Til");
        mainPanel.add(lblTil, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtTil = new JTextField();
        txtTil.setEditable(false);
        mainPanel.add(txtTil, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(100, -1), null));
        btnEdit = new JButton();
        btnEdit.setText("Editer...");
        mainPanel.add(btnEdit, new GridConstraints(2, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
