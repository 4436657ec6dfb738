/*
 * Read-only view of one ticket's data as used for printing.
 */
package com.dx.ebillett.printer;

import java.util.Date;

public interface Printable {
	/**
	 * LPPrinter.print writes this string unchanged as the ticket's printer commands, followed by a
	 * "P1" line.
	 */
	public String getPrintString();
	
	public String getShow();

	public long getSeatID();
	
	public long getBillettID();
	
	public boolean hasRegistration();

	public String getName();
	
	public String getHeading();

	public String getSal();

	public boolean isSeatTicket();
	
	public Date getDato();

	public Date getStart();
	
	public Date getFinishedDateTime();

	public String getKategori();

	public float getPrice();

	public Date getSolgt();

	public long getPartnerID();

	public long getShowID();

	public String getRow();

	public String getSeat();

	public String getSoldBy();
	
	public String getReklame1();
	
	public String getReklame2();


}
