/*
 * Detail page showing and editing the agency of an artist, held as a Supplier row that the artist
 * points to through its agency ID. select(Artist) blanks the fields and, when the artist has an
 * agency ID above 0, loads the supplier on a background thread and fills the fields on the Swing
 * thread. Each text field is wrapped in a TxtChange that reports edits to change(), which passes
 * them on to registered listeners, while isChanged and clearChanges track edits since the last
 * fill. saveValues and the two toolbar actions create, pick or write a supplier, link it to the
 * artist and reload Artist through DatabaseWatcher.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Supplier;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class AgencyDetailPage extends JPanel implements DetailPage<Artist>, ChangeListener {
    //inner components
    private JPanel main;
    private JTextField txtName;
    private JTextField txtAdr1;
    private JTextField txtAdr2;
    private JTextField txtPostalCode;
    private JTextField txtPost;
    private JTextField txtContact;
    private JTextField txtPhone;
    private JTextField txtEmail;
    private JTextArea txtNote;
    
    /**
     * One TxtChange per text field, nine in all; isChanged and clearChanges walk this list.
     */
    private ArrayList<Change> changes;
    /**
     * Listeners told by change() when any field is edited; they receive this page, not the Change
     * itself.
     */
    private ArrayList<ChangeListener> listeners;
    
    /**
     * Agency shown now; null when the artist has none or before the load finishes. saveValues
     * creates one when it is null.
     */
    private Supplier supplier;
    /**
     * Artist currently selected; the loader thread compares against it to drop results for an
     * artist that is no longer selected.
     */
    private Artist artist;

    /**
     * Kept as a field so select() can enable it only while an artist is selected.
     */
    private AddAction addAction;
    
    public AgencyDetailPage() {
        super(new BorderLayout());
        // Must run first: it creates main and the text fields that the following lines wrap and
        // add.
        $$$setupUI$$$();

        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();

        add(main, BorderLayout.CENTER);

        changes.add(new TxtChange(txtName, this));
        changes.add(new TxtChange(txtAdr1, this));
        changes.add(new TxtChange(txtAdr2, this));
        changes.add(new TxtChange(txtPostalCode, this));
        changes.add(new TxtChange(txtPost, this));
        changes.add(new TxtChange(txtContact, this));
        changes.add(new TxtChange(txtPhone, this));
        changes.add(new TxtChange(txtEmail, this));
        changes.add(new TxtChange(txtNote, this));
        GuiUtil.configureLineWrap(txtNote);
        
        DXToolbar toolbar = new DXToolbar();
        addAction = new AddAction();
        toolbar.add(addAction);
        toolbar.add(new SearchSupplierAction());
        add(toolbar, BorderLayout.NORTH);

    }

    public JComponent getComponent() {
        return this;
    }

    public void select(final Artist object) {

        artist = object;
        addAction.setEnabled(object != null);
        
        txtName.setText("");
        txtAdr1.setText("");
        txtAdr2.setText("");
        txtPostalCode.setText("");
        txtPost.setText("");
        txtContact.setText("");
        txtPhone.setText("");
        txtEmail.setText("");
        txtNote.setText("");
        
        // An agency ID of 0 or less means no agency is linked, so nothing is loaded.
        if (object != null && object.getAgencyID() > 0) {

            new Thread(new Runnable() {
                public void run() {
                    try {

                        // Runs on a new thread, so the query does not block the Swing event
                        // thread.
                        List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where id = ?", object.getAgencyID());
                        if (suppliers.size() > 0) {
                            final Supplier loaded = suppliers.get(0);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // If another artist was selected while the query ran, the
                                    // result is stale and dropped; selecting A then B quickly
                                    // keeps A's supplier out of B's fields.
                                    if (artist == object) {
                                        supplier = loaded;
                                        select();
                                    }
                                }
                            });
                        } else {
                            // No row for the ID: supplier is cleared, but only if the same artist
                            // is still selected.
                            if (artist == object)
                                supplier = null;
                        }

                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();

        } else {

            supplier = null;
            
        }
        
        
        // Runs right after blanking and before any async fill, so the blank fields count as
        // unchanged; select() clears again after filling.
        clearChanges();

    }

    /**
     * Fills every field from supplier, which must be non-null, then resets change tracking so the
     * loaded values are not counted as edits.
     */
    private void select() {

        txtName.setText(supplier.getName());
        txtAdr1.setText(supplier.getAddr1());
        txtAdr2.setText(supplier.getAddr2());
        txtPostalCode.setText(supplier.getPostalCode());
        txtPost.setText(supplier.getPost());
        txtContact.setText(supplier.getContactPerson());
        txtPhone.setText(supplier.getTlf());
        txtEmail.setText(supplier.getEmail());
        txtNote.setText(supplier.getNote());

        clearChanges();
    }

    /**
     * Acts only with an artist selected. With no supplier yet, one is created, linked and the
     * artist saved synchronously, so a DatabaseException there reaches the caller. The field
     * values are then copied onto the supplier and saved on a separate thread, where errors are
     * shown rather than thrown, so this returns before that save completes.
     */
    public void saveValues() throws DatabaseException {

        if (artist != null) {

            if (supplier == null) {
                supplier = DataObject.create(Supplier.class);
                artist.setAgencyID(supplier.getId());
                artist.save();
            }

            supplier.setName(txtName.getText());
            supplier.setAddr1(txtAdr1.getText());
            supplier.setAddr2(txtAdr2.getText());
            supplier.setPostalCode(txtPostalCode.getText());
            supplier.setPost(txtPost.getText());
            supplier.setContactPerson(txtContact.getText());
            supplier.setTlf(txtPhone.getText());
            supplier.setEmail(txtEmail.getText());
            supplier.setNote(txtNote.getText());
            
            // Final copy for the thread, so a later change of the supplier field does not change
            // which object gets saved.
            final Supplier theSupplier = supplier;

            new Thread(new Runnable() {
                public void run() {
                    try {
                        theSupplier.save();
                        // After the supplier save, Artist (not Supplier) is reloaded through the
                        // watcher.
                        DatabaseWatcher.getInstance().reload(Artist.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
            
        }

        
    }

    public String getAdditionalInformation() {
        // This page supplies no extra information.
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        
    }

    /**
     * True as soon as one tracked field reports a change; false only when all nine are unchanged.
     */
    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) return true;
        }

        return false;
    }

    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void cleanup() {
        
    }

    public void changed(Artist object) {

    }

    /**
     * Every field edit is forwarded to all listeners with this page as the source.
     */
    public void change(Change change) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).change(this);
        }
    }

    public boolean validateValues() throws DatabaseException {
        // No checks: any field values are accepted for saving.
        return true;
    }

    public String getName() {
        return "Byrå";
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Two content columns: the details panel spans columns 1 to 3 with a fixed 405px third
        // column, and column 4 grows to hold the note panel.
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:405px:noGrow,fill:max(d;4px):grow", "center:max(d;4px):grow"));
        final JPanel pnlDetails = new JPanel();
        // Odd rows hold the seven field rows with 4dlu gap rows between them; labels sit in column
        // 1 and fields start at column 3, most spanning to column 7.
        pnlDetails.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlDetails, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        pnlDetails.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAddress = new JLabel();
        lblAddress.setText("Adresse");
        pnlDetails.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPostalCode = new JLabel();
        lblPostalCode.setText("Postnummer");
        // Row 7 shares the postal code (column 3) with the place label and field in columns 5 and
        // 7.
        pnlDetails.add(lblPostalCode, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        pnlDetails.add(txtName, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblContact = new JLabel();
        lblContact.setText("Kontaktperson");
        pnlDetails.add(lblContact, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPost = new JLabel();
        lblPost.setText("Sted");
        pnlDetails.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPost = new JTextField();
        pnlDetails.add(txtPost, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAdr1 = new JTextField();
        pnlDetails.add(txtAdr1, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAdr2 = new JTextField();
        pnlDetails.add(txtAdr2, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPostalCode = new JTextField();
        pnlDetails.add(txtPostalCode, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtContact = new JTextField();
        pnlDetails.add(txtContact, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPhone = new JLabel();
        lblPhone.setText("Telefon");
        pnlDetails.add(lblPhone, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblEmail = new JLabel();
        lblEmail.setText("Epost");
        pnlDetails.add(lblEmail, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPhone = new JTextField();
        pnlDetails.add(txtPhone, new CellConstraints(3, 11, 4, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtEmail = new JTextField();
        pnlDetails.add(txtEmail, new CellConstraints(3, 13, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlNote = new JPanel();
        pnlNote.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(pnlNote, new CellConstraints(4, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlNote.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane spNote = new JScrollPane();
        pnlNote.add(spNote, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        // The note area sits in a scroll pane that fills the growing note panel.
        spNote.setViewportView(txtNote);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the form panel, not this page itself.
        return main;
    }

    /**
     * Creates an empty supplier and links it to the selected artist; disabled at start and enabled
     * by select() only when an artist is given.
     */
    private class AddAction extends GenericAction {
        private AddAction() {
            super("Byrå", "Legg til nytt byrå", ImageLoader.loadImageIcon("icons", "add.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Oppretter", "Oppretter byrå", new RunnableTask() {
                public void run() {
                    try {
                        supplier = DataObject.create(Supplier.class);
                        // Fills the fields from the new, empty supplier and resets change tracking
                        // before the link is saved.
                        select();

                        artist.setAgencyID(supplier.getId());
                        artist.save();

                        DatabaseWatcher.getInstance().reload(Artist.class);


                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    /**
     * Lets the user pick an existing supplier and link it to the selected artist.
     */
    private class SearchSupplierAction extends GenericAction {

        private SearchSupplierAction() {
            super("Byrå", "Finn byrå", ImageLoader.loadImageIcon("icons", "magnifier.png"));
        }

        public void actionPerformed(ActionEvent e) {
            SelectSupplierDialog dialog = new SelectSupplierDialog();
            // A true result from display() is taken as a confirmed choice; otherwise nothing
            // changes.
            if (dialog.display()) {
                supplier = dialog.getSelected();
                select();

                // Link and save run on a new thread, so the handler returns at once; errors are
                // shown, not thrown.
                new Thread(new Runnable() {
                    public void run() {
                        artist.setAgencyID(supplier.getId());
                        try {
                            artist.save();

                            DatabaseWatcher.getInstance().reload(Artist.class);

                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();

            }
        }
    }
    
}
