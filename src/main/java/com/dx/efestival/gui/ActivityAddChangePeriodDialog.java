/*
 * Shows a modal form for assigning a person to an activity with a chosen function, a from/to
 * period and a fee, then stores that assignment. The constructor builds the form and prefills the
 * period from the activity. display() shows the dialog and queues a task that loads the person's
 * functions and the activity's functions, fills the combo box and picks a default. Picking a
 * function in the combo runs validateActivity(), which rebuilds the message list shown in the
 * label and enables or disables OK. Pressing OK saves the assignment, may add a function and
 * project link for the person, and reloads the shared caches.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DateTimeField2;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Serves as its own listener for the OK and Cancel buttons; the combo box has a separate anonymous
 * listener.
 */
public class ActivityAddChangePeriodDialog extends JDialog implements ActionListener {
    private JPanel mainPanel;
    private DateTimeField2 dfFrom;
    private DateTimeField2 dfTo;
    private JComboBox cmbFunction;
    private JButton btnOK;
    private JButton btnCancel;
    private JLabel lblMessage;
    private NumberTextField nbrFee;

    /**
     * One line in the message panel: a severity plus the text shown next to its icon.
     */
    private class MessageEntry {
        ActivityAddSupport.Status status;

        public MessageEntry(ActivityAddSupport.Status status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * Maps severity to an icon file name: ERR gives error.png, OK gives ok.png, and any other
         * value, such as WARN, falls through to warn.png.
         */
        public String getIcon() {
            switch (status) {
                case ERR:
                    return "error.png";

                case OK:
                    return "ok.png";
            }
            return "warn.png";
        }

        String message;
    }

    /**
     * Status is shared by the combo listener, validateActivity() and the load task in display();
     * it decides whether OK is enabled.
     */
    private Person person;
    private Activity activity;
    private ArrayList<MessageEntry> messages;
    private ActivityAddSupport.Status status;
    /**
     * Function holds the activity function chosen so far; it is set by the load task or by the
     * confirm branch of the combo listener, and read by validateActivity().
     */
    private ActivityFunction function;
    /**
     * PersonFunctions is filled by the load task before the combo gets its model, so by the time a
     * selection fires the combo listener, contains() has a list to check.
     */
    private List<Function> personFunctions;

    public ActivityAddChangePeriodDialog(Person person, Activity activity) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Legg til " + activity.getNavn(), true);
        // The components must be built first, since every line below uses them.
        this.$$$setupUI$$$();
        messages = new ArrayList<MessageEntry>();
        status = ActivityAddSupport.Status.OK;

        this.person = person;
        this.activity = activity;

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        // The period fields start as the activity's own start and end times; the user may narrow
        // them before saving.
        Date fra = activity.getTidFra();
        Date til = activity.getTidTil();

        dfFrom.setDate(fra);
        dfTo.setDate(til);

        btnOK.setEnabled(false); // Enable based on validation

        nbrFee.setType(NumberTextField.LONG_NUMBER);

        // Setting the model or a selection fires this listener too, so it also runs when display()
        // selects the default entry.
        cmbFunction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ActivityFunction activityFunction = (ActivityFunction) cmbFunction.getSelectedItem();
                if (activityFunction != null) {
                    Function function = activityFunction.getFunksjon();
                    // An entry counts as acceptable when its function is not mandatory or the
                    // person already has it; otherwise the user must confirm picking an
                    // unqualified function.
                    if (!function.mustHave() || personFunctions.contains(function)) {
                        status = ActivityAddSupport.Status.OK;
                        validateActivity();
                        return;
                    } else {
                        if (JOptionPane.showConfirmDialog(ActivityAddChangePeriodDialog.this,
                            String.format("%s %s er ikke satt til å kunne inneha denne funksjonen. Vil du fortsette?",
                                    person.getFirstName(), person.getLastName()),
                                    "Ikke kvalifisert", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                            ActivityAddChangePeriodDialog.this.function = activityFunction;
                            validateActivity();
                            return;
                        } else {
                            // Declining clears the selection and keeps OK off, so an unqualified
                            // function can only be kept through the confirm prompt.
                            cmbFunction.setSelectedItem(null);
                            btnOK.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Renders every message as one row of an HTML table, with the severity icon in the first cell
     * and the text in the second, both top-aligned. With no messages the label gets an empty
     * table, which clears what was shown.
     */
    private void updateWarningLabel() {
        String message = "<html><body><table>";

        for (int i = 0; i < messages.size(); i++) {
            MessageEntry entry = messages.get(i);
            message += String.format("<tr><td valign=\"top\"><img src=\"memimg://classloader/dx/%s\"></td><td valign=\"top\">%s</td></tr>",
                    entry.getIcon(), entry.message);
        }
        message += "</table></body></html>";
        lblMessage.setText(message);
    }

    /**
     * Rebuilds the messages from scratch on each call, so earlier results never pile up.
     */
    private void validateActivity() {
        messages.clear();

        if (function != null) {
            status = ActivityAddSupport.Status.OK;
        } else {
            messages.add(new MessageEntry(ActivityAddSupport.Status.ERR, String.format("%s %s er ikke kvalifisert til å inneha noen av funksjonene", person.getFirstName(), person.getLastName())));
        }

        // Check if this person has any overlapping activities
        List<CalendarActivity> overLapping = ActivityAddSupport.getOverlappingActivities(person, activity);
        // An overlap adds only a WARN entry; OK stays tied to the status field, so a busy person
        // can still be added.
        if (overLapping != null && overLapping.size() > 0) {
            messages.add(new MessageEntry(ActivityAddSupport.Status.WARN, String.format("%s %s er opptatt i perioden, sjekk tidspunkt", person.getFirstName(), person.getLastName())));
        }
        updateWarningLabel();
        btnOK.setEnabled(status == ActivityAddSupport.Status.OK);
    }

    /**
     * Folds the message list into one severity where ERR beats WARN and WARN beats OK. For
     * example, [WARN, ERR, WARN] gives ERR and [WARN] gives WARN; an empty list gives OK.
     */
    private ActivityAddSupport.Status getStatus() {
        ActivityAddSupport.Status status = ActivityAddSupport.Status.OK;
        for (int i = 0; i < messages.size(); i++) {
            MessageEntry entry = messages.get(i);
            if (entry.status == ActivityAddSupport.Status.ERR) {
                status = ActivityAddSupport.Status.ERR;
            } else if (entry.status == ActivityAddSupport.Status.WARN && status != ActivityAddSupport.Status.ERR) {
                status = ActivityAddSupport.Status.WARN;
            }
        }
        return status;
    }

    /**
     * A modal setVisible(true) blocks until the dialog closes, so the data load is queued with
     * invokeLater; it then runs while the dialog is already on screen.
     */
    public void display() {
        setSize(450, 220);
        GuiUtil.center(this);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new RunnableDialog(ActivityAddChangePeriodDialog.this, "Vent litt", "Leser data", new RunnableTask() {
                    @Override
                    public void run() {
                        try {
                            // Only functions linked to this person through person_funksjon are
                            // loaded, and inactive ones are skipped.
                            personFunctions =
                                    DataObject.load(Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.funksjon_id = funksjon.id and (funksjon.inaktiv is null or funksjon.inaktiv is false)",
                                            person.getId());
                            List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class,
                                    ActivityFunction.DEFAULT_SQL + " and akt.id = ?", Connection.getInstance().getPartner().getPartnerID(), activity.getId());

                            ActivityFunction[] functions = new ActivityFunction[activityFunctions.size()];
                            ActivityFunction maybeFunction = null;

                            int selectIndex = -1;
                            // An entry the person holds sets function and the index to select.
                            // Otherwise the first non-mandatory entry is kept as a fallback. For
                            // example, with [X mandatory and not held, Y optional, Z optional], X
                            // is skipped, Y becomes the fallback at index 1, and Z is ignored
                            // because a fallback already exists.
                            for (int i = 0; i < activityFunctions.size(); i++) {
                                ActivityFunction activityFunction = activityFunctions.get(i);
                                functions[i] = activityFunction;
                                if (personFunctions.contains(activityFunction.getFunksjon())) {
                                    function = activityFunction;
                                    selectIndex = i;
                                } else if (maybeFunction == null && !activityFunction.getFunksjon().mustHave()) {
                                    maybeFunction = activityFunction;
                                    selectIndex = i;
                                }
                            }

                            // Without a held function the fallback is used; if there is no
                            // fallback either, the person can fill none of the functions and an
                            // ERR message is queued.
                            if (function == null) {
                                if (maybeFunction != null) {
                                    function = maybeFunction;
                                } else {
                                    status = ActivityAddSupport.Status.ERR;
                                    messages.add(new MessageEntry(ActivityAddSupport.Status.ERR, String.format("%s %s er ikke kvalifisert til å inneha noen av funksjonene", person.getFirstName(), person.getLastName())));
                                }
                            }
                            // Setting the model and then the selection fires the combo listener,
                            // which can run validateActivity() before the label and button are
                            // updated below.
                            cmbFunction.setModel(new DefaultComboBoxModel<ActivityFunction>(functions));
                            if (selectIndex >= 0) {
                                cmbFunction.setSelectedIndex(selectIndex);
                            } else {
                                // With nothing to select, the combo stays empty, so the user must
                                // pick an entry and pass through the listener's checks.
                                cmbFunction.setSelectedItem(null);
                            }
                            updateWarningLabel();
                            // The final button state comes from the collected messages, where only
                            // ERR disables OK.
                            btnOK.setEnabled(getStatus() != ActivityAddSupport.Status.ERR);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }, true);
            }
        });

        setVisible(true);
    }

    /**
     * Reads the combo's current selection rather than the function field, so the saved function is
     * whatever entry is shown.
     */
    public Function getFunction() {
        return ((ActivityFunction) cmbFunction.getSelectedItem()).getFunksjon();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only OK does any work; every action, Cancel included, ends in dispose() below.
        if (e.getSource() == btnOK) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Knytter til aktivitet", "Knytter person til aktivitet",
                    new RunnableTask() {
                        @Override
                        public void run() {
                            try {
                                Date from = getFrom();
                                Date to = getTo();
                                Function function = getFunction();
                                // The new row is keyed by person, activity, function and start
                                // time; the end time, the linked objects and the fee are set
                                // before save().
                                ActivityPerson activityPerson = DataObject.create(ActivityPerson.class, person.getId(), activity.getId(), function.getId(), from);
                                activityPerson.setTilTid(to);
                                activityPerson.setPerson(person);
                                activityPerson.setFunksjon(function);
                                activityPerson.setAktivitet(activity);
                                Number fee = nbrFee.getValue();
                                // An empty fee field is stored as 0.
                                activityPerson.setFee(fee != null ? fee.longValue() : 0);
                                activityPerson.save();

                                // If the user confirmed a mandatory function the person lacked,
                                // the person is given that function here, so the same check passes
                                // next time.
                                if (function.mustHave() && !personFunctions.contains(function)) {
                                    Database.execute("insert into person_funksjon (person_id,funksjon_id) values (?,?)", person.getId(), function.getId());
                                    EfestivalCache.getInstance().reloadActivityPersons();
                                }
                                // Need to attach this person to the project
                                long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
                                // The link to the currently selected project is inserted only when
                                // the check reports no existing row, so repeated assignments do
                                // not add duplicate links.
                                if (Database.isEmpty("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), ordreID)) {
                                    Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), ordreID);
                                }
                                // The caches are reloaded after every save, since the assignment,
                                // the project link and the person's functions may all have
                                // changed.
                                EfestivalCache.getInstance().reloadActivityPersons();
                                EfestivalCache.getInstance().reloadPersonProject();
                                EfestivalCache.getInstance().reloadPersonFunctions();

                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }
                        }
                    }, true);
        }
        dispose();
    }


    /**
     * Returns whatever the field holds when called, which may differ from the activity's own start
     * time if the user edited it.
     */
    public Date getFrom() {
        return dfFrom.getDate();
    }

    /**
     * Returns the end date the same way, from the field's current value.
     */
    public Date getTo() {
        return dfTo.getDate();
    }

    /**
     * Builds the form layout and its components.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // The main grid has three columns that matter: column 1, which grows, holds the messages;
        // column 3, fixed at 205 pixels, holds the details; column 4 is a small margin. Row 1 is
        // 141 pixels high for both panels, row 2 is a gap, and row 3 holds the buttons.
        mainPanel = new JPanel();
        mainPanel.setLayout(new FormLayout("fill:max(d;4px):grow,left:4dlu:noGrow,fill:205px:noGrow,left:5dlu:noGrow", "top:141px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlDetails = new JPanel();
        // The details grid puts labels in column 1 and inputs in column 3, on odd rows 1, 3, 5 and
        // 7 with gaps between: function, from, to and fee.
        pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:140px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(pnlDetails, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra");
        pnlDetails.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateTimeField2();
        pnlDetails.add(dfFrom, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo = new JLabel();
        lblTo.setText("Til");
        pnlDetails.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateTimeField2();
        pnlDetails.add(dfTo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbFunction = new JComboBox();
        // The combo sits in row 1 with no label beside it.
        pnlDetails.add(cmbFunction, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        nbrFee = new NumberTextField();
        pnlDetails.add(nbrFee, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFee = new JLabel();
        lblFee.setText("Honorar");
        pnlDetails.add(lblFee, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlMessages = new JPanel();
        pnlMessages.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.add(pnlMessages, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlMessages.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Meldinger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        lblMessage = new JLabel();
        lblMessage.setText("");
        // Top alignment keeps the message table pinned under the panel title however few rows it
        // has.
        lblMessage.setVerticalAlignment(SwingConstants.TOP);
        pnlMessages.add(lblMessage, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));
        // The button bar spans columns 3 and 4 and is right-aligned, so OK and Avbryt line up
        // under the details panel.
        mainPanel.add(pnlButtons, new CellConstraints(3, 3, 2, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel the constructor places in the centre of the content pane.
        return mainPanel;
    }
}
