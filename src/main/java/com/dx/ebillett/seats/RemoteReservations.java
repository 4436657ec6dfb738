package com.dx.ebillett.seats;

import com.dx.ebillett.models.Partner;

import java.rmi.RemoteException;

/**
 * Public remote interface to reservation process.
 */
public interface RemoteReservations {

	/**
	 * Checks if this partner has any reservations to clear.
	 * All reservations with a pickup date before today that are
	 * not already cleared, not used or deleted and belong to a show
	 * that is not past are counted.
	 * @param partner Selected partner
	 * @return True if there are any such tickets
	 * @throws RemoteException General network exception
	 */
	public boolean hasExpiredReservations(Partner partner) throws RemoteException;

	/**
	 * Reset all expired/not used reservations for this partner now and
	 * make their seats available again.
	 * @param partner The partner to clear old reservations for
	 * @throws RemoteException General network exception
	 */
	public void clearExpiredReservations(Partner partner) throws RemoteException;
}
