/*
 * Holds the seats of one section, grouped into seat groups, and finds or moves blocks of seats
 * within them. setSection loads groups, seats and images from the shared SectionInternalModel,
 * fills the ordered group map and the flat seat list, and widens the section's extent to cover
 * them. Selection requests go through tryToSelect, which asks the section's SelectionPolicy,
 * loaded by class name, to pick seats in one group after another. move shifts an existing block
 * sideways within its group, or to the same position in a neighbouring group. The group that last
 * produced a result is kept in currentGroup and tried first next time, until resetGroup clears it.
 */
package com.dx.ebillett.seats;

import com.dx.common.Logger;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Visual representation of a section.
 *
 * This class contains information on how the section looks
 * and information on how you are allowed to interact with the seats.
 */
public class SectionModel implements Comparator {
  /**
   * Directions a selection can be moved; LEFT and RIGHT are swapped before use for groups whose
   * seats run right to left on screen.
   */
  public enum Orientation { RIGHT, LEFT, UP, DOWN };

  private Section section;

  /**
   * Every seat of every group, appended in group order; getAll and seatIterator hand out this same
   * list.
   */
  private ArrayList<Seat> data;

  /**
   * Insertion order follows SectionInternalModel, so groups with equal priorities keep that order
   * after the stable sorts done on copies of the key set.
   */
  private LinkedHashMap<SeatGroup, List<Seat>> groups;

  /**
   * Largest seat coordinate plus 15, or largest image right or bottom edge; setSection only ever
   * raises these values.
   */
  private int width;
  private int height;

  /**
   * Compares seat groups.
   */
  private static final Comparator GROUP_COMPARATOR = new Comparator() {
    public int compare(Object obj1, Object obj2) {
      SeatGroup group1 = (SeatGroup)obj1;
      SeatGroup group2 = (SeatGroup)obj2;

      // Orders by move priority ascending: move priorities 2 and 5 give -3, so the first group
      // sorts earlier; moveUp and moveDown treat neighbours in this order as the groups above and
      // below.
      return (group1.getMovePriority() - group2.getMovePriority());
    }
  };

  /**
   * Compares seat groups. First on priority for selection. then on
   * priority for moving.
   */
  private static final Comparator GROUP_PRIORITY_COMPARATOR = new Comparator() {
    public int compare(Object obj1, Object obj2) {
      SeatGroup group1 = (SeatGroup)obj1;
      SeatGroup group2 = (SeatGroup)obj2;
      int result = group1.getPriority() - group2.getPriority();

      // Ties on selection priority fall back to move priority: priorities 1 and 1 with move
      // priorities 4 and 2 give 2, placing the second group first.
      return (result == 0 ? group1.getMovePriority() - group2.getMovePriority() : result);
    }
  };

  /**
   * The selection policy for the current section
   */
  private SelectionPolicy selectionPolicy;

  /**
   * Group that last yielded seats from tryToSelect, moveUp or moveDown; tried first by the public
   * tryToSelect.
   */
  private SeatGroup currentGroup;
  
  private Show show;

  /**
   * Set only by the constructor, whereas section follows every later setSection call.
   */
  private Section currentSection;
   
  
 /**
  * True for an empty or one-seat list; otherwise each seat's group is compared with the first
  * non-null group found, and the first mismatch gives false.
  */
 public boolean isSameGroup(List<Seat> seats) {
 	SeatGroup group = null;
 	
 	for(int i = 0; i < seats.size(); i++) {
 		SeatGroup nextGroup = findSeatGroup(seats.get(i));
 		
 		if (null == group) {
 			group = nextGroup;
 		}
 		else if (!group.equals(nextGroup)) {
 			return false;
 		}
 	}
 	
 	return true;
 }
 
 /**
  * A list is judged by its first seat alone; null or empty lists give false.
  */
 public boolean containsSeats(List<Seat> seats) {
  if (null != seats && seats.size() > 0) {
   return data.contains(seats.get(0));
  }

  return false;
 }

 
 public SectionModel(Show show, Section section) {
  this.show = show;
  data = new ArrayList<Seat>();
  groups = new LinkedHashMap<SeatGroup, List<Seat>>();
  width = 0;
  height = 0;

  currentGroup = null;
  currentSection = section;

  // With a null section nothing is loaded: the seat list stays empty and the selection policy
  // stays null.
  if (section != null)
    setSection(section);
 }

 public Show getShow() {
  return show;
 }

 public Section getSection() {
  return section;
 }

 public void setSection(Section section) {
  this.section = section;

  // Loaded before the seats; a class that can't be found or created leaves the policy null.
  selectionPolicy = loadSelectionPolicy(section);
  data.clear();
  groups.clear();

  // This local list shadows the field, hence this.groups in the put below.
  List<SeatGroup> groups = SectionInternalModel.getInstance().getGroups(section);
  for (int i = 0; i < groups.size(); i++) {
   SeatGroup group = groups.get(i);
   List<Seat> list = SectionInternalModel.getInstance().getSeats(group);
   for (int j = 0; j < list.size(); j++) {
    Seat seat = list.get(j);

    // Calculate height and width of the section
    if (seat.getX() + 15 > width)
     width = seat.getX() + 15;
    if (seat.getY() + 15 > height)
     height = seat.getY() + 15;
   }
   this.groups.put(group, list);
   data.addAll(list);
  }

  // Images count by their far edges: an image at x 100 with width 50 makes the width at least 150.
  List<ImageEntry> images = SectionInternalModel.getInstance().getImages(section);
  for (int i = 0; i < images.size(); i++) {
   ImageEntry entry = images.get(i);
   if (entry.getX() + entry.getWidth() > width)
    width = entry.getX() + entry.getWidth();
   if (entry.getY() + entry.getHeight() > height)
    height = entry.getY() + entry.getHeight();
  }
 }

 public Section getCurrentSection() {
  return currentSection;
 }

 private SelectionPolicy loadSelectionPolicy(Section section) {
  try {
   // The section names the policy class, which needs a public no-argument constructor; any failure
   // is printed and yields null.
   return (SelectionPolicy)Class.forName(section.getSelectionPolicy()).newInstance();
  } catch (Exception e) {
   e.printStackTrace();
   return null;
  }
 }

 /**
  * Linear search over the loaded groups by id; null when no group matches the seat's group id.
  */
 public SeatGroup findSeatGroup(Seat seat) {
  Set keys = groups.keySet();
  Iterator iter = keys.iterator();
  while (iter.hasNext()) {
   SeatGroup group = (SeatGroup)iter.next();
   if (group.getId() == seat.getGroupID())
    return group;
  }

  return null;
 }

 public SelectionPolicy getSelectionPolicy() {
  return selectionPolicy;
 }

 /**
					* Move the selected seats. This will only try to move the
					* first seats in the list.
					*/
 public List<Seat> move(List<Seat> selectedSeats, Orientation orientation) {
  if (selectedSeats == null || selectedSeats.size() <= 0) {
   return null;
  }

  // The first seat alone fixes the group and start position; the list's size sets the block
  // length.
  Seat seat = selectedSeats.get(0);

  SeatGroup group = findSeatGroup(seat);
  // Mirror the orientation
  orientation = flipOrientation(group, orientation);

  List<Seat> groupSeats = groups.get(group);

  int position = -1;
  position = groupSeats.indexOf(seat);

  // Sideways moves start one index past the first selected seat: a block at indices 4 to 6 moving
  // right is tried first at 5 to 7.
  switch (orientation) {
   case RIGHT:
    return moveRight(selectedSeats, groupSeats, position + 1);
   case LEFT:
    return moveLeft(selectedSeats, groupSeats, position - 1);
   case UP:
    return moveUp(selectedSeats, group);
   case DOWN:
    return moveDown(selectedSeats, group);
  }
  
  return null;
 }

 /**
  * Swaps LEFT and RIGHT for reversed groups so that stepping through list indices follows the
  * screen direction; UP and DOWN pass through unchanged.
  */
 private Orientation flipOrientation(SeatGroup group, Orientation orientation) {
 	switch(orientation) {
 		case LEFT:
 			if (isReversed(group)) {
 				return Orientation.RIGHT;
 			}
 			else break;
 		case RIGHT:
 			if (isReversed(group)) {
 				return Orientation.LEFT;
 			}
 			else break;
 	}
 	
 	return orientation;
 }

 /**
  * Reversed when the first seat lies right of the second by X; groups with fewer than two seats
  * are never reversed.
  */
 private boolean isReversed(SeatGroup group) {
 	List<Seat> seats = SectionInternalModel.getInstance().getSeats(group);
 	
 	if (seats.size() > 1 && seats.get(0).getX() > seats.get(1).getX()) {
 		return true;
 	}
 	
 	return false;
 }
 
 /**
  * Walks the groups sorted by move priority from the one before this group back to the first,
  * trying each at the list index the first selected seat has here; the first group that yields
  * seats becomes currentGroup.
  */
 private List<Seat> moveUp(List<Seat> selection, SeatGroup group) {
  List<SeatGroup> groupList = new ArrayList<SeatGroup>(groups.keySet());
  sort(groupList, GROUP_COMPARATOR);

  int index = groupList.indexOf(group);
  int position = groups.get(group).indexOf(selection.get(0));

  for (int i = index - 1; i >= 0; i--) {
   SeatGroup nextGroup = groupList.get(i);
   List<Seat> seats = tryToSelect(selection.size(), nextGroup, position, null, null);
   if (seats != null) {
    currentGroup = nextGroup;
    return seats;
   }
  }

  return null;
 }

 /**
  * Mirror of moveUp, walking forward through groups with later move priority.
  */
 private List<Seat> moveDown(List selection, SeatGroup group) {
  List<SeatGroup> groupList = new ArrayList<SeatGroup>(groups.keySet());
  sort(groupList, GROUP_COMPARATOR);

  int index = groupList.indexOf(group);
  int position = groups.get(group).indexOf(selection.get(0));

  for (int i = index + 1; i < groupList.size(); i++) {
   SeatGroup nextGroup = groupList.get(i);
   List<Seat> seats = tryToSelect(selection.size(), nextGroup, position, null, null);
   if (seats != null) {
    currentGroup = nextGroup;
    return seats;
   }
  }

  return null;
 }

 private List<Seat> moveRight(List<Seat> selection, List<Seat> groupSeats, int index) {
  // The bound keeps the whole block inside the list: 10 seats and a block of 3 allow starts up to
  // 7. A negative status from SeatUtil.isAvailable counts as a fit, and the first fitting start
  // wins.
  for (int i = index; i <= groupSeats.size() - selection.size(); i++) {
   int status = SeatUtil.isAvailable(show, groupSeats, selection, i, selection.size(), null);
   if (status < 0) {
    List<Seat> newSelection = new ArrayList<Seat>();
    for (int j = i; j < i+selection.size(); j++) {
     newSelection.add(groupSeats.get(j));
    }

    return newSelection;
   }
  }

  return null;
 }

 private List<Seat> moveLeft(List<Seat> selection, List<Seat> groupSeats, int index) {
  // Start indices are tried downward to 0; the block then runs selection.size() seats forward from
  // the first start with a negative status.
  for (int i = index; i >= 0; i--) {
   int status = SeatUtil.isAvailable(show, groupSeats, selection, i, selection.size(), null);
   if (status < 0) {
    List<Seat> newSelection = new ArrayList<Seat>();
    for (int j = i; j < i+selection.size(); j++) {
     newSelection.add(groupSeats.get(j));
    }

    return newSelection;
   }
  }

  return null;
 }

 /**
  * Makes the next tryToSelect begin from the priority order instead of the last successful group.
  */
 public void resetGroup() {
  currentGroup = null;
 }


 /**
  * Prefers the last successful group, then tries every group by selection priority and move
  * priority, passing -1 as the start index; a successful group is stored as currentGroup, and null
  * means no group yielded seats.
  */
 public List<Seat> tryToSelect(int number, List<Seat> origSelectedSeats, ArrayList<Seat> skip) {


  if (null != origSelectedSeats && origSelectedSeats.size() > 0) {
   getGroupsForSeats(origSelectedSeats);
  }

  // Try to select in current group
  if (currentGroup != null) {
   List<Seat> seats = tryToSelect(number, currentGroup, -1, origSelectedSeats, skip);
   if (seats != null)
    return seats;
  }

  // Sort groups according to priority
  ArrayList<SeatGroup> groups = new ArrayList<SeatGroup>(this.groups.keySet());
  Collections.sort(groups, GROUP_PRIORITY_COMPARATOR);

  // Try to find another group that matches selection
  for (int i = 0; i < groups.size(); i++) {
   SeatGroup group = groups.get(i);
   Logger.log(Logger.LogType.DEBUG, "Prøver " + group.getName());
   List<Seat> seats = tryToSelect(number, group, -1, origSelectedSeats, skip); // Try to select in this group
   if (null != seats) {
    currentGroup = group;
    return seats;
   }
  }

  // No group that match found!
  return null;
 }

 /**
  * Sorts in place by copying to an array, sorting it with Arrays.sort, which is stable for
  * objects, and writing back through a list iterator, so the list must support set.
  */
 public <T> void sort(List<T> l, Comparator<? super T> c) {
  T[] a = (T[])l.toArray();
  Arrays.sort(a, c);
  ListIterator<T> i = l.listIterator();
  for (int j=0; j<a.length; j++) {
   i.next();
   i.set(a[j]);
  }
 }

 /**
 * Collects the distinct seat groups of the given seats.
 */
 private List<SeatGroup> getGroupsForSeats(List<Seat> origSelectedSeats) {
  List<SeatGroup> groups = new ArrayList<SeatGroup>();
  for (int i = 0; i < origSelectedSeats.size(); i++) {
   SeatGroup group = SectionInternalModel.getInstance().getGroup(origSelectedSeats.get(i));
   if (!groups.contains(group)) {
    groups.add(group);
   }
  }

  return groups;
 }


 /**
					* Try to select the given number of seats starting at the
					* given position in the given seat group, using the
					* selection policy of the section.
					*/
 private List<Seat> tryToSelect(int number, SeatGroup seatGroup,
   int seatStartIndex, List<Seat> origSelectedSeats,
   ArrayList<Seat> skip)
 {
  // Passes false as the policy's last argument.
  List<Seat> list =
   selectionPolicy.tryToSelect(show, number, seatGroup, seatStartIndex,
    origSelectedSeats, skip, false);

  if (null == list)
   return null;



  return list;
 }

 public Iterator seatIterator() {
  return data.iterator();
 }


 /**
  * Returns the model's own list, which setSection clears and refills.
  */
 public List<Seat> getAll() {
  return data;
 }

 public Seat getSeatAt(int x, int y) {
  return null;
 }

 public Dimension getDimension(Dimension seatDimension) {
  return new Dimension(600, 300);
 }

 /**
 *  Compare seats
 *
 */
 public int compare(Object obj1, Object obj2) {
  Seat seat1 = (Seat)obj1;
  Seat seat2 = (Seat)obj2;

  // Orders seats by number ascending: seats 4 and 7 give -3.
  return seat1.getNumber() - seat2.getNumber();
 }
}
