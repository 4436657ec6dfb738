/*
 * Records a cash payment for the full amount against the sale and always reports success; any
 * failure from creating the row is thrown to the caller.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

public class CashPayment implements PaymentMethod
{
  public String getName()
  {
    return "Kontant";
  }
  
  public boolean handlePayment(SaleTransaction saleTX, double amount) throws Exception
  {
    DataObject.create(Payment.class, saleTX, Payment.PaymentMethod.CASH, amount);
    return true;
  }
}
