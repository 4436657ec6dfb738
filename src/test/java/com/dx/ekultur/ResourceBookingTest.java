package com.dx.ekultur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;
import com.dx.tools.LocalDatabase;

import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * eKultur: booking a resource for an order, as the resource selecter saves it.
 */
public class ResourceBookingTest {
	private long ordreID, groupID, resourceID, priceElementID;
	private Date from = new Date(), to = new Date(from.getTime() + 3600000L);

	@Before
	public void createOrderAndResource() throws Exception {
		LocalDatabase.initialize();
		ordreID = Database.execute("insert into ordre (p_id, navn, fra, til, status) values (?, 'Bookingtest', date(now()), date(now()) + interval 1 day, 'ubekreftet')", LocalDatabase.PARTNER_ID);
		groupID = Database.execute("insert into ressurs_gruppe (partner_id, navn) values (?, 'Testlyd')", LocalDatabase.PARTNER_ID);
		resourceID = Database.execute("insert into ressurs (partner_id, navn, ressurs_gruppe_id, enhet, antall) values (?, 'Testmikrofon', ?, 'stk', 4)", LocalDatabase.PARTNER_ID, groupID);
		priceElementID = Database.execute("insert into priselement (navn, dagpris) values ('Testdagleie', 100)");
		Database.execute("insert into priselement_ressurs (ressurs_id, priselement_id) values (?, ?)", resourceID, priceElementID);
	}

	@After
	public void delete() throws Exception {
		Database.execute("delete from ressurs_booking where ressurs_id = ?", resourceID);
		Database.execute("delete from priselement_ressurs where ressurs_id = ?", resourceID);
		Database.execute("delete from priselement where id = ?", priceElementID);
		Database.execute("delete from ressurs where id = ?", resourceID);
		Database.execute("delete from ressurs_gruppe where id = ?", groupID);
		Database.execute("delete from ordre where id = ?", ordreID);
	}

	private Resource resource() throws Exception {
		List<Resource> resources = DataObject.load(Resource.class, Resource.sql_with_booking + " having ressurs.id = ?", from, from, to, to, from, to, LocalDatabase.PARTNER_ID, resourceID);
		return resources.get(0);
	}

	/** The order's resource selecter ("Legg til ressurs") once its rows are loaded. */
	private ResourceSelecterModel selecter() throws Exception {
		LocalDatabase.loginPartner();
		ResourceSelecterModel model = new ResourceSelecterModel(DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0));
		for (int i = 0; i < 100 && row(model) < 0; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		}
		return model;
	}

	/** The test resource's row in the selecter. */
	private int row(ResourceSelecterModel model) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.get(i) instanceof ResourceSelecterModel.Entry && ((ResourceSelecterModel.Entry) model.get(i)).resource.getId() == resourceID) {
				return i;
			}
		}
		return -1;
	}

	private float bookedPrice() throws Exception {
		return DataObject.load(ResourceBooking.class, "select * from ressurs_booking where ordre_id = ?", ordreID).get(0).getPrice();
	}

	@Test
	public void aBookingTakesFromTheResourceAndShowsOnTheOrder() throws Exception {
		Ordre ordre = DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0);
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
		Date later = new Date(to.getTime() + 86400000L);
		new ResourceBooking(ordre, resource(), later, new Date(later.getTime() + 3600000L), 2, null, null, null).create();
		assertEquals(0, resource().getBooked());
	}

	@Test
	public void aRowIsOverbookedWhenOtherOrdersLeaveTooFew() throws Exception {
		Database.execute("insert into ressurs_booking (ressurs_id, ordre_id, antall, pristype, fra, til) values (?, 0, 3, 'fast', date(now()), date(now()))", resourceID);
		ResourceSelecterModel model = selecter();
		int row = row(model);
		model.setValueAt(true, row, 0);
		model.setValueAt(2, row, 3);
		// 3 of 4 are booked by another order, so 2 more overbook the resource
		assertTrue(((ResourceSelecterModel.Entry) model.get(row)).isOverBooked());
	}

	@Test
	public void aDayPricedBookingCostsTheSameWhenCreatedAndWhenSavedAgain() throws Exception {
		ResourceSelecterModel model = selecter();
		int row = row(model);
		model.setValueAt(true, row, 0);
		model.setValueAt(model.getPriceElements(resource()).get(0), row, 6);
		model.setValueAt(PriceElement.PriceType.dag, row, 7);
		model.save();
		// the order's two days at 100
		assertEquals(200f, bookedPrice(), 0f);
		selecter().save();
		assertEquals(200f, bookedPrice(), 0f);
	}

	@Test
	public void aTypeCanBeChosenBeforeThePriceElement() throws Exception {
		ResourceSelecterModel model = selecter();
		int row = row(model);
		model.setValueAt(true, row, 0);
		model.setValueAt(PriceElement.PriceType.dag, row, 7);
		assertEquals("dag", model.getValueAt(row, 7));
	}

	@Test
	public void aDayPricedBookingWithoutPriceElementKeepsItsPriceOnSave() throws Exception {
		Ordre ordre = DataObject.load(Ordre.class, "select * from ordre where id = ?", ordreID).get(0);
		new ResourceBooking(ordre, resource(), from, to, 1, null, PriceElement.PriceType.dag, 150f).create();
		selecter().save();
		assertEquals(150f, bookedPrice(), 0f);
	}
}
