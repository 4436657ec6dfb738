package com.dx.ekultur;

import static org.junit.Assert.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.tools.LocalDatabase;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * eKultur: booking a resource for an order, as the resource selecter saves it.
 */
public class ResourceBookingTest {
	private long ordreID, groupID, resourceID;
	/**
	 * The period runs one hour (3 600 000 ms) from now.
	 */
	private Date from = new Date(), to = new Date(from.getTime() + 3600000L);

	@Before
	public void createOrderAndResource() throws Exception {
		LocalDatabase.initialize();
		ordreID = Database.execute("insert into ordre (p_id, navn, fra, til, status) values (?, 'Bookingtest', date(now()), date(now()) + interval 1 day, 'ubekreftet')", LocalDatabase.PARTNER_ID);
		groupID = Database.execute("insert into ressurs_gruppe (partner_id, navn) values (?, 'Testlyd')", LocalDatabase.PARTNER_ID);
		resourceID = Database.execute("insert into ressurs (partner_id, navn, ressurs_gruppe_id, enhet, antall) values (?, 'Testmikrofon', ?, 'stk', 4)", LocalDatabase.PARTNER_ID, groupID);
	}

	@After
	public void delete() throws Exception {
		// Bookings go first, then the resource, its group and the order they point to.
		Database.execute("delete from ressurs_booking where ressurs_id = ?", resourceID);
		Database.execute("delete from ressurs where id = ?", resourceID);
		Database.execute("delete from ressurs_gruppe where id = ?", groupID);
		Database.execute("delete from ordre where id = ?", ordreID);
	}

	private Resource resource() throws Exception {
		// The six dates fill the period placeholders of Resource.sql_with_booking in the order it
		// binds them, then the partner and this resource's ID for the having clause.
		List<Resource> resources = DataObject.load(Resource.class, Resource.sql_with_booking + " having ressurs.id = ?", from, from, to, to, from, to, LocalDatabase.PARTNER_ID, resourceID);
		return resources.get(0);
	}

	@Test
	public void aBookingTakesFromTheResourceAndShowsOnTheOrder() throws Exception {
		Ordre ordre = DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0);
		// Books 3 of the resource's 4 units at a time price of 150.
		new ResourceBooking(ordre, resource(), from, to, 3, null, PriceElement.PriceType.time, 150f).create();
		// The selecter shows 3 of 4 booked for the period
		assertEquals(3, resource().getBooked());
		// The order's "Ressurser" tab lists the booking under the resource's name
		List<ResourceBooking> bookings = DataObject.load(ResourceBooking.class, "select ressurs_booking.*, ressurs.navn from ressurs_booking, ressurs where ressurs_booking.ordre_id = ? and ressurs_booking.ressurs_id = ressurs.id", ordreID);
		assertEquals(1, bookings.size());
		assertEquals("Testmikrofon", bookings.get(0).getResourceName());
		assertEquals(PriceElement.PriceType.time, bookings.get(0).getPriceType());
		assertEquals(150f, bookings.get(0).getPrice(), 0f);
	}

	@Test
	public void aBookingOutsideThePeriodIsNotCounted() throws Exception {
		Ordre ordre = DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0);
		// Starts one day (86 400 000 ms) after the period ends, so the two never overlap.
		Date later = new Date(to.getTime() + 86400000L);
		// A booking with neither price type nor price must still save.
		new ResourceBooking(ordre, resource(), later, new Date(later.getTime() + 3600000L), 2, null, null, null).create();
		assertEquals(0, resource().getBooked());
	}
}
