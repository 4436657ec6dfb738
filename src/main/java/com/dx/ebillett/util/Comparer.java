/*
 * Splits an original and a new list into added, removed and changed items. Membership uses equals,
 * so equals must identify the item. changed holds the new version of each item found in both lists
 * whose old version reports isChanged. Example: with ids 1 and 2 before and 2 and 3 after, added
 * is 3, removed is 1, and 2 is changed only if its content differs.
 */
package com.dx.ebillett.util;

import java.util.ArrayList;
import java.util.List;

public class Comparer<T extends Comparerable> {
	public ArrayList<T> changed = new ArrayList<T>();
	public ArrayList<T> added = new ArrayList<T>();
	public ArrayList<T> removed = new ArrayList<T>();
	
	public Comparer(List<T> origList, List<T> newList)
	{
		added.addAll(newList);
		added.removeAll(origList);
		
		removed.addAll(origList);
		removed.removeAll(newList);
		
		for (int i = 0; i < origList.size(); i++)
		{
			T t = origList.get(i);
			int index = newList.indexOf(t);
			if (index >= 0)
			{
				T t2 = newList.get(index);
				if (t.isChanged(t2))
				{
					changed.add(t2);
				}
			}
		}
	}
	
	private static class Test implements Comparerable {
		private int id;
		private String s;
		
		public Test(int id, String s)
		{
			this.id = id;
			this.s = s;
		}

		@Override
		public boolean isChanged(Comparerable comparerable)
		{
			return !((Test) comparerable).s.equals(s);
		}
		
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			
			Test test = (Test) o;
			
			if (id != test.id)
				return false;
			
			return true;
		}
		
		@Override
		public int hashCode()
		{
			return id;
		}
		
		@Override
		public String toString()
		{
			return s;
		}
	}
}
