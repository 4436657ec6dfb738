package com.dx.ebillett.gui.wizard;

/**
 * Work done when a wizard is finished; the name is shown while it runs.
 */
public interface FinishTask {
	/**
	 * Runs on a worker thread, in list order; an exception stops the remaining tasks and is shown
	 * to the user.
	 */
	void execute() throws Exception;

	String getName();
}
