/*
 * Shows a modal customer register: a customer list on the left, and on the right an editable
 * detail form next to tabs with that customer's open reservations and upcoming credit purchases.
 * Selecting a row in the customer table stores it in `kunde`, enables the form and the Save
 * button, fills the fields, and starts an asynchronous reload of the reservation table. Save
 * copies the form back into that same `kunde` object and persists it on a worker thread. Fetch
 * loads the selected reservation into the shopping basket and closes the dialog. Toolbar actions
 * add or remove a customer and open a credit-sales report, each enabling itself from the customer
 * selection.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.reports.FromToSelector;
import com.dx.ebillett.reports.HttpLoginHandler;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.StripedViewport;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for both the customer-table selection and the three bottom buttons;
 * `actionPerformed` tells the buttons apart by event source.
 */
public class KundeDialog extends JDialog implements ListSelectionListener, ActionListener {
    private JTextField txtTlf;
    private JTextField txtNavn;
    private JTextField txtEpost;
    private JTextField txtAddresse;
    private JPanel pnlDetails;
    private JTextField txtPostnummer;
    private JTextField txtSted;
    private JTextField txtKontaktperson;
    private JCheckBox chkCredit;
    private JTextField txtReskonto;
    private KundeTable kundeTable;
    /**
     * Customer currently selected in `kundeTable`, or null; the form, Save and the ticket tab all
     * work on this object.
     */
    private Kunde kunde;
    private KundeReservationTable kundeReservationTable;
    private JButton btnOK;
    private JButton btnCancel;
    private JButton btnHent;
    private AggregatedTicketTable ticketTable;

    public KundeDialog() throws DatabaseException {
        super(MainFrame.getMainFrame(), "Kunder", true);
        $$$setupUI$$$();

        Container content = getContentPane();
        // Splits the dialog horizontally, with the customer list on the left and details on the
        // right.
        JPanel pnlMain = new JPanel(new SplitLayout(false, 380));
        {
            /* Left */
            kundeTable = new KundeTable(false);
            JScrollPane scrollPane = new JScrollPane();
            // The striped viewport stands in for the default viewport, so the customer table is
            // shown through it.
            scrollPane.setViewport(new StripedViewport(kundeTable));
            scrollPane.setOpaque(true);
            scrollPane.setBackground(Color.white);
            pnlMain.add(scrollPane, "LEFT");

            /* Right */
            JPanel pnlDetails = new JPanel(new SplitLayout(true, 190));
            GuiUtil.enableEscape(this);
            pnlMain.add(pnlDetails, "RIGHT");
            // The local `pnlDetails` declared just above shadows the field, so `this.pnlDetails`
            // (the form built by `$$$setupUI$$$`) is placed into the local right-hand split here.
            pnlDetails.add(this.pnlDetails, "LEFT");
            // Starts with the detail area disabled. `valueChanged` later toggles only the form
            // panel, according to whether a customer is selected.
            GuiUtil.setEnabled(pnlDetails, false);

            {
                kundeReservationTable = new KundeReservationTable();
                JScrollPane resScroll = new JScrollPane();
                resScroll.setViewport(new StripedViewport(kundeReservationTable));
                resScroll.setOpaque(true);
                resScroll.setBackground(Color.white);

                JTabbedPane tabbedPane = new JTabbedPane();
                tabbedPane.add(resScroll, "Reservasjoner");
                ticketTable = new AggregatedTicketTable();
                tabbedPane.add(new StripedScrollPane(ticketTable), "Kredittkjøp");

                pnlDetails.add(tabbedPane, "RIGHT");
            }
        }
        content.add(pnlMain, BorderLayout.CENTER);

        // The toolbar actions are built after `kundeTable` exists because their constructors
        // register listeners on its selection model.
        DXToolbar toolbar = new DXToolbar();
        toolbar.add(new AddAction());
        toolbar.add(new RemoveAction());
        toolbar.add(new CreditReportAction());
        content.add(toolbar, BorderLayout.NORTH);

        kundeTable.getSelectionModel().addListSelectionListener(this);
        /* Buttons */
        btnOK = new JButton("Lagre");
        btnCancel = new JButton("Lukk");
        btnHent = new JButton("Hent");
        // Fetch and Save start disabled and are enabled only by the selection listeners below.
        btnHent.setEnabled(false);
        btnOK.setEnabled(false);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnHent);
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);

        btnHent.addActionListener(this);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        kundeReservationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection drag is still in progress.
                if (!e.getValueIsAdjusting()) {
                    // Fetch is allowed only if a basket exists, a reservation row is selected, and
                    // the basket does not already hold a reservation, so a loaded reservation is
                    // never replaced.
                    btnHent.setEnabled(ShoppingBasket.isInitialized() &&
                            kundeReservationTable.getSelectedRow() >= 0 &&
                            ShoppingBasket.getInstance().getReservation() == null);
                }
            }
        });

        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    /**
     * Reacts once per finished selection change: it stores the new customer (null when nothing is
     * selected), enables the form and Save to match, reloads reservations in the background, and
     * refreshes the fields and ticket tab.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            kunde = kundeTable.getSelectedKunde();
            GuiUtil.setEnabled(pnlDetails, kunde != null);
            kundeReservationTable.update(kunde);
            btnOK.setEnabled(kunde != null);
            setDetailInfo();
        }
    }

    /**
     * Copies the stored customer into the form and reloads its credit tickets. Without a customer
     * it blanks every field, unticks credit and empties the ticket table.
     */
    private void setDetailInfo() {
        if (kunde != null) {
            txtAddresse.setText(kunde.getAddresse());
            txtEpost.setText(kunde.getEmail());
            txtNavn.setText(kunde.getName());
            txtTlf.setText(kunde.getTlf());
            chkCredit.setSelected(kunde.isKreditt());
            txtKontaktperson.setText(kunde.getContactPerson());
            txtPostnummer.setText(kunde.getPostalCode());
            txtSted.setText(kunde.getPost());
            txtReskonto.setText(kunde.getReskontoNr());

            // Clears the table before loading so tickets from the previous customer do not remain.
            ticketTable.clear();
            // Restricts tickets to shows dated today or later that belong to this customer's id.
            ticketTable.load(" and ixshow.dato >= date(now()) and " +
                    "ixshow_tickets.kunde_id = " + kunde.getId());
        } else {
            txtAddresse.setText("");
            txtEpost.setText("");
            txtNavn.setText("");
            txtTlf.setText("");
            chkCredit.setSelected(false);
            txtKontaktperson.setText("");
            txtPostnummer.setText("");
            txtSted.setText("");
            txtReskonto.setText("");

            ticketTable.clear();
        }
    }

    /**
     * Because the dialog was created modal, `setVisible(true)` blocks the caller until the dialog
     * is disposed.
     */
    public void display() {
        setSize(760, 480);
        GuiUtil.center(this);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Save can only fire while `kunde` is non-null, since `valueChanged` enables it only then.
        // The fields are written into the object on the event thread before the worker thread
        // starts.
        if (e.getSource() == btnOK) {
            kunde.setAddresse(txtAddresse.getText());
            kunde.setEmail(txtEpost.getText());
            kunde.setName(txtNavn.getText());
            kunde.setTlf(txtTlf.getText());
            kunde.setKreditt(chkCredit.isSelected());
            kunde.setContactPerson(txtKontaktperson.getText());
            kunde.setPostalCode(txtPostnummer.getText());
            kunde.setPost(txtSted.getText());
            kunde.setReskontoNr(txtReskonto.getText());

            // Persists on a separate thread, so the event thread is not blocked during the
            // database write.
            new Thread(new Runnable() {
                public void run() {
                    LoadingDialog loadingDialog = new LoadingDialog("Lagrer kunde");
                    try {
                        kunde.save();
                        // After a successful save, the customer table is notified that its
                        // selected row changed.
                        kundeTable.selectedRowChanged();
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1);
                    } finally {
                        // Runs on success and on failure alike.
                        LoadingPage.getInstance().dispose();
                    }

                    loadingDialog.dispose();
                }
            }).start();
        } else if (e.getSource() == btnHent) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Laster reservasjon");
                        // The worker thread reads the reservation table's selected row.
                        long reservationNumber = kundeReservationTable.getSelectedReservationNumber();
                        List<Reservation> reservations = DataObject.load(Reservation.class,
                                "select * from reservasjon where res_nr = ? and p_id = ? and hentefrist > now()",
                                reservationNumber, Connection.getInstance().getPartner().getPartnerID());
                        // With no match, for example an expired pickup deadline, the user is told
                        // and the basket is left untouched. Otherwise the first row found is
                        // loaded.
                        if (reservations == null || reservations.size() == 0) {
                            MainFrame.showInfo("Fant ingen reservasjoner på " + reservationNumber,
                                    "Ingen reservasjoner");
                        } else {
                            ShoppingBasket.getInstance().loadReservation(reservations.get(0));
                        }
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
            // Closes the dialog right after starting the thread, without waiting for the lookup to
            // finish.
            dispose();
        } else {
            // Close, and any other source, just disposes the dialog.
            dispose();
        }
    }

    /**
     * Toolbar entry that hands new-customer creation to the customer table.
     */
    private class AddAction extends GenericAction {
        public AddAction() {
            super("Ny kunde", "Legg til ny kunde", ImageLoader.loadImageIcon("dx", "add.png"));
        }

        public void actionPerformed(ActionEvent e) {
            kundeTable.createKunde();
        }
    }

    /**
     * Toolbar entry that deletes the selected customer, but only when no history refers to it.
     */
    private class RemoveAction extends GenericAction implements ListSelectionListener {
        public RemoveAction() {
            super("Fjern kunde", "Fjern kunde", ImageLoader.loadImageIcon("dx", "remove.png"));
            // Registers on the selection model and starts disabled, so it becomes usable only once
            // a customer is selected.
            kundeTable.getSelectionModel().addListSelectionListener(this);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Runs the checks and the delete through a `RunnableDialog` rather than directly on
            // the event thread.
            new RunnableDialog(
                    "Fjerner kunde", "Fjerner kunde", new RunnableTask() {
                public void run() {
                    try {
                        Kunde kunde = kundeTable.getSelectedKunde();
                        // Looks for reservation detail rows joined to reservations of this
                        // customer.
                        boolean hasReservations = !Database.isEmpty(
                                "select count(*) from reservasjon_detaljer, reservasjon where " +
                                    "reservasjon.kunde_id = ? and " +
                                    "reservasjon.id = reservasjon_detaljer.reservasjon_id",
                                    kunde.getId());

                        // Looks for credit-sale tickets recorded against this customer.
                        boolean hasKredittSalg = !Database.isEmpty(
                                "select count(*) from ixshow_tickets where kunde_id = ?",
                                kunde.getId());

                        // The customer is deleted from the database and then removed from the
                        // table only when both checks report no rows. Otherwise an error message
                        // explains that history exists.
                        if (!hasReservations && !hasKredittSalg) {
                            kunde.delete();
                            kundeTable.remove(kunde);
                        } else {
                            JOptionPane.showMessageDialog(KundeDialog.this, "Denne kunden har historikk på reservasjoner/kredittsalg",
                                    "Kan ikke slette", JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(kundeTable.getSelectedKunde() != null);
        }
    }

    /**
     * Toolbar entry that opens a credit-sales report for the selected customer over a chosen date
     * range.
     */
    public class CreditReportAction extends GenericAction implements ListSelectionListener {
        public CreditReportAction() {
            super("Kredittsalg", "Rapport kredittsalg kunde",
                    ImageLoader.loadImageIcon("icons", "database_table.png"));
            setEnabled(false);
            kundeTable.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            FromToSelector fromToSelector = new FromToSelector();
            // Proceeds only if the date selector was not cancelled.
            fromToSelector.display();
            if (!fromToSelector.wasCancelled()) {
                try {
                    Date from = fromToSelector.getFrom();
                    Date to = fromToSelector.getTo();

                    // A single day is sent as one `dato` parameter when from equals to. Otherwise
                    // `fra` and `til` are sent as a range, with dates formatted by
                    // `Database.formatDate`.
                    String url = String.format("http://www.reports.example/ebillett/kredittsalg.php?p_id=%d&kid=%d&%s",
                            Connection.getInstance().getPartner().getPartnerID(),
                            kundeTable.getSelectedKunde().getId(), from.equals(to) ?
                            ("dato=" + Database.formatDate(from)) :
                            ("fra=" + Database.formatDate(from) + "&til=" + Database.formatDate(to)));

                    // Adds the partner id, the user id from the access token, and the HTTP login
                    // session id to the query.
                    url += "&pid=" + Connection.getInstance().getPartner().getPartnerID() +
                            "&uid=" + Connection.getInstance().getAccessToken().getUserID() +
                            "&PHPSESSID=" + HttpLoginHandler.getInstance().getSessionID();
                    // Passes the address to the Windows `url.dll` file-protocol handler, which
                    // opens it with the system's default handler. An `IOException` from starting
                    // that process is shown as an error.
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
                } catch (IOException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }

        /**
         * Enabled only when a customer is selected and that customer has the credit flag set.
         */
        public void valueChanged(ListSelectionEvent e) {
            Kunde kunde = kundeTable.getSelectedKunde();
            setEnabled(kunde != null && kunde.isKreditt());
        }
    }

    /**
     * Builds the detail form on `pnlDetails`. The seven columns are label, gap, field, gap, label,
     * gap and growing field. Fifteen rows alternate content and 4dlu gaps, with the last row
     * taking spare height.
     */
    private void $$$setupUI$$$() {
        pnlDetails = new JPanel();
        // Content sits on odd rows: 1 name, 3 contact, 5 address, 7 postal code and place, 9
        // phone, 11 email, 13 credit and reskonto.
        pnlDetails.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblTlf = new JLabel();
        lblTlf.setText("Telefonnummer");
        pnlDetails.add(lblTlf, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtTlf = new JTextField();
        // Fields that span 5 columns run from column 3 through column 7, so they line up with the
        // right edge of place and reskonto.
        pnlDetails.add(txtTlf, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtEpost = new JTextField();
        pnlDetails.add(txtEpost, new CellConstraints(3, 11, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblNavn = new JLabel();
        lblNavn.setText("Navn/Firma");
        pnlDetails.add(lblNavn, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtNavn = new JTextField();
        pnlDetails.add(txtNavn, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblKontaktperson = new JLabel();
        lblKontaktperson.setText("Kontaktperson");
        pnlDetails.add(lblKontaktperson, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblEpost = new JLabel();
        lblEpost.setText("Epost");
        pnlDetails.add(lblEpost, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtKontaktperson = new JTextField();
        pnlDetails.add(txtKontaktperson, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPostnummer = new JLabel();
        lblPostnummer.setText("Postnummer");
        pnlDetails.add(lblPostnummer, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPostnummer = new JTextField();
        // The postal code takes only column 3 at four characters, leaving columns 5 and 7 for the
        // place label and field.
        txtPostnummer.setColumns(4);
        pnlDetails.add(txtPostnummer, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSted = new JLabel();
        lblSted.setText("Sted");
        pnlDetails.add(lblSted, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtSted = new JTextField();
        pnlDetails.add(txtSted, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAddresse = new JLabel();
        lblAddresse.setText("Addresse");
        pnlDetails.add(lblAddresse, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAddresse = new JTextField();
        pnlDetails.add(txtAddresse, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCredit = new JLabel();
        lblCredit.setText("Kreditt");
        pnlDetails.add(lblCredit, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkCredit = new JCheckBox();
        chkCredit.setText("");
        pnlDetails.add(chkCredit, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblReskonto = new JLabel();
        lblReskonto.setText("Reskonto");
        pnlDetails.add(lblReskonto, new CellConstraints(5, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtReskonto = new JTextField();
        pnlDetails.add(txtReskonto, new CellConstraints(7, 13, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return pnlDetails;
    }
}
