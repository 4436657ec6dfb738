/*
 * Reconciles one partner's ixshow_tickets against a serialized FredrInsertIXShowTickets snapshot
 * read from disk. Open sales are first grouped into map by the first six characters of ticket_id,
 * and snapshot groups keyed by teller are matched against that prefix. Unannulled snapshot tickets
 * missing from an existing group are inserted. Annulled snapshot tickets still present are
 * deleted, and per-arr_nr delete counts are printed at the end.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FredrGetBuildIXShowTickets implements Serializable {

	/**
	 * Maps the six-character ticket_id prefix to a map of full ticket_id to sale row, filled by
	 * main from the sales query.
	 */
	HashMap<String, HashMap<String, DefaultDataObject>> map = new HashMap<String, HashMap<String, DefaultDataObject>>();

	public static void main(String[] args) {
		
		try{
			// Formatted into the in clause; repeated values such as 7447 do not change what in
			// matches.
			String arrNR   = "10372,7447,7447,7448,7453,7453,7448,9509,10373,10374,10375";
			
			FredrGetBuildIXShowTickets buildIXShowTickets = new FredrGetBuildIXShowTickets();

			EBConnect.initialize();
			List<DefaultDataObject> sales = DataObject.load(DefaultDataObject.class,
					String.format("select ticket_id, substring(ticket_id, 1, 6) as number, stdprice_id, deltaker_navn, deltaker_telefon, dato_kl_solgt from ixshow_tickets where p_id = 178 and location_pos in (%s) and antall > 0 and status = '' and pay_way is null order by dato_kl_solgt desc",arrNR));
			
			for(int i=0;i<sales.size();i++){
				
				DefaultDataObject object = sales.get(i);
				// SQL substring is 1-based, so number is the first six characters of ticket_id.
				String number = (String)object.getValue("number");
				HashMap<String,DefaultDataObject> entryMap = buildIXShowTickets.map.get(number);
				if(entryMap == null){
					entryMap = new HashMap<String, DefaultDataObject>();
					buildIXShowTickets.map.put(number, entryMap);
				}
				String ticketID = object.getValue("ticket_id").toString();
				entryMap.put(ticketID, object);
				
			}
			
			int inserted = 0;
			int deleted = 0;
			ObjectInputStream input = new ObjectInputStream(new FileInputStream("c:\\tmp\\fredrikstad\\output.dat"));
			// The file must hold a serialized FredrInsertIXShowTickets, or the cast throws
			// ClassCastException.
			FredrInsertIXShowTickets insertIXShowTickets = (FredrInsertIXShowTickets)input.readObject();
			input.close();
			
			Set<String> tellers = insertIXShowTickets.map.keySet();
			Iterator<String> stringIterator = tellers.iterator();
			while(stringIterator.hasNext()){
				String teller = stringIterator.next();
				HashMap<String,DefaultDataObject> entryMap = buildIXShowTickets.map.get(teller);
				// Snapshot groups with no open sale in the database are skipped, so none of their
				// tickets is inserted.
				if(entryMap != null){
					HashMap<String,DefaultDataObject> inputMap = insertIXShowTickets.map.get(teller);
					Set<String> ticketIDS = inputMap.keySet();
					Iterator<String> iterator = ticketIDS.iterator();
					while(iterator.hasNext()){
						String ticketID = iterator.next();
						DefaultDataObject dataObject = entryMap.get(ticketID);
						if(dataObject == null){
							// The group cannot be empty, because a group is created only when a
							// row is put in, so next() always finds a template row for name and
							// phone.
							DefaultDataObject mal = entryMap.values().iterator().next();
							DefaultDataObject ticket = inputMap.get(ticketID);
							// Only tickets with an empty annul_av are inserted; annulled ones are
							// handled by the delete pass below.
							if(ticket.getValue("annul_av").equals("")){
								// ticket_id and the numbers go into the SQL text, while name and
								// phone are bound as parameters; %d needs billkat, arr_nr and pris
								// as Numbers, which the casts require.
								String sql = String.format("insert into ixshow_tickets(ticket_id, p_id, dato_kl_solgt, antall, stdprice_id, deltaker_navn, deltaker_telefon, location_pos, price) values (%s, 178, now(), 1, %d, ?, ?, %d, %d)",ticketID,((Number)ticket.getValue("billkat")).intValue(),((Number)ticket.getValue("arr_nr")).intValue(),((Number)ticket.getValue("pris")).intValue()); 
								execute(sql, (String)mal.getValue("deltaker_navn"), (String)mal.getValue("deltaker_telefon"));
								inserted++;
							}
						}
					}
				}
			}

			HashMap<Number,Integer> countMap = new HashMap<Number,Integer>();

			Collection<HashMap<String, DefaultDataObject>> values = insertIXShowTickets.map.values();
			Iterator<HashMap<String,DefaultDataObject>> hashMapIterator = values.iterator();
			while(hashMapIterator.hasNext()){
				HashMap<String, DefaultDataObject> map = hashMapIterator.next();
				Set<String> ticketIDs = map.keySet();
				Iterator<String> iterator = ticketIDs.iterator();
				while(iterator.hasNext()){
					String ticketID = iterator.next();
					DefaultDataObject ticket = map.get(ticketID);
					if(ticket.getValue("annul_av").toString().length() > 0){
						// Here the group is looked up by the ticket's own teller value rather than
						// by the snapshot map key.
						HashMap<String, DefaultDataObject> ixshowTicketMap = buildIXShowTickets.map.get(ticket.getValue("teller").toString());
						if(ixshowTicketMap != null){
							if(ixshowTicketMap.containsKey(ticketID)){
								// remove followed by put counts deletes per arr_nr: the first
								// stores 1, and each later one stores the previous count plus one.
								// Keys are the ticket's Number objects, so equal values of
								// different Number types count separately.
								Integer count = countMap.remove(ticket.getValue("arr_nr"));
								if(count == null){
									countMap.put((Number)ticket.getValue("arr_nr"), 1);
								}else{
									countMap.put((Number)ticket.getValue("arr_nr"), count + 1);
								}
								String sql = String.format("delete from ixshow_tickets where p_id = 178 and ticket_id = %s"
										,ticketID);
								deleted++;
								// Deletes by ticket_id within the partner, so all rows with that
								// ticket_id go, while the counters add one per snapshot ticket.
								execute(sql);
							}
						}
					}
				}
			}
			
			Set<Number> arrNrs = countMap.keySet();
			Iterator<Number> numberIterator = arrNrs.iterator();
			while(numberIterator.hasNext()){
				Number number = numberIterator.next();
				System.out.println(String.format("%d: %d",number.intValue(),countMap.get(number)));
			}
			System.out.println(String.format("inserted %d rows, deleted %d rows",inserted,deleted));
				
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs after success or a printed exception, so the exit status is always 0.
			System.exit(0);
		}

	}

	/**
	 * Prints each statement before running it, leaving a log of every insert and delete.
	 */
	private static void execute(String sql, Object... params) throws DatabaseException {
		System.out.println(sql);
		Database.execute(sql, params);
	}

}
