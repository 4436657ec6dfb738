package com.dx.common;

import java.util.ArrayList;

/**
 * A single thread that waits for runnables to be added to the process array,
 * where the array will be emptied when every runnable is executed.
 */

public class SingleThread extends Thread
{
	private ArrayList<Runnable> toProcess = new ArrayList<Runnable>();
	private boolean running = true;
	private static int count = 0;

	public SingleThread()
	{
		this( null );
	}

	/**
	 * Without a name, a process-wide counter numbered under the class lock keeps default names
	 * unique. The thread starts from inside the constructor.
	 */
	public SingleThread( String name  )
	{
		if ( name != null )
			setName( name );
		else
			synchronized( SingleThread.class )
			{
				setName( "SingleThread-" + count ++ );
			}

		startProcessing();
	}

	/**
	 * Only ends the loop after the current batch; a thread blocked in wait is woken so it can
	 * finish. running is not volatile.
	 */
	public void stopProcessing()
	{
		synchronized( toProcess )
		{
			running = false;
			toProcess.notify();
		}
	}

	public void startProcessing()
	{
		running = true;
		// Calling this again on a started thread throws IllegalThreadStateException.
		start();
	}

	public void process( Runnable runnable )
	{
		// Add and wake up the processing thread while holding the lock
		synchronized( toProcess )
		{
			toProcess.add( runnable );
			toProcess.notify();
		}
	}

	/**
	 * Takes the whole queue in one batch under the lock, then runs it outside the lock so
	 * process() is not blocked by slow tasks. A runtime exception from a runnable is reported and
	 * the remaining runnables still run.
	 */
	public void run()
	{
		while ( running )
		{
			ArrayList<Runnable> toRun = new ArrayList<Runnable>();

			synchronized( toProcess )
			{
				// A single if instead of a loop; a spurious wakeup only yields an empty batch and
				// the loop waits again.
				if ( toProcess.size() == 0 )
				{
					try
					{
						toProcess.wait();
					}
					catch( InterruptedException ie )
					{
					}
				}

				// Add all to be run
				toRun.addAll( toProcess );

				// Clear the array for new to be processed
				toProcess.clear();
			}

			for ( int i=0; i<toRun.size(); i++ )
			{
				Runnable runnable = toRun.get( i );

				try
				{
					runnable.run();
				}
				catch( RuntimeException re )
				{
					re.printStackTrace();
				}
			}

			// Clear for GC
			toRun.clear();
		}
	}
}
