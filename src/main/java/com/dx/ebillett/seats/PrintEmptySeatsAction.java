package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Action to print tickets for all seats not yet sold.
 * -----------------------------------------------------------------------------------
 * Internet sales must be stopped before this is performed.
 * Allows system operator to print tickets for all seats that have not yet been sold.
 * The tickets get no category or price and are not registered as sold.
 */
public class PrintEmptySeatsAction extends GenericAction implements ListSelectionListener {

	private Show show; // Selected show
	private ShowContainer container;

	public PrintEmptySeatsAction() {
		super("Skriv ut tomme", "Skriv ut billetter for seter som ikke er solgt");
		// Stays disabled until a show is selected in the container.
		setEnabled(false);
	}

	public void setShowContainer(ShowContainer container) {
		this.container = container;
		// Keeps the enabled state in step with the container's selection.
		container.addListSelectionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String message =
			"<html><body><b>Vær oppmerksom</b><br>" +
			"Denne funksjonen skriver ut billetter for usolgte seter.<br>" +
			"<b>Billettsalg på internett MÅ være stoppet før du gjør dette</b> slik at de tomme setene ikke blir solgt.<br>" +
			"Billettene vil ikke ha noen kategori eller pris og de registreres ikke som solgt.<br>" +
			"<b>Vil du fortsette?</b></body></html>";

		if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), message,
			"Skriv ut tomme billetter", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			
			// Copies the selection now, so changing selection while the thread runs does not
			// change which show is printed.
			final Show theShow = show;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the show has seats
					if (theShow.hasSeats()) {
						try {
							// Called before any printing starts; a database failure here is
							// reported and nothing is printed.
							Database.now();
							// Should we print directly from shopping basket
							if (ShoppingBasket.isInitialized() && ShoppingBasket.getInstance().getRowCount() > 0) {
								// Print all seats remaining in basket
								ShoppingBasket.getInstance().printEmpty();
							} else {
								// Seats still in a non-empty basket are printed from the basket
								// instead of this query.
								LoadingPage.getInstance().showLoading("Skriver ut");
								String query =
									"select ixshow.frs_id, ixshow.tittel, ixshow.salversjon_id, ixshow.heading, ixshow.kl, ixshow.dato, ixshow.ferdig_dato, ixshow.ferdig_kl, " +
									"Sal.navn as salnavn, Seksjon.description as seksjonnavn, ixshow_sale.info_bsalg, Sete.id, Sete.number, Seatgroup.name as gruppenavn " +
									"from ixshow, salversjon, Seksjon, Sete, Seatgroup, ixshow_sale, sete_salg, Sal " +
									"where ixshow.frs_id = ? " +
									"and ixshow.frs_id = ixshow_sale.ixshow_id " +
									"and Sal.id = salversjon.sal_id and ixshow.salversjon_id = salversjon.id " +
									"and Seksjon.sal_versjon_id = salversjon.id " +
									"and Seksjon.id = Sete.seksjon_id " +
									"and Sete.group_id = Seatgroup.id " +
									"and ixshow.frs_id = sete_salg.show_id " +
									"and Sete.id = sete_salg.sete_id " +
									"and sete_salg.status = ? " +
									"order by Seksjon.description, Seatgroup.name, Sete.number";

								// Loads only seats whose sale status is available, sorted by
								// section, group and number to give the print order.
								List<NotSoldSeatPrintable> tickets = DataObject.load(
									NotSoldSeatPrintable.class, query, theShow.getShowID(), SoldSeat.mapStatus(SeatStatus.AVAILABLE));
								PrinterManager.getInstance().getPrinter().print(tickets);
							}
						} catch (Exception e) {
							GuiUtil.showError(e);
						} finally {
							// The loading page is disposed even when printing fails.
							LoadingPage.getInstance().dispose();
						}
					}
					else {
						// Shows without numbered seats print one ticket per remaining place: total
						// minus sold minus open reservations.
						try {
							// Find number of sold tickets
							int sold = Database.count("select sum(antall) from ixshow_tickets where show_id = ?", theShow.getShowID());
							// Find number of reserved seats
							int reserved = Database.count(
								"select count(*) from reservasjon_detaljer " +
								"where show_id = ? and brukt is null and deleted is null " +
								"and not dropped and not cleared", theShow.getShowID());
							// Calculate how many tickets to print
							int count = theShow.getTotalt() - sold - reserved;
							// List of "jobs" to be sent to printer
							ArrayList<NotSoldPrintable> list = new ArrayList<NotSoldPrintable>();
							// A negative count, for example 100 total with 80 sold and 30 reserved
							// giving -10, prints nothing.
							for (int i = 0; i < count; i++) {
								list.add(new NotSoldPrintable(theShow));
							}
							// Send to printer
							LoadingPage.getInstance().showLoading("Skriver ut");
							PrinterManager.getInstance().getPrinter().print(list);
						} catch (Exception e) {
							GuiUtil.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			// Ignores events while the selection is still being adjusted, so only the final
			// selection counts.
			show = container.getSelectedShow();
			setEnabled(show != null);
		}
	}
}
