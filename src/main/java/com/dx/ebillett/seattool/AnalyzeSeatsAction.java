/*
 * Menu action that runs the seat plan analysis for the show chosen in a ShowContainer. It listens
 * to that container's selection and is enabled only while a show is selected. Running it builds
 * AnalyzeSeats on a new thread, so the database queries do not block the event thread, and any
 * exception is shown to the user.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AnalyzeSeatsAction extends GenericAction implements ListSelectionListener {
	
	private ShowContainer container;
	
	public AnalyzeSeatsAction() {
		super("Analyser stolplan", "Analyser stolplan");
		setEnabled(false);
		
	}

	/* (non-Javadoc)
	 * @see com.dx.common.GenericAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// AnalyzeSeats runs its queries in its constructor, so this is done on a separate thread
		// while the loading page is shown.
		new Thread(new Runnable() { public void run() {
			try {
				new AnalyzeSeats(container.getSelectedShow()).display();
			} catch (Exception e) {
				GuiUtil.showError(e);
			}
		}}).start();
		
	}
	
	/**
	 * Has to be called before the action can run: it sets the container read by actionPerformed
	 * and starts listening to its selection.
	 */
	public void setShowContainer(ShowContainer container)  {
		this.container = container;
		container.addListSelectionListener(this);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Events that are still adjusting are ignored, and the enabled state follows the final
		// selection.
		if (!e.getValueIsAdjusting()) {
			setEnabled(container.getSelectedShow() != null);
		}
		
	}

}
