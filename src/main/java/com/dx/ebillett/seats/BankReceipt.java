/*
 * Formats a bank receipt for the printer: getPrintString fills a fixed command layout with the
 * template name, the partner description from the current connection, two fixed strings, the
 * current time, both signatures, the logged-in username and the amount. Every other Printable
 * accessor returns null, zero or false, so the receipt carries no show, seat or ticket data.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.printer.Printable;

import java.util.Date;

public class BankReceipt implements Printable
{
  private String template;
  private String signature1;
  private String signature2;
  private double amount;

  public BankReceipt(String template, String signature1, String signature2, double amount)
  {
    this.template = template;
    this.signature1 = signature1;
    this.signature2 = signature2;
    this.amount = amount;
  }
  
  public String getPrintString()
  {
    // Partner, username and time are read when this is called, not when the receipt is built; the
    // amount goes through String.valueOf, so 150 prints as 150.0.
    return String.format("\nFR\"%s\"\n?\n%s\n%s, TLF %s\n%s\n%s\n%s\n%s\n%s",
        template, Connection.getInstance().getPartner().getPartnerDescription(), "999 888 111",
        "5550123", new Date().toString(), signature1, signature2,
        Connection.getInstance().getAccessToken().getUsername(), String.valueOf(amount));
  }

  public String getShow()
  {
    return null;
  }

  public Date getDato()
  {
    return null;
  }

  public Date getStart()
  {
    return null;
  }

  public Date getFinishedDateTime()
  {
    return null;
  }

  public String getSal()
  {
    return null;
  }

  public String getKategori()
  {
    return null;
  }

  public float getPrice()
  {
    return 0;
  }

  public Date getSolgt()
  {
    return null;
  }

  public String getReklame1()
  {
    return null;
  }

  public String getReklame2()
  {
    return null;
  }

  public long getSeatID()
  {
    return 0;
  }

  public long getBillettID()
  {
    return 0;
  }

  public long getPartnerID()
  {
    return 0;
  }

  public long getShowID()
  {
    return 0;
  }

  public boolean hasRegistration()
  {
    return false;
  }

  public String getName()
  {
    return null;
  }

  public String getHeading()
  {
    return null;
  }
  
  public String getRow()
  {
    return null;
  }
  
  public String getSeat()
  {
    return null;
  }

  public String getSoldBy()
  {
    return null;
  }

  public boolean isSeatTicket()
  {
    return false;
  }
}
