/*
 * Holds the partner's transport vehicles as table rows, loaded on a background thread and then
 * kept in step with database notifications. Each list change is made on the Swing event thread
 * through the inherited add, addAll, remove and update methods.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DXAbstractTableModel;

import java.util.List;

import javax.swing.SwingUtilities;

public class VehicleTableModel extends DXAbstractTableModel<TransportVehicle> implements DataObjectContainer
{
	public VehicleTableModel()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// A DatabaseException is shown to the user and the table stays empty. Other
					// exceptions are not caught here.
					final List<TransportVehicle> list = DataObject.load(TransportVehicle.class, VehicleTableModel.this, "select * from transportmiddel where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							addAll(list);
						}
					});
				}
				catch (DatabaseException e)
				{
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public int getColumnCount()
	{
		return 6;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		TransportVehicle vehicle = data.get(rowIndex);
		// Column 0 is the name, 1 the registration, 2 the certificate, 3 the type and 4 the size.
		// Column 5 and any higher index fall through to the description.
		switch (columnIndex)
		{
			case 0:
				return vehicle.getName();
			case 1:
				return vehicle.getRegistration();
			case 2:
				return vehicle.getCertificate();
			case 3:
				return vehicle.getType();
			case 4:
				return vehicle.getSize();
			default:
				return vehicle.getDescription();
		}
	}

	public void objectsRemoved(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < objects.size(); i++)
				{
					// Each notified object is cast to TransportVehicle, so a list holding any
					// other type throws.
					TransportVehicle vehicle = (TransportVehicle)objects.get(i);
					remove(vehicle);
				}
			}
		});
	}

	public void objectsAdded(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < objects.size(); i++)
				{
					TransportVehicle vehicle = (TransportVehicle)objects.get(i);
					// Objects equal to a row already present are skipped, so the same vehicle is
					// not listed twice.
					if (!data.contains(vehicle))
						add(vehicle);
				}
			}
		});
	}

	public void objectsChanged(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < objects.size(); i++)
				{
					TransportVehicle vehicle = (TransportVehicle)objects.get(i);
					update(vehicle);
				}
			}
		});
	}
}
