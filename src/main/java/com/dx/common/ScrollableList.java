package com.dx.common;

import java.util.ArrayList;

/**
 * List with a cursor that wraps around at both ends.
 */
public class ScrollableList<T> extends ArrayList<T>
{
	private int	current	= 0;

	public T next()
	{
		if (size() == 0)
			return null;

		T object = get(current);
		current++;

		if (current == size())
		{
			current = 0;
		}

		return object;
	}

	public T previous()
	{
		if (size() == 0)
			return null;
		
		// Returns the element under the cursor before moving it, so a switch from next to previous
		// returns the same element twice.
		T object = get(current);
		current--;
		
		if (current < 0)
		{
			current = size() - 1;
		}
		
		return object;
	}
	
	@Override
	public T remove(int index)
	{
		T object = super.remove(index);
		
		// Keeps the cursor in range when the last element is removed; after removing the only
		// element the cursor stays at 0.
		if (current == size() && current > 0)
		{
			current--;
		}
		
		return object;
	}
	
	@Override
	public boolean remove(Object o)
	{
		boolean retval = super.remove(o);

		if (current == size() && current > 0)
		{
			current--;
		}
		
		return retval;
	}
}
