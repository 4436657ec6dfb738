/*
 * Action that, after confirmation, drops the open reservations of the selected show on a
 * background thread; it is enabled only for an authorized user with a show selected. It loads the
 * reserved seats still tied to open reservation rows and returns them to available through
 * SeatTransaction. It then lowers the show's reserved count, marks the rows dropped, logs the
 * activity, and reloads the seat map and show list. setShowContainer must be called first, because
 * it supplies the selection and drives enabling.
 */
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
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DropReservationAction extends GenericAction implements ListSelectionListener, SecureObject {
    private ShowContainer showContainer;

    public DropReservationAction() {
        super("Dropp reservasjoner", "Dropp reservasjoner p\u00E5 valgte forestilling", null, "control F");

        // Starts disabled until a show selection arrives through valueChanged.
        setEnabled(false);
    }

    public void setShowContainer(ShowContainer showContainer) {
        this.showContainer = showContainer;
        // This registration is what lets valueChanged re-evaluate the enabled state.
        showContainer.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        int result = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du virkelig droppe reservasjoner? Dersom noen av setene blir solgt eller reservert etterp\u00E5 vil ikke reservasjonen kunne gjenopprettes!", "Droppe reservasjoner", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Dropper reservasjoner");

                        new Throwable("Ta hensyn til dato").printStackTrace();
                        Show show = showContainer.getSelectedShow();
                        // Selects each distinct seat that has an unused, undropped, undeleted
                        // reservation row for this show with no ebreceipt link, and whose sale row
                        // for the same show and seat still has the reserved status.
                        List<Seat> seats = DataObject.load(Seat.class, "select distinct Sete.* from Sete, reservasjon_detaljer, sete_salg where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id = Sete.id and brukt is null and not dropped and deleted is null and sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id and sete_salg.status = ? and reservasjon_detaljer.ebreceipt_reservation_id is null", new Object[]{show.getShowID(), SoldSeat.mapStatus(SeatStatus.RESERVED)});

                        // lockSeats moves the seats from reserved to available; if that fails,
                        // nothing is counted or marked dropped.
                        if (seats != null && seats.size() > 0 && !SeatTransaction.lockSeats(seats, show.getShowID(), SeatStatus.AVAILABLE, null, SeatStatus.RESERVED)) {
                            MainFrame.showError("En feil har oppst\u00E5tt. Kunne ikke l\u00E5se opp alle setene som var reservert", "Feil", new Throwable());
                        } else {
                            if (seats != null && seats.size() > 0) {
                                // Each released seat lowers the reserved count by one, so 7 seats
                                // give -7.
                                show.updateReservertAntall(-seats.size());
                            } else {
                                // With no seats found, the count comes from the open reservation
                                // rows instead, so the reserved total still drops by the number of
                                // rows about to be marked.
                                int antall = Database.count("select count(*) from reservasjon_detaljer where show_id = ? and not dropped and brukt is null and deleted is null and ebreceipt_reservation_id is null", new Object[] { show.getShowID() });
                                show.updateReservertAntall(-antall);
                            }

                            // Marks the open reservation rows dropped so that later runs do not
                            // select them again.
                            Database.execute("update reservasjon_detaljer set dropped = true where show_id = ? and brukt is null and deleted is null and ebreceipt_reservation_id is null", new Object[] { show.getShowID() });
                        }

                        ActivityLog.getInstance().add("Droppet reservasjoner for " + show.getTittel());

                        // Reloads the seat view and the show list from the database in both
                        // branches.
                        SalModel.getInstance().reload(show);
                        InternalModel.getInstance().reloadShows();
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1);
                    } catch (SQLException e1) {
                        MainFrame.showError(e1);
                    } finally {
                        // Disposed in finally so the loading page closes on success, on either
                        // caught exception, and on any unchecked one.
                        LoadingPage.getInstance().dispose();
                    }
                }
            })).start();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while the selection is still being adjusted.
        if (!e.getValueIsAdjusting()) {
            // Authorization is re-checked on every completed selection change, not just once.
            setEnabled(Connection.isAuthorized(this) && showContainer.getSelectedShow() != null);
        }
    }

    public int getAuthorizationLevel() {
        return 3;
    }

    public String getDescription() {
        return null;
    }
}
