/*
 * Refunds either a whole receipt or a given ticket list, recording the user and cash register.
 */
package com.dx.ebillett.server;

import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;

import java.util.List;

public interface RemoteRefund {
    void refund(Ebreceipt receipt, long userID, long cashRegister) throws Exception;
	void refund(List<TicketVar> tickets, long userID, long cashRegister) throws Exception;
}
