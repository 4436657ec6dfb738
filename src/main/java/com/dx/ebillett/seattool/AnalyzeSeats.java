/*
 * Checks the seat plan of one show for conflicts between reservations, sales and seat status
 * records, then shows the result as a seat map. The constructor runs one query per check in turn,
 * updating the loading page text as it goes, and each finding is collected in errors under the
 * seat id it belongs to. The findings are printed to standard output, and the overview is then
 * given this dialog as its status feeder on the event thread. Any seat with at least one finding
 * is drawn as LOCKED and every other seat as AVAILABLE, so the map marks the problem seats.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class AnalyzeSeats extends JDialog implements SeatStatusFeeder, SectionSelectionListener {

	/**
	 * Seat id mapped to the list of problems found for that seat; a seat can collect several
	 * messages when it fails more than one check.
	 */
	private HashMap<Long, List<String>> errors = new HashMap<Long, List<String>>();
	private SectionOverview sectionOverview = new SectionOverview(this, false) {
		// Tooltips are turned off on this overview by returning null.
		public String getToolTipText(MouseEvent event) { return null; }
	};
	
	public AnalyzeSeats(Show show) throws DatabaseException, SQLException {
		super(GuiUtil.getMainFrame(), "Analysere seter/billetter/reservasjoner", true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(sectionOverview, BorderLayout.CENTER);
		
		try {
			Long showID = show.getShowID();
			LoadingPage.getInstance().showLoading("Sjekker dobble reservasjoner");
			// Rows come in falling order of count, so the loop below can stop at the first seat
			// reserved no more than once.
			ResultSet result = Database.query("select count(*) as antall, seat_id from reservasjon_detaljer where show_id = ? and not dropped and not cleared and deleted is null and brukt is null group by seat_id  order by antall desc", showID);
			boolean dobbel = true;
			while (dobbel) {
				boolean next = result.next();
				dobbel = dobbel && next;
				// For counts 3, 2, 1 the first two seats get "Reservert 3 ganger" and "Reservert 2
				// ganger", and the third row ends the loop.
				if (next && result.getLong(1) > 1) 
					appendError(result.getLong(2), String.format("Reservert %d ganger", result.getLong(1)));
				else {
					dobbel = false;
					Database.release(result);					
				}				
			}
			
			LoadingPage.getInstance().setText("Sjekker dobble salg");
			result = Database.query("select count(*) as antall, sete_id, Seatgroup.name, concat('Sete ', Sete.number)  from ixshow_tickets, Seatgroup, Sete where show_id = ? and antall > 0 and status is null \n" + 
					"and ixshow_tickets.sete_id = Sete.id and Sete.group_id = Seatgroup.id group by sete_id order by antall desc ", showID);
			
			// Same early stop as the reservation check: rows sorted by count descending, and the
			// first count of 1 or less ends the scan.
			for (dobbel = result.next(); dobbel;) {
				if (result.getLong(1) > 1) 
					appendError(result.getLong(2), String.format("Solgt %d ganger", result.getLong(1)));
				else {
					dobbel = false;
					Database.release(result);
				}
				dobbel = dobbel && result.next();			
			}
			
			LoadingPage.getInstance().setText("Sjekker solgt + reservert");
			// Finds seats that have both a live ticket and a live reservation for this show,
			// joined on seat id.
			result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, reservasjon_detaljer where ixshow_tickets.show_id = ? and reservasjon_detaljer.show_id = ? \n" + 
					"and status is null and antall > 0 and not cleared and not dropped and deleted is null and brukt is null and ixshow_tickets.sete_id = reservasjon_detaljer.seat_id", showID, showID);
			while (result.next()) 
				appendError(result.getLong(1), "Både solgt og reservert");
			
			
			LoadingPage.getInstance().setText("Sjekker setestatus på reservasjoner");
			// The left join keeps reservations that have no seat status row at all, and those are
			// reported along with rows whose status is not 1.
			result = Database.query("select seat_id from reservasjon_detaljer left join sete_salg \n" + 
					" on reservasjon_detaljer.seat_id = sete_salg.sete_id and reservasjon_detaljer.show_id = sete_salg.show_id\n" + 
					" where reservasjon_detaljer.show_id = ? and reservasjon_detaljer.seat_id > 0\n" + 
					" and not dropped and not cleared and deleted is null and brukt is null\n" + 
					" and (sete_salg.id is null or sete_salg.status != 1)", showID);
			while (result.next()) 
				appendError(result.getLong(1), "Feil setestatus i forhold til reservasjon");
				
			LoadingPage.getInstance().setText("Sjekker setestatus på salg");
			result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, sete_salg \n" + 
					" where ixshow_tickets.show_id = ?\n" + 
					" and ixshow_tickets.sete_id = sete_salg.sete_id and ixshow_tickets.show_id = sete_salg.show_id and sete_salg.status != 3\n" + 
					" and ixshow_tickets.status is null and antall > 0", showID);
			while (result.next()) 
				appendError(result.getLong(1), "Feil setestatus i forhold til salg");
			

			LoadingPage.getInstance().setText("Sjekker sete/ikke billetter");
			// Finds seat status rows with status 3 for which the left join matches no ticket.
			result = Database.query("select sete_salg.sete_id, ixshow_tickets.ticket_id from sete_salg left join ixshow_tickets on sete_salg.show_id = ixshow_tickets.show_id and sete_salg.sete_id = ixshow_tickets.sete_id\n" + 
					"where sete_salg.show_id = ?\n" + 
					"and sete_salg.status = 3\n" + 
					"and ixshow_tickets.ticket_id is null", showID);
			while (result.next()) 
				appendError(result.getLong(1), "Feil status for salg");
			
			LoadingPage.getInstance().setText("Sjekker sete/ikke reservasjon");
			result = Database.query("select reservasjon_detaljer.id, sete_salg.* from sete_salg left join reservasjon_detaljer on sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id\n" + 
					"where sete_salg.show_id = ?\n" + 
					"and sete_salg.status = 1\n" + 
					"and reservasjon_detaljer.id is null", showID);
			// the first column is always null here, the seat comes from sete_salg
			while (result.next()) 
				appendError(result.getLong("sete_id"), "Feil status for reservasjon");
			
			
			// Prints every finding to standard output, one block per seat, each line as "id:
			// message".
			Set<Long> ids = errors.keySet();
			for(Iterator<Long> longIterator = ids.iterator(); longIterator.hasNext();) {
				Long id = longIterator.next();
				List<String> messages = errors.get(id);
				System.out.println("<-------------------------------------------------------------------------->");
				for (int i=0;i<messages.size();i++) {
					String s = messages.get(i);
					System.out.println(String.format("%d: %s", id, s));
				}
				
			}

			// This constructor is run on a background thread by AnalyzeSeatsAction, so the feeder
			// and the selected hall version are set on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() { public void run() {
				sectionOverview.setFeeder(AnalyzeSeats.this);
				sectionOverview.select(SectionInternalModel.getInstance().getSalVersjon(show));
			}});
		} finally {
			// The loading page is closed even when a query throws; the exception still goes on to
			// the caller.
			LoadingPage.getInstance().dispose();
		}
		
	}
	
	
	public void display() {
		setSize(800, 600);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	/**
	 * Creates the message list for a seat the first time that seat is reported.
	 */
	private void appendError(Long seatID, String message) {
		List<String> messages = errors.get(seatID);
		if (messages == null) {
			messages = new ArrayList<String>();
			errors.put(seatID, messages);
		}
		messages.add(message);
	}
	
	/* (non-Javadoc)
	 * @see com.dx.ebillett.seats.SeatStatusFeeder#getSeatStatus(com.dx.ebillett.models.Seat)
	 */
	public SeatStatus getSeatStatus(Seat seat) {
		// Has a single rule: a seat with no recorded problem is AVAILABLE, and any problem shows
		// it as LOCKED.
		List<String> errors = this.errors.get(seat.getId());
		if (errors == null || errors.size() == 0)
			return SeatStatus.AVAILABLE;
		return SeatStatus.LOCKED;
	}


	/* (non-Javadoc)
	 * @see com.dx.ebillett.seats.gui.SectionSelectionListener#sectionFocused(com.dx.ebillett.models.SalVersjon, com.dx.ebillett.models.Section)
	 */
	public void sectionFocused(SalVersjon currentSal, Section section) {}

	/* (non-Javadoc)
	 * @see com.dx.ebillett.seats.gui.SectionSelectionListener#sectionSelected(com.dx.ebillett.models.SalVersjon, com.dx.ebillett.models.Section)
	 */
	public void sectionSelected(SalVersjon currentSal, Section section) {}
}
