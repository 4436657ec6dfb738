package com.dx.db;

import java.util.List;

/** Loading and saving of data objects on the app server. */
public interface RemoteDataObject
{
	/**
	 * All operations report failures as DatabaseException.
	 */
	public <T extends DataObject> List<T> load(Class<T> objectType, String query, Object... args) throws DatabaseException;

	public <T extends DataObject> T create(Class<T> objectType, Object... args) throws DatabaseException;

	public void save(DataObject object) throws DatabaseException;

	public boolean isChanged(Class<? extends DataObject> objectType, Query query, String checksum) throws DatabaseException;

	public <T extends DataObject> Change<T> getChanges(Class<T> objectType, List<? extends DataObject> data, Query query) throws DatabaseException;
}
