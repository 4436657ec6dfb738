/*
 * Action that completes the sale of the seats in the shopping basket on a background thread, then
 * reloads the affected shows in the hall model. Basket changes enable it only while the basket has
 * included entries and is valid, and each completed transaction disables it.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.ShoppingBasketListener;
import com.dx.ebillett.seats.TransactionListener;
import com.dx.ebillett.seats.gui.SalModel;

import java.awt.event.ActionEvent;
import java.util.List;

public class SellAction extends GenericAction implements ShoppingBasketListener, TransactionListener
{
	public SellAction()
	{
		super("Selg", "Gjennomfør salg", null, "control K");
		
		setEnabled(false);
		
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		ShoppingBasket.getInstance().addTransactionListener(this);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// If the basket's seats are not locked, the click is ignored without any message.
		if(ShoppingBasket.getInstance().isSeatsLocked())
		{
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					LoadingPage.getInstance().showLoading("Gjennomfører kjøp");
					try
					{
						ShoppingBasket.getInstance().doTransaction();
						// Only the shows touched by the last transaction are reloaded in the hall
						// model.
						SalModel.getInstance().reload(ShoppingBasket.getInstance().getLastTransactionShows());
					}
					catch(Exception e)
					{
						// On failure, the basket's shows are reloaded so the hall reflects current
						// seat states; an empty basket skips that reload. The original error is
						// shown after any reload error.
						List<Show> shows = ShoppingBasket.getInstance().getShows();
						if(shows.size() > 0)
						{
							try
							{
								SalModel.getInstance().reload(shows);
							}
							catch(DatabaseException dbe)
							{
								GuiUtil.showError(dbe);
							}
						}
						GuiUtil.showError(e);
					}
					finally
					{
						LoadingPage.getInstance().dispose();
					}
				}
			});
			t.start();
		}
	}

	@Override
	public void shoppingBasketChanged(Show show, List<Seat> seat)
	{
		setEnabled(ShoppingBasket.getInstance().hasIncludedEntries() 
				&& ShoppingBasket.getInstance().isValid());
	}

	@Override
	public void transactionCompleted(int total)
	{
		setEnabled(false);
	}

	/**
	 * A rollback does not change whether selling is enabled.
	 */
	@Override
	public void transactionRolledBack()
	{
	}
}
