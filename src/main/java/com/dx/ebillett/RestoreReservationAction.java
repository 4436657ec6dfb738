package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Toolbar/menu action that clears the dropped flag on a show's reservations, with authorization
 * level 3. It stays disabled until a show is selected in the attached ShowContainer.
 */
public class RestoreReservationAction extends GenericAction implements ListSelectionListener, SecureObject {

	private ShowContainer showContainer;
	
	public RestoreReservationAction() {
		super("Gjenoprett reservasjoner", "Gjenopprett reservasjoner som har blitt droppet", null, "control shift R");
		// Starts disabled; valueChanged enables it once a show is selected and the connection is
		// authorized.
		setEnabled(false);
	}
	
	public void setShowContainer(ShowContainer sc) {
		this.showContainer = sc;
		// Registers this action as a selection listener so the enabled state follows the
		// container's selection.
		sc.addListSelectionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// If there are reserved tickets for this show that are dropped, set them to not dropped
		// If there are locked seats for this show that match those from the dropped reservations they should be reset to reserved status
		// Even though there shouldn't be more than 1 ReservationDetail with the same seat_id for each show (they are active), let's follow up on that...
		
		new Thread(new Runnable() {
			
			// Runs off the event thread, so the loading page stays responsive during the database
			// work. The finally block always disposes it, even on an early return or an error.
			public void run() {
				try {
					boolean warn = false;
					
					LoadingPage.getInstance().showLoading("Gjenoppretter reservasjoner");
					
					Show show = showContainer.getSelectedShow();
					
					// Shows with seat maps restore seat by seat; shows without seats restore by
					// count against the remaining sale capacity.
					if (show.hasSeats()) {
						List<Seat> seats = DataObject.load(Seat.class, "select distinct Sete.* from Sete, reservasjon_detaljer where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and reservasjon_detaljer.dropped and not reservasjon_detaljer.cleared and deleted is null and brukt is null and reservasjon_detaljer.ebreceipt_reservation_id is null", show.getShowID());
						if (seats != null && seats.size() > 0) {
							// Tries to move every seat of the dropped reservations (those not tied
							// to an ebreceipt reservation, once each) from AVAILABLE to RESERVED
							// at once. If any seat has since been taken, the whole lock fails and
							// the next step retries with a narrower set.
							if (!SeatTransaction.lockSeats(seats, showContainer.getSelectedShow().getShowID(), SeatStatus.RESERVED, null, SeatStatus.AVAILABLE)) {
								// Narrows to seats whose sale row is still AVAILABLE. Some
								// reservations will therefore stay dropped, which is why warn is
								// set.
								seats = DataObject.load(Seat.class, "select distinct Sete.* from Sete, reservasjon_detaljer, sete_salg where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and reservasjon_detaljer.dropped and not reservasjon_detaljer.cleared and reservasjon_detaljer.brukt is null and reservasjon_detaljer.deleted is null and sete_salg.sete_id = reservasjon_detaljer.seat_id and sete_salg.status = ? and sete_salg.show_id = reservasjon_detaljer.show_id and reservasjon_detaljer.ebreceipt_reservation_id is null", show.getShowID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE));
								if (!SeatTransaction.lockSeats(seats, showContainer.getSelectedShow().getShowID(), SeatStatus.RESERVED, null, SeatStatus.AVAILABLE)) {
									MainFrame.showError("Klarte ikke \u00e5 l\u00e5se opp seter, pr\u00f8v igjen", "Feil", new Throwable());
									return;
								}
								warn = true;
							}
							// The list can be empty after narrowing; then nothing is updated and
							// the reserved count is left alone.
							if (seats.size() > 0) {
								// Builds an SQL IN list from seat ids, e.g. seats 4, 9, 12 become
								// "(4,9,12)". The ids are numeric, so they are concatenated
								// directly into the query.
								StringBuffer appendSeatID = new StringBuffer("(");
								for (int i=0;i<seats.size();i++) {
									Seat seat = seats.get(i);
									appendSeatID.append(seat.getId());
									if (i < seats.size() - 1) {
										appendSeatID.append(",");
									}
								}
								appendSeatID.append(")");
								
								// Finds the active or dropped details on the locked seats that share a
								// seat with such a detail from another reservation. Each such pair
								// appears from both sides, by seat, active details first.
								List<ReservationDetail> duplicates = DataObject.load(ReservationDetail.class, "select r1.* from reservasjon_detaljer r1, reservasjon_detaljer r2 where r1.show_id = ? and r2.show_id = ? and r1.seat_id = r2.seat_id and r1.reservasjon_id != r2.reservasjon_id and r1.seat_id in " + appendSeatID
										+ " and not r1.cleared and r1.brukt is null and r1.deleted is null and r1.ebreceipt_reservation_id is null and not r2.cleared and r2.brukt is null and r2.deleted is null and r2.ebreceipt_reservation_id is null order by r1.seat_id, r1.dropped, r1.reservasjon_id", show.getShowID(), show.getShowID());
								if (duplicates != null && duplicates.size() != 0) {
									StringBuffer append = new StringBuffer("(");
									
									for (int i=0;i<duplicates.size();i++) {
										ReservationDetail detail = duplicates.get(i);
										append.append(detail.getId());
										if (i < duplicates.size() - 1) {
											append.append(",");
										}
									}
									
									append.append(")");
									
									// Restores everything in the show except the conflicting
									// details. The duplicates are handled one by one below.
									Database.execute("update reservasjon_detaljer set dropped = false where show_id = ? and id not in " + append.toString() + " and brukt is null " + "and deleted is null and ebreceipt_reservation_id is null and seat_id in " + appendSeatID, show.getShowID());
									
									// Collects, seat by seat, the detail of the first reservation met
									// (an active one if the seat has one) for restoring; the other
									// reservations' details on that seat stay dropped.
									long luckySeat = -1;
									HashSet<Long> set = new HashSet<Long>();
									ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>();
									for (int i=0;i<duplicates.size();i++) {
										ReservationDetail detail = duplicates.get(i);
										if (detail.getSeatID() != luckySeat) {
											luckySeat = detail.getSeatID();
											details.add(detail);
										}
										if (!set.contains(detail.getReservationID())) {
											set.add(detail.getReservationID());
										}
									}
									
									// Details are saved only when more than one reservation is
									// involved.
									if (set.size() > 1) {
										for (int i=0;i<details.size();i++) {
											ReservationDetail detail = details.get(i);
											detail.setDropped(false);
											detail.save();
										}
									}
									
									warn = true;
								}
								else {
									Database.execute("update reservasjon_detaljer set dropped = false where show_id = ? and brukt is null " + "and deleted is null and ebreceipt_reservation_id is null and seat_id in " + appendSeatID, show.getShowID());
								}
								
								// Adds the number of restored seats to the show's reserved count.
								show.updateReservertAntall(seats.size());
							}
						}
					}
					else {
						int antDropped = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and dropped and not cleared and deleted is null and brukt is null", show.getShowID());
						if (antDropped > 0) {
							// Free places = total for sale minus sold minus reserved. For example,
							// 100 - 80 - 15 gives 5.
							int antLedig = Database.count("select totalt_antall_for_salg - solgt_antall - reservert_antall from ixshow_sale where fsa_id = ?", show.getSaleID());
							// Restores at most the free places. With 5 free and 8 dropped, 5 are
							// restored and the user is warned.
							int antRestore = Math.min(antLedig, antDropped);
							
							if (antLedig - antDropped < 0) {
								warn = true;
							}
							
							// "limit 0, ?" takes the first antRestore rows in no particular order,
							// so it is arbitrary which dropped details are restored.
							List<ReservationDetail> detaljer = DataObject.load(ReservationDetail.class, "select * from reservasjon_detaljer where show_id = ? and dropped and not cleared and deleted is null and brukt is null limit 0, ?", show.getShowID(), antRestore);
							
							for (int i=0;i<detaljer.size();i++) {
								ReservationDetail detail = detaljer.get(i);
								detail.setDropped(false);
								detail.save();
							}
							show.updateReservertAntall(antRestore);
						}
					}
					
					if (warn) {
						MainFrame.showWarning("Noen av reservasjonene kunne ikke gjenopprettes", "Advarsel");
					}
					
					ActivityLog.getInstance().add("Gjenopprettet reservasjoner for " + show.getTittel());
					
					// Reloads both the seat model and the show list so counts and seat states
					// reflect the restore.
					SalModel.getInstance().reload(show);
					InternalModel.getInstance().reloadShows();
				}
				catch (DatabaseException e) {
					MainFrame.showError(e);
				}
				catch (SQLException e) {
					MainFrame.showError(e);
				}
				finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while the selection is still being adjusted.
		if (!e.getValueIsAdjusting()) {
			setEnabled(Connection.isAuthorized(this) && showContainer.getSelectedShow() != null);
		}
	}

	@Override
	public int getAuthorizationLevel() {
		return 3;
	}
	
	@Override
	public String getDescription() {
		return null;
	}

}
