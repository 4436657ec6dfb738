/*
 * Holds a base fee read from a row with id and base_fee. Change detection and update cover only
 * the fee, while equality and hashing use only the id.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SettlementCondition extends DataObject {
	private long id;
	
	private int baseFee;

	public SettlementCondition() {}

	/**
	 * Leaves id at 0, so all such instances are equal to each other whatever their fee.
	 */
	public SettlementCondition(int baseFee) {
		this.baseFee = baseFee;
	}

	public int getBaseFee() {
		return baseFee;
	}
	
	public long getId() {
		return id;
	}

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		this.id = result.getLong("id");
		this.baseFee = result.getInt("base_fee");
	}

	@Override
	public boolean isChanged(DataObject object) {
		// A direct int comparison, so the fee needs no null handling.
		return ((SettlementCondition) object).baseFee != this.baseFee;
	}

	@Override
	public void update(DataObject object) {
		this.baseFee = ((SettlementCondition) object).baseFee; 
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SettlementCondition that = (SettlementCondition) o;

		if (id != that.id)
			return false;

		return true;
	}
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}
}
