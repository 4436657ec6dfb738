/*
 * An action bound to F3 that asks for a reservation number and loads the matching reservation into
 * the shopping basket. The lookup runs on a new thread behind a loading page, and the finally
 * block disposes that page whatever the outcome. The action listens to both basket and transaction
 * events. On each of those events it re-checks the basket and stays enabled only while the basket
 * holds no reservation.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

public class LoadReservationAction extends GenericAction implements ShoppingBasketListener, TransactionListener
{
	public LoadReservationAction()
	{
		super("Reservasjoner", "Hent reservasjoner", null, "F3");
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Hent reservasjon", "Oppgi reservasjonsnummer");
		// A null input starts no lookup and shows no message.
		final String input = inputDialog.getInput();
		if (input != null)
		{
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					LoadingPage.getInstance().showLoading("Laster reservasjon");
					try
					{
						// Parsing happens inside the thread, so an entry like "12a" reaches the
						// NumberFormatException handler after the loading page is already shown.
						long resNr = Long.parseLong(input);
						// This matches only this partner's reservations whose hentefrist date is
						// today or later. Ordering by id descending means get(0) takes the highest
						// id when one number matches several rows.
						List<Reservation> reservations = DataObject.load(Reservation.class, "select * from reservasjon where res_nr = ? and p_id = ? and date(hentefrist) >= date(now()) order by id desc", Long.valueOf(resNr), Long.valueOf(Connection.getInstance().getPartner().getPartnerID()));
						if (reservations != null && reservations.size() != 0)
						{
							Reservation reservation = reservations.get(0);
							ShoppingBasket.getInstance().loadReservation(reservation);
						}
						else
						{
							MainFrame.showInfo("Fant ingen reservasjoner p\u00e5 " + resNr, "Ingen reservasjoner");
						}
					}
					catch (NumberFormatException nfe)
					{
						MainFrame.showError("Ugyldig reservasjonsnummer: " + input, "Ugyldig reservasjonsnummer");
					}
					catch (DatabaseException e)
					{
						MainFrame.showError(e);
					}
					finally
					{
						// Runs after success, no match, an invalid number or a database error
						// alike.
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> seats)
	{
		// The same enable rule is applied in all three callbacks.
		setEnabled(ShoppingBasket.getInstance().getReservation() == null);
	}

	@Override
	public void transactionCompleted(int total)
	{
		setEnabled(ShoppingBasket.getInstance().getReservation() == null);
	}

	@Override
	public void transactionRolledBack()
	{
		setEnabled(ShoppingBasket.getInstance().getReservation() == null);
	}
}
