/*
 * A combo model filled from a database query and kept current through change callbacks. load runs
 * the query on a new thread. loadSynched first releases this model from DatabaseWatcher, then
 * loads with this model passed as container, then replaces the list contents on the Swing event
 * thread. The objects callbacks apply additions, removals and changes to the list on that thread
 * in the same way.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * See DXComboBox in this package
 */
public class DXDataObjectComboModel extends DXDefaultComboModel implements DataObjectContainer 
{
	public DXDataObjectComboModel()
	{
	}
	
	public DXDataObjectComboModel(final Class<? extends DataObject> dbClass, final String query, final Object ... args)
	{
		load(dbClass, query, args);
	}

	public void load(final Class<? extends DataObject> dbClass, final String query, final Object ... args)
	{
		new Thread(new Runnable()
		 {
			public void run()
			{
            try
				{
					loadSynched(dbClass, query, args);
				}
				catch(DatabaseException ex)
				{
					// Load failures are handed to GuiUtil.showError, since the caller of load has
					// already returned.
					GuiUtil.showError(ex);
				}
			}
		 }).start();
		
	}
	
	public void release()
	{
		DatabaseWatcher.getInstance().release(this);
	}
	
	public int loadSynched(final Class<? extends DataObject> dbClass, final String query, final Object ... args) throws DatabaseException
	{
		// Drop any earlier registration before loading again.
		DatabaseWatcher.getInstance().release(this);	
		
		final List<? extends DataObject> list = DataObject.load(dbClass, this, query, args);
		 
      SwingUtilities.invokeLater(new Runnable()
		{
      	public void run()
         {
      		clear();
      		addAll(list);
         }
		});
		
		// Returns the loaded count at once, before the scheduled list swap has run; a null list
		// counts as 0.
		return list == null ? 0 : list.size();
	}
	
	public void objectsRemoved(final List<DataObject> objects)
	{ 
		SwingUtilities.invokeLater(new Runnable()
		   {
			   public void run()
			   {
			   	removeAll(objects);
			   }
		   });
	}
	
	public void objectsAdded(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable()
		   {
			   public void run()
			   {
					   addAll(objects);
			   }
		   });
	}

	public void objectsChanged(final List<DataObject> objects)
	{
		for(int i = 0; i < objects.size(); i++)
		{
			DataObject dataObject = objects.get(i);
			// Matches by equals and copies the new state into the object already in the list.
			int index = data.indexOf(dataObject);
			if (index >= 0)
			{
				((DataObject) data.get(index)).update(dataObject);
			}
		}
		
		SwingUtilities.invokeLater(new Runnable()
      {
      	public void run()
         {
   			// Rows are repainted on the event thread.
   			fireChanged(objects);
         }
      });

	}
}
