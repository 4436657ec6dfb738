/*
 * Modal dialog to create, edit or delete the top-tour show held by TopTourShowManager, together
 * with its order, activities and prices. The constructor takes the manager's show and offers to
 * start afresh if that show's date has passed. It fills the date fields and URL from the show and
 * loads the price table in the background. OK then either creates every record or updates the
 * existing ones. Delete refuses when tickets exist. Each save or delete runs as a RunnableTask and
 * closes the dialog when it ends, failed or not.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.ShowConfiguration;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class CreateTopTourDialog extends JDialog implements ActionListener, ClipboardOwner {
    private JPanel main;
    private JButton btnOK;
    private JButton btnCancel;
    private JButton btnDelete;
    private JPanel pnlCategories;
    private JTextField txtUrl;
    private JButton btnCopyUrl;
    private DateTimeField2 dfStart;
    private DateTimeField2 dfFerdig;
    /**
     * The show being edited; null means OK creates a new top tour, and Delete is enabled only when
     * it is non-null.
     */
    private Show show;
    /**
     * Assigned on a background thread in the constructor; both OK paths save prices through it.
     */
    private SelectCategoryModel categoryModel;
    private DXTable table;

    public CreateTopTourDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Opprett ny topptur", true);
        // The components must exist before the show's values are copied into them below.
        $$$setupUI$$$();
        show = TopTourShowManager.getInstance().getShow();
        main.setBorder(new EmptyBorder(3, 3, 3, 3));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        // A show dated before now counts as past: Yes drops it so this dialog creates a new tour,
        // and No keeps editing the old one.
        if (show != null && show.getDato().before(new Date())) {
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Denne toppturen har vært, vil du opprette en ny?", "Opprette ny?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                show = null;
            }
        }
        if (show != null) {
            // The start field combines the show's date with its start time.
            dfStart.setDate(Util.merge(show.getDato(), show.getTidspunkt()));
            // Without a stored finished date, the finish field falls back to the show's own date
            // with its end time, making a one-day tour.
            if (show.getFinishedDate() == null) {
                dfFerdig.setDate(Util.merge(show.getDato(), show.getSlutt()));
            } else {
                dfFerdig.setDate(Util.merge(show.getFinishedDate(), show.getSlutt()));
            }
            setShowUrl(show);
        }
        // Copies whatever the URL field holds at click time; the dialog is the clipboard owner and
        // ignores losing ownership.
        btnCopyUrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit(). getSystemClipboard(). setContents(
                        new StringSelection(txtUrl.getText()),
                        CreateTopTourDialog.this
                );
            }
        });
        btnDelete.setEnabled(show != null);
        table = new DXTable();
        pnlCategories.add(new StripedScrollPane(table));
        // SelectCategoryModel is built off the event thread because it can throw
        // DatabaseException. The table binding and select(show), with show possibly null, are
        // posted to the event thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    categoryModel = new SelectCategoryModel(null);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.setModel(categoryModel);
                            categoryModel.configureTable(table);
                            categoryModel.select(show);
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        btnDelete.addActionListener(this);
    }

    /**
     * Fills the URL field with the participant page link, built from the connected partner's ID
     * and the show's ID, both formatted as integers.
     */
    private void setShowUrl(Show show) {
        txtUrl.setText(String.format("https://pay.tickets.example/eb_deltaker.php?p_id=%d&frs_id=%d", Connection.getInstance().getPartner().getPartnerID(), show.getShowID()));
    }

    public void display() {
        setSize(550, 400);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Any source other than Cancel or OK is treated as Delete.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) {
            dispose();
        } else if (e.getSource() == btnOK) {
            if (show == null) {
                // Create path. The steps run in this order because later ones need IDs from
                // earlier saves: first the order, then the show pointing at it, then activities
                // and prices pointing at the show.
                new RunnableDialog(this, "Oppretter topptur", "Oppretter topptur", new RunnableTask() {
                    public void run() {
                        try {
                            Date now = new Date();
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(now);
                            int year = cal.get(Calendar.YEAR);
                            // The title uses the current year, not the start field's year, so a
                            // tour created in one year for the next still carries this year's
                            // number.
                            String title = String.format("Topptur %d", year);
                            Ordre ordre = DataObject.create(Ordre.class);
                            ordre.setFrom(Util.ensureDate(dfStart.getDate()));
                            // The order runs from the start date to the day after the finish date,
                            // so a finish day D gives an end of D+1 and the whole finish day is
                            // covered.
                            ordre.setTo(Util.add(Util.ensureDate(dfFerdig.getDate()), Calendar.DATE, 1));
                            ordre.setName(title);
                            ordre.save();
                            Show show = new Show(Util.ensureDate(dfStart.getDate()));
                            show.setTidspunkt(Util.ensureTime(dfStart.getDate()));
                            show.setFinishedDate(Util.ensureDate(dfFerdig.getDate()));
                            show.setSlutt(Util.ensureTime(dfFerdig.getDate()));
                            // Sale start is derived from now, passed through Util.nullOut for
                            // hour, minute, second and millisecond in turn.
                            Date start = Util.nullOut(now, Calendar.HOUR);
                            start = Util.nullOut(start, Calendar.MINUTE);
                            start = Util.nullOut(start, Calendar.SECOND);
                            start = Util.nullOut(start, Calendar.MILLISECOND);
                            show.setStartSalg(start);
                            // create() comes before the remaining fields and save(); the URL and
                            // the activities read getShowID() only after both have run.
                            show.create();
                            show.setTittel(title);
                            show.setRegistration(true);
                            show.setSal("Bodø");
                            show.setHeading("BOT");
                            show.setKladd(false);
                            show.setTotalt(10000);
                            show.setOrdreID(ordre.getOrdreID());
                            show.save();
                            // Set after save(), on the in-memory show that categoryModel receives
                            // below.
                            show.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
                            setShowUrl(show);
                            // Three activities, named 3 topper, 7 topper and Brutt, are each tied
                            // to the order and, through frs_id, to the show.
                            // CreateKlippekortDialog lists exactly the aktivitet rows with this
                            // frs_id.
                            Activity treeTopTour = new Activity();
                            treeTopTour.setOrdreId(ordre.getOrdreID());
                            treeTopTour.create();
                            treeTopTour.setFrsId(show.getShowID());
                            treeTopTour.setNavn("3 topper");
                            Activity sevenTopTour = new Activity();
                            sevenTopTour.setOrdreId(ordre.getOrdreID());
                            sevenTopTour.create();
                            sevenTopTour.setFrsId(show.getShowID());
                            sevenTopTour.setNavn("7 topper");
                            Activity brutt = new Activity();
                            brutt.setOrdreId(ordre.getOrdreID());
                            brutt.create();
                            brutt.setFrsId(show.getShowID());
                            brutt.setNavn("Brutt");
                            treeTopTour.save();
                            sevenTopTour.save();
                            brutt.save();
                            // Price rows are written for the new show.
                            categoryModel.setShow(show);
                            categoryModel.save();  
                            // Stores paamelding = true in the new show's configuration.
                            ShowConfiguration configuration = new ShowConfiguration(show);
                            configuration.setValue("paamelding", true);
                            configuration.save();
                            // Makes the new show the manager's current one, so the next
                            // CreateTopTourDialog opens it for editing.
                            TopTourShowManager.getInstance().setShow(show);
                        } catch (Exception e) {
                            GuiUtil.showError(e);
                        }
                        CreateTopTourDialog.this.dispose();
                    }
                }, true);
            } else {
                // The past-date check uses the stored date, not the edited start field; answering
                // No returns with the dialog still open.
                if (show.getDato().before(new Date())) {
                    if (JOptionPane.showConfirmDialog(this, "Denne toppturen har allerede vært, er du HELT sikker på at du vil endre på denne???", "SIKKER?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                new RunnableDialog(this, "Lagrer", "Lagrer topptur", new RunnableTask() {
                    public void run() {
                        try {
                            Date date = Util.ensureDate(dfStart.getDate());
                            // Looks up the order by the show's order ID; if no row comes back, the
                            // order is left alone and only the show is updated.
                            List<Ordre> ordreList = DataObject.load(Ordre.class, "select * from ordre where id = ?", show.getOrdreID());
                            if (ordreList != null) {
                                if (ordreList.size() > 0) {
                                    Ordre ordre = ordreList.get(0);
                                    ordre.setFrom(date);
                                    // As on creation, the order runs to one day after the finish
                                    // date, so the finish day itself is included.
                                    ordre.setTo(Util.add(Util.ensureDate(dfFerdig.getDate()), Calendar.DATE, 1));
                                    ordre.save();
                                }
                            }
                            // The show's date and times are overwritten from the two fields, the
                            // same way the create path sets them.
                            show.setDato(date);
                            show.setTidspunkt(Util.ensureTime(dfStart.getDate()));
                            show.setFinishedDate(Util.ensureDate(dfFerdig.getDate()));
                            show.setSlutt(Util.ensureTime(dfFerdig.getDate()));
                            show.save();
                            // Saves the price edits made in the table.
                            categoryModel.save();
                        } catch (Exception e) {
                            GuiUtil.showError(e);
                        }
                        CreateTopTourDialog.this.dispose();
                    }
                }, true);
            }
        } else { // delete
            // Delete path, only reachable with a non-null show because the button is disabled
            // otherwise.
            new RunnableDialog(this, "Sletter", "Sletter topptur", new RunnableTask() {
                public void run() {
                    try {
                        // Any sold ticket blocks deletion, and the dialog then closes without
                        // deleting anything.
                        int tickets = Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID());
                        if (tickets > 0) {
                            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det er solgt billetter på denne toppturen. Kan ikke slettes.", "Kan ikke slette", JOptionPane.ERROR_MESSAGE);
                        } else {
                            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig slette topptur?", "Slette", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                                // Dependent rows are deleted first: the order, the show's
                                // activities and its prices, and only then the show itself.
                                Database.execute("delete from ordre where id = ?", show.getOrdreID());
                                Database.execute("delete from aktivitet where frs_id = ?", show.getShowID());
                                Database.execute("delete from ixshow_prices where show_id = ?", show.getShowID());
                                show.delete();
                                TopTourShowManager.getInstance().connect();
                            }
                        }
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                    CreateTopTourDialog.this.dispose();
                }
            }, true);
        }
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Builds the dialog's form components and layout.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // The main grid has six columns and eight rows. Dates sit in row 1 across columns 2 to 4,
        // the URL field and copy button in row 3, and the price panel in row 6, the only growing
        // row. The buttons sit in row 8, right-aligned across columns 1 and 2.
        main.setLayout(new FormLayout("fill:d:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:p:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel buttonPanel;
        buttonPanel = new JPanel();
        // OK sits in column 1 and Avbryt in column 3; a fixed 10px column 5, plus the gaps around
        // it, sets Slett in column 7 apart from them.
        buttonPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:10px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(buttonPanel, new CellConstraints(1, 8, 2, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        buttonPanel.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        buttonPanel.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnDelete = new JButton();
        btnDelete.setText("Slett");
        buttonPanel.add(btnDelete, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlCategories = new JPanel();
        pnlCategories.setLayout(new BorderLayout(0, 0));
        main.add(pnlCategories, new CellConstraints(1, 6, 4, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        // The constructor adds the category table inside this titled panel.
        pnlCategories.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Priser", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel datePanel;
        datePanel = new JPanel();
        datePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow"));
        main.add(datePanel, new CellConstraints(2, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        datePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dato og klokkeslett", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        dfStart = new DateTimeField2();
        // Labels sit in column 1 and fields in column 3, with start on row 1 and finish on row 3.
        datePanel.add(dfStart, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel startLabel;
        startLabel = new JLabel();
        startLabel.setText("Start");
        datePanel.add(startLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel finishLabel;
        finishLabel = new JLabel();
        finishLabel.setText("Ferdig");
        datePanel.add(finishLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFerdig = new DateTimeField2();
        datePanel.add(dfFerdig, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtUrl = new JTextField();
        main.add(txtUrl, new CellConstraints(2, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCopyUrl = new JButton();
        btnCopyUrl.setText("Kopier");
        main.add(btnCopyUrl, new CellConstraints(4, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the panel that the constructor places at the center of the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
