/*
 * Selects a block of seats at the first start index that SeatSelectionUtil reports as available
 * for the requested count. It builds a util from the show, group, original selection and skipped
 * seats, and asks it for a map of available start indexes. An empty map gives null; otherwise the
 * block's seats come from the util.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Show;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartSelectionPolicy  implements SelectionPolicy {
  public StartSelectionPolicy() {
  }

  /**
	  * Try to find "clean" selection from one end of the section
	  */
  public List<Seat> tryToSelect(Show show, int number, SeatGroup group,
    int startPositio, List<Seat> origSelected, List<Seat> skip,
    boolean allowSingeSeats) {
    SeatSelectionUtil selectionUtil = new SeatSelectionUtil(show, group, origSelected, skip);

    Map<Integer, Integer> map = selectionUtil.getAvailableIndexes(number);
    if (map.size() == 0) {
      return null;
    }

    // Select the first available index
    Set<Integer> indexes = map.keySet();
    Iterator<Integer> iter = indexes.iterator();
    // Takes the first key in the map's iteration order.
    Integer index = iter.next();
    return selectionUtil.getSeats(index, number);
  }
}
