package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.TimeField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Creates a transport in the open project for one vehicle (and its usual driver) on a day, from a
 * slot chosen in the vehicle overview.
 */
public class QuickCreateTransportDialog extends JDialog implements ActionListener {
	private TransportVehicle vehicle;
	private Date day;
	private JTextField txtName = new JTextField(20);
	private JTextField txtFrom = new JTextField(20);
	private JTextField txtTo = new JTextField(20);
	private TimeField tfStart;
	private TimeField tfEnd;
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");

	/**
	 * vehicle may be null: the name starts blank and no vehicle/driver row is inserted. Only the
	 * time of start and end is used; the date comes from day.
	 */
	public QuickCreateTransportDialog(TransportVehicle vehicle, Date day, Date start, Date end) {
		// Modal, so display() blocks in setVisible until OK or Cancel disposes the dialog.
		super(GuiUtil.getMainFrame(), "Nytt transportoppdrag", true);
		this.vehicle = vehicle;
		this.day = day;
		tfStart = new TimeField(start);
		tfEnd = new TimeField(end);
		txtName.setText(vehicle != null ? vehicle.getName() : "");

		JPanel main = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:150px:grow",
				"center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:d:noGrow"));
		main.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		CellConstraints cc = new CellConstraints();
		main.add(new JLabel("Navn"), cc.xy(1, 1));
		main.add(txtName, cc.xy(3, 1));
		main.add(new JLabel("Fra"), cc.xy(1, 3));
		main.add(txtFrom, cc.xy(3, 3));
		main.add(new JLabel("Til"), cc.xy(1, 5));
		main.add(txtTo, cc.xy(3, 5));
		main.add(new JLabel("Start"), cc.xy(1, 7));
		main.add(tfStart, cc.xy(3, 7));
		main.add(new JLabel("Slutt"), cc.xy(1, 9));
		main.add(tfEnd, cc.xy(3, 9));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			// The inputs are read into final locals before dispose. The task below runs later
			// inside an anonymous class and needs these captured values.
			final String name = txtName.getText();
			final String from = txtFrom.getText();
			final String to = txtTo.getText();
			final Date start = Util.merge(day, tfStart.getDate());
			final Date end = Util.merge(day, tfEnd.getDate());
			dispose();
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til transportoppdrag", new RunnableTask() {
				public void run() {
					try {
						TransportActivity activity = new TransportActivity();
						activity.create();
						// The project is looked up when the task runs, not when the dialog was
						// opened.
						activity.setOrdreId(ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						activity.setNavn(name);
						activity.setFromLocation(from);
						activity.setToLocation(to);
						activity.setTidFra(start);
						activity.setTidTil(end);
						activity.save();
						if (vehicle != null) {
							// The activity is saved first; this row refers to it through
							// activity.getId(), with funksjon_id fixed at 0.
							Database.execute("insert into transport_transportmiddel_sjafor (aktivitet_id, person_id, funksjon_id, transportmiddel_id) values (?, ?, ?, ?)",
									activity.getId(), vehicle.getDriverID(), 0, vehicle.getId());
						}
						// These reloads run only if the save and the insert both succeeded. On an
						// exception neither reload runs.
						DatabaseWatcher.getInstance().reload(TransportActivity.class);
						DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}, true);
		} else {
			// Any source other than OK closes the dialog without saving.
			dispose();
		}
	}
}
