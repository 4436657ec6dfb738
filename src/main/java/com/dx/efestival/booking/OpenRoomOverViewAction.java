/*
 * Action that opens an internal frame with the room overview for the allotment selected in a
 * table. setTable must be called before the action runs; it also makes the action listen to the
 * table's selection, so it is enabled only while a row is selected.
 */
package com.dx.efestival.booking;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.DXAbstractTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OpenRoomOverViewAction extends GenericAction implements ListSelectionListener {
	private JTable table;

	public OpenRoomOverViewAction() {
		super("Vis oversikt", "Vis romoversikt", ImageLoader.loadImageIcon("icons", "application_view_columns.png"));
		// Starts disabled because no table or row is selected yet.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The table's model must be a DXAbstractTableModel holding RoomAlotment rows, otherwise
		// the cast fails.
		RoomAlotment ra = (RoomAlotment)((DXAbstractTableModel)table.getModel()).get(table.getSelectedRow());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewport(new RoomOverviewViewport(new RoomOverview(ra)));
		new DXInternalFrame("Romoversikt", scrollPane).display(800, 600, true);
	}

	public void setTable(JTable table) {
		this.table = table;
		table.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		// Events fired while the selection is still being dragged are ignored; only the final
		// selection sets the enabled state.
		if (!lse.getValueIsAdjusting()) {
			setEnabled(table.getSelectedRow() >= 0);
		}
	}
}
