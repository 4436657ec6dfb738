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
        JPanel _1;
        _1 = new JPanel();
        mainPanel = _1;
        _1.setLayout(new GridLayoutManager(7, 4, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JLabel _2 = new JLabel();
        _2.setText("Navn");
        _1.add(_2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer _3;
        _3 = new Spacer();
        _1.add(_3, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JTextField _4;
        _4 = new JTextField();
        txtName = _4;
        _1.add(_4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JTextField _5;
        _5 = new JTextField();
        txtTlf = _5;
        _1.add(_5, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel _6;
        _6 = new JLabel();
        _6.setText("Addresse");
        _1.add(_6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _7;
        _7 = new JTextField();
        txtAddr1 = _7;
        _1.add(_7, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JTextField _8;
        _8 = new JTextField();
        txtAddr2 = _8;
        _1.add(_8, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel _9;
        _9 = new JLabel();
        _9.setText("Postnummer");
        _1.add(_9, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel _10;
        _10 = new JLabel();
        _10.setText("Poststed");
        _1.add(_10, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _11;
        _11 = new JTextField();
        txtPostalCode = _11;
        _1.add(_11, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JTextField _12;
        _12 = new JTextField();
        txtPost = _12;
        _1.add(_12, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel _13;
        _13 = new JLabel();
        _13.setText("Epost");
        _1.add(_13, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _14;
        _14 = new JTextField();
        txtEmail = _14;
        _1.add(_14, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel _15;
        _15 = new JLabel();
        _15.setText("Notat");
        _1.add(_15, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane _16;
        _16 = new JScrollPane();
        _1.add(_16, new GridConstraints(5, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JTextArea _17;
        _17 = new JTextArea();
        txtNote = _17;
        _17.setRows(5);
        _16.setViewportView(_17);
        final JLabel _18;
        _18 = new JLabel();
        _18.setText("Kategori");
        _1.add(_18, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel _19;
        _19 = new JLabel();
        _19.setText("Telefon");
        _1.add(_19, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel _20;
        _20 = new JLabel();
        _20.setText("Kontaktperson");
        _1.add(_20, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField _21;
        _21 = new JTextField();
        txtContactPerson = _21;
        _1.add(_21, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final DXComboBox _22;
        _22 = new DXComboBox();
        cmbCategory = _22;
        _1.add(_22, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
