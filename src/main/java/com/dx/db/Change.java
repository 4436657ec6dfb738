package com.dx.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Difference between an old and a fresh list of objects: removed are old objects with no equal
 * fresh one, added are fresh objects with no equal old one, changed are fresh objects whose old
 * equal reports isChanged.
 */
public class Change<T extends DataObject> implements Serializable
{
	public List<DataObject> removed = new ArrayList<DataObject>();

	public List<T> added = new ArrayList<T>();

	public List<T> changed = new ArrayList<T>();

	/**
	 * Null lists count as empty. Matching uses equals, which decides identity, while isChanged
	 * decides whether the content differs.
	 */
	public Change(List<? extends DataObject> old, List<T> fresh)
	{
		if (old == null)
			old = new ArrayList<DataObject>();
		if (fresh == null)
			fresh = new ArrayList<T>();
		for (int i = 0; i < old.size(); i++)
		{
			DataObject object = old.get(i);
			if (!fresh.contains(object))
				removed.add(object);
		}
		for (int i = 0; i < fresh.size(); i++)
		{
			T object = fresh.get(i);
			// With duplicates, only the first equal old object is compared.
			int index = old.indexOf(object);
			if (index < 0)
				added.add(object);
			else if (old.get(index).isChanged(object))
				changed.add(object);
		}
	}

	public boolean isEmpty()
	{
		return removed.isEmpty() && added.isEmpty() && changed.isEmpty();
	}
}
