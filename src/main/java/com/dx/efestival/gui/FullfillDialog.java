package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ComboFilter;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXComboRenderer;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DXFilteredComboModel;
import com.dx.gui.DefaultDataObjectTableComboRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class FullfillDialog extends JDialog
		implements
			ActionListener,
			Comparator,
			ComboFilter,
			DataObjectContainer {
	private JPanel main;
	private DXComboBox cmbDriver;
	private DXComboBox cmbVehicle;
	private JButton btnOK;
	private JButton btnCancel;
	private JLabel lblCapasity;
	private JLabel lblCapasityPassengers;
	private DXComboBox cmbType;
	private DXComboBox cmbSize;
	private boolean cancelled = true;
	private DXDataObjectComboModel driverModel;
	private DXFilteredComboModel filteredModel;
	private DXDataObjectComboModel vehicleModel;
	private ArrayList<TransportFulfillment> transportActivities;
	private ArrayList<ActivityPerson> activityPersonell;
	private TransportActivity activity;
	private TransportFulfillment fulfillment;
	
	public FullfillDialog(final TransportActivity activity, final TransportFulfillment fulfillment) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Legg til bil/sjåfør", true);
		transportActivities = new ArrayList<TransportFulfillment>();
		activityPersonell = new ArrayList<ActivityPerson>();
		this.activity = activity;
		this.fulfillment = fulfillment;
		
		$$$setupUI$$$();
		main.setBorder(new EmptyBorder(3, 3, 3, 3));

		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		vehicleModel = new DXDataObjectComboModel();
		if(fulfillment == null) {
			vehicleModel.load(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
		} else {
			//Bilen er allerede valgt: last modellen i bakgrunnen, velg bilen og lås valget
			new Thread(new Runnable() {
				public void run() {
					try {
						vehicleModel.loadSynched(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
						
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								//Se etter valgt vognID
								long vehicleID = fulfillment.getVehicleID();
								for(int i = 0; i < vehicleModel.getSize(); i++) {
									Object vehicle = vehicleModel.getElementAt(i);
									if(vehicle instanceof TransportVehicle) {
										if(((TransportVehicle)vehicle).getId() == vehicleID) {
											cmbVehicle.setSelectedItem(vehicle);
											break;
										}
									}
								}
								cmbVehicle.setEnabled(false);
							}
						});
					
						
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
		
		filteredModel = new DXFilteredComboModel(vehicleModel);
		cmbVehicle.setModel(filteredModel);
		filteredModel.addFilter(this);
		
		DefaultDataObjectTableComboRenderer renderer = new DefaultDataObjectTableComboRenderer("navn", "typegodkjenning"){
			public Color getPaintBackground(Object value) {
				if(value != null && isOverlapping((TransportVehicle)value)) {
					return Color.red;
				}
				return null;
			}
		};
		
		renderer.setColumnWidth(0, 180);
		renderer.setColumnWidth(1, 60);
		
		cmbVehicle.setRenderer(renderer);

		driverModel = new DXDataObjectComboModel(Person.class, "select distinct person.* from person, funksjon, person_funksjon where person.partner_id = ? and funksjon.standard_funksjon_id = ? and person.id = person_funksjon.person_id and person_funksjon.funksjon_id = funksjon.id and person.status = 'aktiv' and person_funksjon.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), 1L, ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
		cmbDriver.setModel(driverModel);
		cmbDriver.setRenderer(new PersonRenderer(cmbDriver));
		btnOK.setEnabled(false);
		cmbVehicle.addActionListener(this);
		cmbDriver.addActionListener(this);
		
		cmbType.setModel(new DXDefaultComboModel(Arrays.asList(
				new Type("Personbil", "personbil"), 
				new Type("Varebil", "varebil"), 
				new Type("Kombi", "kombi"))));
		cmbSize.setModel(new DXDefaultComboModel(Arrays.asList(
				new Size("Liten", "liten"), 
				new Size("Middels", "middels"), 
				new Size("Stor", "stor"))));
		
		cmbType.addActionListener(this);
		cmbSize.addActionListener(this);
		
		new Thread(new Runnable() {
			public void run() {
				try {
					activityPersonell.addAll(DataObject.load(ActivityPerson.class, FullfillDialog.this, ActivityPerson.DEFAULT_SQL+" and akt.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
					transportActivities.addAll(DataObject.load(TransportFulfillment.class, FullfillDialog.this, "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	private boolean isOverlapping(final Person person) {
		for(int i = 0; i < activityPersonell.size(); i++) {
			ActivityPerson activityPerson = activityPersonell.get(i);
			if(activityPerson.getPerson().getId() == person.getId()) {
				if(Util.overlaps(activityPerson.getActivityStart(), activityPerson.getActivityEnd(), activity.getActivityStart(), activity.getActivityEnd())) {
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isOverlapping(TransportVehicle vehicle) {
		for(int i = 0; i < transportActivities.size(); i++) {
			TransportFulfillment transportFulfillment = transportActivities.get(i);
			if(transportFulfillment.getVehicleID() == vehicle.getId()) {
				if(Util.overlaps(transportFulfillment.getActivityStart(), transportFulfillment.getActivityEnd(), activity.getTidFra(), activity.getTidTil())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public JComponent $$$getRootComponent$$$() {
		return main;
	}

	private class PersonRenderer extends DXComboRenderer {

		private PersonRenderer(DXComboBox comboBox) {
			super(comboBox);
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			if(value != null && isOverlapping((Person)value)) {
				setBackground(Color.red);
			}
			return this;
		}
	}

	public TransportVehicle getVehicle() {
		return (TransportVehicle) cmbVehicle.getSelectedItem();
	}
	
	public Person getDriver() {
		return (Person) cmbDriver.getSelectedItem();
	}
	
	@Override
	public void dispose() {
		DatabaseWatcher.getInstance().release(driverModel);
		DatabaseWatcher.getInstance().release(vehicleModel);
		DatabaseWatcher.getInstance().release(this);
		super.dispose();
	}
	
	public boolean display() {
		pack();
		GuiUtil.center(this);
		setVisible(true);
		return !cancelled;
	}
	
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnCancel) {
			cancelled = true;
			dispose();
		} else if(e.getSource() == btnOK) {
			cancelled = false;
			dispose();
		} else if(e.getSource() == cmbDriver || e.getSource() == cmbVehicle) {
			btnOK.setEnabled(cmbVehicle.getSelectedItem() != null);
			if(e.getSource() == cmbVehicle) {
				//Sett info om kapasitet på aktuelt transportmiddel
				TransportVehicle vehicle = (TransportVehicle) cmbVehicle.getSelectedItem();
				if(vehicle != null) {
					lblCapasity.setText(String.valueOf(vehicle.getCapaityGoods()));
					lblCapasityPassengers.setText(String.valueOf(vehicle.getCapacityPersons()));
					//Sett vognføreren, hvis det er funnet en som skal føre bilen	
					if(vehicle.getDriverID() != null) {
						int index = driverModel.indexOf(vehicle.getDriverID(), this);
						if(index >= 0) {
							cmbDriver.setSelectedIndex(index+1);
						}
					}
				} else {
					lblCapasity.setText("");
					lblCapasityPassengers.setText("");
				}
			}
		} else {
			filteredModel.filter();
		}
	}

	
	public int compare(Object o1, Object o2) {
		if(o1 instanceof Long && o2 instanceof Person) {
			if(((Person)o2).getId() == ((Long)o1).longValue()) {
				return 0;
			}
		}
		return 1;
	}

	public boolean accept(DXFilteredComboModel source, Object object) {
		TransportVehicle vehicle = (TransportVehicle)object; //hvis denne får object av null feiler den.
		boolean pass = true;
		//Ser etter størrelse
		Object sizeObj = cmbSize.getModel().getSelectedItem();
		Object typeObj = cmbType.getModel().getSelectedItem();
		pass = sizeObj == null || TransportVehicle.Size.valueOf(((Size)sizeObj).size).equals(vehicle.getSize());
		pass = pass && (typeObj == null || TransportVehicle.Type.valueOf(((Type)typeObj).type).equals(vehicle.getType()));

		return pass;
	}

	private class Size {
		private Size(String display, String size) {
			this.display = display;
			this.size = size;
		}
		
		String display;
		String size;
		
		public String toString() {
			return display;
		}
	}
	
	private class Type {
		private Type(String display, String type) {
			this.display = display;
			this.type = type;
		}
		
		String display;
		String type;
		
		public String toString() {
			return display;
		}
	}
	
	public void objectsRemoved(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(int i = 0; i < objects.size(); i++) {
					DataObject dataObject = objects.get(i);
					if(dataObject instanceof ActivityPerson) {
						if(activityPersonell.contains(dataObject)) {
							activityPersonell.remove(dataObject);
						}
					} else if(dataObject instanceof TransportFulfillment) {
						if(transportActivities.contains(dataObject)) {
							transportActivities.remove(dataObject);
						}
					}
				}
			}
		});
	}
	
	public void objectsAdded(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(int i = 0; i < objects.size(); i++) {
					DataObject dataObject = objects.get(i);
					if(dataObject instanceof ActivityPerson) {
						if(!activityPersonell.contains(dataObject)) {
							activityPersonell.add((ActivityPerson)dataObject);
						}
					} else if(dataObject instanceof TransportFulfillment) {
						if(!transportActivities.contains(dataObject)) {
							transportActivities.add((TransportFulfillment)dataObject);
						}
					}
				}
			}
		});
	}
	
	public void objectsChanged(final List<DataObject> objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(int i = 0; i < objects.size(); i++) {
					DataObject dataObject = objects.get(i);
					if(dataObject instanceof ActivityPerson) {
						ActivityPerson activityPerson = (ActivityPerson)dataObject;
						int index = activityPersonell.indexOf(activityPerson);
						if(index >= 0) {
							activityPersonell.get(index).update(activityPerson);
						}
					} else if(dataObject instanceof TransportFulfillment) {
						TransportFulfillment transportFulfillment = (TransportFulfillment)dataObject;
						int index = transportActivities.indexOf(transportFulfillment);
						if(index >= 0) {
							transportActivities.get(index).update(transportFulfillment);
						}
					}
				}
			}
		});
	}
	
	
	/** Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:245px:noGrow,left:5dlu:noGrow,fill:200px:noGrow","center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JLabel lblVehicle = new JLabel();
		lblVehicle.setText("Bil");
		main.add(lblVehicle, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbVehicle = new DXComboBox();
		main.add(cmbVehicle, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlFiller = new JPanel();
		pnlFiller.setLayout(new FormLayout("",""));
		main.add(pnlFiller, new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbDriver = new DXComboBox();
		main.add(cmbDriver, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblDriver = new JLabel();
		lblDriver.setText("Sjåfør");
		main.add(lblDriver, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblType = new JLabel();
		lblType.setText("Type");
		main.add(lblType, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblSize = new JLabel();
		lblSize.setText("Størrelse");
		main.add(lblSize, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbType = new DXComboBox();
		main.add(cmbType, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		cmbSize = new DXComboBox();
		main.add(cmbSize, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlVehicle = new JPanel();
		pnlVehicle.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow","center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		main.add(pnlVehicle, new CellConstraints(5, 1, 1, 7, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		pnlVehicle.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Bil",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,null,null));
		final JLabel lblCapasityCaption = new JLabel();
		lblCapasityCaption.setText("Varekapasitet:");
		pnlVehicle.add(lblCapasityCaption, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblCapasityPassengersCaption = new JLabel();
		lblCapasityPassengersCaption.setText("Passasjerer:");
		pnlVehicle.add(lblCapasityPassengersCaption, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblCapasity = new JLabel();
		lblCapasity.setText("");
		pnlVehicle.add(lblCapasity, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		lblCapasityPassengers = new JLabel();
		lblCapasityPassengers.setText("");
		pnlVehicle.add(lblCapasityPassengers, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow","center:d:noGrow"));
		main.add(pnlButtons, new CellConstraints(5, 9, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		pnlButtons.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlButtons.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}
}
