/*
 * Shows a read-only detail page for one transport activity. A left panel of labels shows the
 * activity's name, date, start and end clock times, locations, passenger and goods counts and
 * description. A right panel holds a table of its vehicle/driver fulfillments, backed by
 * TransportFulfillmentTableModel. select either fills the labels and starts an asynchronous table
 * load, or blanks everything and releases the model. objectChanged and objectDeleted act only when
 * the event's object equals the one shown. Validation, saving and change tracking do nothing, so
 * isChanged always reports false.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class TransportFulfillDetailPane implements DetailPage<TransportActivity> {

    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private JPanel main;
    private JLabel lblMission;
    private JLabel lblDate;
    private JLabel lblKlFrom;
    private JLabel lblKlTo;
    private JLabel lblFrom;
    private JLabel lblTo;
    private JTextPane txtDescription;
    private JPanel pnlFulfillment;
    private JLabel lblPassengers;
    private JLabel lblLoad;

    private EfestivalWindow window;
    private ArrayList<ChangeListener> listeners;
    private TransportFulfillmentTableModel model;
    private DXTable table;
    private TransportActivity transportActivity;

    /**
     * $$$setupUI$$$ must run first because it creates main, the labels, txtDescription and
     * pnlFulfillment that the next lines configure; touching them earlier would throw
     * NullPointerException.
     */
    public TransportFulfillDetailPane() {
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

        listeners = new ArrayList<>();
        txtDescription.setOpaque(false);
        txtDescription.setEditable(false);
        // Swaps the FormLayout set in $$$setupUI$$$ for a BorderLayout, so the scroll pane added
        // below without constraints goes to the centre and fills the panel.
        pnlFulfillment.setLayout(new BorderLayout());
        model = new TransportFulfillmentTableModel();
        table = new DXTable(model);
        // Column indices match TransportFulfillmentTableModel.getValueAt: 0 is the vehicle, 1 the
        // registration and 2 the person's name.
        table.configureColumn(0, "Bil", 200);
        table.configureColumn(1, "Kjennetegn", 80);
        table.configureColumn(2, "Sjåfør", 200);
        pnlFulfillment.add(new StripedScrollPane(table));
    }

    @Override
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Kjøretøy/sjåfører";
    }

    @Override
    public JComponent getComponent() {
        return main;
    }

    @Override
    public void select(TransportActivity object) {
        transportActivity = object;
        if (object != null) {
            lblMission.setText(object.getNavn());
            // The date label and the start-time label both come from getTidFra; only the end time
            // uses getTidTil.
            lblDate.setText(dateFormat.format(object.getTidFra()));
            lblKlFrom.setText(timeFormat.format(object.getTidFra()));
            lblKlTo.setText(timeFormat.format(object.getTidTil()));
            lblFrom.setText(object.getFromLocation());
            lblTo.setText(object.getToLocation());
            lblPassengers.setText(String.valueOf(object.getPassengers()));
            lblLoad.setText(String.valueOf(object.getGoods()));
            txtDescription.setText(object.getBeskrivelse());
            // The load runs on a background thread, so the table fills some time after select
            // returns.
            model.load(object);
        } else {
            // Most labels are blanked to a single space rather than an empty string; a JLabel with
            // empty text has no text height, so a space keeps its row height.
            lblMission.setText(" ");
            lblDate.setText(" ");
            lblKlFrom.setText(" ");
            lblKlTo.setText(" ");
            lblFrom.setText(" ");
            lblTo.setText(" ");
            txtDescription.setText("");
            lblPassengers.setText("");
            lblLoad.setText("");
            // Empties the rows and unregisters the model from DatabaseWatcher, so no more
            // container callbacks arrive for the previous activity.
            model.clearAndRelease();
        }
    }

    @Override
    public void saveValues() throws DatabaseException {

    }

    @Override
    public String getAdditionalInformation() {
        return null;
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
        this.window = efestivalWindow;
    }

    @Override
    public void cleanup() {
        // Releasing the model here stops database callbacks to a page that is no longer in use.
        model.clearAndRelease();
    }

    @Override
    public void changed(TransportActivity object) {

    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public void clearChanges() {

    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Any event is ignored while nothing is selected or when the object is not equal to the shown
     * one; a match re-runs select, which refreshes the labels and reloads the table.
     */
    public void objectChanged(TransportActivity object) {
        if (transportActivity != null && transportActivity.equals(object)) {
            select(object);
        }
    }

    /**
     * Clears the page only when the deleted activity is the one currently shown.
     */
    public void objectDeleted(TransportActivity object) {
        if (transportActivity != null && transportActivity.equals(object)) {
            select(null);
        }
    }

    public boolean hasTableFocus() {
        return table.hasFocus();
    }

    public void deleteSelected() {
        // The row is resolved on the calling thread before the worker starts, so a selection
        // change during the delete does not change which fulfillment is removed.
        final TransportFulfillment transportFulfillment = model.get(table.getSelectedRow());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database delete runs off the event thread while the loading page is
                    // shown.
                    LoadingPage.getInstance().showLoading("Sletter...");
                    transportFulfillment.delete();
                    // The model is a Swing table model, so the row is removed on the event thread
                    // rather than from this worker.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            model.remove(transportFulfillment);
                        }
                    });
                    // Reloading both classes lets other containers watching fulfillments and
                    // activity people see the deletion.
                    DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
                    DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                } catch (DatabaseException e) {
                    // On a DatabaseException the row stays in the table and the error is shown.
                    GuiUtil.showError(e);
                } finally {
                    // The finally block closes the loading page whether the delete succeeded or
                    // failed.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    public String getDeleteDescription() {
        // getSelectedRow is -1 when no row is selected, which gives an empty description instead
        // of indexing the model.
        if (table.getSelectedRow() >= 0) {
            return model.get(table.getSelectedRow()).getVehicle();
        } else {
            return "";
        }
    }


    public void addTableFocusListener(FocusListener focusListener) {
        table.addFocusListener(focusListener);
    }

    public boolean isSelectedFullfilled() {
        // With no selected row this reports true.
        if (table.getSelectedRow() >= 0) {
            return model.get(table.getSelectedRow()).isFullfilled();
        } else {
            return true;
        }
    }

    public TransportFulfillment getSelectedFullfillment() {
        // A row must be selected first; otherwise the index -1 is passed straight to model.get.
        return model.get(table.getSelectedRow());
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Two columns separated by a 4dlu gap: a fixed 250px details panel and a growing
        // fulfillment panel.
        main.setLayout(new FormLayout("fill:250px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "fill:d:grow"));
        final JPanel pnlDetails = new JPanel();
        // Column 1 holds captions and columns 3 and 5 hold values. Content sits on odd rows
        // separated by 2dlu gaps, with a 15dlu gap before row 15, which grows to hold the
        // description.
        pnlDetails.setLayout(new FormLayout("fill:74px:noGrow,left:7dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:70px:grow", "center:15px:noGrow,top:2dlu:noGrow,center:17px:noGrow,top:2dlu:noGrow,center:17px:noGrow,top:2dlu:noGrow,center:16px:noGrow,top:2dlu:noGrow,center:18px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:d:grow"));
        main.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblTimeCaption = new JLabel();
        // With a null name and size -1 only the style changes, so the caption keeps its family and
        // size and turns bold; a null result leaves the font untouched.
        Font lblTimeCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblTimeCaption.getFont());
        if (lblTimeCaptionFont != null) lblTimeCaption.setFont(lblTimeCaptionFont);
        lblTimeCaption.setText("Tidspunkt");
        pnlDetails.add(lblTimeCaption, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblMissionCaption = new JLabel();
        Font lblMissionCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblMissionCaption.getFont());
        if (lblMissionCaptionFont != null) lblMissionCaption.setFont(lblMissionCaptionFont);
        lblMissionCaption.setText("Oppdrag");
        pnlDetails.add(lblMissionCaption, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblMission = new JLabel();
        lblMission.setText("");
        // Values span columns 3 to 5, except row 5, where the start time sits in column 3 and the
        // end time in column 5 with no caption.
        pnlDetails.add(lblMission, new CellConstraints(3, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblDate = new JLabel();
        lblDate.setText("");
        pnlDetails.add(lblDate, new CellConstraints(3, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblKlFrom = new JLabel();
        lblKlFrom.setText(" ");
        pnlDetails.add(lblKlFrom, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblKlTo = new JLabel();
        lblKlTo.setText("");
        pnlDetails.add(lblKlTo, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFromCaption = new JLabel();
        Font lblFromCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblFromCaption.getFont());
        if (lblFromCaptionFont != null) lblFromCaption.setFont(lblFromCaptionFont);
        lblFromCaption.setText("Fra");
        pnlDetails.add(lblFromCaption, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblFrom = new JLabel();
        lblFrom.setText("");
        pnlDetails.add(lblFrom, new CellConstraints(3, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblToCaption = new JLabel();
        Font lblToCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblToCaption.getFont());
        if (lblToCaptionFont != null) lblToCaption.setFont(lblToCaptionFont);
        lblToCaption.setText("Til");
        pnlDetails.add(lblToCaption, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblTo = new JLabel();
        lblTo.setText("");
        pnlDetails.add(lblTo, new CellConstraints(3, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtDescription = new JTextPane();
        pnlDetails.add(txtDescription, new CellConstraints(1, 15, 5, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel lblLoadCaption = new JLabel();
        Font lblLoadCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblLoadCaption.getFont());
        if (lblLoadCaptionFont != null) lblLoadCaption.setFont(lblLoadCaptionFont);
        lblLoadCaption.setText("Kolli");
        pnlDetails.add(lblLoadCaption, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPassengersCaption = new JLabel();
        Font lblPassengersCaptionFont = this.$$$getFont$$$(null, Font.BOLD, -1, lblPassengersCaption.getFont());
        if (lblPassengersCaptionFont != null) lblPassengersCaption.setFont(lblPassengersCaptionFont);
        lblPassengersCaption.setText("Passasjerer");
        pnlDetails.add(lblPassengersCaption, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblPassengers = new JLabel();
        lblPassengers.setText(" ");
        pnlDetails.add(lblPassengers, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        lblLoad = new JLabel();
        lblLoad.setText(" ");
        pnlDetails.add(lblLoad, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlFulfillment = new JPanel();
        pnlFulfillment.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlFulfillment, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlFulfillment.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Implementering", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel as getComponent.
        return main;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // A requested family is used only if a 10pt test font can display both 'a' and '1';
        // otherwise the current family is kept. A negative style or size keeps the current value.
        // For example, (null, BOLD, -1, plain Dialog 12) gives bold Dialog 12.
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

}
