package com.dx.ebillett.gui.wizard;

import java.util.List;

/**
 * A wizard shown by WizardDialog: its pages in order, the tasks to run on finish, and callbacks
 * as the user moves through it.
 */
public interface Wizard {
	void cancelled(WizardDialog source);

	void finished(WizardDialog source);

	/**
	 * Read once when Fullfør is pressed, on the worker thread; tasks run in list order.
	 */
	List<FinishTask> getFinishTasks();

	List<WizardPage> getPages();

	/**
	 * Called before the dialog moves on, with the page being left.
	 */
	void nextPage(WizardDialog source, WizardPage page);

	void previousPage(WizardDialog source, WizardPage page);

	String getName();

	String getDescription();

	String getDescription1();

	String getDescription2();
}
