package com.dx.db;

/** A lock held by one thread at a time; the holding thread may lock it again. */
public class Monitor
{
	/**
	 * Null while the lock is free; set together with count, which counts nested lock() calls by
	 * the owner.
	 */
	private Thread owner;

	private int count;

	public synchronized void lock()
	{
		Thread current = Thread.currentThread();
		boolean interrupted = false;
		while (owner != null && owner != current)
		{
			try
			{
				wait();
			} catch (InterruptedException e)
			{
				// An interrupt does not abort the wait; it is remembered and the flag is set again
				// once the lock is held.
				interrupted = true;
			}
		}
		owner = current;
		count++;
		if (interrupted)
			current.interrupt();
	}

	public synchronized boolean tryLock()
	{
		Thread current = Thread.currentThread();
		if (owner != null && owner != current)
			return false;
		owner = current;
		count++;
		return true;
	}

	public synchronized void unlock()
	{
		// A call from a thread that does not hold the lock is ignored.
		if (owner != Thread.currentThread())
			return;
		// Only the unlock matching the outermost lock frees the lock and wakes waiting threads.
		if (--count == 0)
		{
			owner = null;
			notifyAll();
		}
	}
}
