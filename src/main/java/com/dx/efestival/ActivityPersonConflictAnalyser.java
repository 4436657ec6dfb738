/*
 * Builds a two-pane window. The left table lists the open project's personnel who have at least
 * one conflict, and the right table lists the conflicting entries for the selected person. Showing
 * the frame starts Model.load, which runs a cancellable task in a progress dialog. For each person
 * the task loads their project activities, their upcoming activities and their upcoming
 * unavailability records, and fillOverlapping collects the clashes into a list stored in the
 * shared map under that person. Selecting a row makes ActivityModel copy that person's list out of
 * the map, and the frame itself is the comparator that orders each list by start time.
 */
package com.dx.efestival;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Denne klassen vil bla igjennom alle aktiviteter på alle personer
 * og identifisere de aktivitetene som er overlappende
 *
 */

@SuppressWarnings("serial")
public class ActivityPersonConflictAnalyser extends DXInternalFrame implements Comparator<CalendarActivity>
{
	/**
	 * Written by the search task and read on selection. It holds one list per person with at least
	 * one conflict, and that same list object keeps growing after it has been put.
	 */
	private HashMap<Person, List<CalendarActivity>> map = new HashMap<Person, List<CalendarActivity>>();	

	private Model model = new Model();
	private DXTable table = new DXTable(model);
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(
		SimpleDateFormat.SHORT, SimpleDateFormat.SHORT
	);
	
	private ActivityModel activityModel = new ActivityModel();
	
	public ActivityPersonConflictAnalyser()
	{
		super("Finn konflikter");
		
		// Wires person selection to the right-hand table, which refills itself from map whenever
		// the selection settles.
		table.getSelectionModel().addListSelectionListener(activityModel);		
		
		DXTable activityTable = new DXTable(activityModel);
		activityTable.configureColumn(0, "Navn", 200);
		activityTable.configureColumn(1, "Fra", 80);
		activityTable.configureColumn(2, "Til", 80);
		
		table.configureColumn(0, "Fornavn", 200);
		table.configureColumn(1, "Etternavn", 200);
		
		Container content = this.getContentPane();
		content.setLayout(new SplitLayout(true, 200, true));
		
		JPanel pnlPersons = new JPanel(new BorderLayout());
		pnlPersons.add(new StripedScrollPane(table));
		pnlPersons.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Personell"));
		content.add(pnlPersons, "LEFT");
		
		JPanel pnlActivities = new JPanel(new BorderLayout());
		pnlActivities.add(new StripedScrollPane(activityTable));
		pnlActivities.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Konflikterende aktiviteter"));
		
		content.add(pnlActivities, "RIGHT");
	}
	
	
	@Override
	public void display(int width, int height, boolean fitToDesktop)
	{
		super.display(width, height, fitToDesktop);
		// The search is started here rather than in the constructor, so every display call runs it
		// again. Persons already listed are not added twice because of the contains check in the
		// task.
		model.load();
	}	
	
	@Override
	public int compare(CalendarActivity o1, CalendarActivity o2)
	{
		// Orders by start time in milliseconds. Long.compare avoids the overflow that subtracting
		// the two values could cause.
		return Long.compare(o1.getActivityStart().getTime(), o2.getActivityStart().getTime());
	}	
	
	private class Model extends DXAbstractTableModel<Person>
	{
		@Override
		public int getColumnCount()
		{			
			return 2;
		}
		
		/**
		 * Adds theActivity to overlapping if it clashes with any other entry in activities, and
		 * adds both theActivity and the busy record if it clashes with an entry in busyList.
		 * Nothing is ever removed, and the contains checks keep each entry in the list only once.
		 */
		public void fillOverlapping(Activity theActivity, List<Activity> activities, List<PersonBusy> busyList, List<CalendarActivity> overlapping)
		{			
			Date from = theActivity.getTidFra();
			Date to = theActivity.getTidTil();
			
			for (int i=0;i<activities.size();i++)
			{
				Activity act = activities.get(i);
				// activities is loaded for the same person and can include theActivity itself,
				// which must not count as clashing with itself.
				if (act.equals(theActivity)) continue;
				
				// Overlap if theActivity starts inside [start, end) or ends inside (start, end] of
				// the other entry. For example, 10:00–12:00 against 11:00–13:00 matches on the
				// end, while 10:00–12:00 against 12:00–13:00 matches neither, so back-to-back
				// bookings are not conflicts.
				if (	   (Util.getSeconds(from) >= Util.getSeconds(act.getActivityStart()) && Util.getSeconds(from) < Util.getSeconds(act.getActivityEnd())) 
						|| (Util.getSeconds(to) > Util.getSeconds(act.getActivityStart()) && Util.getSeconds(to) <= Util.getSeconds(act.getActivityEnd())))
				{					
					// For activity clashes only theActivity is recorded. The other activity is
					// recorded on its own turn, and only if it is also one of this person's
					// project activities.
					if (!overlapping.contains(theActivity))						overlapping.add(theActivity);
				}								
				else if (Util.getSeconds(from) < Util.getSeconds(act.getActivityEnd()) && Util.getSeconds(to) > Util.getSeconds(act.getActivityEnd()))
				{									
					if (!overlapping.contains(theActivity)) overlapping.add(theActivity);
				}				
			}			
			
			for (int i=0;i<busyList.size();i++)
			{
				PersonBusy personBusy = busyList.get(i);
				if (	   (Util.getSeconds(from) >= Util.getSeconds(personBusy.getActivityStart()) && Util.getSeconds(from) < Util.getSeconds(personBusy.getActivityEnd())) 
						|| (Util.getSeconds(to) > Util.getSeconds(personBusy.getActivityStart()) && Util.getSeconds(to) <= Util.getSeconds(personBusy.getActivityEnd())))
				{					
					if (!overlapping.contains(theActivity)) overlapping.add(theActivity);
					// Busy records are never passed in as theActivity, so they are added here
					// alongside the activity they block.
					if (!overlapping.contains(personBusy)) overlapping.add(personBusy);					
				}
				else if (Util.getSeconds(from) < Util.getSeconds(personBusy.getActivityEnd()) && Util.getSeconds(to) > Util.getSeconds(personBusy.getActivityEnd()))
				{					
					if (!overlapping.contains(theActivity)) overlapping.add(theActivity);
					if (!overlapping.contains(personBusy)) overlapping.add(personBusy);					
				}				
			}
		}
		
		public void load()
		{			
			// Without an open project nothing is loaded and the tables stay as they are.
			if (ProjectSelectionManager.getInstance().isProjectOpen())
			{			
				new RunnableDialog(GuiUtil.getMainFrame(), "Søker", "Søker etter konflikter", new RunnableTask()
				{					
					@Override
					public void run()
					{						
						try
						{
							// Loads the personnel linked to the open project for the logged-in
							// partner, sorted by first and last name; this order becomes the row
							// order of the left table.
							List<Person> persons = DataObject.load(Person.class, "select person.* from person, person_prosjekt where " +
									"person.partner_id = ? and person.id = person_prosjekt.person_id and person_prosjekt.prosjekt_id = ? " +
									"order by fornavn, etternavn", 
								
								Connection.getInstance().getPartner().getPartnerID(),
								ProjectSelectionManager.getInstance().getOrdre().getOrdreID()
							);
							
							for (int i=0;i<persons.size();i++)
							{	
								// Cancelling stops the task at the next person or activity, and
								// the rows and map entries found so far stay in place.
								if (cancelled) return;
								
								final Person person = persons.get(i);
								
								// Float division gives the progress made before this person; for
								// example, i=3 of 12 persons shows 25%.
								int percent = (int)(((float)i/persons.size()) * 100.0f);
								setMessage(String.format("Sjekker %s...(%d%%)", person.getName(), percent));
								
								// Loads this person's activities in the open project, with no date
								// limit; these are the activities checked for conflicts.
								List<Activity> projectActivities = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where " +
										"aktivitet_person.person_id = ? and aktivitet_person.aktivitet_id = aktivitet.id and " +
										"aktivitet.ordre_id = ?",
									person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());

								
								// Loads this person's activities for the whole partner from today
								// onward, with no project filter, to compare against.
								List<Activity> allActivities = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where " +									
										"partner_id = ? and date(aktivitet_person.tid_fra) >= date(now()) and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ?",
									Connection.getInstance().getPartner().getPartnerID(), person.getId()
								);
								
								List<PersonBusy> busyList = DataObject.load(PersonBusy.class, "select * from person_tilgjengelig where person_id = ? and date(fra) >= date(now())",
									person.getId()			
								);
								
								// One list per person, shared by all of that person's project
								// activities so that their conflicts accumulate in it.
								ArrayList<CalendarActivity> allOverlapping = new ArrayList<CalendarActivity>();
								
								for (int j=0;j<projectActivities.size();j++)
								{
									if (cancelled) return;
									
									Activity activity = projectActivities.get(j);			
									
									fillOverlapping(activity, allActivities, busyList, allOverlapping);
									
									// The map check makes the first conflicting activity register
									// the person. Later activities keep appending to the list
									// already in the map, because it is the same object.
									if (allOverlapping.size() > 0 && !map.containsKey(person))
									{
										// The table model is updated on the event thread, while
										// the map is written directly from the task thread.
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run()
											{
												if (!Model.this.data.contains(person)) Model.this.add(person);
											}
										});

										map.put(person, allOverlapping);
									}
									
									// Re-sorted after each activity so the stored list stays in
									// start-time order as it grows.
									Collections.sort(allOverlapping, ActivityPersonConflictAnalyser.this);											
								}						
							}
						}
						catch (DatabaseException exception)
						{
							// A database error ends the search for every remaining person.
							GuiUtil.showError(exception);
						}
					}
				}, true, true);
			}
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Person person = this.data.get(rowIndex);
			
			switch (columnIndex)
			{
				case 0:
					return person.getFirstName();
				default:
					return person.getLastName();
			}
		}
	}
	
	private class ActivityModel extends DXAbstractTableModel<CalendarActivity> implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// Ignores intermediate events while the selection is still changing.
			if (!e.getValueIsAdjusting())
			{
				// Cleared first so that a person without an entry in map leaves the right table
				// empty.
				this.clear();
				
				Person person = model.get(table.getSelectedRow());
				if (person != null)
				{
					List<CalendarActivity> activities = map.get(person);
					if (activities != null) this.addAll(activities);
				}
			}
		}
		
		@Override
		public int getColumnCount()
		{
			return 3;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			CalendarActivity activity = this.data.get(rowIndex);
			switch (columnIndex)
			{
				case 0:
					// Activities show their name followed by their ID in brackets. Other entries,
					// such as busy records, show their description.
					if (activity instanceof Activity) return String.format("%s (%d)", ((Activity)activity).getNavn(), ((Activity)activity).getId());
					return activity.getActivityDescription();
				case 1:
					return dateTimeFormat.format(activity.getActivityStart());
				default:
					return dateTimeFormat.format(activity.getActivityEnd());					
			}			
		}
	}
}
