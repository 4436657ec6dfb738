package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Picks which of today's shows the station admits. Scans are then looked up only among those
 * shows (createShowConstraint); with none picked every show of the partner is allowed.
 */
public class SelectAllowShowsDialog implements ConnectionListener, ActionListener {
    private static SelectAllowShowsDialog instance;

    /**
     * Empty means every show is allowed. Guarded by this object's lock.
     */
    private List<Long> allowedShows = new ArrayList<Long>();
    private List<Show> shows = new ArrayList<Show>();
    private List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
    private JDialog dialog;
    private JButton btnOK;
    private JButton btnAll;

    private SelectAllowShowsDialog() {
    }

    public static synchronized SelectAllowShowsDialog getInstance() {
        if (instance == null) {
            instance = new SelectAllowShowsDialog();
        }
        return instance;
    }

    /**
     * SQL fragment for the admittance lookups, e.g. "and ixshow.frs_id in (12,15)", or "" when every
     * show is allowed.
     */
    public synchronized String createShowConstraint() {
        return createShowConstraint(allowedShows);
    }

    /**
     * The ids are Long values, so only numbers go into the SQL text. An empty list adds no
     * constraint.
     */
    static String createShowConstraint(List<Long> showIDs) {
        if (showIDs.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("and ixshow.frs_id in (");
        for (int i = 0; i < showIDs.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(showIDs.get(i).longValue());
        }
        return sb.append(")").toString();
    }

    public synchronized List<Long> getAllowedShows() {
        // A copy, so callers cannot change the allowed set.
        return new ArrayList<Long>(allowedShows);
    }

    /**
     * Loads today's shows and shows the dialog with the allowed ones ticked.
     */
    public void display() {
        try {
            // Only today's shows of the logged-in partner, ordered by time.
            shows = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ixshow.dato = curdate() order by ixshow.kl", Connection.getInstance().getPartner().getPartnerID());
        } catch (DatabaseException e) {
            MainFrame.showError(e.getMessage(), "Feil under henting av forestillinger", e);
            return;
        }
        dialog = new JDialog(MainFrame.getMainFrame(), "Velg forestillinger for innslipp", true);
        JPanel pnlShows = new JPanel();
        pnlShows.setBorder(new EmptyBorder(6, 6, 6, 6));
        btnOK = new JButton("OK");
        btnAll = new JButton("Alle");
        JButton btnCancel = new JButton("Avbryt");
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnAll);
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnAll.addActionListener(this);
        btnCancel.addActionListener(this);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(new JScrollPane(pnlShows), BorderLayout.CENTER);
        dialog.getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        checkBoxes.clear();
        // At least one row, so the "no shows" label has room.
        pnlShows.setLayout(new GridLayout(Math.max(shows.size(), 1), 1, 0, 4));
        if (shows.isEmpty()) {
            pnlShows.add(new JLabel("Ingen forestillinger i dag"));
        }
        // Reads allowedShows under the same lock as the writers.
        synchronized (this) {
            for (int i = 0; i < shows.size(); i++) {
                Show show = shows.get(i);
                JCheckBox box = new JCheckBox(TextUtil.formatTime(show.getTidspunkt()) + " " + show.getTittel(), allowedShows.contains(show.getShowID()));
                checkBoxes.add(box);
                pnlShows.add(box);
            }
        }
        dialog.pack();
        GuiUtil.center(dialog);
        dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            synchronized (this) {
                allowedShows.clear();
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isSelected()) {
                        // Index i of checkBoxes matches index i of shows, since both are filled in
                        // the same loop.
                        allowedShows.add(shows.get(i).getShowID());
                    }
                }
            }
        } else if (e.getSource() == btnAll) {
            synchronized (this) {
                // An empty list means every show, so "Alle" needs no ticks.
                allowedShows.clear();
            }
        }
        // Cancel only closes the dialog. The previous choice is kept.
        dialog.dispose();
    }

    /**
     * A new login starts with every show allowed.
     */
    public synchronized void connect() throws Exception {
        allowedShows.clear();
    }

    public synchronized void disconnect() {
        // Logout also clears, so no constraint outlives a login.
        allowedShows.clear();
    }

    public String getDescription() {
        return "Forestillinger for innslipp";
    }
}
