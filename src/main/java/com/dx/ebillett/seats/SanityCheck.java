/*
 * Checks one show's seat bookings for inconsistencies in the database and prints the seat ids that
 * fail. Each check runs one SQL query bound to the same show id and collects its rows into its own
 * map or list. Duplicate counts come from grouping rows by seat, cross-table mismatches from joins
 * between the sales, reservation and sete_salg tables. The report is printed only after every
 * query has run, and the process then exits.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.net.EBConnect;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SanityCheck
{
	public static void main(String[] args)
		throws Exception
	{
		// Every query below binds this fixed show id, so checking another show means changing this
		// value.
		long showID = 3434237;
		
		// Runs before the first Database.query call, so the connection setup it does is in place
		// before any check queries.
		EBConnect.initialize();
		
		System.out.println("Sjekker dobbeltreservasjoner...");
		ResultSet result = Database.query(
				"select count(*) as antall, seat_id from reservasjon_detaljer where show_id = ? and not dropped and not cleared and deleted is null and brukt is null group by seat_id " +
				" order by antall desc", showID);
		// The loop relies on the query's order by antall desc: it stops at the first seat counted
		// once. For rows (3, 17), (2, 42), (1, 5) it stores 17→3 and 42→2, then stops at count 1
		// and releases the result.
		boolean dobbel = true;
		HashMap<Long, Long> dobbelReservations = new HashMap<>();
		while (dobbel)
		{
			// Once dobbel is false it stays false, so next() is not called again after the loop
			// decides to stop.
			dobbel = dobbel && result.next();
			if (dobbel && result.getLong(1) > 1)
			{
				dobbelReservations.put(result.getLong(2), result.getLong(1));
			}
			else
			{
				dobbel = false;
				// Release happens exactly once, whether the rows run out or the first single-count
				// row is reached.
				Database.release(result);
			}
		}
		
		
		System.out.println("Sjekker dobbeltsalg...");
		// Seats are counted across ixshow_tickets rows joined to Sete and Seatgroup; only the
		// count and seat id columns are read below.
		result = Database.query(
				"select count(*) as antall, sete_id, Seatgroup.name, concat('Sete ', Sete.number)  from ixshow_tickets, Seatgroup, Sete where show_id = ? and antall > 0 and status is null \n" +
						"and ixshow_tickets.sete_id = Sete.id and Sete.group_id = Seatgroup.id group by sete_id order by antall desc ", showID);
		dobbel = true;
		HashMap<Long, Long> dobbelSalg = new HashMap<>();
		while (dobbel)
		{
			dobbel = dobbel && result.next();
			if (dobbel && result.getLong(1) > 1)
			{
				dobbelSalg.put(result.getLong(2), result.getLong(1));
			}
			else
			{
				dobbel = false;
				Database.release(result);
			}
		}
		
		System.out.println("Sjekker om sete er både solgt og reservert...");
		// An inner join on seat id, so a seat with several matching rows on either side is added
		// several times to the list.
		result = Database.query(
				"select ixshow_tickets.sete_id from ixshow_tickets, reservasjon_detaljer where ixshow_tickets.show_id = ? and reservasjon_detaljer.show_id = ? \n" +
						"and status is null and antall > 0 and not cleared and not dropped and deleted is null and brukt is null and ixshow_tickets.sete_id = reservasjon_detaljer.seat_id",
						showID, showID);
		ArrayList<Long> solgtOgReservert = new ArrayList<>();
		while (result.next())
		{
			solgtOgReservert.add(result.getLong(1));
		}
		
		
		System.out.println("Sjekker setestatus på reservasjoner...");
		// The left join keeps only active reservation rows that have no sete_salg row with status
		// 1 for the same seat and show.
		result = Database.query(
				"select seat_id from reservasjon_detaljer left join sete_salg \n" +
						" on reservasjon_detaljer.seat_id = sete_salg.sete_id and reservasjon_detaljer.show_id = sete_salg.show_id and sete_salg.status = 1\n" +
						" where reservasjon_detaljer.show_id = ?\n" +
						" and not dropped and not cleared and deleted is null and brukt is null\n" +
						" and sete_salg.id is null", showID);
		ArrayList<Long> feilStatusReservert = new ArrayList<>();
		while (result.next())
		{
			feilStatusReservert.add(result.getLong(1));
		}
		
		
		System.out.println("Sjekker setestatus på salg...");
		// The same pattern for sales: active ticket rows with no sete_salg row of status 3 for
		// that seat and show.
		result = Database.query(
				"select ixshow_tickets.sete_id from ixshow_tickets left join sete_salg \n" +
						" on ixshow_tickets.sete_id = sete_salg.sete_id and ixshow_tickets.show_id = sete_salg.show_id and sete_salg.status = 3\n" +
						" where ixshow_tickets.show_id = ?\n" +
						" and ixshow_tickets.status is null and antall > 0\n" +
						" and sete_salg.id is null", showID);
		ArrayList<Long> feilStatusSalg = new ArrayList<>();
		while (result.next())
		{
			feilStatusSalg.add(result.getLong(1));
		}
		
		System.out.println("Sjekker sete/ikke billetter");
		// The reverse direction: sete_salg rows with status 3 that have no ticket row for the same
		// seat and show.
		result = Database.query(
				"select sete_salg.sete_id, ixshow_tickets.ticket_id from sete_salg left join ixshow_tickets on sete_salg.show_id = ixshow_tickets.show_id and sete_salg.sete_id = ixshow_tickets.sete_id\n" +
						"where sete_salg.show_id = ?\n" +
						"and sete_salg.status = 3\n" +
						"and ixshow_tickets.ticket_id is null", showID);
		ArrayList<Long> feilSeteBillettStatus = new ArrayList<>();
		while (result.next())
		{
			feilSeteBillettStatus.add(result.getLong(1));
		}
		
		System.out.println("Sjekker sete/ikke reservasjon");
		// sete_salg rows with status 1 and no reservation row at all; unlike the earlier checks,
		// this join does not filter reservation rows by dropped, cleared, deleted or brukt.
		result = Database.query(
				"select sete_salg.sete_id, reservasjon_detaljer.id, sete_salg.* from sete_salg left join reservasjon_detaljer on sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id\n" +
						"where sete_salg.show_id = ?\n" +
						"and sete_salg.status = 1\n" +
						"and reservasjon_detaljer.id is null", showID);
		ArrayList<Long> feilSeteReservasjonStatus = new ArrayList<>();
		while (result.next())
		{
			feilSeteReservasjonStatus.add(result.getLong(1));
		}
		
		System.out.printf("\n\n\n<-------------------------------------------------------->\n");
		if (dobbelReservations.size() > 0)
		{
			Set<Long> keys = dobbelReservations.keySet();
			// HashMap key order is unspecified, so seats are not printed sorted by their count.
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();)
			{
				Long seatID = iterator.next();
				System.out.printf("%d er dobbeltreservert: %d\n", seatID, dobbelReservations.get(seatID));
			}
		}
		
		if (dobbelSalg.size() > 0)
		{
			Set<Long> keys = dobbelSalg.keySet();
			for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();)
			{
				Long seatID = iterator.next();
				System.out.printf("%d er dobbeltsolgt: %d\n", seatID, dobbelSalg.get(seatID));
			}
		}
		
		if (solgtOgReservert.size() > 0)
		{
			for (int i = 0; i < solgtOgReservert.size(); i++)
			{
				Long seatID = solgtOgReservert.get(i);
				System.out.printf("%d er både solgt og reservert\n", seatID);
			}
		}
		
		if (feilStatusReservert.size() > 0)
		{
			for (int i = 0; i < feilStatusReservert.size(); i++)
			{
				Long seteID = feilStatusReservert.get(i);
				System.out.printf("%d har feil status for reservasjon\n", seteID);
			}
		}
		
		if (feilStatusSalg.size() > 0)
		{
			for (int i = 0; i < feilStatusSalg.size(); i++)
			{
				Long seteID = feilStatusSalg.get(i);
				System.out.printf("%d har feil status for salg\n", seteID);
			}
		}
		
		if (feilSeteBillettStatus.size() > 0)
		{
			for (int i = 0; i < feilSeteBillettStatus.size(); i++)
			{
				Long seteID = feilSeteBillettStatus.get(i);
				System.out.printf("%d har feil status for salg\n", seteID);
			}
		}
		
		if (feilSeteReservasjonStatus.size() > 0)
		{
			for (int i = 0; i < feilSeteReservasjonStatus.size(); i++)
			{
				Long seteID = feilSeteReservasjonStatus.get(i);
				// Seats marked reserved in sete_salg with no reservation row print their
				// seat id.
				System.out.printf("%d har feil status for reservasjon\n", seteID);
			}
		}
		
		// The exit status is 0 whatever the checks found.
		System.exit(0);
	}
}
