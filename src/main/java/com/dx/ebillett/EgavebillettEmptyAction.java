/*
 * Swing action labelled "Tøm", bound to Escape, that clears the gift ticket list. It starts
 * disabled and, once setEgavebillett() binds it, is enabled only while the list has at least one
 * row.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EgavebillettEmptyAction extends GenericAction implements TableModelListener {

    private EgaveBillett egavebillett;

    public EgavebillettEmptyAction() {
        super("Tøm", "Tøm liste", null, "ESCAPE");
        setEnabled(false);
    }

    /**
     * Must be called before the action fires, because actionPerformed() and tableChanged() both
     * use the panel it stores.
     */
    public void setEgavebillett(EgaveBillett egavebillett) {
        this.egavebillett = egavebillett;
        egavebillett.addListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        egavebillett.empty();
    }

    public void tableChanged(TableModelEvent e) {
        setEnabled(egavebillett.tickets() > 0);
    }
}
