/*
 * Keeps one in-memory copy of the current partner's Ordre and Leietaker objects, filled when the
 * connection opens and emptied when it closes. connect loads both lists from the database and
 * groups each Ordre under the Leietaker whose number equals the order's Leietaker ID, in map
 * (Leietaker to its orders) and leietakerMap (Ordre to its Leietaker). The DataObjectContainer
 * callbacks keep the lists and both indexes in step with added, changed and removed rows. Each
 * callback then notifies the registered OrdreListener or LeietakerListener objects after leaving
 * the instance's monitor, which the index updates and the Ordre-based lookups take.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton whose only instance is built by getInstance; the constructor registers it with
 * Connection so it receives connect and disconnect.
 */
public class OrdreCache implements ConnectionListener, DataObjectContainer
{
	/**
	 * Every loaded Ordre, including ones whose Leietaker ID matches no loaded Leietaker.
	 */
	private ArrayList<Ordre> ordrer = new ArrayList<Ordre>();
	/**
	 * Every loaded Leietaker, searched linearly by getLeietakerNR.
	 */
	private ArrayList<Leietaker> leietakere = new ArrayList<Leietaker>();
	/**
	 * Groups orders by Leietaker; a Leietaker with no orders has no entry here, not an empty list.
	 */
	private HashMap<Leietaker, List<Ordre>> map = new HashMap<Leietaker, List<Ordre>>();
	/**
	 * Reverse index from Ordre to Leietaker; after connect, an order with no matching Leietaker is
	 * stored with a null value.
	 */
	private HashMap<Ordre, Leietaker> leietakerMap = new HashMap<Ordre, Leietaker>();
	/**
	 * Listeners are called in registration order, and one added twice is called twice.
	 */
	private ArrayList<LeietakerListener> leietakerListeners = new ArrayList<LeietakerListener>();
	private ArrayList<OrdreListener> ordreListeners = new ArrayList<OrdreListener>();
	private static OrdreCache instance;
	private OrdreCache()
	{
		Connection.getInstance().addConnectionListener(this);
	}
	public static OrdreCache getInstance()
	{
		if(instance==null)
		{
			instance = new OrdreCache();
		}
		
		return instance;
	}
	/**
	 * Finds the owner by testing each group in map for the order with contains, so cost grows with
	 * the total number of cached orders. Returns null when the order is in no group.
	 */
	public Leietaker getLeietaker(Ordre ordre)
	{
		synchronized (this) 
		{
			Leietaker leietaker;
			Set<Leietaker> leietakere = map.keySet();
			Iterator<Leietaker> iterator = leietakere.iterator();
			
			while(iterator.hasNext())
			{
				leietaker = iterator.next();
				
				if(map.get(leietaker).contains(ordre))
				{
					return leietaker;
				}
			}
			
			return null;
		}
	}
	/**
	 * Returns the live list, not a copy, so changes made by the callbacks show through it;
	 * getLeietakere does the same.
	 */
	public ArrayList<Ordre> getOrdrer()
	{
		return ordrer;
	}
	public ArrayList<Leietaker> getLeietakere()
	{
		
		return leietakere;
	}
	
	/**
	 * Leietaker rows are loaded before Ordre rows because grouping looks each order's Leietaker up
	 * in the loaded list. The lists are appended to, so this expects the empty state disconnect
	 * leaves.
	 */
	@Override
	public void connect() throws Exception
	{
		List<Leietaker> leietakere = DataObject.load(Leietaker.class, this, "select * from ixleietaker where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
		
		this.leietakere.addAll(leietakere);
		ordrer.addAll(DataObject.load(Ordre.class, this, "select * from ordre where p_id = ?", Connection.getInstance().getPartner().getPartnerID()));
		Ordre ordre; 
		Leietaker leietaker;
		int size = ordrer.size();
		List<Ordre> list;
		
		for(int i = 0; i < size; i++)
		{
			ordre = ordrer.get(i);	
			// Null for a negative ID or one matching no loaded Leietaker; such an order stays in
			// ordrer but joins no group.
			leietaker = getLeietaker(ordre.getLeietakerID());
			
			if(leietaker!=null)
			{
				list = map.get(leietaker);
				
				if(list==null)
				{
					list = new ArrayList<Ordre>();
					map.put(leietaker, list);
				}
				
				list.add(ordre);
			}
						
			leietakerMap.put(ordre, leietaker);
		}
	}
	/**
	 * Linear search by Leietaker number; a negative ID returns null without scanning. Example: ID
	 * 7 returns the first Leietaker whose getLeietakerNR() is 7.
	 */
	private Leietaker getLeietaker(long leietakerID)
	{
		if(leietakerID < 0)
		{
			return null;
		}
		
		Leietaker leietaker;
		int size = leietakere.size();
		
		for(int i = 0; i < size; i++)
		{
			leietaker = leietakere.get(i);
			
			if(leietaker.getLeietakerNR() == leietakerID)
			{
				return leietaker;
			}
		}
		
		return null;
	}
	/**
	 * Releases the cache from DatabaseWatcher first, then empties all four collections under the
	 * lock; listeners stay registered and no removal events are fired.
	 */
	@Override
	public void disconnect()
	{
		DatabaseWatcher.getInstance().release(this);
		synchronized (this) 
		{
			map.clear();
			leietakerMap.clear();
			ordrer.clear();
			leietakere.clear();
		}
	}
	@Override
	public String getDescription()
	{
		return "Laster ordrer";
	}
	public void addLeietakerListener(LeietakerListener listener)
	{
		leietakerListeners.add(listener);
	}
	public void removeLeietakerListener(LeietakerListener listener)
	{
		leietakerListeners.remove(listener);
	}
	public void addOrdreListener(OrdreListener listener)
	{
		ordreListeners.add(listener);
	}
	public void removeOrdreListener(OrdreListener listener)
	{
		ordreListeners.remove(listener);
	}
	/**
	 * Handles Ordre and Leietaker objects only; any other DataObject is skipped. Removal uses
	 * equals, so it drops the cached instance equal to the incoming one.
	 */
	@Override
	public void objectsRemoved(List<DataObject> objects)
	{
		int size = objects.size();
		List<Ordre> ordrer;
		
		for(int i = 0; i < size; i++)
		{
			DataObject dataObject = objects.get(i);
			
			if(dataObject instanceof Ordre)
			{
				Ordre ordre = (Ordre) dataObject;
				
				synchronized (this) 
				{
					// The group must be found before the order leaves it, since
					// getLeietaker(Ordre) finds the owner by membership; for an order in no group,
					// map.get(null) gives null and the null check skips it.
					ordrer = map.get(getLeietaker(ordre));
					
					if(ordrer!=null)
					{
						ordrer.remove(ordre);
					}
					
					leietakerMap.remove(ordre);
					this.ordrer.remove(ordre);
				}
				// Listeners run outside the lock, after every index already reflects the removal.
				fireOrdreRemoved(ordre);
			}
			else if(dataObject instanceof Leietaker)
			{
				Leietaker leietaker = (Leietaker) dataObject;
						
				synchronized (this) 
				{
					leietakere.remove(leietaker);
					// Dropping a Leietaker removes its group and reverse entries but keeps its
					// orders in ordrer; only a Leietaker removal event fires, none for those
					// orders.
					ordrer = map.remove(leietaker);
					
					if(ordrer!=null)
					{
						int ordrerSize = ordrer.size();
						Ordre ordre;
						
						for(int j = 0; j < ordrerSize; j++)
						{
							ordre = ordrer.get(j);
							
							leietakerMap.remove(ordre);
						}
					}
				}
				fireLeietakerRemoved(leietaker);
			}
		}
	}
	private void fireLeietakerRemoved(Leietaker leietaker)
	{
		int size = leietakerListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			leietakerListeners.get(i).leietakerRemoved(leietaker);
		}
	}
	private void fireOrdreRemoved(Ordre ordre)
	{
		int size = ordreListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			ordreListeners.get(i).ordreRemoved(ordre);
		}
	}
	@Override
	public void objectsAdded(List<DataObject> objects)
	{
		int size = objects.size();
		List<Ordre> list;
		
		for(int i = 0; i < size; i++)
		{
			DataObject dataObject = objects.get(i);
			
			// A new Ordre always enters ordrer but joins a group and leietakerMap only when a
			// loaded Leietaker's number equals its ID; unlike connect, no null entry is stored.
			if(dataObject instanceof Ordre)
			{
				Ordre ordre = (Ordre) dataObject;
				Leietaker leietaker;
				
				synchronized (this) 
				{
					this.ordrer.add(ordre);
					
					leietaker = findLeietaker(ordre);
					
					if(leietaker!=null)
					{
						list = map.get(leietaker);
						
						if(list==null)
						{
							list = new ArrayList<Ordre>();
							map.put(leietaker, list);
						}
						
						list.add(ordre);
						leietakerMap.put(ordre, leietaker);
					}
				}
				fireOrdreAdded(ordre);
			}
			else if(dataObject instanceof Leietaker)
			{
				Leietaker leietaker = (Leietaker) dataObject;
				
				synchronized (this) 
				{
					// Gets no group yet, and existing orders naming it are not regrouped; a group
					// appears when an order for it is added or changed.
					leietakere.add(leietaker);
				}
				fireLeietakerAdded(leietaker);
			}
		}
	}
	private void fireLeietakerAdded(Leietaker leietaker)
	{
		int size = leietakerListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			leietakerListeners.get(i).leietakerAdded(leietaker);
		}
	}
	private void fireOrdreAdded(Ordre ordre)
	{
		int size = ordreListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			ordreListeners.get(i).ordreAdded(ordre);
		}
	}
	/**
	 * Same number match as getLeietaker(long) but without the negative-ID shortcut.
	 */
	private Leietaker findLeietaker(Ordre ordre)
	{
		int size = leietakere.size();
		Leietaker leietaker;
		
		for(int i = 0; i < size; i++)
		{
			leietaker = leietakere.get(i);
			
			if(leietaker.getLeietakerNR() == ordre.getLeietakerID())
			{
				return leietaker;
			}
		}
		
		return null;
	}
	/**
	 * An Ordre is regrouped: origLeietaker is its current group, the target comes from the
	 * incoming object's Leietaker ID. Example: an order in the group of Leietaker 3 now carrying
	 * ID 5 moves to group 5; with ID -1, or a number no loaded Leietaker has, it only leaves group
	 * 3.
	 */
	@Override
	public void objectsChanged(List<DataObject> objects)
	{
		int size = objects.size();
		Leietaker origLeietaker;
		List<Ordre> list;
		
		for(int i = 0; i < size; i++)
		{
			DataObject dataObject = objects.get(i);
			
			if(dataObject instanceof Ordre)
			{
				Ordre ordre = (Ordre) dataObject;
				
				synchronized (this) 
				{
					// The cached instance found through equals is updated rather than replaced, so
					// ordrer and the groups keep the same object.
					ordrer.get(ordrer.indexOf(ordre)).update(ordre);
					
					origLeietaker = getLeietaker(ordre);
					
					if(ordre.getLeietakerID() >= 0)
					{
						Leietaker leietaker = getLeietaker(ordre.getLeietakerID());
						
						if(leietaker!=null)
						{
							// A matching Leietaker means no move; when origLeietaker is null,
							// equals is false and the order simply joins the new group.
							if(!leietaker.equals(origLeietaker))
							{
								removeOrdreFromLeietaker(origLeietaker, ordre);
								
								list = map.get(leietaker);
								
								if(list==null)
								{
									list = new ArrayList<Ordre>();
									map.put(leietaker, list);
								}
								
								list.add(ordre);
								leietakerMap.put(ordre, leietaker);
							}
						}
						else
						{
							if(origLeietaker!=null)
							{
								removeOrdreFromLeietaker(origLeietaker, ordre);
							}
						}
					}
					else
					{
						if(origLeietaker!=null)
						{
							removeOrdreFromLeietaker(origLeietaker, ordre);							
						}
					}
				}
				fireOrdreChanged(ordre);
			}
			else if(dataObject instanceof Leietaker)
			{
				Leietaker leietaker = (Leietaker) dataObject;
				
				synchronized (this) 
				{
					// Only the cached Leietaker is updated; orders are not regrouped even if its
					// number changes.
					leietakere.get(leietakere.indexOf(leietaker)).update(leietaker);
				}
				fireLeietakerChanged(leietaker);
			}
		}
	}
	/**
	 * Takes the order out of origLeietaker's group, if there is one, and out of leietakerMap;
	 * every caller holds the lock.
	 */
	private void removeOrdreFromLeietaker(Leietaker origLeietaker, Ordre ordre)
	{
		List<Ordre> list = map.get(origLeietaker);
		
		if(list!=null)
		{
			list.remove(ordre);
		}
		leietakerMap.remove(ordre);
	}
	private void fireLeietakerChanged(Leietaker leietaker)
	{
		int size = leietakerListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			leietakerListeners.get(i).leietakerChanged(leietaker);
		}
	}
	private void fireOrdreChanged(Ordre ordre)
	{
		int size = ordreListeners.size();
		
		for(int i = 0; i < size; i++)
		{
			ordreListeners.get(i).ordreChanged(ordre);
		}
	}
	/**
	 * Asks DatabaseWatcher to reload this container; a DatabaseException goes to ExceptionHandler
	 * instead of the caller.
	 */
	public void synch()
	{
		try
		{
			DatabaseWatcher.getInstance().reload(this);
		}
		catch(DatabaseException e)
		{
			ExceptionHandler.handle(e);
		}
	}
	/**
	 * A null Show or an ordre ID of 0 or below returns null without scanning. Example: ordre ID 12
	 * returns the first cached Ordre whose getOrdreID() is 12.
	 */
	public Ordre getOrdre(Show show)
	{
		if(show==null)
		{
			return null;
		}
		long ordreID = show.getOrdreID();
		
		if(ordreID <= 0)
		{
			return null;
		}
		
		synchronized (this) 
		{
			Ordre ordre;
			
			for(int i = 0; i < ordrer.size(); i++)
			{
				ordre = ordrer.get(i);
				
				if(ordre.getOrdreID() == ordreID)
				{
					return ordre;
				}
			}
			
			return null;
		}
	}
}
