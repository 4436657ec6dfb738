package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXActivityCalendar;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DefaultActivityCalendarRenderer;
import com.dx.gui.WeekCalendarModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Detail page showing a person's activities and busy times in a week calendar.
 */
public class UserActivities implements DetailPage<Person>, CalendarEventProducer, DXCalendarListener, DataObjectContainer, ConnectionListener,
  ActivityCalendarListener, EfestivalCacheListener, ProjectListener, ActionListener
{
  private EfestivalWindow window;
  private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
  private Person person;
  private ArrayList<Function> personFunctions = new ArrayList<Function>();
  private DateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private WeekCalendarModel model = new WeekCalendarModel();
  private ArrayList<Activity> activities = new ArrayList<Activity>();
  private JCheckBox chkShowOnlyPersonActivities = new JCheckBox("Bare vis personens aktiviteter", true);
  private DXActivityCalendar activityCalendar = new DXActivityCalendar(model)
  {
    @Override
    public String getToolTipText(MouseEvent e)
    {
      CalendarActivity act = getActivityAt(e.getX(), e.getY());
      if (act == null) return super.getToolTipText(e);
      return getDetailHtml(act);
    }
  };
  private JPanel main = new JPanel(new BorderLayout());
  private DXCalendar cal1 = new DXCalendar(true);
  private DXCalendar cal2 = new DXCalendar(false);
  private GregorianCalendar cal = new GregorianCalendar();
  private List<ActivityPerson> personActivities = new ArrayList<ActivityPerson>();
  private List<PersonBusy> personBusy = new ArrayList<PersonBusy>();
  private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();
  
  
  public UserActivities()
  {
    main.add(new JScrollPane(activityCalendar), BorderLayout.CENTER);
    
    cal1.addCalendarEventProducer(this);
    cal2.addCalendarEventProducer(this);
    cal1.setDate(new Date());
    main.add(chkShowOnlyPersonActivities, BorderLayout.NORTH);
    
    EfestivalCache.getInstance().addCacheListener(this);
    
    DXCalendarGroup calendarGroup = new DXCalendarGroup(Arrays.asList(cal1, cal2));
    calendarGroup.addCalendarListener(this);
    JPanel pnlCalendars = new JPanel();
    pnlCalendars.add(cal1);
    pnlCalendars.add(cal2);
    activityCalendar.setRenderer(new Renderer());
    activityCalendar.addActivityCalendarListener(this);
    
    pnlCalendars.setLayout(new BoxLayout(pnlCalendars, BoxLayout.Y_AXIS));
    main.add(pnlCalendars, BorderLayout.WEST);   
    
    chkShowOnlyPersonActivities.addActionListener(this);
    chkShowOnlyPersonActivities.setBorder(new EmptyBorder(3, 2, 3, 2));
    
    // Project activities are loaded on a background thread so the constructor does not block on
    // the database. They are added to the list on the event thread, because the cache callbacks
    // and select() also change that list there.
    if (ProjectSelectionManager.getInstance().getOrdre() != null)
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            final List<Activity> list = DataObject.load(Activity.class, UserActivities.this, "select * from aktivitet where ordre_id = ? order by tid_fra",
              ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
            
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                activities.addAll(list);
                activityCalendar.fireChanged();
              }
            });
          }
          catch (DatabaseException e)
          {
            // This is called from the loader thread, not the event thread.
            GuiUtil.showError(e);
          }
        }
      }).start();
    }
  }
  
  @Override
  public boolean validateValues() throws DatabaseException
  {
    return true;
  }

  public String getName()
  {
    return "Aktiviteter";
  }
  
  public JComponent getComponent()
  {
    return main;
  }
  
  public void addCalendarCacheListener(CalendarEventListener l)
  {
    calendarEventListeners.add(l);
  }
  
  public void removeCalendarCacheListener(CalendarEventListener l)
  {
    calendarEventListeners.remove(l);
  }
  
  public void select(final Person object)
  {
    this.person = object;
    this.personActivities.clear();
    this.personFunctions.clear();
    this.personBusy.clear();
    model.setActivities(new ArrayList<CalendarActivity>());
    fireChange();
    
    if (object != null)
    {
      Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
      if (ordre != null)
      {
        // Functions and busy times are loaded on the calling thread. A failure shows an error and
        // the calendar is still rebuilt from whatever was loaded.
        try
        {
          personFunctions.addAll(DataObject.load(Function.class, 
            "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? " + 
            "and person_funksjon.funksjon_id = funksjon.id and (funksjon.inaktiv is null or funksjon.inaktiv is false)",
            object.getId()));
          personBusy.addAll(DataObject.load(PersonBusy.class, "select * from person_tilgjengelig where person_id = ? and status = 'opptatt'", object.getId()));
        }
        catch (DatabaseException e)
        {
          GuiUtil.showError(e);
        }

        // The calendar is rebuilt on the event thread. The runnable reads the field person, not
        // the argument, so if select() is called again before it runs, the newer person is used.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            personActivities.clear();
            List<ActivityPerson> personActivityList = EfestivalCache.getInstance().getActivities(person);
            if (personActivityList != null) personActivities.addAll(personActivityList);

            ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
            
            // If the checkbox is cleared, all project activities are shown as well. An activity
            // the person is assigned to is removed once, so it is not drawn twice, both plain and
            // as an ActivityPerson entry.
            if (!chkShowOnlyPersonActivities.isSelected())
            {
              activities.addAll(UserActivities.this.activities);
              
              // Remove any activities that are assigned to the current user
              for (int i = 0; i < personActivities.size(); i++)
              {
                ActivityPerson personActivity = personActivities.get(i);
                if (activities.contains(personActivity.getAktivitet())) activities.remove(personActivity.getAktivitet());
              }
            }
            
            activities.addAll(personActivities);
            activities.addAll(personBusy);
            model.setActivities(activities);
            
            fireChange();
            
            // Move the calendar to the first activity
            if (personActivities.size() > 0)
            {
              ActivityPerson personActivity = personActivities.get(0);
              cal1.setDate(personActivity.getStartDateTime());
            }
            else if (UserActivities.this.activities.size() > 0 && !chkShowOnlyPersonActivities.isSelected())
            {
              Activity activity = UserActivities.this.activities.get(0);
              cal1.setDate(activity.getActivityStart());
            }
          }
        });       
      }
    }        
  }
  
  public void saveValues() throws DatabaseException
  {
    // Ignored, cannot be edited    
  }

  public String getAdditionalInformation()
  {
    // This appears in the page title as the number of assigned activities, for example "(3)".
    return String.format("(%d)", personActivities.size());
  }

  public void setEfestivalWindow(EfestivalWindow main)
  {
    this.window = main;
  }

  public void cleanup()
  {
    
  }

  public void changed(Person source)
  {
    
  }

  private String getDetailHtml(CalendarActivity activity)
  {
    if (activity instanceof ActivityPerson)
    {
      ActivityPerson personActivity = (ActivityPerson) activity;
      String description = personActivity.getAktivitet().getNavn();
      return String.format("<html><body><b>%s</b><br>%s<br>(%s)<br>%s - %s</body></html>", description, personActivity.getAktivitet().getLokasjon(),
        personActivity.getFunksjon().getName(), timeFormat.format(activity.getActivityStart()), timeFormat.format(activity.getActivityEnd()));
    }
    
    if (activity instanceof Activity || activity instanceof PersonBusy)
    {
      CalendarActivity act = activity;
      return String.format("<html><body><b>%s</b><br>%s - %s</body></html>", act.getActivityDescription(),
        timeFormat.format(activity.getActivityStart()), timeFormat.format(activity.getActivityEnd()));
    }
    
    return null;
  }
  
  public boolean isChanged()
  {
    return false;
  }

  public void clearChanges()
  {
     
  }

  public void addChangeListener(ChangeListener l)
  {
    listeners.add(l);    
  }

  public void removeChangeListener(ChangeListener l)
  {
    listeners.remove(l);    
  }

  private void fireChange()
  {
    window.updateTitle(this);
  }

  /**
   * Tells the calendars which dates have events
   */
  public boolean hasEvent(Date d)
  {
    for (int i = 0; i < personActivities.size(); i++)
    {
      ActivityPerson personActivity = personActivities.get(i);
      if (Util.ensureDate(personActivity.getFraTid()).getTime() == d.getTime())
      {
        return true;
      }
    }

    for (int i = 0; i < personBusy.size(); i++) 
    {
      PersonBusy personActivity = personBusy.get(i);
      if (Util.ensureDate(personActivity.getActivityStart()).getTime() == d.getTime()) 
      {
        return true;
      }
    }
    
    if (!chkShowOnlyPersonActivities.isSelected())
    {
      for (int i = 0; i < activities.size(); i++)
      {
        Activity activity = activities.get(i);
        Date fra = activity.getTidFra();
        if (fra == null) continue;
        
        if (Util.ensureDate(fra).getTime() == d.getTime())
        {
          return true;
        }
      }
    }
    
    return false;
  }

  
  public Color getColor(Date d)
  {
    for (int i = 0; i < personActivities.size(); i++)
    {
      ActivityPerson personActivity = personActivities.get(i);
      if (Util.ensureDate(personActivity.getFraTid()).getTime() == d.getTime())
      {
        return Color.red;
      }
    }

    for (int i = 0; i < personBusy.size(); i++)
    {
      PersonBusy personActivity = personBusy.get(i);
      if (Util.ensureDate(personActivity.getActivityStart()).getTime() == d.getTime())
      {
        return Color.red;
      }
    }
    
    if (!chkShowOnlyPersonActivities.isSelected())
    {
      for (int i = 0; i < activities.size(); i++)
      {
        Activity activity = activities.get(i);
        Date fra = activity.getTidFra();
        if (fra == null) continue;
        
        if (Util.ensureDate(fra).getTime() == d.getTime())
        {
          return Color.gray;
        }
      }
    }
    
    return null;
  }

  public void calendarChanged(DXCalendar source, Date d, boolean unique)
  {
    // cal is moved one month forward but never read. Only model.setDate affects the display.
    cal.setTime(d);
    cal.add(Calendar.MONTH, 1);
    model.setDate(d);
    activityCalendar.scrollToFirstActivity();
  }

  public void objectsRemoved(final List<DataObject> objects)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        for (int i = 0; i < objects.size(); i++)
        {
          Activity activity = (Activity) objects.get(i);
          if (activities.contains(activity)) activities.remove(activity);
        }
        activityCalendar.fireChanged();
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
          Activity activity = (Activity) objects.get(i);
          activities.add(activity);
        }
        activityCalendar.fireChanged();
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
          Activity activity = (Activity) objects.get(i);
          int index = activities.indexOf(activity);
          if (index < 0) continue;
          
          Activity actUpdate = activities.get(index);
          actUpdate.update(activity);
        }
        activityCalendar.fireChanged();
      }
    });
  }

  public void connect() throws Exception
  {
    
  }

  public void disconnect()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        activities.clear();
      }
    });
  }

  public String getDescription()
  {
    return null;
  }

  public void activitySelected(DXActivityCalendar source, CalendarActivity activity)
  {
  
  }

  public void activityOpened(DXActivityCalendar source, CalendarActivity activity, int x, int y)
  {
    if (activity instanceof Activity)
    {
      ActivityAddChangePeriodDialog changePeriod = new ActivityAddChangePeriodDialog(this.person, (Activity) activity);
      changePeriod.display();      
    }
  }

  /**
   * Listen to changes on the activity cache
   */
  public void added(Object source, Object obj)
  {
    if (source instanceof Activity && obj instanceof ActivityPerson)
    {
      Person p = ((ActivityPerson) obj).getPerson();
      if (p.equals(person))
      {
        model.addActivity((ActivityPerson) obj);
      }
    }
    else if (obj instanceof PersonBusy && person != null && ((PersonBusy) obj).getPersonID() == person.getId())
    {
      model.addActivity((PersonBusy) obj);
    }
  }

  public void removed(Object source, Object activityPerson)
  {
    if (source instanceof Person) { }
    else if (activityPerson instanceof PersonBusy)
    {
      model.removeActivity((PersonBusy) activityPerson);
    }     
  }
  
  public void changed(Object source, Object dataObject)
  {
  
  }

  public void projectChanged(Ordre ordre)
  {
    select(person);
  }

  public void actionPerformed(ActionEvent e)
  {
    select(person);
  }

  private class ActivitiesDragAndDrop extends AbstractDragAndDrop
  {

    public ActivitiesDragAndDrop()
    {
      super(new DataFlavor[0], EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR);
    }

    @Override
    public boolean drop(Point location, DataFlavor flavor, Object data)
    {
      if (person == null) return false;
      
      // Transport activities are rejected even though they are Activity instances.
      if (flavor.equals(EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR) && data instanceof Activity && !(data instanceof TransportActivity))
      {
        Activity activity = (Activity) data;
        ActivityAddChangePeriodDialog change = new ActivityAddChangePeriodDialog(person, activity);
        change.display();
        return true;
      }

      return false;
    }

    @Override
    public Object drag(JComponent component, DataFlavor flavor)
    {
      return null;
    }    
  }
  
  private class Renderer extends DefaultActivityCalendarRenderer
  {
    
    @Override
    public JComponent getRenderer(CalendarActivity activity, boolean selected)
    {
      super.getRenderer(activity, selected);
      this.setIcon(null);
      String text = getDetailHtml(activity);
      this.setText(text);
      
      if (activity instanceof Activity)
      {
        this.setBackground(Color.lightGray);
        this.setForeground(Color.gray);
      }
      else if (activity instanceof PersonBusy)
      {
        this.setBackground(Color.red);
        this.setForeground(Color.white);        
      }
      
      return this;
    }
    
  }

}
