/*
 * Caches the current partner's halls (Sal), each mapped to its list of SalVersjon, plus a seat
 * count per version. load runs when the connection opens, or at once if it already is open: one
 * grouped query yields every version with its seat count, versions are bucketed by hall ID, and
 * each loaded Sal is stored with its bucket. The DataObjectContainer callbacks treat every object
 * as a Sal, loading a new hall's versions or updating a changed hall in place. The Show- and
 * version-based lookups scan every hall while holding the map's monitor.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SalCache implements ConnectionListener, DataObjectContainer 
{
	/**
	 * Halls to their versions; getDefault and isDefaultVersjon treat the first list entry as the
	 * default.
	 */
	private HashMap<Sal, List<SalVersjon>> map = new HashMap<Sal, List<SalVersjon>>();
	private static SalCache instance;
	/**
	 * Seat count per version, filled by load and loadVersjoner and read by getNumberOfSeats.
	 */
	private HashMap<SalVersjon, Integer> numberSeatMap = new HashMap<SalVersjon, Integer>();

	/**
	 * Returns a new list, so changing it does not change the cache.
	 */
	public List<Sal> getSaler()
	{
		return new ArrayList<Sal>(map.keySet());
	}

	/**
	 * Returns null for a hall that is not cached. A hall loaded with no versions has an empty
	 * list.
	 */
	public List<SalVersjon> getSalversjoner(Sal sal)
	{
		return map.get(sal);
	}

	/**
	 * Matches by version ID, not equality, so a different SalVersjon object with the same ID still
	 * finds its hall.
	 */
	public Sal getSal(SalVersjon salVersjon)
	{
		if (salVersjon == null)
		{
			return null;
		}
		SalVersjon versjon;
		List<SalVersjon> versjoner;
		synchronized (map)
		{
			Set<Sal> saler = map.keySet();
			Iterator<Sal> iterator = saler.iterator();
			while (iterator.hasNext())
			{
				Sal sal = iterator.next();
				versjoner = map.get(sal);
				// Halls without versions map to an empty list, which load stores for them.
				for (int i = 0; i < versjoner.size(); i++)
				{
					versjon = versjoner.get(i);
					if (versjon.getId() == salVersjon.getId())
					{
						return sal;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Compares show.getSalID() against version IDs, then returns the hall that owns the matching
	 * version.
	 */
	public Sal getSal(Show show)
	{
		SalVersjon versjon;
		List<SalVersjon> versjoner;
		synchronized (map)
		{
			Set<Sal> saler = map.keySet();
			Iterator<Sal> iterator = saler.iterator();
			while (iterator.hasNext())
			{
				Sal sal = iterator.next();
				versjoner = map.get(sal);
				for (int i = 0; i < versjoner.size(); i++)
				{
					versjon = versjoner.get(i);
					if (versjon.getId() == show.getSalID())
					{
						return sal;
					}
				}
			}
			return null;
		}
	}

	/**
	 * First entry of the hall's list; null for a hall not cached or one with no versions.
	 */
	public SalVersjon getDefault(Sal sal)
	{
		List<SalVersjon> list = map.get(sal);

		if (list != null && list.size() > 0)
		{
			return list.get(0);
		}

		return null;
	}

	/**
	 * Same scan as getSal(Show) but returns the matching version; getVersjon below does the same.
	 */
	public SalVersjon getSalVersjon(Show show)
	{
		SalVersjon versjon;
		List<SalVersjon> versjoner;

		synchronized (map)
		{
			Set<Sal> saler = map.keySet();
			Iterator<Sal> iterator = saler.iterator();
			while (iterator.hasNext())
			{
				Sal sal = iterator.next();
				versjoner = map.get(sal);
				for (int i = 0; i < versjoner.size(); i++)
				{
					versjon = versjoner.get(i);
					if (versjon.getId() == show.getSalID())
					{
						return versjon;
					}
				}
			}
			return null;
		}
	}

	public SalVersjon getVersjon(Show show)
	{
		SalVersjon versjon;
		List<SalVersjon> versjoner;

		synchronized (map)
		{
			Set<Sal> saler = map.keySet();
			Iterator<Sal> iterator = saler.iterator();
			while (iterator.hasNext())
			{
				Sal sal = iterator.next();
				versjoner = map.get(sal);
				for (int i = 0; i < versjoner.size(); i++)
				{
					versjon = versjoner.get(i);
					if (versjon.getId() == show.getSalID())
					{
						return versjon;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Created on first call; the constructor registers the instance and may load at once.
	 */
	public static SalCache getInstance()
	{
		if (instance == null)
		{
			instance = new SalCache();
		}

		return instance;
	}

	private SalCache()
	{
		// If the connection is already open, the cache loads at once and is also registered as a
		// connection listener.
		if(Connection.getInstance().isConnected())
		{
			Connection.getInstance().addConnectionListener(this);
			try
			{
				load();
			}
			catch(DatabaseException e)
			{
				ExceptionHandler.handle(e);
			}
		}
		else
		{			
			Connection.getInstance().addConnectionListener(this);
		}
	}

	@Override
	public void connect() throws Exception
	{
		load();
	}
	/**
	 * Versions load before halls so each hall can be paired with its bucket as it is stored.
	 * Example: versions 4 and 9 with hall ID 2 and none with hall ID 3 give hall 2 mapped to [4,
	 * 9] and hall 3 to an empty list.
	 */
	private void load() throws DatabaseException
	{
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		// Each version's seat count comes from counting Sete rows in the same query. Counting
		// Sete.id makes a section or version with no seats count 0 instead of 1 from the outer join.
		List<SalVersjon> list = DataObject.load(SalVersjon.class, "select salversjon.*, count(Sete.id) as seats from Sal join salversjon on Sal.id = salversjon.sal_id left join Seksjon on salversjon.id = Seksjon.sal_versjon_id left join Sete on Seksjon.id = Sete.seksjon_id where Sal.p_id = ? group by salversjon.id", partnerID);
		SalVersjon versjon;
		// This local map, keyed by hall ID, hides the field; this.map is the cache itself.
		HashMap<Long, List<SalVersjon>> map = new HashMap<Long, List<SalVersjon>>();
		List<SalVersjon> versions;
		for (int j = 0; j < list.size(); j++)
		{
			versjon = list.get(j);
			// Copies each version's own seat count into numberSeatMap.
			this.numberSeatMap.put(versjon, versjon.getNumberOfSeats());
			
			versions = map.get(versjon.getSalId());

			if (versions == null)
			{
				versions = new ArrayList<SalVersjon>();
				map.put(versjon.getSalId(), versions);
			}
			
			versions.add(versjon);
		}
		List<Sal> saler = DataObject.load(Sal.class, this, "select * from Sal where p_id = ?", partnerID);
		Sal sal;
		
		for (int i = 0; i < saler.size(); i++)
		{
			sal = saler.get(i);
			// A hall with no versions gets an empty list here.
			versions = map.get(sal.getId());
			this.map.put(sal, versions != null ? versions : new ArrayList<SalVersjon>());
		}
	}
	/**
	 * Loads one hall's versions for objectsAdded; each seat count stored in numberSeatMap comes
	 * from a separate count query per version.
	 */
	private List<SalVersjon> loadVersjoner(Sal sal) throws DatabaseException
	{
		List<SalVersjon> list = DataObject.load(SalVersjon.class, "select salversjon.*, if(Seksjon.id is null, 0, count(*)) as seats from Sal join salversjon on Sal.id = salversjon.sal_id left join Seksjon on salversjon.id = Seksjon.sal_versjon_id left join Sete on Seksjon.id = Sete.seksjon_id where Sal.id = ? group by salversjon.id", sal.getId());
		SalVersjon versjon;
		
		for (int j = 0; j < list.size(); j++)
		{
			versjon = list.get(j);
			numberSeatMap.put(versjon, loadNumberOfSeats(versjon));
		}
		
		
		return list;
	}
	/**
	 * Counts seats across every section of the version, giving 0 when it has none.
	 */
	private int loadNumberOfSeats(SalVersjon versjon) throws DatabaseException
	{
		return Database.count("select count(*) from Sete join Seksjon on Sete.seksjon_id = Seksjon.id where Seksjon.sal_versjon_id = ?", versjon.getId());
	}
	/**
	 * Reads the value stored by load or loadVersjoner without querying the database.
	 */
	public int getNumberOfSeats(SalVersjon versjon)
	{
		return numberSeatMap.get(versjon);
	}

	/**
	 * Releases the watcher first, then clears both maps; only the hall map is cleared under its
	 * monitor.
	 */
	@Override
	public void disconnect()
	{
		DatabaseWatcher.getInstance().release(this);
		synchronized (map)
		{
			map.clear();
		}
		numberSeatMap.clear();
	}

	@Override
	public String getDescription()
	{
		return "Laster saler";
	}

	/**
	 * Compares with equals against the hall's first version; false for an uncached hall, a hall
	 * with no versions, or a null version.
	 */
	public boolean isDefaultVersjon(Sal sal, SalVersjon versjon)
	{
		List<SalVersjon> versjoner = getSalversjoner(sal);

		return versjoner != null && versjoner.size() > 0 && versjon != null && versjoner.get(0).equals(versjon);
	}

	/**
	 * Every object is cast to Sal, so the callbacks expect only Sal objects; the removed hall's
	 * versions keep their entries in numberSeatMap.
	 */
	@Override
	public void objectsRemoved(List<DataObject> objects)
	{
		Sal sal;
		for(int i = 0; i < objects.size(); i++)
		{
			sal = (Sal)objects.get(i);
			map.remove(sal);
		}
	}

	/**
	 * Each new hall's versions load at once; if that fails the exception goes to ExceptionHandler,
	 * that hall is not stored, and the remaining halls are still processed.
	 */
	@Override
	public void objectsAdded(List<DataObject> objects)
	{
		Sal sal;
		for(int i = 0; i < objects.size(); i++)
		{
			sal = (Sal)objects.get(i);
			try
			{
				map.put(sal, loadVersjoner(sal));
			}
			catch(DatabaseException e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Updates the cached hall equal to the incoming one in place, leaving its key and version list
	 * as they were.
	 */
	@Override
	public void objectsChanged(List<DataObject> objects)
	{
		Sal sal;
		for(int i = 0; i < objects.size(); i++)
		{
			sal = (Sal)objects.get(i);
			Set<Sal> saler = map.keySet();
			Iterator<Sal> iterator = saler.iterator();
			Sal nextSal;
			while(iterator.hasNext())
			{
				nextSal = iterator.next();
				if(nextSal.equals(sal))
				{
					nextSal.update(sal);
				}
			}
		}
	}
	/**
	 * Unlike OrdreCache.synch, a DatabaseException from the reload reaches the caller.
	 */
	public void reload() throws DatabaseException
	{
		DatabaseWatcher.getInstance().reload(this);
	}
}
