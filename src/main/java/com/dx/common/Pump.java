/*
 * Runs a background thread that collects objects appended from any thread and passes each
 * collected batch, as one list, to every registered listener in order. append adds an item under
 * the data lock and wakes the thread. run moves all pending items into a copy and calls the
 * listeners outside the lock. Any Throwable goes to ExceptionHandler, so one failing listener does
 * not stop the rest. stoppPumping ends the loop once the current pass finishes.
 */
package com.dx.common;

import java.util.ArrayList;

public class Pump<T> extends Thread
{
	private ArrayList<T>				data		= new ArrayList<T>();

	private ArrayList<PumpListener<T>>		listeners	= new ArrayList<PumpListener<T>>();

	private boolean						running		= true;

	public void run()
	{
		ArrayList<T> copy = new ArrayList<T>();

		while (running)
		{
			// The same copy list is cleared and reused on every pass, so a listener must not keep
			// a reference to it.
			copy.clear();

			synchronized (data)
			{
				if (data.size() == 0)
				{
					try
					{
						data.wait();
					}
					catch (InterruptedException e)
					{
					}
				}

				// After a wake-up from stoppPumping the list may still be empty, and this check
				// then skips delivery.
				if (data.size() > 0)
				{
					copy.addAll(data);
					data.clear();
				}
			}

			if (copy.size() > 0)
			{
				for (int i = 0; i < listeners.size(); i++)
				{
					PumpListener<T> listener = listeners.get(i);

					System.currentTimeMillis();

					try
					{
						listener.handle(copy);
					}
					catch (Throwable e)
					{
						ExceptionHandler.handle(e);
					}
				}
			}
		}
	}

	public void append(T object)
	{
		synchronized (data)
		{
			data.add(object);
			data.notify();
		}
	}

	public void stoppPumping()
	{
		synchronized (data)
		{
			running = false;
			data.notify();
		}
	}
	
	public void startRunning()
	{
		running = true;
		start();
	}

	public void addListener(PumpListener<T> listener)
	{
		listeners.add(listener);
	}

	public void removeListener(PumpListener<T> listener)
	{
		listeners.remove(listener);
	}
}
