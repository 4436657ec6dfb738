/*
 * Data object with no fields: loading and update do nothing, and equals is false for any argument,
 * itself included.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SalgsLog extends DataObject {
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
	}
	
	@Override
	public boolean isChanged(DataObject object) {
		return false;
	}
	
	@Override
	public void update(DataObject object) {
	}
	
	@Override
	public boolean equals(Object obj) {
		return false;
	}
	
}
