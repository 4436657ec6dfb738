/*
 * Builds an internal frame that lists performances either as a calendar view or as a table, with a
 * detail panel below and a toolbar of actions beside a dockable column of three small calendars.
 * Both views report their selection changes to this frame, which passes settled events on to its
 * own listeners, and every ShowContainer query is answered by whichever view is currently shown.
 * Stored settings choose the starting view and whether the calendar column starts docked. On
 * connect the main calendar moves to today and shows for the other two calendars' dates are
 * requested from ShowCache.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.backend.actions.CopyAction;
import com.dx.ebillett.backend.actions.CopyLinkAction;
import com.dx.ebillett.backend.actions.EditAction;
import com.dx.ebillett.backend.actions.NewAction;
import com.dx.ebillett.backend.actions.PostSaleAction;
import com.dx.ebillett.backend.actions.RemoveAction;
import com.dx.ebillett.backend.actions.UploadLogoAction;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.SplitDockPanel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.ToolbarPanel;
import com.dx.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowPickGui extends DXInternalFrame implements ConnectionListener, ShowContainer, ListSelectionListener {

    private ShowTable showTable;
    /**
     * Calendar-style view of shows; its model is fed date changes from the calendar group further
     * down.
     */
    private ShowCalendar activityCalendar = new ShowCalendar();

    private DXCalendar cal1 = new DXCalendar(false);
    private DXCalendar cal2 = new DXCalendar(false);

    private static final String CALENDAR_CARD = "calendar";
    private static final String LIST_CARD = "list";

    private CardLayout cardLayout = new CardLayout();
    private JPanel showPanel = new JPanel(cardLayout);

    /**
     * The visible view, either showTable or activityCalendar; all selection queries go through it,
     * so it must change together with the shown card.
     */
    private ShowContainer currentContainer;

    /**
     * Listeners that receive relayed selection events; the detail panel built in the constructor
     * registers itself here.
     */
    private ArrayList<ListSelectionListener> showContainerListeners = new ArrayList<ListSelectionListener>();

    public static final String CALENDAR_VIEW_KEY = "calendar-view";

    private DXCalendarGroup calendarGroup;
    private DXCalendar calendar;

    public ShowPickGui() {
        super("Forestillinger", true, false, true, false);

        Connection.getInstance().addConnectionListener(this);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        calendar = new DXCalendar(true);
        // Groups the main calendar with cal1 and cal2 so one object can be handed to ShowTable and
        // carry calendar events to the activity calendar model.
        calendarGroup = new DXCalendarGroup(Arrays.asList(calendar, cal1, cal2));


        JPanel pnlCalendars = new JPanel();

        JPanel main = new JPanel(new BorderLayout());

        SplitDockPanel centerPanel = new SplitDockPanel(pnlCalendars, main, 3, 1);

        // When the "calendar-docked" setting is true, the panel holding the three calendars starts
        // in its closed state.
        if (Settings.getInstance().getValueAsBoolean("calendar-docked", false)) {
            centerPanel.close();
        }

        showTable = new ShowTable(calendarGroup, centerPanel);
        showTable.addListSelectionListener(this);

        activityCalendar.addListSelectionListener(this);

        JScrollPane pane = new StripedScrollPane(showTable);

        calendar.setOpaque(true);
        calendar.setBackground(Color.white);
        cal1.setOpaque(true);
        cal1.setBackground(Color.white);
        cal2.setOpaque(true);
        cal2.setBackground(Color.white);

        // The cast requires the activity calendar's model to be a ShowCalendarModel; any other
        // model fails here with a ClassCastException while the frame is built.
        calendarGroup.addCalendarListener((ShowCalendarModel) activityCalendar.getCalendarModel());

        showPanel.add(new JScrollPane(activityCalendar), CALENDAR_CARD);
        showPanel.add(pane, LIST_CARD);

        main.add(showPanel, BorderLayout.CENTER);
        // The detail panel registers with this frame rather than with one view, so it follows
        // whichever view is current after a switch.
        main.add(new ShowDetailPanel(this), BorderLayout.SOUTH);

        // With the setting absent the default false applies, so the frame opens on the table view.
        if (Settings.getInstance().getValueAsBoolean(CALENDAR_VIEW_KEY, false)) {
            cardLayout.show(showPanel, CALENDAR_CARD);
            currentContainer = activityCalendar;
        } else {
            cardLayout.show(showPanel, LIST_CARD);
            currentContainer = showTable;
        }

        pnlCalendars.setLayout(new VerticalFlowLayout());
        pnlCalendars.add(calendar);
        pnlCalendars.add(cal1);
        pnlCalendars.add(cal2);



        ToolbarPanel toolbarPanel = new ToolbarPanel(centerPanel);

        NewAction newAction = GenericAction.loadAction(NewAction.class);
        newAction.configure(this);
        toolbarPanel.add(newAction);

        RemoveAction removeAction = GenericAction.loadAction(RemoveAction.class);
        removeAction.setContainer(this);
        toolbarPanel.add(removeAction);

        EditAction editAction = GenericAction.loadAction(EditAction.class);
        editAction.setContainer(this);
        toolbarPanel.add(editAction);

        CopyAction copyAction = GenericAction.loadAction(CopyAction.class);
        copyAction.setContainer(this);
        toolbarPanel.add(copyAction);

        toolbarPanel.addSeparator();

        CopyLinkAction copyLinkAction = GenericAction.loadAction(CopyLinkAction.class);
        copyLinkAction.setContainer(this);
        toolbarPanel.add(copyLinkAction);

        UploadLogoAction uploadLogoAction = GenericAction.loadAction(UploadLogoAction.class);
        uploadLogoAction.setShowTable(this);
        toolbarPanel.add(uploadLogoAction);

        toolbarPanel.addSeparator();

        // Created with a plain constructor, unlike the other actions, which come from
        // GenericAction.loadAction.
        PostSaleAction postSaleAction = new PostSaleAction();
        postSaleAction.setShowTable(this);
        toolbarPanel.add(postSaleAction);

        toolbarPanel.addSeparator();

        content.add(toolbarPanel, BorderLayout.CENTER);

        // All three calendars take their events from the same shared ShowCache instance.
        calendar.addCalendarEventProducer(ShowCache.getInstance());
        cal1.addCalendarEventProducer(ShowCache.getInstance());
        cal2.addCalendarEventProducer(ShowCache.getInstance());

        display(750, 570);
    }

    public void connect() throws Exception {
        // Only the main calendar gets today's date; the two fetches then request shows for
        // whatever dates cal1 and cal2 hold at this point.
        calendar.setDate(new Date());


        ShowCache.getInstance().getShows(cal1.getDate());
        ShowCache.getInstance().getShows(cal2.getDate());
    }

    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }

    public Show getSelectedShow() {
        return currentContainer.getSelectedShow();
    }

    public List<Show> getSelectedShows() {
        return currentContainer.getSelectedShows();
    }

    public int[] getSelectedShowCount() {
        return currentContainer.getSelectedShowCount();
    }

    public Show getShowAt(int index) {
        return currentContainer.getShowAt(index);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        showContainerListeners.add(listener);
    }

    /**
     * Events from both views land here; adjusting events are dropped so listeners only react to
     * the final selection.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            for (int i = 0; i < showContainerListeners.size(); i++) {
                showContainerListeners.get(i).valueChanged(e);
            }
        }
    }

    public DXCalendarGroup getCalendarGroup() {
        return calendarGroup;
    }

    public ShowContainer getShowContainer() {
        return currentContainer;
    }

    /**
     * The table selection is cleared before currentContainer changes, so any event raised by the
     * clearing is read against the table; the calendar selection is set afterwards, so events it
     * raises are read against the calendar.
     */
    public void showCalendar() {
        cardLayout.show(showPanel, CALENDAR_CARD);

        Show show = showTable.getSelectedShow();
        showTable.setSelectedShow(null);

        currentContainer = activityCalendar;
        activityCalendar.setSelectedShow(show);
    }

    /**
     * Mirror of showCalendar: the calendar selection is cleared while it is still current, then
     * the show is selected in the table once it has become current.
     */
    public void showTable() {
        cardLayout.show(showPanel, LIST_CARD);

        Show show = activityCalendar.getSelectedShow();
        activityCalendar.setSelectedShow(null);

        currentContainer = showTable;
        showTable.setSelectedShow(show);
    }
}
