package com.dx.gui;

/**
 * Work run by a RunnableDialog on its worker thread; can report progress and be cancelled.
 */
public abstract class RunnableTask implements Runnable {

	/**
	 * Set through setCancelled by the dialog's cancel button. run() has to check it to stop early.
	 */
	protected boolean cancelled;

	/**
	 * Null until a RunnableDialog calls setDialog, and setMessage is ignored until then.
	 */
	private RunnableDialog dialog;

	public abstract void run();

	public void setDialog(RunnableDialog dialog) {
		this.dialog = dialog;
	}

	public RunnableDialog getDialog() {
		return dialog;
	}

	/**
	 * Shows the message in the dialog running this task, if any.
	 */
	public void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Called when the dialog running this task has closed.
	 */
	public void closed() {
	}
}
