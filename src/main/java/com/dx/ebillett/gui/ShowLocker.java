/*
 * Checkbox that locks the chosen show: ticking it records the lock in ApplicationState, disables
 * the partner combo and show table so the selection can't change, and moves focus to the category
 * table. Unticking clears the lock and re-enables both.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.util.ApplicationState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowLocker extends JCheckBox implements ActionListener, ListSelectionListener {
    private PartnerCombo partnerCombo;
    private ShowTable table;
    private CategoryTable categoryTable;

    public ShowLocker(PartnerCombo partnerCombo, ShowTable showTable, CategoryTable categoryTable) {
        super("Lås", false);
        setToolTipText("Lås til valgte forestilling");
        this.partnerCombo = partnerCombo;
        this.table = showTable;
        this.categoryTable = categoryTable;
        showTable.getSelectionModel().addListSelectionListener(this);
        addActionListener(this);
        // Starts disabled because no row is selected yet; valueChanged enables it once one is.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        boolean selected = isSelected();
        ApplicationState.setLocked(selected);
        partnerCombo.setEnabled(!selected);
        table.setEnabled(!selected);
        if (selected)
            categoryTable.requestFocus();
        
    }

    public void valueChanged(ListSelectionEvent e) {
        // Only enablement follows the selection; if the selection empties, the box is disabled but
        // stays ticked and the lock stays set.
        setEnabled(table.getSelectedRows().length > 0);
    }
}
