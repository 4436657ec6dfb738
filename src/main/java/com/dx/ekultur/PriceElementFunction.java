/*
 * A price element linked to a function through the priselement_funksjon table. load(Function)
 * joins that table with priselement, so loadData can read the base fields and funksjon_id from the
 * same row. create writes the base row and then the link row, using the id as it stands after
 * super.create. delete removes the base row and then the link row.
 */
package com.dx.ekultur;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.PriceElement;
import com.dx.efestival.model.Function;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PriceElementFunction extends PriceElement {
	/**
	 * Stays 0 after the no-argument constructor until loadData or setFunctionID sets it.
	 */
	private long functionID;
	
	public PriceElementFunction(Function function,String navn, Float hourPrice, Float dayPrice, Float fixedPrice) {
		this.functionID = function.getId();
		setName(navn);
		setHourPrice(hourPrice);
		setDayPrice(dayPrice);
		setFixedPrice(fixedPrice);
	}
	
	public PriceElementFunction() {
	}
	
	
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		// funksjon_id is present only when rows come from the join in load(Function).
		this.functionID = result.getLong("funksjon_id");
	}
	
	public void setFunctionID(long functionID) {
		this.functionID = functionID;
	}
	
	public void delete() throws DatabaseException {
		super.delete();
		Database.execute("delete from priselement_funksjon where funksjon_id = ? and priselement_id = ?", functionID,id);
	}
	
	public void create(Object ... args) throws DatabaseException {
		super.create(args);
		// The link insert uses id, so it must run after super.create.
		Database.execute("insert into priselement_funksjon (priselement_id, funksjon_id) values (?,?)", id,functionID);
	}

	
	public static List<PriceElementFunction> load(Function function) throws DatabaseException {
		// select * returns columns from both joined tables, which is what loadData expects.
		return DataObject.load(PriceElementFunction.class, "select * from priselement, priselement_funksjon where priselement_funksjon.funksjon_id = ? and priselement_funksjon.priselement_id = priselement.id", function.getId());
	}

	
}
