package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.efestival.model.ResourceGroup;
import com.dx.efestival.model.Supplier;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.PriceElementResource;
import com.dx.ekultur.PriceElementTable;
import com.dx.gui.AbstractChange;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ResourceEditor extends ReferenceDataEditor<Resource>
{
    private JTextField txtName;
    private JComboBox cmbUnit;
    private JTextField txtGroup;
    private JButton btnGroup;
    private JTextField txtSupplier;
    private JButton btnSupplier;
    private JTextArea txtDescription;
    private JTextArea txtNote;
    private JPanel mainPanel;
    private JTextField txtAntall;
    private JTabbedPane tabNotes;
    private ResourceEditor.IDChange groupChange;
    private ResourceEditor.IDChange supplierChange;
    private PriceElementTable priceElementTable;
    private Resource priceLoadTarget;

    public ResourceEditor() throws SQLException, DatabaseException
    {
        $$$setupUI$$$();
        groupChange = new ResourceEditor.IDChange(this);
        supplierChange = new ResourceEditor.IDChange(this);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        cmbUnit.setModel(new DefaultComboBoxModel(Resource.getUnits()));

        addChange(new TxtChange(txtName, this));
        addChange(new TxtChange(txtNote, this));
        addChange(new TxtChange(txtDescription, this));
        addChange(new TxtChange(txtAntall, this));

        GuiUtil.configureLineWrap(txtDescription);
        GuiUtil.configureLineWrap(txtNote);
        addChange(new ComboBoxChange(cmbUnit, this));
        addChange(groupChange);
        addChange(supplierChange);

        btnGroup.setEnabled(false);
        btnSupplier.setEnabled(false);

        btnGroup.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        LoadingPage.getInstance().showLoading("Laster ressursgrupper");

                        try
                        {
                            ResourceGroup group = (ResourceGroup) new ReferenceDataSearchDialog("Finn ressursgruppe", new SearchResourceGroup()).display(620, 350);
                            if (group != null)
                            {
                                groupChange.update(group.getId());
                                txtGroup.setText(group.getName());

                                if (txtDescription.getText().trim().length() == 0 && group.getDescription() != null)
                                    txtDescription.setText(group.getDescription());

                                if (txtNote.getText().trim().length() == 0 && group.getNote() != null)
                                    txtNote.setText(group.getNote());

                                if (cmbUnit.getSelectedItem() == null && group.getUnit() != null)
                                    cmbUnit.setSelectedItem(group.getUnit());
                            }
                        }
                        catch (Exception e1)
                        {
                            GuiUtil.showError(e1);
                        }
                        finally
                        {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        });

        btnSupplier.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        LoadingPage.getInstance().showLoading("Laster leverandører");

                        try
                        {
                            Supplier supplier = (Supplier) new ReferenceDataSearchDialog("Finn leverandør", new SearchSupplier()).display(600, 350);
                            if (supplier != null)
                            {
                                supplierChange.update(supplier.getId());
                                txtSupplier.setText(supplier.getName());
                            }
                        }
                        catch (Exception e1)
                        {
                            GuiUtil.showError(e1);
                        }
                        finally
                        {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        });

        if (isEkultur())
        {
            priceElementTable = new PriceElementTable();
            tabNotes.add(new StripedScrollPane(priceElementTable), "Priser");

            priceElementTable.addChangeListener(this);
            addChange(priceElementTable);
        }
    }

    protected void doSelect(final Resource object)
    {
        tabNotes.setSelectedIndex(0);

        txtName.setText(object.getName());
        txtAntall.setText(object.getNumber() != null ? String.format("%.2f", object.getNumber()) : "");

        cmbUnit.setSelectedItem(object.getUnit());
        txtGroup.setText(object.getResourceGroupName());
        txtSupplier.setText(object.getSupplierName());

        txtDescription.setText(object.getDescription());
        txtNote.setText(object.getNote());
        groupChange.set(object.getResourceGroupID());
        supplierChange.set(object.getSupplierID());

        btnGroup.setEnabled(true);
        btnSupplier.setEnabled(true);

        if (isEkultur())
        {
            priceLoadTarget = object;
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        final List<PriceElement> priceElements = new ArrayList<PriceElement>(PriceElementResource.load(object));

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                if (priceLoadTarget == object)
                                    priceElementTable.load(priceElements);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    protected void resetForm()
    {
        txtName.setText("");
        txtAntall.setText("");
        cmbUnit.setSelectedItem("stk");
        txtGroup.setText("");
        txtSupplier.setText("");

        txtDescription.setText("");
        txtNote.setText("");
        groupChange.reset();
        supplierChange.reset();

        btnGroup.setEnabled(true);
        btnSupplier.setEnabled(true);

        if (isEkultur())
            priceElementTable.clear();
    }

    public void doSave() throws DatabaseException
    {
        object.setName(txtName.getText());

        try
        {
            object.setNumber(Float.parseFloat(txtAntall.getText().replace(',', '.')));
        }
        catch (NumberFormatException nfe)
        {
            object.setNumber(null);
        }

        Object item = cmbUnit.getSelectedItem();
        object.setUnit(item == null ? "" : item.toString());
        object.setResourceGroupID(groupChange.getValue());
        object.setSupplierID(supplierChange.getValue());
        object.setDescription(txtDescription.getText());
        object.setNote(txtNote.getText());
        object.setResourceGroupName(txtGroup.getText());
        object.setSupplierName(txtSupplier.getText());

        if (isEkultur() && priceElementTable.isChanged())
        {
            List<PriceElement> changedElements = priceElementTable.getChanges();
            for (int i = 0; i < changedElements.size(); i++)
            {
                PriceElement element = changedElements.get(i);
                if (element.exists())
                {
                    element.save();
                }
                else
                {
                    new PriceElementResource(object, element.getName(), element.getHourPrice(), element.getDayPrice(), element.getFixedPrice()).create();
                }
            }

            List<PriceElement> removed = priceElementTable.getRemoved();
            for (int i = 0; i < removed.size(); i++)
            {
                PriceElement priceElement = removed.get(i);
                priceElement.delete();
            }
        }
    }

    private boolean isEkultur()
    {
        return Ekultur.isEkultur();
    }

    public String getDescription()
    {
        return "Ressurs" + (object != null ? " - " + object.getName() : "");
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 4, new Insets(3, 3, 3, 3), -1, -1, false, false));
        tabNotes = new JTabbedPane();
        mainPanel.add(tabNotes, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null));
        final JScrollPane spDescription = new JScrollPane();
        tabNotes.addTab("Beskrivelse", null, spDescription, null);
        txtDescription = new JTextArea();
        spDescription.setViewportView(txtDescription);
        final JPanel pnlNote = new JPanel();
        pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        tabNotes.addTab("Notat", null, pnlNote, null);
        final JScrollPane spNote = new JScrollPane();
        pnlNote.add(spNote, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        spNote.setViewportView(txtNote);
        final JPanel pnlDetails = new JPanel();
        pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:200px:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pnlDetails, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        pnlDetails.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        txtName.setColumns(30);
        pnlDetails.add(txtName, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblGroup = new JLabel();
        lblGroup.setText("Gruppe");
        pnlDetails.add(lblGroup, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtGroup = new JTextField();
        txtGroup.setEditable(false);
        pnlDetails.add(txtGroup, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnGroup = new JButton();
        btnGroup.setText("Velg...");
        pnlDetails.add(btnGroup, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSupplier = new JLabel();
        lblSupplier.setText("Leverandør");
        pnlDetails.add(lblSupplier, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtSupplier = new JTextField();
        txtSupplier.setEditable(false);
        pnlDetails.add(txtSupplier, new CellConstraints(7, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnSupplier = new JButton();
        btnSupplier.setText("Velg...");
        pnlDetails.add(btnSupplier, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAntall = new JLabel();
        lblAntall.setText("Antall");
        pnlDetails.add(lblAntall, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAntall = new JTextField();
        pnlDetails.add(txtAntall, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbUnit = new JComboBox();
        pnlDetails.add(cmbUnit, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblUnit = new JLabel();
        lblUnit.setText("Enhet");
        pnlDetails.add(lblUnit, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final Spacer bottomSpacer = new Spacer();
        mainPanel.add(bottomSpacer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    private class IDChange extends AbstractChange
    {
        private long origID;
        private long currentID;

        public IDChange(ChangeListener listener)
        {
            addChangeListener(listener);
        }

        public boolean isChanged()
        {
            return origID != currentID;
        }

        public long getValue()
        {
            return currentID;
        }

        public void update(long id)
        {
            currentID = id;
            fireChange();
        }

        public void clearChanges()
        {
            origID = currentID;
            fireChange();
        }

        public void reset()
        {
            origID = currentID = -1;
        }

        public void set(long id)
        {
            origID = currentID = id;
        }
    }
}
