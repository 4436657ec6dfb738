package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.models.Seat;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes seats in the section model
 */
public class DeleteSeatsAction extends GenericAction implements SeatSelectionListener {

	/**
	 * Copied rather than held, so later changes to the listener's list do not alter what gets
	 * deleted.
	 */
	private ArrayList<Seat> selectedSeats = new ArrayList<Seat>();
	private SectionModel model;
	
	/**
	 * Sets up this action, but disables it by default
	 */
	public DeleteSeatsAction() {
		super("Slett", "Slett seter", ImageLoader.loadImageIcon("dx", "delete.png"), "delete");
		setEnabled(false);
	}
	
	/**
	 * Takes the section model from the given editor
	 * @param editor
	 */
	public void setEditor(SectionEditor editor) {
		// Takes the model once; a later editor model change needs another call.
		this.model = editor.getModel();
	}

	/**
	 * Deletes all selected seats
	 */
	public void actionPerformed(ActionEvent e) {
		model.delete(selectedSeats);
	}

	/**
	 * Updates the selected seats
	 */
	public void valueChanged(List<Seat> newSelection) {
		selectedSeats.clear();
		// A null selection throws here; callers pass an empty list to clear it.
		selectedSeats.addAll(newSelection);
		setEnabled(selectedSeats.size() > 0);
	}
}
