package com.dx.ebillett.seats;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Util-class for seat selection
 */
public class SeatSelectionUtil
{
	/**
	 * Maps the start index of each run of consecutive usable seats to the run length, in seat
	 * order. Example: usable pattern XUUXUUU gives {1=2, 4=3}.
	 */
	private LinkedHashMap<Integer, Integer> availableMap = new LinkedHashMap<Integer, Integer>();
	private ArrayList<Seat> seats = new ArrayList<Seat>();
	
	/**
	 * Setter data i klassen 
	 * @param show forestillingen man er i
	 * @param group seteprisgruppen man jobber med
	 * @param origSelected seter som allerede er valgte og derfor vil ignoreres
	 * @param skip seter som man vil ignorere
	 */
	public SeatSelectionUtil(Show show, SeatGroup group, List<Seat> origSelected, List<Seat> skip)
	{
		// The cached path reads status from SalModel; otherwise seats and sales are read from the
		// database.
		if(Settings.getInstance().getValueAsBoolean("cached", true))
		{
			seats.addAll(SectionInternalModel.getInstance().getSeats(group));
			
			// Fyller availableMap
			
			int available = 0;
			int lastAvailableIndex = -1;
			for(int i=0; i<seats.size(); i++)
			{
				Seat seat = seats.get(i);
				SeatStatus status = SalModel.getInstance().getStatus(show, seat);
				// A seat ends the current run if it is not available and not in origSelected, or
				// if it is in skip; skip wins over origSelected.
				if((status != SeatStatus.AVAILABLE && (origSelected == null || !origSelected.contains(seat))) 
					|| (skip != null && skip.contains(seat)))
				{
					if(available > 0)
					{
						availableMap.put(Integer.valueOf(lastAvailableIndex), Integer.valueOf(available));
					}
					available = 0;
					lastAvailableIndex = -1;
				}
				else
				{
					if(lastAvailableIndex < 0)
					{
						lastAvailableIndex = i;
					}
					available ++;
				}
			}
			
			// Closes a run reaching the end of the list, which the loop never stores.
			if(available > 0)
			{
				availableMap.put(Integer.valueOf(lastAvailableIndex), Integer.valueOf(available));
			}			
		}
		else
		{
			try
			{
				seats.addAll(DataObject.load(Seat.class, "select * from Sete where group_id = ? order by id", Long.valueOf(group.getId())));
				List<SoldSeat> soldSeats  = DataObject.load(SoldSeat.class, "select sete_salg.* from sete_salg, Sete where Sete.group_id = ? and sete_salg.sete_id = Sete.id and sete_salg.show_id = ? order by Sete.id", Long.valueOf(group.getId()), show.getShowID());
				
				HashMap<Long, SeatStatus> statusMap = new HashMap<Long, SeatStatus>();
				for(int i=0; i<soldSeats.size(); i++)
				{
					SoldSeat soldSeat = soldSeats.get(i);
					
					statusMap.put(soldSeat.getSeatID(), soldSeat.getMappedStatus());
				}
				
				// Fyller availableMap
				
				int available = 0;
				int lastAvailableIndex = -1;
				for(int i=0; i<seats.size(); i++)
				{
					Seat seat = seats.get(i);
					// Seats with no sale row count as REMOVED here, so only seats listed in
					// sete_salg can be available.
					SeatStatus status = statusMap.containsKey(Long.valueOf(seat.getId())) ? statusMap.get(Long.valueOf(seat.getId())) : SeatStatus.REMOVED;
					if((status != SeatStatus.AVAILABLE && (origSelected == null || !origSelected.contains(seat))) 
						|| (skip != null && skip.contains(seat)))
					{
						if(available > 0)
						{
							availableMap.put(Integer.valueOf(lastAvailableIndex), Integer.valueOf(available));
						}
						available = 0;
						lastAvailableIndex = -1;
					}
					else
					{
						if(lastAvailableIndex < 0)
						{
							lastAvailableIndex = i;
						}
						available ++;
					}
				}
				
				if(available > 0)
				{
					availableMap.put(Integer.valueOf(lastAvailableIndex), Integer.valueOf(available));
				}				

			}
			catch(DatabaseException exception)
			{
				// On a database error the maps may be partial or empty, and isAvailable then
				// returns false.
				ExceptionHandler.handle(exception);
			}
		}
	}
	
	/**
	 * Får antall seter i data-modellen til klassen
	 * @return
	 */
	public int getNumberOfSeats()
	{
		return seats.size();
	}
	
	/**
	 * Returnerer om det finnes seter for det angitte antallet
	 * @param antall
	 * @return
	 */
	public boolean isAvailable(int antall)
	{
		// True if any single run has room for the whole group, so split groups never count.
		Set<Integer> indexes = availableMap.keySet();
		for(Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext();)
		{
			int availableAntall = availableMap.get(iterator.next()).intValue();
			if(availableAntall >= antall)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returnerer kopi på en liste med de seter som er valgte
	 * @param index startindexen for valg av seter
	 * @param antall antall seter
	 * @return
	 */
	public List<Seat> getSeats(int index, int antall)
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		// Copies a slice; index + antall past the list end throws.
		seats.addAll(this.seats.subList(index, index + antall));
		return seats;
	}

	/**
	 * Returnerer alle indexer som finnes, hvor det finnes ledige seter
	 * @param antall antall seter det finnes plass til
	 * @return hvor det nøkkelen er startIndex og verdien er antall ledige seter
	 * som er i samme "sone"
	 */
	public Map<Integer, Integer> getAvailableIndexes(int antall)
	{
		// Keeps only runs long enough for antall seats, in original order.
		LinkedHashMap<Integer, Integer> ret = new LinkedHashMap<Integer, Integer>();
		Set<Integer> indexes = availableMap.keySet();
		for(Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext();)
		{
			int index = iterator.next().intValue();
			int availableAntall = availableMap.get(Integer.valueOf(index)).intValue();
			if(availableAntall >= antall)
			{
				ret.put(Integer.valueOf(index), Integer.valueOf(availableAntall));
			}
		}
		
		return ret;
	}
}
