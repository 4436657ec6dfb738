package com.dx.ebillett.models;

/**
 * Callbacks for show changes in the model, each paired with the partner the show belongs to.
 */
public interface ShowListener {
	/**
	 * Invoked when a new Show is added to the model
	 * @param puppet The partner that the new show belongs to
	 * @param show The show that is added
	 */
	public void showAdded(Partner puppet, Show show);

	/**
	 * Invoked when a show is removed from the model
	 * @param puppet The partner that has been updated
	 * @param show The show that has been removed
	 */
	public void showRemoved(Partner puppet, Show show);

	/**
	 * Invoked when a show is updated in the model
	 * @param puppet The partner that has been updated
	 * @param show The show that has been updated
	 */
	public void showChanged(Partner puppet, Show show);
}
