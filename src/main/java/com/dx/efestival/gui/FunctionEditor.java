/*
 * Edits one Function record in a Swing form: doSelect copies the record's fields into text fields,
 * check boxes and two combo boxes, resetForm blanks them, and doSave writes them back into the
 * inherited object. Edits are reported through the change trackers that the constructor registers.
 * Accreditation groups are loaded on a background thread, and so are the function's price elements
 * when Ekultur mode is on. Their results reach the Swing event thread through invokeLater. A
 * generation counter shared by doSelect and its loader threads lets only the latest price load
 * reach the table.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.StandardFunction;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.PriceElementFunction;
import com.dx.ekultur.PriceElementTable;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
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

/**
 * Reference-data editor for Function records, with an extra price tab when Ekultur mode is on.
 */
public class FunctionEditor extends ReferenceDataEditor<Function> {
    private JTextField txtName;
    private JPanel mainPanel;
    private JTabbedPane noteTabs;
    private JTextArea txtNote;
    private JTextArea txtDescription;
    private JComboBox cmbGroups;
    private JCheckBox chkEgenregistreres;
    private JCheckBox chkRequirement;
    private DXComboBox cmbStandardFunction;
    private JCheckBox chkInactiv;
    private JCheckBox chkEgenregistreresKategori;
    private JPanel pnlPrices;
    private ComboModel comboModel;
    private DXDataObjectComboModel standardFunctionModel;
    private PriceElementTable priceElementTable;
    /**
     * Counts the price loads started by doSelect. Each loader keeps the value it started with and
     * applies its result only if that value is still current.
     */
    private int priceLoadGeneration;

    public FunctionEditor() {
        // Must run first, because it creates every component that the following lines wire up.
        $$$setupUI$$$();
        setLayout(new BorderLayout());
        add(mainPanel);
        addChange(new TxtChange(txtName, this));
        addChange(new TxtChange(txtNote, this));
        addChange(new TxtChange(txtDescription, this));
        
        addChange(new CheckboxChange(chkEgenregistreres, this));
        addChange(new CheckboxChange(chkEgenregistreresKategori, this));
        addChange(new CheckboxChange(chkRequirement, this));

        addChange(new CheckboxChange(chkInactiv, this));

        String sql = "select * from standard_funksjon order by navn";
        standardFunctionModel = new DXDataObjectComboModel(StandardFunction.class, sql);
        cmbStandardFunction.setModel(standardFunctionModel);
        addChange(new ComboBoxChange(cmbStandardFunction, this));
        
        comboModel = new ComboModel();
        cmbGroups.setModel(comboModel);
        addChange(new ComboBoxChange(cmbGroups, this));

        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);        
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        
        // The price table exists only in Ekultur mode. Otherwise priceElementTable stays null, so
        // every later use is guarded by the same isEkultur check.
        if (isEkultur()) {
            // enable price settings            
            priceElementTable = new PriceElementTable();
            // Added after the Beskrivelse and Notat tabs built in $$$setupUI$$$, so it becomes the
            // third tab.
            noteTabs.add(new StripedScrollPane(priceElementTable), "Priser");
            priceElementTable.addChangeListener(this);
            // The table is registered both as a change listener and as a tracked change, so price
            // edits count as unsaved changes like field edits do.
            addChange(priceElementTable);
        }
    }

    private boolean isEkultur() {
        return Ekultur.isEkultur();
    }

    @Override
    protected void doSelect(final Function function) {
        // Index 0 is the Beskrivelse tab, so each newly selected function opens on its
        // description.
        noteTabs.setSelectedIndex(0);

        txtName.setText(function.getName());
        txtNote.setText(function.getNote());
        txtDescription.setText(function.getDescription());

        long accreditationGroupID = function.getAccreditationGroup();
        // Clears the group combo first, so a function without a matching group does not keep
        // showing the previous function's group.
        cmbGroups.setSelectedItem(null);
        cmbGroups.setSelectedIndex(-1);
        // getGroup returns null for a negative id, for an id not in the list, or while the groups
        // are still loading in the background. In those cases the combo shows no selection.
        comboModel.setSelectedItem(comboModel.getGroup(accreditationGroupID));

        chkEgenregistreres.setSelected(function.isEgenregistreres());
        chkEgenregistreresKategori.setSelected(function.isEgenregistreresKategori());
        chkRequirement.setSelected(function.mustHave());
        chkInactiv.setSelected(function.isInaktiv());
        
        cmbStandardFunction.setSelectedIndex(-1);
        cmbStandardFunction.setSelectedItem(null);
        // Linear search by id through the loaded standard functions. If nothing matches, for
        // example when the function has no standard function id, the combo stays cleared.
        for (int i = 0; i < standardFunctionModel.getSize(); i++) {
            if (((StandardFunction)standardFunctionModel.getElementAt(i)).getId().equals(function.getStandardFunctionId())) {
                cmbStandardFunction.setSelectedIndex(i+1);
                break;                
            }
        }
        
        if (isEkultur()) {
            // start loading price elements in background
            final int generation = ++priceLoadGeneration;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // If the user selects another function before this load finishes, the
                        // result is discarded so it cannot overwrite the newer function's prices.
                        final List<PriceElement> priceElements = new ArrayList<PriceElement>(PriceElementFunction.load(function));
                        // The table is filled on the event thread, and the generation check is
                        // made there as well.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (generation == priceLoadGeneration) {
                                    priceElementTable.load(priceElements);
                                }
                            }
                        });
                    } 
                    catch (DatabaseException e) {
                        // A failed load shows the error and leaves the table untouched by this
                        // load.
                        GuiUtil.showError(e);
                    }
                }
            }).start();                
        }
    }

    @Override
    protected void resetForm() {
        // Returns every control to a blank state. The price table is cleared only when it exists.
        txtName.setText("");
        txtNote.setText("");
        txtDescription.setText("");
        comboModel.setSelectedItem(null);
        cmbGroups.setSelectedItem(null);
        cmbGroups.setSelectedIndex(-1);
        chkInactiv.setSelected(false);
        chkEgenregistreres.setSelected(false);
        chkEgenregistreresKategori.setSelected(false);
        chkRequirement.setSelected(false);
        cmbStandardFunction.setSelectedItem(null);
        cmbStandardFunction.setSelectedIndex(-1);
        if (isEkultur()) {
            priceElementTable.clear();
        }
    }

    public void createUIComponents() {

    }

    @SuppressWarnings("unchecked")
    public void doSave() throws DatabaseException {
        // Copies the form into the inherited object before any price elements are written.
        object.setName(txtName.getText());
        object.setNote(txtNote.getText());
        object.setDescription(txtDescription.getText());

        AcreditationGroup group = (AcreditationGroup) cmbGroups.getSelectedItem();
        // With no group selected, the object's existing group id is kept rather than cleared.
        if (group != null) { 
            object.setAccreditationGroup(group.getId());
        }

        object.setEgenregistreres(chkEgenregistreres.isSelected());
        object.setEgenregistreresKategori(chkEgenregistreresKategori.isSelected());
        object.setMustHave(chkRequirement.isSelected());
        // A null selection is passed on as is.
        object.setStandardFunction((StandardFunction) cmbStandardFunction.getSelectedItem());
        object.setInaktiv(chkInactiv.isSelected());

        // Price rows are written only in Ekultur mode and only when the table reports a change.
        // Changed and added rows are handled before removed ones.
        if (isEkultur() && priceElementTable.isChanged()) {
            List<PriceElement> changedElements = priceElementTable.getChanges();
            for (int i=0 ; i<changedElements.size(); i++) {
                PriceElement element = changedElements.get(i);
                // A row that is not a PriceElementFunction is not yet bound to a function. Its
                // name, hour, day and fixed prices are copied into the new element created below.
                if (element instanceof PriceElementFunction) {
                    // existing func price element, just save it
                    element.save();
                }
                else {
                    // a new function price (will be tied to current function)
                    new PriceElementFunction(object, element.getName(), element.getHourPrice(), element.getDayPrice(), element.getFixedPrice()).create();
                }
            }
            // Each row removed in the table is deleted through its own delete call.
            List<PriceElement> removed = priceElementTable.getRemoved();
            for (int i=0 ; i<removed.size(); i++) {
                PriceElement priceElement = removed.get(i);
                priceElement.delete();
            }
        }
    }

    public String getDescription() {
        // Example: a function named Rigg gives "Funksjon - Rigg". With no object loaded, only
        // "Funksjon" is returned.
        return "Funksjon" + (object != null ? " - " + object.getName() : "");
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(480,340);
    }

    /**
     * Combo model for the active accreditation groups of the connection's partner. It keeps its
     * own selected item, and its list is changed only on the event thread, by the initial load and
     * by the DataObjectContainer callbacks below.
     */
    private class ComboModel extends AbstractListModel implements ComboBoxModel, DataObjectContainer {
        private ArrayList<AcreditationGroup> groups = new ArrayList<AcreditationGroup>();
        /**
         * Held apart from the list and never checked against it, so any object, including null,
         * can be selected.
         */
        private Object selectedItem;        
        
        public ComboModel() {
            new Thread(new Runnable() {
               public void run() {
                   try {
                       // Runs on a background thread. It fetches only groups whose inaktiv flag is
                       // null or false and passes this model as their DataObjectContainer.
                       final List<AcreditationGroup> groups = DataObject.load(AcreditationGroup.class, ComboModel.this,"select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)",Connection.getInstance().getPartner().getPartnerID());
                       SwingUtilities.invokeLater(new Runnable() {
                           public void run() {
                               // Until this runs, getSize is 0 and getGroup finds nothing.
                               ComboModel.this.groups.addAll(groups);
                               fireIntervalAdded(ComboModel.this, 0, groups.size());
                           }
                       });
                   }
                   catch(DatabaseException e) {
                       GuiUtil.showError(e);
                   }
               }
            }).start();
        }

        public int getSize() {
            return groups.size();
        }

        public Object getElementAt(int index) {
            return groups.get(index);
        }

        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public void objectsRemoved(List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for(int i=0 ; i<objects.size() ; i++) {
                        AcreditationGroup group = (AcreditationGroup) objects.get(i);
                        // indexOf relies on AcreditationGroup equality. Groups not in the list are
                        // ignored.
                        int index = groups.indexOf(group);
                        if (index >= 0) {
                            groups.remove(index);
                            fireIntervalRemoved(ComboModel.this, index, index);
                        }
                    }
                }
            });
        }

        public void objectsAdded(List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for(int i=0 ; i<objects.size() ; i++) {
                        AcreditationGroup group = (AcreditationGroup) objects.get(i);
                        // Each added group is appended at the end and announced as a one-row
                        // interval at its new index.
                        groups.add(group);
                        fireIntervalAdded(ComboModel.this, groups.size()-1, groups.size()-1);
                    }
                }
            });
        }

        public void objectsChanged(List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for(int i=0 ; i<objects.size() ; i++) {
                        AcreditationGroup group = (AcreditationGroup) objects.get(i);
                        int index = groups.indexOf(group);
                        if (index >= 0) {
                            // Updates the stored instance in place instead of replacing it, so a
                            // group already held as selectedItem shows the new values.
                            groups.get(index).update(group);
                            fireContentsChanged(ComboModel.this, index, index);
                        }
                    }
                }
            });
        }

        public AcreditationGroup getGroup(long accreditationGroupID) {
            // Negative ids never match. Otherwise the first group with the same id is returned, or
            // null if none has it.
            if (accreditationGroupID >= 0) {
                for(int i=0 ; i<groups.size() ; i++) {
                    AcreditationGroup acreditationGroup = groups.get(i);
                    if (acreditationGroup.getId() == accreditationGroupID) {
                        return acreditationGroup;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void saved() {
        try {
            // After a save, asks the database watcher to reload Function objects. A failure is
            // reported through GuiUtil.showError.
            DatabaseWatcher.getInstance().reload(Function.class);
        }
        catch(DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Row 1 holds the Info panel, row 3 the publishing panel and row 7 the note tabs, the only
        // row that grows. Rows 2, 4 and 6 are 4dlu gaps, and row 5 is empty.
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:134px:grow,fill:d:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
        noteTabs = new JTabbedPane();
        mainPanel.add(noteTabs, new CellConstraints(1, 7, 4, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel descriptionPanel;
        descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // Tab order fixes the indexes: Beskrivelse is 0, which doSelect selects, and Notat is 1.
        noteTabs.addTab("Beskrivelse", null, descriptionPanel, null);
        final JScrollPane descriptionScroll;
        descriptionScroll = new JScrollPane();
        descriptionPanel.add(descriptionScroll, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtDescription = new JTextArea();
        descriptionScroll.setViewportView(txtDescription);
        final JPanel notePanel;
        notePanel = new JPanel();
        notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        noteTabs.addTab("Notat", null, notePanel, null);
        final JScrollPane noteScroll;
        noteScroll = new JScrollPane();
        notePanel.add(noteScroll, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScroll.setViewportView(txtNote);
        final JPanel publishPanel;
        publishPanel = new JPanel();
        publishPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(publishPanel, new CellConstraints(1, 3, 4, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        publishPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Publisering til s\u00F8keside", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        chkEgenregistreres = new JCheckBox();
        chkEgenregistreres.setText("S\u00F8keside for frivillige");
        publishPanel.add(chkEgenregistreres, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkEgenregistreresKategori = new JCheckBox();
        chkEgenregistreresKategori.setText("S\u00F8keside for kategori");
        publishPanel.add(chkEgenregistreresKategori, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel infoPanel;
        infoPanel = new JPanel();
        // Info grid: labels sit in column 1 and the name field spans columns 3 to 7. The standard
        // function and category combos sit in column 3, the Deaktivert and Krav labels in column
        // 5, and their check boxes in column 7.
        infoPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(infoPanel, new CellConstraints(1, 1, 4, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblStandardFunction;
        lblStandardFunction = new JLabel();
        lblStandardFunction.setText("Standard funksjon");
        infoPanel.add(lblStandardFunction, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        infoPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        infoPanel.add(txtName, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbStandardFunction = new DXComboBox();
        infoPanel.add(cmbStandardFunction, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCategory;
        lblCategory = new JLabel();
        lblCategory.setText("Kategori");
        infoPanel.add(lblCategory, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbGroups = new JComboBox();
        infoPanel.add(cmbGroups, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblInactive;
        lblInactive = new JLabel();
        lblInactive.setText("Deaktivert");
        infoPanel.add(lblInactive, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRequirement;
        lblRequirement = new JLabel();
        lblRequirement.setText("Krav");
        infoPanel.add(lblRequirement, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkInactiv = new JCheckBox();
        chkInactiv.setText("");
        infoPanel.add(chkInactiv, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkRequirement = new JCheckBox();
        chkRequirement.setText("");
        infoPanel.add(chkRequirement, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the same panel that the constructor adds to this editor.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
