/*
 * A modal dialog for choosing one order. It has an order tab and a tenant tab. Picking a row in
 * leietakerTable narrows ordreTable to that tenant through setLeietaker. The OK button is enabled
 * only while an order is selected. display blocks until either button closes the dialog and
 * returns whether OK was pressed. Callers then read getOrdre and visPerForestilling from the
 * disposed dialog, whose components still hold their state.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.LeietakerTable;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrdreReportSetup extends JDialog implements ActionListener {
	private OrdreTable ordreTable;
	private LeietakerTable leietakerTable;
	private JButton btnOK;
	private JButton btnCancel;
	/**
	 * Starts as true, so closing the window in any way other than OK counts as a cancel.
	 */
	private boolean wasCancelled = true;
	private JCheckBox checkBox;
	
	public OrdreReportSetup() {
		// The third argument makes the dialog modal, which is what lets display block until the
		// user closes it.
		super(MainFrame.getMainFrame(), "Velg ordre", true);
		
		leietakerTable = new LeietakerTable();
		// The order table starts with no tenant filter.
		ordreTable = new OrdreTable(null, true);
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(ordreTable, "Ordrer");
		tabbedPane.add(leietakerTable, "Leietakere");
		
		JPanel pnlCheckbox = new JPanel(new FlowLayout(FlowLayout.LEFT));
		checkBox = new JCheckBox("Vis per forestilling", false);
		pnlCheckbox.add(checkBox);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		// OK stays disabled until the order selection listener sees a selected order, so
		// confirming always implies an order is chosen.
		btnOK.setEnabled( false );
		
		ordreTable.addSelectionListener( new ListSelectionListener(){
			public void valueChanged( ListSelectionEvent e ) {
				// Events fired while the selection is still changing are ignored, so the button
				// state is updated only for the final selection.
				if (!e.getValueIsAdjusting()) {
					btnOK.setEnabled( ordreTable.getSelectedOrdre() != null );
				}
			}
		});
		
		leietakerTable.addSelectionListener( new ListSelectionListener(){
			public void valueChanged( ListSelectionEvent e ) {
				// Changing the tenant re-filters the order table. That can clear the order
				// selection and, through the listener above, disable OK again.
				if (!e.getValueIsAdjusting()) {
					ordreTable.setLeietaker( leietakerTable.getSelectedLeietaker() );
				}
			}
		});

		contentPane.add(pnlCheckbox, BorderLayout.NORTH);
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		contentPane.add(pnlButtons, BorderLayout.SOUTH);
	}
	
	/**
	 * Both buttons close the dialog. Only OK clears wasCancelled first.
	 */
	public void actionPerformed( ActionEvent e ) {
		if (e.getSource() == btnOK) {
			wasCancelled = false;
		}
		dispose();
	}
	
	public boolean display() {
		setSize(400, 300);
		GuiUtil.center(this);
		// Because the dialog is modal, this call returns only after actionPerformed has disposed
		// it.
		setVisible(true);
		return !wasCancelled;
	}

	public Ordre getOrdre() {
		return ordreTable.getSelectedOrdre();
	}

	public boolean visPerForestilling() {
		return checkBox.isSelected();
	}
}
