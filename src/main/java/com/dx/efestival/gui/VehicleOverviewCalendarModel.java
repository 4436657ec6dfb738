/*
 * Supplies vehicle columns and transport activities to a DXActivityCalendar for one day at a time,
 * and marks days with assigned transports for the month calendars. The constructor loads vehicles,
 * the open project's transport activities and their vehicle assignments on a background thread,
 * then applies them on the Swing event thread. Later database notifications arrive through the
 * DataObjectContainer callbacks, which also defer to the event thread before touching the lists.
 * An activity shows in a cell only when its start falls on the current day and the transports map
 * links it to that column's vehicle.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.DXActivityCalendarModel;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class VehicleOverviewCalendarModel extends DXActivityCalendarModel implements DXCalendarListener, DataObjectContainer, CalendarEventProducer
{
	private List<TransportVehicle> vehicles = new ArrayList<TransportVehicle>();
	private List<TransportActivity> activities = new ArrayList<TransportActivity>();
	/**
	 * Maps an activity id to the ids of the vehicles assigned to it, so an activity with two
	 * vehicles shows in both columns. Ids are appended without a duplicate check.
	 */
	private HashMap<Long, List<Long>> transports = new HashMap<Long, List<Long>>();
	/**
	 * Day currently shown; replaced by calendarChanged and compared by matchesDay.
	 */
	private Date date = Util.ensureDate(new Date());
	private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

	public VehicleOverviewCalendarModel()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Vehicles are loaded for the partner whatever the project state, but they
					// only reach the vehicles list in the branch further down.
					final List<TransportVehicle> transportVehicleList = DataObject.load(TransportVehicle.class, VehicleOverviewCalendarModel.this, "select * from transportmiddel where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
					List<TransportActivity> activityList = null;

					if (ProjectSelectionManager.getInstance().isProjectOpen())
					{
						long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
						activityList = DataObject.load(TransportActivity.class, VehicleOverviewCalendarModel.this, "select * from aktivitet where partner_id = ? and ordre_id = ? and type = 'transport'", Connection.getInstance().getPartner().getPartnerID(), projectID);

						// Each fulfillment row links one activity to one vehicle, and the loop
						// groups these links into transports before any UI work.
						List<TransportFulfillment> fulfillments = DataObject.load(TransportFulfillment.class, VehicleOverviewCalendarModel.this, "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id", projectID);
						for (int i = 0; i < fulfillments.size(); i++)
						{
							TransportFulfillment fulfillment = fulfillments.get(i);
							List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
							if (vehicleIDs == null)
							{
								vehicleIDs = new ArrayList<Long>();
								transports.put(fulfillment.getActivityID(), vehicleIDs);
							}

							vehicleIDs.add(fulfillment.getVehicleID());
						}
					}

					// When no project is open, activityList stays null, so neither vehicles nor
					// activities reach the model's lists.
					if (activityList != null)
					{
						final List<TransportActivity> theActivityList = activityList;
						// The lists the calendar reads are filled on the Swing event thread rather
						// than on the loading thread.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								vehicles.addAll(transportVehicleList);
								// Columns are rebuilt after the vehicles are added, so
								// getColumnCount reports the loaded count. This happens before any
								// activity is fired, so each activity has a column to land in.
								calendar.createDefaultColumnsFromModel();
								activities.addAll(theActivityList);

								// Only activities starting on the current day are announced. The
								// rest stay in the list and are found by getActivites once the day
								// changes.
								for (int i = 0; i < activities.size(); i++)
								{
									TransportActivity activity = activities.get(i);
									if (matchesDay(activity, date))
									{
										fireActivityAdded(activity);
									}
								}

								// The enclosing panel is revalidated and repainted so its layout
								// picks up the newly created columns.
								JComponent parent = (JComponent)calendar.getParent().getParent().getParent();	//JViewport --> JScrollPane --> JPanel
								parent.revalidate();
								parent.repaint();
							}
						});
					}
				}
				catch (Exception e)
				{
					// Any failure while loading, including a null partner or order, is shown to
					// the user and leaves vehicles and activities empty.
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public int getColumnCount()
	{
		return vehicles != null ? vehicles.size() : 0;
	}

	public String getColumnDescription(int column)
	{
		TransportVehicle vehicle = vehicles.get(column);
		// A vehicle named "Bus" with registration "AB 123" gets the header "Bus (AB 123)".
		return String.format("%s (%s)", vehicle.getName(), vehicle.getRegistration());
	}

	public void addCalendarCacheListener(CalendarEventListener listener)
	{
		calendarEventListeners.add(listener);
	}

	public void removeCalendarCacheListener(CalendarEventListener listener)
	{
		calendarEventListeners.remove(listener);
	}

	public List<? extends CalendarActivity> getActivites(int row, int column)
	{
		// Collects the current day's activities assigned to this column's vehicle that overlap the
		// row's slot. The slot bounds come from rowTimeEntries merged onto date, and both ends are
		// inclusive. For an 08:00–09:00 row, an activity from 09:00 to 10:00 matches because its
		// start equals rowEnd. One from 07:30 to 10:00 matches through the third test.
		ArrayList<CalendarActivity> matching = new ArrayList<CalendarActivity>();

		Date rowStart = Util.merge(date, rowTimeEntries.get(row).start);
		Date rowEnd = Util.merge(date, rowTimeEntries.get(row).end);

		for (int i = 0; i < activities.size(); i++)
		{
			TransportActivity activity = activities.get(i);
			if (matchesDay(activity, date) && matchesCar(activity, column))
			{
				//1. Start or end inside slot

				if (activity.getActivityStart().getTime() >= rowStart.getTime() && activity.getActivityStart().getTime() <= rowEnd.getTime())
					matching.add(activity);
				else if (activity.getActivityEnd().getTime() >= rowStart.getTime() && activity.getActivityEnd().getTime() <= rowEnd.getTime())
					matching.add(activity);

				//2. Start & end outside slot
				else if (activity.getActivityStart().getTime() < rowStart.getTime() && activity.getActivityEnd().getTime() > rowEnd.getTime())
					matching.add(activity);
			}
		}

		return matching;
	}

	public boolean isAnotherColumnStartRow(CalendarActivity activity, int column)
	{
		return false;
	}

	public boolean isAnotherColumnEndRow(CalendarActivity activity, int column)
	{
		return false;
	}

	private boolean matchesCar(TransportActivity activity, int column)
	{
		// The column index must be within vehicles. An activity with no entry in transports
		// matches no column.
		TransportVehicle vehicle = vehicles.get(column);
		List<Long> vehicleIDs = transports.get(activity.getId());
		if (vehicleIDs != null)
		{
			return vehicleIDs.contains(vehicle.getId());
		}
		else
			return false;
	}

	private boolean matchesDay(TransportActivity activity, Date date)
	{
		// Compares exact millisecond values after Util.ensureDate, so an activity matches only
		// when the result equals the given date. A null start never matches.
		Date from = Util.ensureDate(activity.getTidFra());
		if (from != null && from.getTime() == date.getTime())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void calendarChanged(DXCalendar source, Date date, boolean navigation)
	{
		// The new day replaces date, and a full data change is signalled so cells are re-read for
		// that day.
		this.date = date;
		fireTableDataChanged();
	}

	private TransportActivity getActivity(long activityId)
	{
		// Searches linearly by id and returns null when no loaded activity has that id.
		for (int i = 0; i < activities.size(); i++)
		{
			TransportActivity activity = activities.get(i);
			if (activity.getId().longValue() == activityId)
			{
				return activity;
			}
		}

		return null;
	}

/* **********************************
* DataObjectContainer implementation *
* ****************************************************************************************************************/
	public void objectsRemoved(final List<DataObject> objects)
	{
		// For a vehicle, the column index is read before the vehicle leaves the list, since
		// indexOf can no longer find it afterwards. Anything that is neither a vehicle nor an
		// activity is cast to TransportFulfillment, so any other type throws ClassCastException
		// inside this event-thread task.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < objects.size(); i++)
				{
					DataObject dataObject = objects.get(i);
					if (dataObject instanceof TransportVehicle)
					{
						TransportVehicle vehicle = (TransportVehicle)dataObject;
						removeColumn (vehicles.indexOf(vehicle));
						vehicles.remove(vehicle);
					}
					else if (dataObject instanceof TransportActivity)
					{
						TransportActivity activity = (TransportActivity)dataObject;
						activities.remove(activity);
						if (matchesDay(activity, date))
						{
							fireActivityRemoved(activity);
						}
					}
					else
					{
						TransportFulfillment fulfillment = (TransportFulfillment)dataObject;
						List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
						if (vehicleIDs != null)
						{
							vehicleIDs.remove(fulfillment.getVehicleID());
							TransportActivity activity = getActivity(fulfillment.getActivityID());
							if (activity != null)
							{
								fireActivityRemoved(activity);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * A new vehicle appends a column at the last index. A new fulfillment records its link before
	 * the activity is fired, so matchesCar already sees it. Unlike a new activity, it is fired
	 * without a day check.
	 */
	public void objectsAdded(final List<DataObject> objects)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < objects.size(); i++)
				{
					DataObject dataObject = objects.get(i);
					if (dataObject instanceof TransportVehicle)
					{
						TransportVehicle vehicle = (TransportVehicle)dataObject;
						vehicles.add(vehicle);
						addColumn(vehicles.size()-1);
					}
					else if (dataObject instanceof TransportActivity)
					{
						TransportActivity activity = (TransportActivity)dataObject;
						activities.add(activity);
						if (matchesDay(activity, date))
						{
							fireActivityAdded(activity);
						}
					}
					else
					{
						TransportFulfillment fulfillment = (TransportFulfillment)dataObject;
						List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
						if (vehicleIDs == null)
						{
							vehicleIDs = new ArrayList<Long>();
							transports.put(fulfillment.getActivityID(), vehicleIDs);
						}

						vehicleIDs.add(fulfillment.getVehicleID());
						TransportActivity activity = getActivity(fulfillment.getActivityID());
						if (activity != null)
						{
							fireActivityAdded(activity);
						}
					}
				}
			}
		});
	}

	public void objectsChanged(final List<DataObject> objects)
	{
		// Changed objects are found by equals, and their data is copied into the instance already
		// held in the list. Objects of any other type, including fulfillments, are ignored here.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
		for (int i = 0; i < objects.size(); i++)
		{
			DataObject dataObject = objects.get(i);
			if (dataObject instanceof TransportVehicle)
			{
				TransportVehicle vehicle = (TransportVehicle)dataObject;
				int index = vehicles.indexOf(vehicle);
				if (index >= 0)
				{
					vehicles.get(index).update(vehicle);	//Since indexOf does an equals lookup
					changeColumn(index);
				}
			}
			else if (dataObject instanceof TransportActivity)
			{
				TransportActivity activity = (TransportActivity)dataObject;
				int index = activities.indexOf(activity);
				if (index >= 0)
				{
					activities.get(index).update(activity);	//Since indexOf does an equals lookup
					if (matchesDay(activity, date))
					{
						fireActivityChanged(activity);
					}
				}
			}
		}
			}
		});
	}

/* *****************************************
* CalendarEventProducer ~ implementation *
* ****************************************************************************************************************/
	public boolean hasEvent(Date d)
	{
		// True when any activity starting on d has at least one assigned vehicle. An activity
		// whose list was emptied by removed fulfillments does not count.
		for (int i = 0; i < activities.size(); i++)
		{
			TransportActivity activity = activities.get(i);
			List<Long> vehicleIDs = transports.get(activity.getId());
			if (matchesDay(activity, d) && vehicleIDs != null && vehicleIDs.size() > 0)
			{
				return true;
			}
		}

		return false;
	}

	public Color getColor(Date d)
	{
		// Marked days get red; unmarked days get null.
		if (hasEvent(d))
			return Color.red;
		else
			return null;
	}

	public TransportVehicle getVehicleAt(int column)
	{
		return vehicles.get(column);
	}
}
