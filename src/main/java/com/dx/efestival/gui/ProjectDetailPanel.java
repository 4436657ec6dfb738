/*
 * Edits a project order's name, date range, default show duration and description. select fills
 * the fields from an Ordre, or blanks them for null, and then resets change tracking. Each field's
 * Change tracker calls change on this panel, which forwards the event to the registered listeners,
 * and isChanged reports whether any field was edited since the last reset. saveValues copies the
 * fields back into the selected Ordre. The from/to date handler links the two date fields and is
 * paused while select writes dates into them.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ProjectDetailPanel implements DetailPage, ChangeListener {
    private JPanel main;
    private DateField dfFrom;
    private DateField dfTo;
    private JTextField txtName;
    private NumberTextField txtShowMinutes;
    private JTextArea txtDescription;
    private Ordre project;
    private ArrayList<ChangeListener> listeners;
    private ArrayList<Change> changes;
    private final FromToDateTimeFieldHandler dateTimeHandler;

    public ProjectDetailPanel() {
        // Must run first: it creates main and every field component that the following lines wrap
        // and configure.
        $$$setupUI$$$();
        listeners = new ArrayList<ChangeListener>();
        changes = new ArrayList<Change>();

        main.setBorder(new EmptyBorder(3, 3, 3, 3));

        // One tracker per editable field, each reporting to this panel. isChanged and clearChanges
        // iterate this list, so a new field needs its tracker added here to count as an edit.
        changes.add(new TxtChange(txtName, this));
        changes.add(new DateFieldChange(dfFrom, this));
        changes.add(new DateFieldChange(dfTo, this));
        changes.add(new TxtChange(txtShowMinutes, this));
        changes.add(new TxtChange(txtDescription, this));

        // Created after the UI setup because it needs both date fields to exist.
        dateTimeHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);

        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
    }

    @Override
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Detaljer";
    }

    @Override
    public JComponent getComponent() {
        return main;
    }

    @Override
    public void select(DataObject value) {
        // The project is stored even when null, so saveValues needs a prior select with a non-null
        // order.
        project = (Ordre) value;
        if (value != null) {
            try {
                // Handling is paused while the dates are written programmatically; the finally
                // block restarts it even if a setter or reset throws.
                dateTimeHandler.stopHandling();
                dfFrom.setDate(project.getFrom());
                dfTo.setDate(project.getTo());
                dateTimeHandler.reset();
            } finally {
                dateTimeHandler.startHandling();
            }

            txtName.setText(project.getName());
            txtShowMinutes.setValue(project.getShowMinutes());
            txtDescription.setText(project.getNote());

        } else {
            // With no project, the fields are blanked and the duration is set to 0.
            dfFrom.setDate(null);
            dfTo.setDate(null);
            txtName.setText("");
            txtShowMinutes.setValue(0);
            txtDescription.setText("");
        }

        // Runs after the fields are filled, so the loaded values are not reported by isChanged as
        // user edits.
        clearChanges();
    }

    @Override
    public void saveValues() throws DatabaseException {
        project.setName(txtName.getText());
        project.setFrom(dfFrom.getDate());
        project.setTo(dfTo.getDate());
        project.setShowMinutes(txtShowMinutes.getValue().intValue());
        project.setNote(txtDescription.getText());
    }

    @Override
    public String getAdditionalInformation() {
        return null;
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window) {

    }

    @Override
    public void cleanup() {
        // Releases the date handler when the page is discarded.
        dateTimeHandler.cleanup();
    }

    @Override
    public void changed(DataObject object) {

    }

    @Override
    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) return true;
        }
        return false;
    }

    @Override
    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void change(Change change) {
        for (int i = 0; i < listeners.size(); i++) {
            ChangeListener l = listeners.get(i);
            l.change(change);
        }
    }

    /**
     * Reflects the current text of the name field, including unsaved edits.
     */
    public String getDescription() {
        return txtName.getText();
    }

    /**
     * Builds the panel layout and creates the input fields.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Three columns (left, a 4dlu gap, a growing right column) and five rows: details, a gap,
        // show settings, a gap, and a growing last row.
        main.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:5dlu:noGrow,center:max(d;4px):grow"));
        final JPanel detailsPanel;
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // The details box sits at column 1, row 1 of main.
        main.add(detailsPanel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel nameLabel;
        nameLabel = new JLabel();
        nameLabel.setText("Navn");
        detailsPanel.add(nameLabel, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel fromLabel;
        fromLabel = new JLabel();
        fromLabel.setText("Fra");
        detailsPanel.add(fromLabel, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateField();
        detailsPanel.add(dfFrom, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel toLabel;
        toLabel = new JLabel();
        toLabel.setText("Til");
        detailsPanel.add(toLabel, new com.jgoodies.forms.layout.CellConstraints(5, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateField();
        detailsPanel.add(dfTo, new com.jgoodies.forms.layout.CellConstraints(7, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        // The name field spans columns 3 to 7 and fills them horizontally, so it lines up across
        // the from and to fields below it.
        detailsPanel.add(txtName, new com.jgoodies.forms.layout.CellConstraints(3, 1, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel showPanel;
        showPanel = new JPanel();
        showPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // The show box sits under the details box at column 1, row 3.
        main.add(showPanel, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        showPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Arrangement", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel durationLabel;
        durationLabel = new JLabel();
        durationLabel.setText("Standard varighet");
        // The duration label and field go in row 3 of the show box; row 1 is an empty row that can
        // grow.
        showPanel.add(durationLabel, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtShowMinutes = new NumberTextField();
        showPanel.add(txtShowMinutes, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel descriptionPanel;
        descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // The description box spans rows 1 to 5 of the growing column 3 and fills vertically, so
        // it takes the extra space of the panel.
        main.add(descriptionPanel, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 5, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        descriptionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Beskrivelse", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane descriptionScroll;
        descriptionScroll = new JScrollPane();
        descriptionPanel.add(descriptionScroll, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtDescription = new JTextArea();
        descriptionScroll.setViewportView(txtDescription);
    }

    /**
     * Returns the same main panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
