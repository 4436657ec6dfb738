package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;

import java.util.ArrayList;
import java.util.List;

public class SeatUtil
{
	/**
	 * Sjekker om det er ledige seter til forestillingen
	 * @param show
	 * @param seats Liste med seter
	 * @param toIgnore liste med seter som skal ignoreres
	 * @param index hvor det skal sjekkes i listen om det er ledige seter
	 * @param antall hvor mange det skal sjekkes om der er ledige seter for.
	 * Merk, at antall ikke berører hvor der i listen det sjekkes
	 * @param skip hvilke seter som skal hoppes over
	 * @return om alle seter fra index til index + antall kan bookes.
	 * Returnererer index i listen hvor det ikke er ledige seter.
	 * Hvis index er -1 (eller lik lengden på listen, eller index + antall er
	 * større enn listen) betyr det at det er nok med ledige seter
	 */
	public static int isAvailable(Show show, List<Seat> seats, List<Seat> toIgnore, int index, int antall, ArrayList<Seat> skip)
	{
		// A negative start index is treated as 0.
		index = index < 0 ? 0 : index;

		if(skip != null && skip.size() > 0)
		{
			// Stops at the list end; overflow is handled by the checks below.
			for(int i=index; i<(index+antall) && i<seats.size(); i++)
			{
				Seat seat = seats.get(i);
				if(skip.contains(seat))
				{
					// Returns the offset from index, like the offsets returned below.
					return i - index;
				}
			}
		}
		
		if(Settings.getInstance().getValueAsBoolean("cached", true))
		{
			// bruker modellen
			
			for(int i=index; i<(index + antall); i++)
			{
				// Overflow returns the offset of the first checked seat, 0, and also when index is
				// 0.
				if(index + antall > seats.size())
				{
					return i - index;
				}
				else if((SalModel.getInstance().getStatus(show, seats.get(i)) != SeatStatus.AVAILABLE)
					&& (toIgnore == null || !toIgnore.contains(seats.get(i))))
				{
					// Offset from index, not the list position: index 5, failing seat 7 gives 2.
					return i - index;
				}
			}
			return -1;
		}
		
		// When uncached no check is made and 0 is returned.
		return 0;
	}
	
	/**
	 * Finner kategori som har gitt mnemonic
	 * @param show
	 * @param mnemonic
	 * @return null hvis ingen kategori ble funnet
	 */
	public static Category getCategoryByMnemonic(Show show, char mnemonic)
	{
		if(show == null)
		{
			return null;
		}
		
		// Sjekker om det har blitt trykket på en kategori
		List<Category> categories = InternalModel.getInstance().getCategories(show, false);
		if(categories != null)
		{
			for(int i=0; i<categories.size(); i++)
			{
				Category category = categories.get(i);
				// The first matching category in list order wins.
				if(category.isMnemonic(mnemonic))
				{
					return category;
				}
			}
		}
		
		return null;
	}
}
