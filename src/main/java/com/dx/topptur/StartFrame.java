/*
 * Scanner-driven window that prints punch cards. Scanned codes are queued in a Pump, which hands
 * them to handle() as a list. handle looks up matching tickets for the partner and the selected
 * show, asks before reprinting, adds each ticket to the preview, counts first-time uses, marks
 * tickets used and prints them. A usage counter, loaded in the background and then updated through
 * the DataObjectContainer callbacks, drives the preview's counters. The window opens only if it
 * becomes the scanner proxy's listener, and closing it releases the scanner, the printer and the
 * database watcher.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Pump;
import com.dx.common.PumpListener;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.printer.LPPrinter;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.gui.SplitLayout;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StartFrame extends DXInternalFrame implements
	WedgeScannerListener,
	PumpListener<String>,
	DataObjectContainer
{

	private Pump<String> pump = new Pump<String>();
	
	private LPPrinter printer = new LPPrinter();
	
	private StartFrameSearchPanel searchPanel;
	private StartPreviewPanel previewPanel = new StartPreviewPanel();
	
	private UsageCounter usageCounter;
	
	public StartFrame() {
		super("Start");
		
		pump.startRunning();
		pump.addListener(this);
		
		Container content = getContentPane();
		content.setLayout(new SplitLayout(true, 0.5f));
		
		searchPanel = new StartFrameSearchPanel(this);
		content.add(searchPanel, "LEFT");
		content.add(previewPanel, "RIGHT");
		
		// The counters are loaded off the event thread; until this finishes usageCounter is null,
		// so incrementCounter leaves the count to this load until then.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The frame is passed as the DataObjectContainer for the loaded counter, and
					// frameClosing releases it from DatabaseWatcher. The query counts only used
					// tickets with a null status. A show with sales but no used tickets therefore
					// returns no row and gets an empty UsageCounter.
					List<UsageCounter> counters = DataObject.load(
						UsageCounter.class,
						StartFrame.this,
						"select ixshow_sale.solgt_antall as solgt, " +
						"sum(ixshow_tickets.antall) as brukt " +
						"from ixshow_sale, " +
						"ixshow_tickets " +
						"where ixshow_sale.ixshow_id = ? " +
						"and ixshow_sale.ixshow_id = ixshow_tickets.show_id " +
						"and ixshow_tickets.used " +
						"and ixshow_tickets.status is null " +
						"group by show_id",
						TopTourShowManager.getInstance().getShow().getShowID()
					);
					if (counters.size() > 0)
						usageCounter = counters.get(0);
					else
						usageCounter = new UsageCounter();
					previewPanel.updateCounters(usageCounter);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	/**
	 * Only queues the code; the lookup and printing happen when the pump calls handle.
	 */
	public void scan(String id) {
		pump.append(id);
	}
	
	@Override
	public void display(int width, int height, boolean fitToDesktop) {
		// addListener returning false means another scanner window holds the proxy, so this frame
		// is never shown. The layout file is set before display so the printer is ready when the
		// first scan arrives.
		if (ScannerProxy.getInstance().addListener(this)) {
			printer.setLayoutFile(new File("topptur.lay"));
			try {
				super.display(width, height, fitToDesktop);
			} catch (Exception e) {
				// If display fails, the frame is disposed instead of being left half built.
				dispose();
				GuiUtil.showError(e);
			}
		}
		else
			GuiUtil.showError("Bare et scanner-vindu kan være åpent", "Annet scanner-vindu åpent");
	}
	
	@Override
	public void frameClosing() {
		ScannerProxy.getInstance().removeListener();
		printer.close();
		DatabaseWatcher.getInstance().release(this);
	}
	
	/**
	 * Until the background load has set usageCounter, this does nothing, so uses before then are
	 * not counted locally.
	 */
	public void incrementCounter() {
		if (usageCounter == null)
			return;
		usageCounter.increment();
		previewPanel.updateCounters(usageCounter);
	}
	
	/**
	 * Each code is parsed twice: the whole code as a ticket_id, and the code without its last
	 * character as an ixshow_tickets row id. For example, "123457" gives 123457 and 12345. A code
	 * that fails to parse shows an error.
	 */
	public void handle(List<String> data) {
		System.out.printf("printing %d tickets\n", data.size());
		ArrayList<Long> ticketIDs = new ArrayList<Long>();
		ArrayList<Long> IDs = new ArrayList<Long>();
		for (int i = 0; i < data.size(); i++) {
			String barcode = data.get(i);
			String id = barcode.substring(0, barcode.length() - 1);
			try {
				ticketIDs.add(Long.parseLong(barcode));
				IDs.add(Long.parseLong(id));
			} catch (NumberFormatException e) {
				GuiUtil.showError(e);
			}
		}
		StringBuffer bufferWhere = new StringBuffer();
		for (int i = 0; i < ticketIDs.size(); i++) {
			Long ticketID = ticketIDs.get(i);
			bufferWhere.append(ticketID);
			if (i < ticketIDs.size() - 1)
				bufferWhere.append(",");
		}
		
		StringBuffer idWhere = new StringBuffer();
		for (int i = 0; i < IDs.size(); i++) {
			Long ticketID = IDs.get(i);
			idWhere.append(ticketID);
			if (i < IDs.size() - 1)
				idWhere.append(",");
		}
		
		// The numbers are joined into comma lists, so a ticket matches on either its ticket_id or
		// its row id. The two placeholders take the partner ID and the ID of the show selected at
		// the moment of the scan.
		String sql = String.format(
			"%s and ixshow_tickets.p_id = ? and ixshow_tickets.show_id = ? and (ticket_id in (%s) or ixshow_tickets.id in (%s))",
			"select " + 
			"person.id, " +
			"person.fornavn, " +
			"person.etternavn, " +
			"person.adresse1, " +
			"person.adresse2, " +
			"person.postnr, " +
			"person.fodselsdato, " +
			"ixshow.dato, " +
			"ixshow_tickets.id as ixshow_ticket_id, " +
			"ixshow_tickets.ticket_id, " +
			"ixshow_tickets.used " +
			"from ixshow_tickets, " +
			"ixshow, " +
			"person " +
			"where ixshow_tickets.person_id = person.id " +
			"and ixshow_tickets.show_id = ixshow.frs_id",
			bufferWhere.toString(),
			idWhere.toString()
		);
		try {
			List<RegistrationTicket> tickets = DataObject.load(
				RegistrationTicket.class,
				sql,
				Connection.getInstance().getPartner().getPartnerID(),
				TopTourShowManager.getInstance().getSelectedShow().getShowID()
			);
			ArrayList<Klippekort> klippekorts = new ArrayList<Klippekort>();
			for (int i = 0; i < tickets.size(); i++) {
				final RegistrationTicket ticket = tickets.get(i);
				// An unused ticket prints directly. A used one prints again only if the operator
				// answers yes, and only a first use raises the counter.
				if (!ticket.isUsed() ||
					JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Klippekort for %s er allerede skrevet ut. Vil du skrive ut en gang til?", ticket.getName()), "Reprint", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The preview is a Swing component, so adding the ticket is posted to the
					// event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							previewPanel.add(ticket);
						}
					});
					klippekorts.add(new Klippekort(ticket));
					if (!ticket.isUsed())
						incrementCounter();
					ticket.use();
				}
			}
			// The "not found" message appears both when nothing matched and when every matched
			// ticket was a reprint the operator declined.
			if (klippekorts.size() > 0)
				printer.print(klippekorts);
			else
				GuiUtil.showError(String.format("Fant ikke disse billettene: %s", bufferWhere.toString()), "Fant ikke billetter");
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Prints a ready list on a background thread with the same counting and marking as handle, but
	 * without a reprint prompt or preview.
	 */
	public void print(final ArrayList<RegistrationTicket> tickets) {
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<Klippekort> klippekorts = new ArrayList<Klippekort>();
					for (int i = 0; i < tickets.size(); i++) {
						RegistrationTicket ticket = tickets.get(i);
						if (!ticket.isUsed()) 
							incrementCounter();
						ticket.use();
						klippekorts.add(new Klippekort(ticket));
					}
					printer.print(klippekorts);
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public void objectsRemoved(List<DataObject> objects) { }

	/**
	 * objectsAdded and objectsChanged both take the first object as a UsageCounter and copy it
	 * into the held counter. They assume the initial load has already set usageCounter.
	 */
	public void objectsAdded(List<DataObject> objects) {
		UsageCounter counter = (UsageCounter)objects.get(0);
		usageCounter.update(counter);
		previewPanel.updateCounters(usageCounter);
	}

	public void objectsChanged(List<DataObject> objects) {
		UsageCounter counter = (UsageCounter)objects.get(0);
		usageCounter.update(counter);
		previewPanel.updateCounters(usageCounter);
	}
	
}
