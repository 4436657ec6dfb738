/*
 * Partner selector that protects a sale in progress and tells registered listeners about each
 * accepted partner change. When the user picks a partner while TransactionManager reports tickets
 * in the sale, a confirmation dialog asks whether to cancel the sale. Confirming resets the
 * transaction and accepts the new choice; cancelling restores the last accepted partner. Listeners
 * are called in registration order, and a renderer shows each partner's description.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerModel;
import com.dx.ebillett.models.TransactionManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class PartnerCombo extends JComboBox {
	/**
	 * Returned by getPreferredSize, so the combo keeps this size whatever its content is.
	 */
	private Dimension prefferedSize = new Dimension(200, 20);
	private ArrayList<PartnerSelectionListener> partnerSelectionListeners = new ArrayList<PartnerSelectionListener>();
	/**
	 * Last accepted selection; it stays null until the first selection is accepted.
	 */
	private Object lastSelected = null;

	/**
	 * Set to the most recently constructed combo.
	 */
	private static PartnerCombo instance;
	public PartnerCombo() {
		instance=this;
		setModel(new PartnerModel(this));
		setRenderer(new Renderer());
		addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	int antallBilletter = TransactionManager.getInstance().getTotalTickets();
            	if( antallBilletter > 0)
            	{
            	    int answer = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Et salg pågår, vil du avbryte dette?", "Avbryte Salg?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            	    
            	    // With OK_CANCEL_OPTION, OK returns OK_OPTION, which has the same value (0) as
            	    // YES_OPTION, so this branch runs when OK is chosen.
            	    if( answer == JOptionPane.YES_OPTION)
            	    {
            	        TransactionManager.getInstance().transactionReset();
            	        lastSelected = getSelectedItem();
            	        fireSelected();
            	    }
            	    else
            	    {
            	        // Puts the combo back on the last accepted partner, so the sale keeps
            	        // running under it.
            	        setSelectedItem(lastSelected);
            	    }
            	}	
            	else {
            	    lastSelected = getSelectedItem();
            	    fireSelected();
            	}
            }
        });
	}

	public void addPartnerSelectionListener(PartnerSelectionListener listener) {
		partnerSelectionListeners.add(listener);
	}

	public void removePartnerSelectionListener(PartnerSelectionListener listener) {
		partnerSelectionListeners.remove(listener);
	}

	public void fireSelected() {
		// The selected item must be a Partner or null; any other type raises a ClassCastException
		// here.
		PartnerSelectionEvent event = new PartnerSelectionEvent(this, (Partner)getSelectedItem());
		for (int i=0; i<partnerSelectionListeners.size(); i++) {
			PartnerSelectionListener listener = partnerSelectionListeners.get(i);
			listener.partnerSelected(event);
		}
	}
  private class Renderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value,
    int index, boolean isSelected, boolean cellHasFocus) {
      // Values that are not Partner objects are rendered unchanged.
      if (value instanceof Partner) {
        value = ((Partner) value).getPartnerDescription();
      }
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }
  public Dimension getPreferredSize() {
    return prefferedSize;
  }
}
