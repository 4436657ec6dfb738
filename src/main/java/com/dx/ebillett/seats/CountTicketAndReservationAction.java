/*
 * Recounts open reservations and sold tickets for the show selected in a ShowContainer and
 * corrects the show's stored counters. setShowContainer must be called first: the selection
 * listener it registers stores the selected show and is the only place that enables the action.
 * Running the action starts a background thread behind a loading page. That thread computes the
 * gap between counted rows and the stored ixshow_sale counters, applies those gaps to the show,
 * and then reloads it.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CountTicketAndReservationAction extends GenericAction implements ListSelectionListener
{
	private Show show;
	private ShowContainer container;

	public CountTicketAndReservationAction(){
		super("Tell salg/reservasjoner", "Tell salg og reservasjoner for å rette solgt/reservert i oversikt");
		// Stays disabled until valueChanged sees a non-null selected show.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e){
		new Thread(new Runnable(){
			@Override
			public void run(){
				LoadingPage.getInstance().showLoading("Teller opp");
				ResultSet result = null;
				try {
					boolean done = false;
					// Les to ganger og gjenta til avlesningene stemmer overens
					while(!done){
						int rDiff1 = getReservedDiff();
						int sDiff1 = getSoldDiff();
						int rdiff2 = getReservedDiff();
						int sDiff2 = getSoldDiff();

						// Example: if the first reserved gap reads 2 and the second reads 3, all
						// four queries run again; only matching pairs end the loop.
						if(rDiff1 == rdiff2 && sDiff1 == sDiff2){
							done = true;
							// Passes the gap, not a new total, so the update is relative to the
							// stored counter.
							show.updateReservertAntall(rDiff1);
							show.updateSolgtAntall(sDiff1);
						}
					}

					InternalModel.getInstance().reloadShow(show);
				} catch(DatabaseException e1){
					GuiUtil.showError(e1);
				} catch(SQLException e1){
					GuiUtil.showError(e1);
				} finally{
					Database.release(result);
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	private int getReservedDiff() throws DatabaseException, SQLException{
		int reservationsReserved = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and brukt is null and deleted is null and not cleared and not dropped", show.getShowID());
		int reserved = Database.count("select reservert_antall from ixshow_sale where fsa_id = ?", show.getSaleID());

		// Positive when there are more open reservation rows than the stored counter, e.g. 7 rows
		// against a stored 5 gives 2.
		return reservationsReserved - reserved;
	}

	private int getSoldDiff() throws DatabaseException, SQLException{
		int ticetsSold = Database.count("select sum(ixshow_tickets.antall) from ixshow_tickets where show_id = ?", show.getShowID());
		int sold = Database.count("select solgt_antall from ixshow_sale where fsa_id = ?", show.getSaleID());
		return ticetsSold - sold;
	}

	public void setShowContainer(ShowContainer container){
		this.container = container;
		container.addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e){
		if(!e.getValueIsAdjusting()){
			// Ignores interim selection events; a cleared selection yields null and disables the
			// action.
			show = container.getSelectedShow();
			setEnabled(show != null);
		}
	}
}
