package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;

import java.rmi.RemoteException;

/**
 * Seat tool jobs run on the app server (through /rmi).
 */
public interface RemoteSeattool {

	/**
	 * Copies a hall version with its sections, seat groups, seats and graphics into a new version
	 * of the same hall.
	 * @param salVersjon the version to copy
	 * @param name description of the new version
	 * @return the new version
	 */
	public SalVersjon copySal(SalVersjon salVersjon, String name) throws RemoteException;

	/**
	 * Copies a hall with all its versions to another partner.
	 * @return the new hall
	 */
	public Sal copySal(Sal sal, Partner partner) throws RemoteException;
}
