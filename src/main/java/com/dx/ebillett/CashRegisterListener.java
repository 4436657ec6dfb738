/*
 * Callback that receives the previous and the new register whenever
 * CashRegisterManager.setCashRegister runs.
 */
package com.dx.ebillett;

import com.dx.ebillett.models.CashRegister;

public interface CashRegisterListener {
    void cashRegisterChanged(CashRegister oldRegister, CashRegister newRegister);
}
