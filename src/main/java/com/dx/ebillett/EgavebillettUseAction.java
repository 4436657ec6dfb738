/*
 * Holds an EgaveBillett and calls its use() when the action fires. It is created disabled and,
 * once registered as a listener through setEgavebillett, is enabled only while tickets() returns
 * more than zero. The count is re-checked on each table change.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EgavebillettUseAction extends GenericAction implements TableModelListener {
    private EgaveBillett egavebillett;

    public EgavebillettUseAction() {
        super("Bruk", "Bruk gavebilletter", null, "F7");
        setEnabled(false);
    }

    /**
     * Must be called before the action fires or a table change arrives, because both of those
     * paths dereference the field.
     */
    public void setEgavebillett(EgaveBillett egavebillett) {
        this.egavebillett = egavebillett;
        egavebillett.addListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        egavebillett.use();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        setEnabled(egavebillett.tickets() > 0);
    }
}
