/*
 * Holds the partner and renter chosen at web login, with their names; the values are fixed at
 * construction, and a renter ID of 0 means no application was chosen.
 */
package com.dx.ebillett.connection;

public class DXWebContext {

	private int partnerID;
	private int renterID;
	private String partnerName;
	private String renterName;

	public DXWebContext(int partnerID, int renterID, String partnerName, String renterName) {
		this.partnerID = partnerID;
		this.renterID = renterID;
		this.partnerName = partnerName;
		this.renterName = renterName;
	}

	public int getPartnerID() {
		return partnerID;
	}

	public int getRenterID() {
		return renterID;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getRenterName() {
		return renterName;
	}
}
