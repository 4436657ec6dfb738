/*
 * Shows a frame with a vehicle activity calendar in the centre and three month calendars on the
 * left, all backed by one VehicleOverviewCalendarModel. Each month calendar reports date changes
 * to the model and asks it which days to mark. When an empty cell is opened, the calendar group's
 * date and the cell's row and column decide the transport that the quick-create dialog starts
 * with.
 */
package com.dx.efestival.gui;

import com.dx.common.Util;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendar;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VehicleOverview extends DXInternalFrame implements ActivityCalendarListener
{
	private VehicleOverviewCalendarModel calendarModel;
	private DXActivityCalendar calendar;
	private DXCalendarGroup group;

	public VehicleOverview()
	{
		super("Oversikt transportmiddel");

		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());

		calendarModel = new VehicleOverviewCalendarModel();
		calendar = new DXActivityCalendar(calendarModel);
		calendar.addActivityCalendarListener(this);

		content.add(new JScrollPane(calendar), BorderLayout.CENTER);
		calendar.setRowHeight(48);

		// Only cal1 is built with true and seeded with today's date.
		DXCalendar cal1 = new DXCalendar(true);
		DXCalendar cal2 = new DXCalendar(false);
		DXCalendar cal3 = new DXCalendar(false);
		cal1.setDate(new Date());

		group = new DXCalendarGroup(Arrays.asList(cal1, cal2, cal3));
		// As a listener the model gets each date change through calendarChanged, which swaps the
		// day shown. As an event producer it is asked per day through hasEvent and getColor.
		cal1.addCalendarListener(calendarModel);
		cal2.addCalendarListener(calendarModel);
		cal3.addCalendarListener(calendarModel);

		cal1.addCalendarEventProducer(calendarModel);
		cal2.addCalendarEventProducer(calendarModel);
		cal3.addCalendarEventProducer(calendarModel);

		// With a project open, the group moves to the order's start date instead of today.
		if (ProjectSelectionManager.getInstance().isProjectOpen())
		{
			group.setDate(ProjectSelectionManager.getInstance().getOrdre().getFrom());
		}

		JPanel panel = new JPanel(new VerticalFlowLayout());
		panel.add(cal1);
		panel.add(cal2);
		panel.add(cal3);
		content.add(panel, BorderLayout.WEST);
	}

	public void frameClosing()
	{
		// Hands the model to DatabaseWatcher.release when the frame closes; the model was the
		// container passed to each of its DataObject.load calls.
		DatabaseWatcher.getInstance().release(calendarModel);
	}

	/**
	 * Selecting an activity does nothing in this frame.
	 */
	public void activitySelected(DXActivityCalendar source, CalendarActivity activity)
	{
	}

	public void activityOpened(DXActivityCalendar source, CalendarActivity activity, int row, int column)
	{
		if (ProjectSelectionManager.getInstance().isProjectOpen())
		{
			// Only an empty cell starts a new transport, for the column's vehicle on the group's
			// date. For row 7 the span passed through Util.getTime is 07:00 to 08:00.
			if (activity == null)
			{
				TransportVehicle vehicle = calendarModel.getVehicleAt(column);
				Date start = Util.getTime(String.format("%02d:00", row));
				Date end = Util.getTime(String.format("%02d:00", row+1));
				new QuickCreateTransportDialog(vehicle, group.getDate(), start, end).display();
			}
		}
	}
}
