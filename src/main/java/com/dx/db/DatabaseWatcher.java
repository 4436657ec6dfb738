package com.dx.db;

import com.dx.common.Logger;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Keeps the queries that containers loaded through DataObject.load(Class, container, ...) and
 * re-runs them: on request, and every RELOAD_INTERVAL in the background unless reloading is
 * stopped. Each container is told which objects were removed, added and changed.
 */
public class DatabaseWatcher
{
	private static final long RELOAD_INTERVAL = 30000;

	private static DatabaseWatcher instance;

	private final IdentityHashMap<DataObjectContainer, List<Watch>> watches = new IdentityHashMap<DataObjectContainer, List<Watch>>();

	/**
	 * A nesting count: each stopReloading needs its own continueReloading before background
	 * reloading resumes.
	 */
	private int stopped = 0;

	private Thread thread;

	private DatabaseWatcher()
	{
	}

	public static synchronized DatabaseWatcher getInstance()
	{
		if (instance == null)
			instance = new DatabaseWatcher();
		return instance;
	}

	/** Registers a loaded query; a query with the same SQL and type for the container is replaced. */
	synchronized void watch(DataObjectContainer container, Class<? extends DataObject> type, Query query, List<? extends DataObject> objects)
	{
		List<Watch> list = watches.get(container);
		if (list == null)
		{
			list = new ArrayList<Watch>();
			watches.put(container, list);
		}
		for (int i = 0; i < list.size(); i++)
		{
			Watch watch = list.get(i);
			// Matches by type identity and equal SQL. The new args replace the old ones, and the
			// version bump makes a reload already running discard its result.
			if (watch.type == type && watch.query.sql.equals(query.sql))
			{
				watch.query.setArgs(query.args);
				watch.objects = new ArrayList<DataObject>(objects);
				watch.version++;
				return;
			}
		}
		list.add(new Watch(container, type, query, objects));
		// One daemon thread serves all containers, started on the first watch; it does not keep
		// the JVM running.
		if (thread == null)
		{
			thread = new Thread(new Runnable()
			{
				public void run()
				{
					reloadPeriodically();
				}
			}, "database-watcher");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Re-runs every watched query of this type (or of a sub- or supertype of it). */
	public void reload(Class<? extends DataObject> type) throws DatabaseException
	{
		ArrayList<Watch> selected = new ArrayList<Watch>();
		synchronized (this)
		{
			for (List<Watch> list : watches.values())
			{
				for (Watch watch : list)
				{
					// Both directions, so reloading a base type also refreshes the queries of its
					// subclasses, and the reverse.
					if (watch.type.isAssignableFrom(type) || type.isAssignableFrom(watch.type))
						selected.add(watch);
				}
			}
		}
		reload(selected);
	}

	/** Re-runs the queries of the container. */
	public void reload(DataObjectContainer container) throws DatabaseException
	{
		if (container == null)
			return;
		ArrayList<Watch> selected;
		synchronized (this)
		{
			List<Watch> list = watches.get(container);
			if (list == null)
				return;
			selected = new ArrayList<Watch>(list);
		}
		reload(selected);
	}

	/**
	 * Runs a query for some of the container's objects of the type: rows not held yet are reported
	 * as added, rows that differ from the held object as changed.
	 */
	public <T extends DataObject> void reload(DataObjectContainer container, Class<T> type, String sql, Object... args) throws DatabaseException
	{
		if (container == null)
			return;
		// Runs on the default connection and registers nothing; the held list of the first watch
		// whose type fits is updated in place.
		List<T> fresh = DataObject.load(type, sql, args);
		ArrayList<DataObject> added = new ArrayList<DataObject>();
		ArrayList<DataObject> changed = new ArrayList<DataObject>();
		synchronized (this)
		{
			Watch target = null;
			List<Watch> list = watches.get(container);
			if (list != null)
			{
				for (Watch watch : list)
				{
					if (watch.type.isAssignableFrom(type))
					{
						target = watch;
						break;
					}
				}
			}
			// Without a matching watch the results go into a throwaway list, so every row is
			// reported as added.
			List<DataObject> held = target == null ? new ArrayList<DataObject>() : target.objects;
			for (T object : fresh)
			{
				// Matching uses the objects' equals, so a type's equals decides whether a row
				// counts as added or as changed.
				int index = held.indexOf(object);
				if (index < 0)
				{
					added.add(object);
					held.add(object);
				} else if (held.get(index).isChanged(object))
				{
					changed.add(object);
					held.set(index, object);
				}
			}
		}
		// The callbacks run after the lock is released, so a container calling back into the
		// watcher does not block other threads on it.
		if (!added.isEmpty())
			container.objectsAdded(added);
		if (!changed.isEmpty())
			container.objectsChanged(changed);
	}

	/** Forgets the container's queries; it gets no more calls. */
	public synchronized void release(DataObjectContainer container)
	{
		if (container != null)
			watches.remove(container);
	}

	/** The container's watched query with this SQL (its args may be changed), or null. */
	public synchronized Query getQuery(DataObjectContainer container, String sql)
	{
		List<Watch> list = watches.get(container);
		if (list != null)
		{
			for (Watch watch : list)
			{
				if (watch.query.sql.equals(sql))
					return watch.query;
			}
		}
		return null;
	}

	/** Pauses the background reloading (during bulk writes); reload calls still run. */
	public synchronized void stopReloading()
	{
		stopped++;
	}

	public synchronized void continueReloading()
	{
		if (stopped > 0)
			stopped--;
	}

	private synchronized boolean isReloading()
	{
		return stopped == 0;
	}

	private void reloadPeriodically()
	{
		while (true)
		{
			try
			{
				Thread.sleep(RELOAD_INTERVAL);
			} catch (InterruptedException e)
			{
				return;
			}
			if (!isReloading())
				continue;
			ArrayList<Watch> all = new ArrayList<Watch>();
			synchronized (this)
			{
				for (List<Watch> list : watches.values())
					all.addAll(list);
			}
			for (Watch watch : all)
			{
				// A failing query is logged and the others still run; an exception escaping here
				// would end the thread.
				try
				{
					reload(watch);
				} catch (Exception e)
				{
					Logger.log(Logger.LogType.WARN, "Reloading %s failed: %s", watch.query, e);
				}
			}
		}
	}

	private void reload(List<Watch> selected) throws DatabaseException
	{
		for (Watch watch : selected)
			reload(watch);
	}

	/** Runs the watch's query and tells its container the difference to what it held. */
	private void reload(Watch watch) throws DatabaseException
	{
		Query query;
		int version;
		synchronized (this)
		{
			// The query is copied under the lock, so a caller changing args through getQuery
			// cannot alter it during the load.
			query = new Query(watch.query.sql, watch.query.args);
			version = watch.version;
		}
		// The load runs without the lock, so a slow query does not block watch, release or other
		// reloads.
		List<? extends DataObject> fresh = DataObject.load(watch.type, query.sql, query.args);
		Change<DataObject> change;
		synchronized (this)
		{
			List<Watch> list = watches.get(watch.container);
			// The result is dropped if the container was released or the watch re-registered
			// during the load, so older rows never replace newer ones.
			if (list == null || !list.contains(watch) || watch.version != version)
				return;
			change = new Change<DataObject>(watch.objects, new ArrayList<DataObject>(fresh));
			watch.objects = new ArrayList<DataObject>(fresh);
		}
		if (!change.removed.isEmpty())
			watch.container.objectsRemoved(change.removed);
		if (!change.added.isEmpty())
			watch.container.objectsAdded(change.added);
		if (!change.changed.isEmpty())
			watch.container.objectsChanged(change.changed);
	}

	private static class Watch
	{
		DataObjectContainer container;

		Class<? extends DataObject> type;

		Query query;

		List<DataObject> objects;

		int version;

		Watch(DataObjectContainer container, Class<? extends DataObject> type, Query query, List<? extends DataObject> objects)
		{
			this.container = container;
			this.type = type;
			this.query = query;
			this.objects = new ArrayList<DataObject>(objects);
		}
	}
}
