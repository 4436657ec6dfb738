package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.StaticModels;
import com.dx.efestival.model.Supplier;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.CustomFocusTraversalPolicy;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SupplierEditor extends ReferenceDataEditor<Supplier> {
    private JTextField txtName;
    private JTextField txtTlf;
    private JTextField txtAddr1;
    private JTextField txtAddr2;
    private JTextField txtPostalCode;
    private JTextField txtPost;
    private JTextField txtEmail;
    private JPanel mainPanel;
    private JTextArea txtNote;
    private JComboBox cmbCategory;
    private JTextField txtContactPerson;
    private boolean supplier;

    // Preload the shared category model
    static {
        StaticModels.getCategoryModel();
    }

    public SupplierEditor() {
        this(true);

    }

    public SupplierEditor(boolean supplier) {
        $$$setupUI$$$();
        cmbCategory.setModel(StaticModels.getCategoryModel());
        this.supplier = supplier;
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        addChange(new TxtChange(txtName, this));
        addChange(new TxtChange(txtTlf, this));
        addChange(new TxtChange(txtAddr1, this));
        addChange(new TxtChange(txtAddr2, this));
        addChange(new TxtChange(txtPostalCode, this));
        addChange(new TxtChange(txtPost, this));
        addChange(new TxtChange(txtEmail, this));
        addChange(new TxtChange(txtNote, this));
        addChange(new ComboBoxChange(cmbCategory, this));
        addChange(new TxtChange(txtContactPerson, this));
        GuiUtil.configureLineWrap(txtNote);
        mainPanel.setFocusCycleRoot(true);
        mainPanel.setFocusTraversalPolicyProvider(true);
        mainPanel.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(txtName, txtAddr1, txtAddr2, txtPostalCode, txtPost, txtEmail, txtTlf, txtContactPerson, txtNote));
    }

    protected void doSelect(Supplier object) {
        txtName.setText(object.getName());
        txtTlf.setText(object.getTlf());
        txtAddr1.setText(object.getAddr1());
        txtAddr2.setText(object.getAddr2());
        txtPostalCode.setText(object.getPostalCode());
        txtPost.setText(object.getPost());
        txtEmail.setText(object.getEmail());
        txtNote.setText(object.getNote());
        txtContactPerson.setText(object.getContactPerson());
        cmbCategory.setSelectedItem(null);
        long categoryID = object.getCategoryID();
        DXDataObjectComboModel categoryModel = StaticModels.getCategoryModel();
        for (int i = 0; i < categoryModel.getSize(); i++) {
            AcreditationGroup acreditationGroup = (AcreditationGroup) categoryModel.getElementAt(i);
            if (acreditationGroup.getId() == categoryID) {
                cmbCategory.setSelectedItem(acreditationGroup);
                break;
            }
        }
    }

    protected void resetForm() {
        txtName.setText("");
        txtTlf.setText("");
        txtAddr1.setText("");
        txtAddr2.setText("");
        txtPostalCode.setText("");
        txtPost.setText("");
        txtEmail.setText("");
        txtNote.setText("");
        txtContactPerson.setText("");
        cmbCategory.setSelectedItem(null);
    }

    public void saved() {
        try {
            DatabaseWatcher.getInstance().reload(Supplier.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    public void doSave() throws DatabaseException {
        object.setName(txtName.getText());
        object.setTlf(txtTlf.getText());
        object.setAddr1(txtAddr1.getText());
        object.setAddr2(txtAddr2.getText());
        object.setPostalCode(txtPostalCode.getText());
        object.setPost(txtPost.getText());
        object.setEmail(txtEmail.getText());
        object.setNote(txtNote.getText());
        object.setSupplierOnly(supplier);
        object.setContactPerson(txtContactPerson.getText());
        if (cmbCategory.getSelectedItem() != null) {
            object.setCategoryID(((AcreditationGroup) cmbCategory.getSelectedItem()).getId());
        } else {
            object.setCategoryID(0);
        }
    }

    public String getDescription() {
        return (supplier ? "Leverandør" : "Bedrift/organisasjon") + (object != null ? " - " + object.getName() : "");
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
        mainPanel.setLayout(new GridLayoutManager(7, 4, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        mainPanel.add(lblName, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer bottomSpacer;
        bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtName = new JTextField();
        mainPanel.add(txtName, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtTlf = new JTextField();
        mainPanel.add(txtTlf, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblAddress;
        lblAddress = new JLabel();
        lblAddress.setText("Addresse");
        mainPanel.add(lblAddress, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtAddr1 = new JTextField();
        mainPanel.add(txtAddr1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtAddr2 = new JTextField();
        mainPanel.add(txtAddr2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblPostalCode;
        lblPostalCode = new JLabel();
        lblPostalCode.setText("Postnummer");
        mainPanel.add(lblPostalCode, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblPost;
        lblPost = new JLabel();
        lblPost.setText("Poststed");
        mainPanel.add(lblPost, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtPostalCode = new JTextField();
        mainPanel.add(txtPostalCode, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtPost = new JTextField();
        mainPanel.add(txtPost, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblEmail;
        lblEmail = new JLabel();
        lblEmail.setText("Epost");
        mainPanel.add(lblEmail, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtEmail = new JTextField();
        mainPanel.add(txtEmail, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblNote;
        lblNote = new JLabel();
        lblNote.setText("Notat");
        mainPanel.add(lblNote, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane spNote;
        spNote = new JScrollPane();
        mainPanel.add(spNote, new GridConstraints(5, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtNote = new JTextArea();
        txtNote.setRows(5);
        spNote.setViewportView(txtNote);
        final JLabel lblCategory;
        lblCategory = new JLabel();
        lblCategory.setText("Kategori");
        mainPanel.add(lblCategory, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblTlf;
        lblTlf = new JLabel();
        lblTlf.setText("Telefon");
        mainPanel.add(lblTlf, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblContactPerson;
        lblContactPerson = new JLabel();
        lblContactPerson.setText("Kontaktperson");
        mainPanel.add(lblContactPerson, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtContactPerson = new JTextField();
        mainPanel.add(txtContactPerson, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        cmbCategory = new DXComboBox();
        mainPanel.add(cmbCategory, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
