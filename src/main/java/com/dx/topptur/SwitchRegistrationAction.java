/*
 * Lets an operator move a participant's ticket for the current show to another participant, then
 * print it again. setPerson stores the participant to drop and enables the action only when one is
 * given. actionPerformed opens the modal Dialog, whose Model fills itself with participants on a
 * background thread. After OK with a row chosen, a RunnableDialog task finds the dropped person's
 * ticket for the show from TopTourShowManager and rewrites its owner and contact columns to the
 * chosen person. It then prints either a Klippekort or the reloaded ticket, depending on the
 * ChangePrintAction toggle, and reports database failures through GuiUtil.showError.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwitchRegistrationAction extends GenericAction
{
    /**
     * Participant whose ticket is moved away; null keeps the action disabled, and actionPerformed
     * relies on setPerson having given a non-null value.
     */
    private Person toDrop;
    /**
     * Short date style in the default locale, used by Model for the birth date column.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

    public SwitchRegistrationAction()
    {
        super("Overfør billett", "Overfør billett", ImageLoader.loadImageIcon("icons", "arrow_switch.png"));
        // Stays disabled until setPerson supplies a participant.
        setEnabled(false);
    }

    public void setPerson(Person p)
    {
        this.toDrop = p;
        setEnabled(p != null);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        Dialog d = new Dialog();
        // display blocks because the dialog is modal, and returns true only when OK was pressed
        // and a table row is selected; cancelling or closing the window changes nothing.
        if (d.display())
        {
            final Person person = d.getSelectedPerson();

            new RunnableDialog(GuiUtil.getMainFrame(), "Bytter", "Bytter", new RunnableTask()
            {
                @Override
                public void run()
                {
                    Show show = TopTourShowManager.getInstance().getShow();
                    // With no current show the task does nothing and shows no message.
                    if (show != null)
                    {
                        try
                        {
                            // Finds the tickets for the current show held by toDrop; the joins to
                            // partner, show and price are inner, so a ticket lacking any of those
                            // rows is not found, while the seat, seat group, section and receipt
                            // joins are left joins and may give nulls.
                            List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.person_id = ?", show.getShowID(), toDrop.getId());

                            if (tickets.size() == 0)
                            {
                                GuiUtil.showError(String.format("Finner ingen påmelding for %s", toDrop.getName()), "Finner ikke");
                            }
                            else
                            {
                                // When several tickets match, only the first row returned is
                                // moved.
                                TicketVar ticket = tickets.get(0);

                                // Overwrites the owner id and the copied name, phone and e-mail so
                                // the ticket row describes the chosen person; the ticket id stays
                                // the same, which is why both reloads below query by ticket id.
                                Database.execute("update ixshow_tickets set person_id = ?, deltaker_navn = ?, deltaker_telefon = ?, deltaker_epost = ? where id = ?", person.getId(), person.getName(), person.getTelephone(), person.getEmail(), ticket.getID());

                                // The ChangePrintAction toggle chooses the printout: when
                                // selected, a Klippekort built from person and show data;
                                // otherwise the full ticket layout.
                                if (GenericAction.loadAction(ChangePrintAction.class).isSelected())
                                {
                                    // Loaded after the update, so the person columns already
                                    // belong to the new owner; get(0) needs the updated ticket to
                                    // join to an existing person row.
                                    RegistrationTicket registrationTicket = DataObject.load(RegistrationTicket.class, "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.id = ?", ticket.getID()).get(0);

                                    PrinterManager.getInstance().getPrinter().print(Arrays.asList(new Klippekort(registrationTicket)));
                                }
                                else
                                {
                                    // Reloaded by id because the TicketVar loaded earlier still
                                    // carries the dropped person's participant fields.
                                    ticket = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.id = ?", ticket.getID()).get(0);
                                    PrinterManager.getInstance().getPrinter().print(Arrays.asList(ticket));
                                }
                            }
                        }
                        catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                        catch (Exception e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Modal participant picker; cancelled starts true so closing the window counts as cancel, and
     * only the OK button clears it.
     */
    private class Dialog extends JDialog implements ActionListener
    {
        private boolean cancelled = true;
        private Model model = new Model();
        private SearchAndSortTable table;

        private JButton btnOK;

        private Dialog() throws HeadlessException
        {
            super(GuiUtil.getMainFrame(), true);

            table = new SearchAndSortTable(model);
            table.configureColumn(0, "Fornavn", 150);
            table.configureColumn(1, "Etternavn", 150);
            table.configureColumn(2, "F.Dato", 150);
            table.configureColumn(3, "Addresse", 150);
            table.configureColumn(4, "Poststed", 150);

            Container c = getContentPane();
            c.setLayout(new BorderLayout());
            c.add(new StripedScrollPane(table), BorderLayout.CENTER);

            JPanel pnlButtons = new JPanel(new FlowLayout());
            btnOK = new JButton("OK");
            pnlButtons.add(btnOK);
            JButton btnCancel = new JButton("Avbryt");
            pnlButtons.add(btnCancel);

            c.add(pnlButtons, BorderLayout.SOUTH);

            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);
        }

        public boolean display()
        {
            setSize(600,600);
            GuiUtil.center(this);
            setVisible(true);

            // Runs after setVisible returns, which for this modal dialog happens after dispose in
            // actionPerformed or after the window is closed.
            return !cancelled && table.getSelectedRow() >= 0;
        }

        public Person getSelectedPerson()
        {
            // Call only after display returned true, which checked that a row is selected; the
            // index from getOrigSelectedRow goes straight to the model.
            return model.get(table.getOrigSelectedRow());
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            if (ae.getSource() == btnOK)
                cancelled = false;

            // Both buttons close the dialog, which lets display continue.
            dispose();
        }
    }

    /**
     * Table model of participants in the column order Fornavn, Etternavn, F.Dato, Addresse,
     * Poststed configured in Dialog.
     */
    private class Model extends DXAbstractTableModel<Person>
    {
        private Model()
        {
            // Loads on a new thread so the modal dialog can open at once; the table starts empty
            // and rows appear when the load finishes.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Participants of the logged-in partner in the category TopTourConstants
                        // resolves on connect; while that id is still 0 the query filters on
                        // category 0.
                        final List<Person> persons = DataObject.load(Person.class, "select * from person where partner_id = ? and kategori_id = ? order by fornavn, etternavn", Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID);
                        // addAll changes the table model, so it is handed to the Swing event
                        // thread rather than run on the loader thread.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                addAll(persons);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        // On failure the table stays empty, so display cannot return true.
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        @Override
        public int getColumnCount()
        {
            // Must match the five columns configured in Dialog and the cases in getValueAt.
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Person person = data.get(rowIndex);

            switch (columnIndex)
            {
                case 0:
                    return person.getFirstName();
                case 1:
                    return person.getLastName();
                case 2:
                    Date birth = person.getBirth();
                    // A missing birth date shows as an empty cell instead of being passed to
                    // format.
                    return birth == null ? "" : dateFormat.format(birth);
                case 3:
                    return person.getAddr1();
                // Covers column 4 and any higher index.
                default:
                    return person.getPostalCode();
            }
        }
    }
}
