/*
 * A price element linked to a resource through the priselement_ressurs table. load(Resource) joins
 * the link table with priselement, so loadData finds ressurs_id next to the base fields. create
 * inserts the base row and then the link row using id. delete removes the base row first and then
 * the matching link row.
 */
package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Resource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceElementResource extends PriceElement {
	/**
	 * Stays 0 after the no-argument constructor unless loadData fills it.
	 */
	private long resourceID;
	
	public PriceElementResource(Resource resource,String navn, Float hourPrice, Float dayPrice, Float fixedPrice) {
		this.resourceID = resource.getId();
		setName(navn);
		setHourPrice(hourPrice);
		setDayPrice(dayPrice);
		setFixedPrice(fixedPrice);
	}
	
	public PriceElementResource() {
	}
	
	
	public long getResourceID() {
		return resourceID;
	}
	
	
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		// ressurs_id is available only when rows come from the join in load(Resource).
		this.resourceID = result.getLong("ressurs_id");

	}
	
	
	public void delete() throws DatabaseException {
		super.delete();
		Database.execute("delete from priselement_ressurs where ressurs_id = ? and priselement_id = ?", resourceID,id);
	}
	
	public void create(Object ... args) throws DatabaseException {
		super.create(args);
		// Runs after super.create, so the link row uses the id the base row was given.
		Database.execute("insert into priselement_ressurs (priselement_id, ressurs_id) values (?,?)", id,resourceID);
	}

	
	public static List<PriceElementResource> load(Resource resource) throws DatabaseException {
		// The join returns the columns of both tables in one row, which is what loadData reads.
		return DataObject.load(PriceElementResource.class, "select * from priselement, priselement_ressurs where priselement_ressurs.ressurs_id = ? and priselement_ressurs.priselement_id = priselement.id", resource.getId());
	}

	

}
