/*
 * Keeps the partner's active functions grouped by standard function id, as one shared index built
 * on connect and emptied on disconnect. Between those, the objectsAdded, objectsRemoved and
 * objectsChanged callbacks keep the map in step with function changes. Functions with no standard
 * id are never stored, and getFunction returns the first function filed under an id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StandardFunctions implements DataObjectContainer, ConnectionListener {
	
	private static StandardFunctions instance;
	/**
	 * Each list keeps insertion order, which decides the function getFunction returns.
	 */
	private HashMap<Long, List<Function>> map = new HashMap<Long, List<Function>>();

	private StandardFunctions() {
		// Registers for connect and disconnect calls; the private constructor and getInstance keep
		// a single instance, made on first use.
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static StandardFunctions getInstance () {
		if (instance == null) {
			instance = new StandardFunctions();
		}
		return instance;
	}

	/**
	 * Removes each function from the list that currently holds it, whatever id it now carries.
	 */
	public void objectsRemoved(List<DataObject> objects) {
		for (int i=0; i<objects.size(); i++) {
			Function function = (Function) objects.get(i);
			Long standardFunctionId = getStandardFunctionID(function);

			if (standardFunctionId != null) {
				List<Function> functions = map.get(standardFunctionId);
				// Emptied lists stay in the map, so getFunctions may then return an empty list
				// rather than null.
				functions.remove(function);
			}
			
		}
	}
	
	public void objectsAdded(List<DataObject> objects) {
		for (int i=0; i<objects.size(); i++) {
			Function function = (Function) objects.get(i);
			Long standardFunctionId = function.getStandardFunctionId();

			if (standardFunctionId != null) {
				List<Function> functions = map.get(standardFunctionId);

				if (functions == null) {
					functions = new ArrayList<Function>();
					map.put(standardFunctionId, functions);
				}
				functions.add(function);
			}
		}
	}
	
	/**
	 * Scans every group in turn and returns the first key whose list contains the function, or
	 * null if none does, so its cost grows with the total number of stored functions.
	 */
	private Long getStandardFunctionID (Function function) {
		Set<Long> keys = map.keySet();
		
		for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext();) {
			Long key = iterator.next();
			
			List<Function> functions = map.get(key);
			if (functions.contains(function)) {
				return key;
			}
		}
		
		return null;		
	}
	
	public List<Function> getFunctions (Long standardFunctionID) {
		// Returns the stored list itself, or null for an id never seen, so changing the returned
		// list changes the index.
		return map.get(standardFunctionID);
	}
	
	public Function getFunction (Long standardFunctionID) {
		List<Function> functions = map.get(standardFunctionID);
		
		if (functions != null && functions.size() > 0) {
			return functions.get(0);
		}
		
		return null;
	}
	
	/**
	 * Takes each changed function out of its old list and adds it back under its new id.
	 */
	public void objectsChanged(List<DataObject> objects) {
		for (int i=0; i<objects.size(); i++) {
			Function function = (Function) objects.get(i);
			
			Long standardFunctionID = getStandardFunctionID(function);
			if (standardFunctionID != null) {
				List<Function> functions = map.get(standardFunctionID);
				functions.remove(function);
			}
		}
		// Re-adding after the removal files each function under its current id; a function that
		// now has no id is only removed.
		objectsAdded(objects);
	}

	public void connect() throws Exception {
		// Only rows whose inaktiv flag is null or false are loaded.
		List<Function> functions = DataObject.load(Function.class, this, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID());
		
		for (int i=0; i<functions.size(); i++) {
			Function function = functions.get(i);
			Long standardFunctionId = function.getStandardFunctionId();

			if (standardFunctionId != null) {
				List<Function> list = map.get(standardFunctionId);

				if (list == null) {
					list = new ArrayList<Function>();
					map.put(standardFunctionId, list);
				}
				list.add(function);
			}
		}
	}

	public void disconnect() {
		DatabaseWatcher.getInstance().release(this);
		map.clear();
	}

	public String getDescription() {
		return "Standard funksjoner";
	}
}
