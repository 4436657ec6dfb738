package com.dx.db;

import java.util.List;

/**
 * Holder of loaded objects; DatabaseWatcher tells it what a reload found. The calls may come on
 * any thread.
 */
public interface DataObjectContainer
{
	/**
	 * DatabaseWatcher calls these only with non-empty lists, and outside its lock.
	 */
	public void objectsAdded(List<DataObject> objects);

	public void objectsRemoved(List<DataObject> objects);

	public void objectsChanged(List<DataObject> objects);
}
