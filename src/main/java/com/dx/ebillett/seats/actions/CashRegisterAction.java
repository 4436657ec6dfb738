/*
 * Selectable action for one cash register. Choosing it asks for confirmation, switches
 * CashRegisterManager to that register and writes the switch to the activity log. It listens for
 * register changes so that its selected state matches whether its register is the current one. On
 * disconnect it unregisters from both the manager and the connection and stops tracking changes.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.CashRegisterListener;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class CashRegisterAction extends GenericAction implements CashRegisterListener, ConnectionListener {
	// Instance variables /////////////////////////////////////////////////////
	private CashRegister register;
	
	public CashRegisterAction(CashRegister register) {
		super(register.getName(), String.format("Sett kasse til %s", register.getName()));
		this.register = register;
		// Starts selected only if this register is already the current one.
		setSelected(register.equals(CashRegisterManager.getInstance().getCashRegister()));
		Connection.getInstance().addConnectionListener(this);
		CashRegisterManager.getInstance().addCashRegisterListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig endre kasse? Alle salg og annulleringer vil bli registrert på den nye kassen. Handlingen vil bli logget.", "Endre kasse?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Captured before setCashRegister so the log message can name the register being
			// replaced.
			CashRegister origRegister = CashRegisterManager.getInstance().getCashRegister();
			CashRegisterManager.getInstance().setCashRegister(register);
			// Reached only on Yes; answering No changes nothing and logs nothing.
			ActivityLog.getInstance().add(String.format("Endret kasse fra \"%s\" til \"%s\"", origRegister.getName(), register.getName()));			
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Cash register listener
	///////////////////////////////////////////////////////////////////////////
	public void cashRegisterChanged(CashRegister oldRegister, CashRegister newRegister) {
		// Switching from A to B selects B's action and deselects A's, while actions for other
		// registers are untouched.
		if (newRegister.equals(register)) {
			setSelected(true);
		} else if (oldRegister.equals(register)) {
			setSelected(false);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Connection listener
	///////////////////////////////////////////////////////////////////////////
	public void connect() throws Exception {
		// Ignore
	}

	public void disconnect() {
		// Unregisters from both sources, so this action no longer reacts to register changes
		// afterwards.
		CashRegisterManager.getInstance().removeCashRegisterListener(this);
		Connection.getInstance().removeConnectionListener(this);
	}

	public String getDescription() {
		return null;
	}

}
