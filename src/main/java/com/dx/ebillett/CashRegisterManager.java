/*
 * Lazy singleton that tracks which cash register this machine uses for the partner logged in
 * through Connection. connect loads the partner's registers, matches the stored kassenummer
 * setting or asks the user through SelectCashRegisterDialog, and fails the login when no register
 * is chosen. disconnect clears the choice and releases the container from DatabaseWatcher. As a
 * DataObjectContainer, it forces a disconnect when the current register is removed and warns on
 * additions while none is set.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.CashRegister;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class CashRegisterManager implements ConnectionListener, DataObjectContainer {
    private CashRegister cashRegister;
    private static CashRegisterManager instance;
    private List<CashRegister> cashRegisters;
    private ArrayList<CashRegisterListener> listeners = new ArrayList<CashRegisterListener>();

    /**
     * Registering here means the single instance receives connection events for its whole
     * lifetime.
     */
    private CashRegisterManager() {
        Connection.getInstance().addConnectionListener(this);
    }

    public static CashRegisterManager getInstance() {
        if (instance == null) {
            instance = new CashRegisterManager();
        }

        return instance;
    }

    public void addCashRegisterListener(CashRegisterListener listener) {
        listeners.add(listener);
    }

    public void removeCashRegisterListener(CashRegisterListener listener) {
        listeners.remove(listener);
    }

    public void connect() throws Exception {
        // Loads with this as the container, which is the same container that disconnect later
        // releases from DatabaseWatcher.
        cashRegisters = DataObject.load(CashRegister.class, this, "select * from eb_kasse where p_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID()});

        // If the partner has no registers, the method returns normally and leaves cashRegister
        // unchanged.
        if (cashRegisters != null && cashRegisters.size() > 0) {
            // A value of -1 means no register is stored on this machine; a stored 4 selects the
            // loaded register whose id is 4.
            int cashRegisterNumber = Settings.getInstance().getValueAsInteger("kassenummer", -1);
            if (cashRegisterNumber >= 0) {
                for (int i = 0; i < cashRegisters.size(); i++) {
                    CashRegister register = cashRegisters.get(i);

                    if (register.getId() == cashRegisterNumber) {
                        cashRegister = register;
                        break;
                    }
                }

                // The stored number matched no loaded register, so the user must pick one.
                if (cashRegister == null) {
                    SelectCashRegisterDialog selectCashRegisterDialog = new SelectCashRegisterDialog(cashRegisters, "Salgspunktet som var satt p\u00E5 denne maskinen er blitt fjernet. Velg en nytt salgspunkt");
                    selectCashRegisterDialog.display();
                    cashRegister = selectCashRegisterDialog.getSelectedRegister();

                    if (cashRegister == null) {
                        // Throwing aborts connect, so the login cannot complete without a
                        // register.
                        throw new Exception("Kan ikke logge inn uten salgspunkt");
                    }
                }
            } else {
                SelectCashRegisterDialog selectCashRegisterDialog = new SelectCashRegisterDialog(cashRegisters, "Det er ikke satt salgspunkt p\u00E5 denne maskinen. Velg en salgspunkt");
                selectCashRegisterDialog.display();
                cashRegister = selectCashRegisterDialog.getSelectedRegister();

                if (cashRegister == null) {
                    throw new Exception("Kan ikke logge inn uten salgspunkt");
                }
            }
        }
    }

    public void setCashRegister(CashRegister cashRegister) {
        // Captured before the assignment so that listeners receive both the old and the new value.
        CashRegister old = this.cashRegister;
        this.cashRegister = cashRegister;

        // Listeners are called in registration order, on the caller's thread.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).cashRegisterChanged(old, cashRegister);
        }

        ((MainFrame) GuiUtil.getMainFrame()).updateTitle();
    }

    public void disconnect() {
        cashRegister = null;
        // Stops database change callbacks to this container before the list is emptied.
        DatabaseWatcher.getInstance().release(this);
        if (cashRegisters != null) {
            cashRegisters.clear();
        }
    }

    public long getCashRegisterNumber() {
        // A result of -1 signals that no register is selected.
        return cashRegister != null ? cashRegister.getId() : -1;
    }

    public String getDescription() {

        return "Kasser";
    }

    public void objectsRemoved(List<DataObject> list) {
        if (cashRegister != null) {
            for (int i = 0; i < list.size(); i++) {
                DataObject dataObject = list.get(i);
                // Uses each object's equals, so a removed row equal to the current register forces
                // a disconnect with a message asking the user to log in again.
                if (dataObject.equals(cashRegister)) {
                    Connection.getInstance().disconnect("Kassen som var satt p\u00E5 denne maskinen er fjernet. Logg inn p\u00E5 nytt og velg ny kasse");
                }
            }
        }
    }

    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public void objectsAdded(List<DataObject> list) {
        // Only warns here; the user must log out and back in for connect to pick a register.
        if (cashRegister == null) {
            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det m\u00E5 settes kasse p\u00E5 denne maskinen. Vennligst logg ut og inn igjen s\u00E5 fort som mulig for \u00E5 f\u00E5 satt denne.", "Sett kasse", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void objectsChanged(List<DataObject> list) {
    }

    public List<CashRegister> getCashRegisters() {
        return cashRegisters;
    }
}
