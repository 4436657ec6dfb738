/*
 * Allocates rooms for stays that begin on given dates and records the bookings. Rooms are grouped
 * by sequence, and each group is read as one room per night, indexed by the night's day offset
 * from the start date. The book methods call findAvailableRooms repeatedly to find a run of free
 * nights in one sequence. createBooking then marks those rooms booked, and the caller attaches
 * persons or artist members to the booking. The calendar field is shared between the constructor
 * and getIndexByDate.
 */
package com.dx.efestival.booking;

import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Person;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class RoomBookingModel
{
	/**
	 * Keyed by room sequence. findAvailableRooms reads keys 0 up to size minus one in order, and a
	 * room's position in each list is its night's offset from startDay.
	 */
	private HashMap<Integer, List<Room>> rooms = new HashMap<Integer, List<Room>>();
	private GregorianCalendar cal = new GregorianCalendar();
	private int startDay;
	private int daysOfYear;
	
	public RoomBookingModel(List<Room> rooms, Date start)
	{
		cal.setTime(start);
		// The number of days in the start year, used by getIndexByDate to wrap dates that fall in
		// the next year.
		daysOfYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
		startDay = cal.get(Calendar.DAY_OF_YEAR);
		for(int i = 0;i < rooms.size();i++)
		{
			Room room = rooms.get(i);
			// Rooms are appended in input order, so each sequence's rooms must arrive ordered by
			// night for index lookups to match dates.
			List<Room> seqRooms = this.rooms.get(room.getSequence());
			if(seqRooms == null)
			{
				seqRooms = new ArrayList<Room>();
				this.rooms.put(room.getSequence(), seqRooms);
			}
			seqRooms.add(room);
		}
	}
	
	/**
	 * Persists the booking first so the rooms can reference it, then flags each room booked, links
	 * it and saves it.
	 */
	public RoomBooking createBooking(Date from, Date to, float price, boolean bill, boolean smoke, String note, List<Room> rooms) throws DatabaseException
	{
		RoomBooking booking = new RoomBooking(from, to, price, bill, smoke, note, ProjectSelectionManager.getInstance().getOrdre());
		booking.create();
		for(int i = 0;i < rooms.size();i++)
		{
			Room room = rooms.get(i);
			room.setBooked(true);
			room.setBooking(booking);
			room.save();
		}
		return booking;
	}
	
	public List<Person> book(Date from, Date to, float price, boolean bill, boolean fill, boolean fullAfter, boolean smoke, String note, List<Person> persons) throws DatabaseException
	{
		ArrayList<Person> notBooked = new ArrayList<Person>();
		int nights = Util.getDays(from, to);
		// Without fill, each person gets a separate booking on its own run of rooms. On the first
		// failed search, the current person and all later ones are returned unbooked.
		if(fill == false)
		{
			for(int i = 0;i < persons.size();i++)
			{
				Person person = persons.get(i);
				List<Room> rooms = findAvailableRooms(from, nights);
				if(rooms == null)
				{
					notBooked.addAll(persons.subList(i, persons.size()));
					return notBooked;
				}
				else
				{
					RoomBooking booking = createBooking(from, to, price, bill, smoke, note, rooms);
					booking.add(person);
				}
			}
		}
		else
		{
			for(int i = 0;i < persons.size();)
			{
				List<Room> rooms = findAvailableRooms(from, nights);
				if(rooms == null)
				{
					notBooked.addAll(persons.subList(i, persons.size()));
					return notBooked;
				}
				else
				{
					// The first room's bed count caps each group: with 5 persons and 2 beds, the
					// bookings hold 2, 2 and 1.
					int beds = rooms.get(0).getBeds();
					RoomBooking booking = createBooking(from, to, price, bill, smoke, note, rooms);
					int nextBookBolk = Math.min(beds, persons.size() - i);
					for(int j = 0;j < nextBookBolk;j++)
					{
						booking.add(persons.get(i + j));
					}
					i += nextBookBolk;
				}
			}
		}
		return notBooked;
	}
	
	/**
	 * Uses the same allocation as the person version but works on member counts. setAntall records
	 * how many members a booking covers, and the result is the number of members left without a
	 * room.
	 */
	public int book(Date from, Date to, float price, boolean bill, boolean fill, boolean fullAfter, boolean smoke, String note, Artist artist) throws DatabaseException
	{
		int notBooked = 0;
		int nights = Util.getDays(from, to);
		if(fill == false)
		{
			for(int i = 0;i < artist.getMembers();i++)
			{
				List<Room> rooms = findAvailableRooms(from, nights);
				if(rooms == null)
				{
					notBooked = artist.getMembers() - i;
					return notBooked;
				}
				else
				{
					RoomBooking booking = createBooking(from, to, price, bill, smoke, note, rooms);
					booking.setAntall(1);
					booking.save();
					booking.add(artist);
				}
			}
		}
		else
		{
			for(int i = 0;i < artist.getMembers();)
			{
				List<Room> rooms = findAvailableRooms(from, nights);
				if(rooms == null)
				{
					notBooked = artist.getMembers() - i;
					return notBooked;
				}
				else
				{
					RoomBooking booking = createBooking(from, to, price, bill, smoke, note, rooms);
					int beds = rooms.get(0).getBeds();
					int nextBookBolk = Math.min(beds, artist.getMembers() - i);
					booking.setAntall(nextBookBolk);
					booking.add(artist);
					booking.save();
					i += nextBookBolk;
				}
			}
		}
		return notBooked;
	}
	
	/**
	 * Returns the first sequence whose rooms are free for every night from the start offset. A
	 * sequence too short for the stay ends the search with null. A booked night clears the partial
	 * run before the next sequence is tried.
	 */
	public synchronized List<Room> findAvailableRooms(Date start, int nights)
	{
		int index = getIndexByDate(start);
		ArrayList<Room> availableRooms = new ArrayList<Room>();
		for(int i = 0;i < this.rooms.size();i++)
		{
			List<Room> rooms = this.rooms.get(i);
			if(index + nights > rooms.size())
			{
				//Ikke nok rom
				return null;
			}
			else
			{
				//Se om det finnes noen ledige rom p√• denne sonen.
				for(int j = index;j < index + nights;j++)
				{
					Room room = rooms.get(j);
					if(room.isBooked())
					{
						availableRooms.clear();
						break;
					}
					else
					{
						availableRooms.add(room);
					}
				}
				if(availableRooms.size() == nights)
				{
					return availableRooms;
				}
			}
		}
		return (availableRooms.size() > 0) ? availableRooms : null;
	}
	
	/**
	 * With start day 360 in a 365-day year, a date on day 3 gives 3 + 365 - 360 = 8. This method
	 * overwrites the shared calendar and is not synchronized itself.
	 */
	public int getIndexByDate(Date date)
	{
		cal.setTime(date);
		int day = cal.get(Calendar.DAY_OF_YEAR);
		if(day < startDay)
		{
			day += daysOfYear;
		}
		return day - startDay;
	}
	
	
}
