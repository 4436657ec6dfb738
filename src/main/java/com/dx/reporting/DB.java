package com.dx.reporting;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class DB {
	public DB() {
		System.out.println("Constructing");
	}
	public List query(String sql,  Object...parameters) throws DatabaseException {
		return DataObject.load(DefaultDataObject.class, sql, parameters);
	}

	public double sum(String sql,  Object...parameters) {
		try {
			return Database.sum(sql, parameters);
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
			return -1;
		}
	}

	public int count(String sql,  Object...parameters) {
		try {
			return Database.count(sql, parameters);
		} catch (DatabaseException e) {
			ExceptionHandler.handle(e);
			return -1;
		}
	}
}
