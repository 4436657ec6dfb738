/*
 * Reassigns the tickets of one fixed receipt to a fixed list of seats, as a command-line run. It
 * loads the receipt, the seats ordered by number and the receipt's ticket rows. It checks that the
 * counts match and looks up the seat group of the first seat. It then locks the seats as sold for
 * the receipt's show and, only if that succeeds, writes seat id, number and group name into each
 * ticket row, pairing them by list position. Each failed check prints a message and ends the
 * process with status 1.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.net.EBConnect;

import java.util.List;

public abstract class Test {

    public static void main(String[] args) throws Exception {


        // Application values and the network layer are set up first, before any of the database
        // loads below run.
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Test"));

        
        EBConnect.initialize();


        long ebreceiptID = 10697106L;
        String seatIDS = "44946,44947,44948,44949,44950,44951";

        
        List<Ebreceipt> ebreceipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", ebreceiptID);
        // An empty result means the receipt id is unknown, so the run stops before any seat or
        // ticket is touched.
        if (ebreceipts.size() == 0){
        	System.err.println("Finner ikke ebreceipt: " + ebreceiptID);
        	System.exit(1);
        }

        Ebreceipt ebreceipt = ebreceipts.get(0);
		long frsID = ebreceipt.getShowID();
        // Ordering by number makes the i-th ticket get the i-th lowest-numbered seat in the update
        // loop.
        List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where id in (" + seatIDS + ") order by number");
        List<DefaultDataObject> tickets = DataObject.load(DefaultDataObject.class, "select id from ixshow_tickets where ebreceipt_id = ?", ebreceiptID);
        // Tickets and seats are paired by index, so the counts must match; the six ids listed need
        // exactly six ticket rows.
        if (tickets.size() != seats.size()){
        	System.err.println("Ulikt antall billetter/seter");
        	System.exit(1);
        }
        // Only the first seat's group is looked up, and its name is written as the row for every
        // seat.
        List<SeatGroup> groups = DataObject.load(SeatGroup.class, "select * from Seatgroup where id = ?", seats.get(0).getGroupID());
        if (groups.size() == 0){
        	System.err.println("Finner ikke gruppe");
        	System.exit(1);
        }
        SeatGroup group = groups.get(0);
        // Ticket rows are updated only when the lock succeeds; when it fails, nothing is written
        // and the run still exits with status 0.
        if (SeatTransaction.lockSeats(seats, frsID, SeatStatus.SOLD, null)){
        	for (int i = 0; i < tickets.size(); i++){
        		DefaultDataObject d = tickets.get(i);

                // Echoes the update with its values filled in before the parameterised statement
                // is executed.
                System.out.printf("update ixshow_tickets set sete_id = %d, seat = '%d', row = '%s'  where id = %s\n",seats.get(i).getId(),
        				seats.get(i).getNumber(), group.getName(), d.getValue("id").toString());

                // The seat number is stored as text, matching the quoted value in the echoed
                // statement.
                Database.execute("update ixshow_tickets set sete_id = ?, seat = ?, row = ? where id = ?", 
        				seats.get(i).getId(), String.valueOf(seats.get(i).getNumber()),group.getName(), d.getValue("id"));
        				
        	}
        	
            System.out.println("");
        	
        	System.out.println("Mailadresse: " + ebreceipt.getMailAddr());
        	// Prints a ticket link built from the receipt's partner id, receipt id and session id.
        	System.out.println("Billett:     " + String.format("https://pay.ticketshop.example/ticket.php?p_id=%d&utref=%d&ssid=%s",
        			ebreceipt.getPartnerID(), ebreceipt.getId(), ebreceipt.getSessionID()));
        	System.out.println("Seter:       " + seatIDS);
        	System.out.println("Gruppe:      " + group.getName());
        	
        } else {
        	System.err.println("Fikk ikke låst seter");
        }
        
        System.exit(0);
		
	}

	public void test(){
		System.out.println("This is a test");
	}
	
		
}
