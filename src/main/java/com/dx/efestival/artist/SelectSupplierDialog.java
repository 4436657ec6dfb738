package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.efestival.gui.ReferenceDataSearchDialog;
import com.dx.efestival.gui.SearchSupplier;
import com.dx.efestival.model.Supplier;

/**
 * Lets the user pick an existing supplier (agency/management) through the supplier search dialog.
 */
public class SelectSupplierDialog {
    /**
     * Keeps the outcome of the last display call; a database error leaves it null.
     */
    private Supplier selected;

    /**
     * Blocks until the user picks or cancels; true when a supplier was picked.
     */
    public boolean display() {
        try {
            ReferenceDataSearchDialog<Supplier> dialog = new ReferenceDataSearchDialog<Supplier>("Finn leverandør", new SearchSupplier());
            selected = dialog.display(600, 400);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            // An error is shown to the user and then treated like a cancel, so display returns
            // false.
            selected = null;
        }
        return selected != null;
    }

    public Supplier getSelected() {
        return selected;
    }
}
