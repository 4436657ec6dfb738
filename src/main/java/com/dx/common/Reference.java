/*
 * Mutable holder for a single value; its public ref field can be reassigned.
 */
package com.dx.common;

public class Reference<T>
{
	public T ref;

	public Reference(T ref)
	{
		this.ref = ref;
	}
}
