/*
 * Holds the shared drag-and-drop and clipboard flavors for the application's model types, so that
 * transfer sources and targets compare against the same instances.
 */
package com.dx.efestival;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.booking.Room;
import com.dx.efestival.booking.RoomBookingDND;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Resource;

import java.awt.datatransfer.DataFlavor;

public class EfestivalDataFlavors
{
	/**
	 * DataFlavor(Class, String) creates a serialized-object flavor whose MIME type names the
	 * class, so flavors match by class. The second argument is only the human-readable name.
	 */
	public final static DataFlavor PERSON_DATA_FLAVOR		= new DataFlavor(Person.class, "Person");
	public final static DataFlavor ACTIVITY_DATA_FLAVOR		= new DataFlavor(Activity.class, "Aktivitet");
	public final static DataFlavor RESOURCE_DATA_FLAVOR		= new DataFlavor(Resource.class, "Ressurs");
	public final static DataFlavor SHOW_DATA_FLAVOR			= new DataFlavor(Show.class, "Arrangement");
	public final static DataFlavor PROJECT_DATA_FLAVOR		= new DataFlavor(Ordre.class, "Prosjekt");
	public final static DataFlavor BOOKING_DATA_FLAVOR		= new DataFlavor(RoomBookingDND.class, "Rombooking");
	public final static DataFlavor ARTIST_DATA_FLAVOR		= new DataFlavor(Artist.class, "Artist");
	/**
	 * This flavor carries Room objects, while BOOKING_DATA_FLAVOR carries RoomBookingDND objects.
	 */
	public final static DataFlavor ROOM_BOOKING				= new DataFlavor(Room.class, "Room");
}
