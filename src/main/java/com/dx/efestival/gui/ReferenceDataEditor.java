/*
 * Base for forms that edit one data object. select keeps the original and a clone, fills the form
 * and resets change tracking. Subclasses register Change trackers through addChange and copy form
 * values into the clone in doSave. save then validates the clone, merges it into the original,
 * saves it and reloads the shared cache. Field changes are forwarded to one listener.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.EfestivalCache;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;

import java.util.ArrayList;

import javax.swing.JPanel;

public abstract class ReferenceDataEditor<T extends DataObject> extends JPanel implements ChangeListener
{
	protected T object;
	protected T origObject;
	private ArrayList<Change> changes = new ArrayList<Change>();
	private ChangeListener changeListener;
	private Class<T> clazz;
	
	protected ReferenceDataEditor()
	{
	}
	
	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	public void select(T object)
	{
		// For select(x) with x non-null, origObject is x and object is a clone of x; for
		// select(null), both are null and the form is reset.
		origObject = object;
		if (object == null)
		{
			this.object = null;
			resetForm();
		}
		else
		{
			try
			{
				this.object = (T) origObject.clone();
			}
			catch (Exception e)
			{				
			}
			// The form is filled from the original object, not from the clone.
			doSelect(object);
		}
		// Resets every registered tracker, so isChanged is false right after any select.
		clearChanges();
	}
	
	protected abstract void doSelect(T t);
	
	protected abstract void resetForm();
	
	public abstract void doSave() throws DatabaseException;

	public void save() throws DatabaseException
	{
		if (object == null) {
			// A new instance is created only when a class was set; without one, object stays null
			// here.
			if (clazz != null)
				object = DataObject.create(clazz);
		}
		// doSave must copy the form values into object before they are validated.
		doSave();
		object.validate();
		// For an existing object, the original takes the edited values first, then the clone is
		// what gets saved.
		if (origObject != null)
			origObject.update(object);
		object.save();
		clearChanges();

		// Runs only after a successful save, followed by the saved() hook that subclasses may
		// override.
		EfestivalCache.getInstance().reload();
		saved();
	}
	
	public void saved() {
		
	}

	public void change(Change change)
	{
		if (changeListener != null)
			changeListener.change(change);
	}
	
	public void setChangeListener(ChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}
	
	/**
	 * True as soon as one registered tracker reports a modification; false when none are
	 * registered.
	 */
	protected boolean isChanged()
	{
		for (int i = 0; i < changes.size(); i++)
		{
			Change change = changes.get(i);
			if (change.isChanged())
				return true;
		}
		return false;
	}

	protected void addChange(Change change)
	{
		changes.add(change);
	}
	protected void clearChanges()
	{
		for (int i = 0; i < changes.size(); i++)
		{
			Change change = changes.get(i);
			change.clearChanges();
		}
	}
	
	public T getObject()
	{
		return object;
	}

	public abstract String getDescription();
}
