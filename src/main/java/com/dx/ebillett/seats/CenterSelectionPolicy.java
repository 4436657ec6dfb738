/*
 * Picks adjacent free seats near the middle of a seat group: it takes the middle run among those
 * available for the requested count, then places the block within that run as close to the group's
 * center as fits, returning null when no run is available.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CenterSelectionPolicy implements SelectionPolicy
{
  public List<Seat> tryToSelect(Show show, int number, SeatGroup group,
      int startPosition, List<Seat> orig, List<Seat> failed,
      boolean allowSingleSeats)
  {
    SeatSelectionUtil util = new SeatSelectionUtil(show, group, orig, failed);

    Map<Integer, Integer> indexes = util.getAvailableIndexes(number);
    if (indexes.size() == 0)
      return null;
    
    Set<Integer> keys = indexes.keySet();
    int runIndex = 0;
    int centerIndex = util.getNumberOfSeats() / 2;
    // For an even run count the lower middle is used: four runs give n = 1, the second run, as do
    // three runs.
    int n = keys.size() / 2;
    
    if (keys.size() % 2 == 0)
    {
      n = Math.max(0, n - 1);
    }
    
    Iterator<Integer> iterator = keys.iterator();
    while (iterator.hasNext())
    {
      int runStart = iterator.next();
      if (n == runIndex)
      {
        if (runStart >= centerIndex)
        {
          return util.getSeats(runStart, number);
        }
        else if (runStart + (indexes.get(runStart) - number) <= centerIndex)
        {
          return util.getSeats(runStart + (indexes.get(runStart) - number), number);
        }
        else
        {
          // Example: 20 seats give center 10; a run starting at 6 with length 10 and 4 seats
          // wanted fails both tests (6 + 6 = 12 > 10), so center becomes 8 and seats 8 to 11 are
          // taken.
          centerIndex -= (number / 2);
          return util.getSeats(Math.max(runStart, centerIndex), number);
        }
      }
      
      runIndex++;
    }
    
    return null;
  }
}
