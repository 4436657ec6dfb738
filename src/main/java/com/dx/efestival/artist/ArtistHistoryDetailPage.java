/*
 * Shows, as a read-only detail page, the projects an artist has been linked to through
 * artist_prosjekt, in a table of year, project name, start date and end date. select passes the
 * artist to the inner Model. The model clears its rows, runs the query on a new thread and adds
 * the result on the event thread. It refreshes the window title before and after the query, so the
 * row count from getAdditionalInformation stays current. The page holds no edits, so the save,
 * validate, change-tracking and listener methods do nothing. setEfestivalWindow must be called
 * before select, because load uses the window.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ArtistHistoryDetailPage extends JPanel implements DetailPage<Artist> {

    private EfestivalWindow window;
    private Model model = new Model();

    public ArtistHistoryDetailPage() {
        super(new BorderLayout());

        // Headers and widths follow the column order of Model.getValueAt: year, project, from and
        // to.
        DXTable table = new DXTable(model);
        table.configureColumn(0, "\u00c5r", 40);
        table.configureColumn(1, "Prosjekt", 200);
        table.configureColumn(2, "Fra", 80);
        table.configureColumn(3, "Til", 80);
        add(new StripedScrollPane(table), BorderLayout.CENTER);
    }

    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Historikk";
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * A null artist only empties the table and updates the title; no query is started.
     */
    public void select(Artist artist) {
        model.load(artist);
    }

    public void saveValues() throws DatabaseException {
    }

    public String getAdditionalInformation() {
        // Shown after the page name, for example "(3)" when three projects are listed. It reads
        // the rows present at call time, which is why load updates the title again once the rows
        // arrive.
        return String.format("(%d)", model.getRowCount());
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    public boolean isChanged() {
        return false;
    }

    public void clearChanges() {
    }

    public void addChangeListener(ChangeListener listener) {
    }

    public void removeChangeListener(ChangeListener listener) {
    }

    public void cleanup() {
    }

    public void changed(Artist object) {

    }

    /**
     * Rows are the Ordre projects of one artist. The calendar and date format are fields because
     * getValueAt uses them for every cell.
     */
    private class Model extends DXAbstractTableModel<Ordre> {

        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        private GregorianCalendar cal = new GregorianCalendar();
        /**
         * Counts calls to load; only the most recent load may fill the rows. Touched only on the
         * event thread.
         */
        private int loadCount = 0;

        public void load(final Artist artist) {
            // Incremented before clear, so a load still running from an earlier select sees a
            // different count and drops its rows.
            final int thisLoad = ++loadCount;
            clear();
            // The title is refreshed at once, so it shows (0) while the query runs.
            window.updateTitle(ArtistHistoryDetailPage.this);
            if (artist != null) {
                // The query runs off the event thread so the table stays responsive while it waits
                // on the database.
                new Thread(new Runnable() {
                    public void run() {
                        Query query;
                        // When a project is open, leave it out of the artist's history
                        if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                            query = new Query("select ordre.* from ordre, artist_prosjekt where artist_prosjekt.artist_id = ? and artist_prosjekt.prosjekt_id = ordre.id and ordre.id != ?", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
                        } else {
                            // artist_prosjekt.prosjekt_id is matched against ordre.id, so each
                            // project in the history is an ordre row.
                            query = new Query("select ordre.* from ordre, artist_prosjekt where artist_prosjekt.artist_id = ? and artist_prosjekt.prosjekt_id = ordre.id", artist.getId());
                        }
                        try {
                            // The row list is built once per load. If select() is called again
                            // before this finishes, only the newest load appends its rows.
                            final List<Ordre> projects = DataObject.load(Ordre.class, query.sql, query.args);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (thisLoad != loadCount) {
                                        return;
                                    }
                                    addAll(projects);
                                    // A second title refresh shows the final count once the rows
                                    // are in.
                                    window.updateTitle(ArtistHistoryDetailPage.this);
                                }
                            });
                        } catch (DatabaseException e) {
                            // On failure no rows are added, and the title keeps the (0) set at the
                            // start of load.
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public int getColumnCount() {
            return 4;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ordre ordre = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The shared calendar is set to the project's start date on each call and its
                    // YEAR field is returned, so column 0 is the start year.
                    cal.setTime(ordre.getFrom());
                    return cal.get(Calendar.YEAR);
                case 1:
                    return ordre.getName();
                case 2:
                    return dateFormat.format(ordre.getFrom());
                // Column 3, and any higher index, falls through to the end date.
                default:
                    return dateFormat.format(ordre.getTo());
            }
        }

    }
}
