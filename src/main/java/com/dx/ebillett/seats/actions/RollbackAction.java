/*
 * Action that undoes the most recent basket transaction after the user confirms, then reloads
 * shows on a background thread. It listens to the shopping basket's transaction events: a
 * completed transaction enables it and a rollback disables it again, so it starts disabled.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.TransactionListener;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RollbackAction extends GenericAction implements TransactionListener
{
	public RollbackAction()
	{
		super("Angre siste", "Angre siste kjøp", null, "control shift K");
		setEnabled(false);
		
		ShoppingBasket.getInstance().addTransactionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only a YES answer starts the rollback; declining or closing the dialog leaves everything
		// unchanged.
		if(JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig angre siste transaksjon?", "Angre Siste",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						LoadingPage.getInstance().showLoading("Angrer forrige");
						ShoppingBasket.getInstance().rollbackLastTransaction();
						LoadingPage.getInstance().setText("Oppfrisker");
						InternalModel.getInstance().reloadShows();
					}
					catch (Exception e)
					{
						// Any exception, not only database ones, is reported here, and the loading
						// page is still disposed in finally.
						MainFrame.showError(e);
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
	public void transactionCompleted(int total)
	{
		setEnabled(true);
	}

	@Override
	public void transactionRolledBack()
	{
		setEnabled(false);
	}

}
