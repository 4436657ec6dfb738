/*
 * Takes a card payment through DXPosClient: a Payment row is created first so its ID can go to the
 * terminal dialog, and the returned status decides what happens to it. On success the row is
 * filled from the receipt data DXPosLib returns and saved, together with any cash payment the
 * dialog recorded; on cancel, error or an unknown status both rows are deleted before returning
 * false or throwing.
 */
package com.dx.ebillett.seats;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.SaleTransaction;

import java.util.Properties;

public class CardPayment implements PaymentMethod
{
  public String getName()
  {
    return "Bankkort";
  }
  
  public boolean handlePayment(SaleTransaction saleTX, double amount) throws Exception
  {
    Payment cardPayment = DataObject.create(Payment.class, 
        saleTX, Payment.PaymentMethod.CARD, amount);
    
    DXPosClient client = new DXPosClient(saleTX, amount, cardPayment.getID());
    
    int status = client.display();
    
    switch (status)
    {
    case 10: // success
      String receiptData = DXPosLib.getReceiptData();
      // The receipt text is parsed into key/value properties; cardno and cardissuerid are copied
      // onto each payment row that is kept.
      Properties receipt = TextUtil.parseValues(receiptData);
      
      cardPayment.setCardNO(receipt.getProperty("cardno"));
      cardPayment.setIssuerID(Integer.valueOf(receipt.getProperty("cardissuerid")));
      cardPayment.setExtra(receiptData);
      cardPayment.save();
      
      Payment cashPayment = client.getCashPayment();
      if (cashPayment != null)
      {
        // cashPayment has registered the change. Log the total paid amount:
        cardPayment.updateAmount(cashPayment.getAmount() * -1);
        cardPayment.save();
        
        // Update cashPayment with card info:
        cashPayment.setCardNO(receipt.getProperty("cardno"));
        cashPayment.setIssuerID(Integer.valueOf(receipt.getProperty("cardissuerid")));
        cashPayment.setExtra(receiptData);
        cashPayment.save();
        
      }
      
      return true;

    case 11: // canceled
      reset(cardPayment, client.getCashPayment());
      return false;
      
    case 9: // error
      reset(cardPayment, client.getCashPayment());
      throw new Exception(DXPosLib.getError());
      
    default:
      reset(cardPayment, client.getCashPayment());
      throw new Exception("Ukjent status fra betaling");
    }
  }
  
  /**
   * Deleting both rows keeps an aborted sale from leaving payments behind; the cash row is
   * optional.
   */
  private void reset(Payment cardPayment, Payment cashPayment) throws DatabaseException
  {
    cardPayment.delete();
    if (cashPayment != null)
    {
      cashPayment.delete();
    }
  }
}
