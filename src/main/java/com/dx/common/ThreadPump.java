/*
 * Runs handed-in tasks on a background thread that starts in the constructor. run(Runnable) stores
 * one pending task and wakes the worker; a task stored before the worker takes it replaces the
 * older one.
 */
package com.dx.common;

public class ThreadPump extends Thread {

	private Runnable runnable;

	public ThreadPump() {
		start();
	}

	public void run(Runnable runnable) {
		synchronized (this) {
			System.out.println("updating runnable");
			this.runnable = runnable;
			this.notify();
		}
	}

	@Override
	public void run() {
		while (true) {

			Runnable toRun = null;

			// The worker takes and clears the pending task under the lock, then runs it outside
			// the lock so new tasks can be handed in meanwhile.
			synchronized (this) {
				if (runnable == null) {
					try {
						this.wait();
					} catch (InterruptedException e) {

					}
				}
				toRun = runnable;
				runnable = null;
			}

			if (toRun != null) {
				try {
					toRun.run();
					System.out.println("finished with runable");
				} catch (Throwable e) {
					ExceptionHandler.handle(e);
				}
			}
		}
	}
}
