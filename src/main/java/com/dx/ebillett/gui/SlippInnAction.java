/*
 * Marks tickets for the selected shows as used. The user enters a ticket ID, a card-number suffix
 * or a hexadecimal reference number in SlippInnDialog. actionPerformed picks the path from
 * whichever dialog field is filled and hands the container's selected shows to one of three static
 * methods. Each method runs its database work on a new thread behind LoadingPage, which a finally
 * block disposes. The ticket-ID path updates the first matching ticket directly; the other two
 * load receipts and open SoldTicketsDialog with DoitAction. Enabled state needs Connection
 * authorization and a selected show, and is checked again on connect and on settled selection
 * changes.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlippInnAction extends GenericAction implements SecureObject, ConnectionListener, ListSelectionListener {
    /**
     * Stays null until setShowContainer is called, and while it is null updateEnabled keeps the
     * action disabled.
     */
    private ShowContainer showContainer;

    /**
     * Registers for connection events before working out enabled state; showContainer is still
     * null here, so the action starts disabled.
     */
    public SlippInnAction() {
    	super("Slipp inn", "Slipp inn", ImageLoader.loadImageIcon("dx", "slippinn.png"), "control I");
        Connection.getInstance().addConnectionListener(this);
        updateEnabled();
    }
    
    /**
     * Must be called before the action is used. It does not recompute enabled state itself, so the
     * action turns on only at the next settled selection change or connect.
     */
    public void setShowContainer(ShowContainer showContainer) {
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {        
        // The check looks at a single selected show, but every path below works on all selected
        // shows.
        if (showContainer.getSelectedShow() != null) {
        	SlippInnDialog dialog = new SlippInnDialog();
        	// Fields are checked in order: ticket ID first, then card number, and the reference
        	// number only when both of those are null.
        	if (dialog.display()) {
        		String input = dialog.getBillettID();
    			if (input != null) {
		    	    try {
			            // Ticket IDs are decimal: "00001234" parses to 1234, and text that is not
			            // a number goes to the error branch below.
			            long billettID = Long.valueOf(input).longValue();
			            updateSluppetInn(billettID, showContainer.getSelectedShows());
		        	} catch (NumberFormatException ex) {
		            	MainFrame.showError(input +  " er ikke en gyldig billett ID", "Ugyldig billett ID", ex);        	
		        	}        	    
		    	} else if (dialog.getKredittKort() != null) {
		    		input = dialog.getKredittKort();
		    		updateByCreditCard(showContainer.getSelectedShows(), input);		    		
		    	} else {
		    		input = dialog.getRefNr();
		    		updateByRefNr(showContainer.getSelectedShows(), input);
		    	}
    		}
    	} else        
        	MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
    }
    
	/**
	 * Loads receipts with t_status 23 that belong to the connected partner and one of the given
	 * shows, whose id equals the input read as hexadecimal, so "1F" matches id 31. Receipts that
	 * match open SoldTicketsDialog so chosen tickets can be marked used through DoitAction.
	 */
	public static void updateByRefNr(final List<Show> shows, final String input) {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    	            LoadingPage.getInstance().showLoading("Henter billetter");
    				List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, 
    						"select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? " +
    						createShowIDReceiptConstraint(shows) +
    						" and id = ?", new Long(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(input, 16));
    				// A null or empty result only informs the user; nothing is changed.
    				if (receipts != null && receipts.size() > 0)
    	    			new SoldTicketsDialog(new DoitAction(), receipts);
    	    		else
    	            	MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");
    			} catch (DatabaseException ex) {
    				MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
    			} finally {
    				// Runs on every exit from the try, including after a database error.
    				LoadingPage.getInstance().dispose();
    			}
    		}
    	}).start();    	
    }

	/**
	 * Same query as updateByRefNr, but it matches c_no by suffix: input "1234" becomes the pattern
	 * "%1234", which matches any stored card number ending in 1234.
	 */
	public static void updateByCreditCard(final List<Show> shows, final String input) {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    	            LoadingPage.getInstance().showLoading("Henter billetter");
    				List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, 
    						"select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? " +
    						createShowIDReceiptConstraint(shows) +
    						" and c_no like ?", new Long(Connection.getInstance().getPartner().getPartnerID()), "%" + input);
    				if (receipts != null && receipts.size() > 0)
    	    			new SoldTicketsDialog(new DoitAction(), receipts);
    	    		else
    	            	MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");
    			} catch (DatabaseException ex) {
    				MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
    			} finally {
    				LoadingPage.getInstance().dispose();
    			}
    		}
    	}).start();    	
    }
    
    /**
     * Builds an IN clause on ixshow_tickets.show_id from the shows' IDs in list order, with commas
     * only between items: IDs 5 and 7 give " and ixshow_tickets.show_id in (5,7)".
     */
    private static String createShowIDConstraint(List<Show> shows) {
    	StringBuffer showConstraint = new StringBuffer(" and ixshow_tickets.show_id in (");
    	for (int i = 0; i < shows.size(); i++) {
    		showConstraint.append(shows.get(i).getShowID());
    		if (i < (shows.size() - 1))
    			showConstraint.append(",");
    	}
    	showConstraint.append(")");
    	return showConstraint.toString();
    }
    
    /**
     * Same ID list as createShowIDConstraint, but on ebreceipt.frs_id, for the receipt queries.
     */
    private static String createShowIDReceiptConstraint(List<Show> shows) {
    	StringBuffer showConstraint = new StringBuffer(" and ebreceipt.frs_id in (");
    	for (int i = 0; i < shows.size(); i++) {
    		showConstraint.append(shows.get(i).getShowID());
    		if (i < (shows.size() - 1))
    			showConstraint.append(",");
    	}
    	showConstraint.append(")");
    	return showConstraint.toString();
    }
    
    /**
     * Looks the ID up first as ixshow_tickets.ticket_id and, if nothing matches, as
     * ixshow_tickets.id, with both lookups limited to the given shows.
     */
    public static void updateSluppetInn(final long billettID, final List<Show> shows) {
        new Thread(new Runnable() {
            public void run() {
                // Shown before the try, so the finally below disposes it on every exit, including
                // the early return when no ticket is found.
                LoadingPage.getInstance().showLoading("Oppdaterer database");
                TicketVar ticket = null;
                try {
            		List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal, "
            			+ " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, "
            			+ " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, "
            			+ "ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, "
            			+ "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, "
            			+ "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
            			+ "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
        	            + "ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
        	            + "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
        	            + "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
        	            + "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, "
        	            + "Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, "
        	            + "ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, "
            			+ "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, "
        	            + "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id "
            			+ "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, "
            			+ "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
            			+ "where ixshow_tickets.p_id = ixpartner.partner_id "
            			+ "and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  "
            			+ "and ixshow_tickets.ticket_id = ? " + createShowIDConstraint(shows), new Long(billettID));
            		// The second lookup, by the ticket row's own id, runs only when no ticket_id
            		// matched.
            		if (tickets.size() == 0) {
            			tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal, "
                			+ " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, "
                			+ " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, "
                			+ "ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, "
                			+ "ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, "
                			+ "ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
                			+ "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
            	            + "ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
            	            + "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
            	            + "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
            	            + "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, "
            	            + "Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, "
            	            + "ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, "
                			+ "Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, "
            	            + "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id "
                			+ "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, "
                			+ "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
                			+ "where ixshow_tickets.p_id = ixpartner.partner_id "
                			+ "and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  "
                			+ "and ixshow_tickets.id = ? " + createShowIDConstraint(shows), new Long(billettID));
            			if (tickets.size() == 0) {
            				// The message lists the show titles joined by createShowText and the
            				// ID formatted by TextUtil.format with '0' and 8.
            				MainFrame.showError("Ingen billetter til " + createShowText(shows) + " med ID " + TextUtil.format(billettID, '0', 8) + " funnet", "Ingen billetter");
            				return;
            			}
            		}
            		// When several rows match, only the first one the query returns is handled.
            		ticket = tickets.get(0);
            		// A ticket already marked used is reported, with its used time when one is
            		// stored, and so is a ticket with status "A"; neither is saved.
            		if (ticket.isUsed()) {
                        MainFrame.showError("Billett " + TextUtil.format(billettID, '0', 8) + (ticket.getUsedDateTime() == null ? " er allerede registrert" : (" ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime()))), "Billett registrert");
            		} else if (ticket.getStatus().equals("A")) {                    	
                        MainFrame.showError("Billett " + TextUtil.format(billettID, '0', 8) + " er annulert", "Billett annulert");
                    } else {
                    	// Only this branch writes: it sets used, saves the row, then reports
                    	// success.
                    	ticket.setUsed(true);
                    	ticket.save();
                        MainFrame.showInfo("Billett " + TextUtil.format(billettID, '0', 8) + " registrert", "Sluppet inn");
                    }
                } catch (DatabaseException ex) {
                    MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }
    
    /**
     * Joins titles with " eller ": shows A and B give "A eller B", and a single show gives its
     * title alone.
     */
    private static String createShowText(List<Show> shows) {
    	StringBuffer buffer = new StringBuffer();
    	for (int i = 0; i < shows.size(); i++) {
    		Show show = shows.get(i);
			buffer.append(show.getTittel());
			if (i < (shows.size() - 1))
				buffer.append(" eller ");
    	}
    	return buffer.toString();
    }
    
    /**
     * The level this action reports to Connection.isAuthorized through SecureObject.
     */
    public int getAuthorizationLevel() {
        return 3;        
    }
    
    /**
     * Checks authorization and selection again once a connection is made.
     */
    public void connect() throws Exception {
        updateEnabled();        
    }

    public void disconnect() {
        // do nothing
    }
    
    public String getDescription() {
        return "Slipp inn";
    }

    /**
     * Skips events that are still adjusting, as during a drag, so enabled state is worked out once
     * the selection settles.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
            updateEnabled();
    }
    
    private void updateEnabled() {
        // All three conditions must hold; the null check on showContainer covers the constructor
        // call and any event that comes before setShowContainer.
        setEnabled(Connection.isAuthorized(this) && showContainer != null && showContainer.getSelectedShow() != null);
    }
    
    /**
     * Passed to SoldTicketsDialog. doIt marks each chosen ticket used and saves them one at a
     * time, so an exception from one save leaves the earlier tickets saved and the rest untouched.
     */
    private static class DoitAction extends SoldTicketAction {
		protected DoitAction() {
			super("Slipp inn");
		}
		
		public void doIt(List<TicketVar> tickets) throws Exception {
			for (int i = 0; i < tickets.size(); i++) {
				TicketVar ticketVar = tickets.get(i);
				ticketVar.setUsed(true);
				ticketVar.save();
			}		
		}	    	
    }
}
