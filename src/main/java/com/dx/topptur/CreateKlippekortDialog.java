/*
 * Modal dialog that adds a klippekort for one person by linking them to an activity of a show. The
 * left list holds the connected partner's registration-enabled shows and the right list holds the
 * activities of the selected show. Both lists are filled by background threads that query the
 * database and hand their results to the event thread with invokeLater. Selecting a show triggers
 * ActivityModel.load. Every selection change re-checks whether OK may be pressed, which needs one
 * show and one activity. Call display() after construction.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CreateKlippekortDialog extends JDialog implements ActionListener, ListSelectionListener {
    /**
     * Remembers which show it was last asked to load, so late query results for an earlier show
     * can be dropped.
     */
    private ActivityModel activityModel;
    private JList lstActivities;
    private JList lstShows;

    private JButton btnOK;
    private JButton btnCancel;
    private Person person;

    public CreateKlippekortDialog(Person person) throws HeadlessException {
        // Modal and owned by the main frame, so display() blocks the caller until dispose() runs.
        super(GuiUtil.getMainFrame(), "Legg til klippekort", true);
        this.person = person;
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        JPanel pnlMain = new JPanel(new SplitLayout(true, 0.5f));
        activityModel = new ActivityModel();
        lstActivities = new JList(activityModel);
        lstShows = new JList();
        Renderer renderer = new Renderer();
        lstShows.setCellRenderer(renderer);
        lstActivities.setCellRenderer(renderer);
        pnlMain.add(new JScrollPane(lstShows), "LEFT");
        pnlMain.add(new JScrollPane(lstActivities), "RIGHT");

        content.add(pnlMain, BorderLayout.CENTER);
        content.add(new JLabel("<html><body>Velg år, velg deretter tur og trykk OK for å legge til klippekort</body></html>"), BorderLayout.NORTH);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnOK = new JButton("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);

        // OK starts disabled; valueChanged enables it once both a show and an activity are
        // selected.
        btnOK.setEnabled(false);
        lstShows.addListSelectionListener(this);
        lstActivities.addListSelectionListener(this);

        // The query runs off the event thread; only building and setting the list model is posted
        // back, as Swing components must be changed on the event thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Keeps only shows for the connected partner that have registrering true and a
                    // matching ixshow_sale row, newest date first.
                    final List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where ixshow.p_id = ? and ixshow.registrering is true and ixshow.frs_id = ixshow_sale.ixshow_id order by ixshow.dato desc", Connection.getInstance().getPartner().getPartnerID());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            DefaultListModel model = new DefaultListModel();
                            for (int i = 0; i < shows.size(); i++) {
                                Show show = shows.get(i);
                                model.addElement(show);
                            }
                            lstShows.setModel(model);
                        }
                    });
                } catch (DatabaseException e) {
                    // On failure the show list keeps its initial empty model, so OK can never
                    // become enabled.
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both OK and Cancel reach dispose(); only OK starts the insert.
        if (e.getSource() == btnOK) {
            // Selections are read here on the event thread and captured in finals, so the worker
            // never touches the lists, which may already be disposed when it runs.
            final Person person = this.person;
            final Activity activity = (Activity) lstActivities.getSelectedValue();
            final Show show = (Show) lstShows.getSelectedValue();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // tid_fra and tid_til are both the show's date merged with 13:00:00, so
                        // the row's interval starts and ends at 13:00 on that day.
                        Database.execute("insert into aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra, tid_til) values (?, ?, ?, ?, ?)",
                                person.getId(), activity.getId(),
                                TopTourConstants.DELTAKER_FUNKSJON_ID,
                                Util.merge(show.getDato(), Util.getTime("13:00:00")),
                                Util.merge(show.getDato(), Util.getTime("13:00:00")));
                        // Skipped if the insert throws, since the exception jumps straight to the
                        // error dialog.
                        DatabaseWatcher.getInstance().reload(TopTourHistoryEntry.class);
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }
        dispose();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Activities are reloaded only once the show selection settles, not once per intermediate
        // adjusting event.
        if (!e.getValueIsAdjusting()) {
            Object source = e.getSource();
            if (source == lstShows) {
                // A cleared show selection passes null, which empties the activity list without
                // querying.
                activityModel.load((Show) lstShows.getSelectedValue());
            }
        }
        // Runs on every event; because load empties the activity list first, changing the show
        // leaves OK disabled until an activity of the new show is picked.
        btnOK.setEnabled(lstShows.getSelectedValue() != null && lstActivities.getSelectedValue() != null);
    }

    public void display() {
        setSize(400, 300);
        GuiUtil.center(this);
        setVisible(true);
    }

    private class ActivityModel extends AbstractListModel {
        private ArrayList<Activity> data = new ArrayList<Activity>();
        private Show currentShow;

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void clear() {
            if (data.size() > 0) {
                // The last index is taken before clearing because size is 0 afterwards; three rows
                // fire intervalRemoved(0, 2), and an empty list fires nothing.
                int lastIndex = data.size() - 1;
                data.clear();
                fireIntervalRemoved(this, 0, lastIndex);
            }
        }

        public void put(List<Activity> activities) {
            // Replaces rather than appends; an empty argument leaves the model empty and fires
            // only the removal event, if any.
            clear();
            if (activities.size() > 0) {
                data.addAll(activities);
                fireIntervalAdded(this, 0, data.size() - 1);
            }
        }

        /**
         * Results of an earlier show's query may arrive after a later selection; they are
         * discarded unless their show is still the one last loaded.
         */
        public void load(final Show show) {
            clear();
            // Set before the query starts, so any result still in flight for an older show fails
            // the check below.
            currentShow = show;
            if (show != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ?", show.getShowID());
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // The check compares references: loading the same Show
                                    // instance twice lets both results through, and each one
                                    // replaces the list.
                                    if (show == currentShow) {
                                        put(activities);
                                    }
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }
    }

    private class Renderer extends DefaultListCellRenderer {
        /**
         * One calendar is reused for every Show cell; rendering happens on the event thread.
         */
        private GregorianCalendar cal = new GregorianCalendar();
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call applies selection colours and the focus border; only the text is
            // replaced afterwards, with the year for a Show and the name for anything else, cast
            // to Activity.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Show) {
                cal.setTime(((Show)value).getDato());
                setText(String.valueOf(cal.get(Calendar.YEAR)));
            } else {
                setText(((Activity)value).getNavn());
            }
            return this;
        }
    }
}
