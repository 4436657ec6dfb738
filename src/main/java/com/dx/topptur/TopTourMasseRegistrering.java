/*
 * Imports a semicolon-separated file of people, matches each one to a stored person or creates a
 * new one, and then sells one ticket per row for the current top-tour show in a single payment
 * transaction. The constructor loads the show's price categories and suppliers on a thread and
 * appends them on the event thread. Entry resolves category and school names against those lists,
 * so a row built before they arrive gets no match. Importing fills Model with a status message per
 * row, and the OK button is enabled only when every message is empty. doTransaction then creates
 * the transaction, purchase items and tickets, prints, and updates counts and persons, undoing its
 * work on failure.
 */
package com.dx.topptur;

import com.dx.common.CSVStringTokenizer;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.MoreTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;

public class TopTourMasseRegistrering extends JPanel implements ActionListener {

	private MoreTextField       txtFilename              = new MoreTextField ();
	private Model               model                    = new Model ();
	private DXTable             table                    = new DXTable (model);
	/**
	 * Created lazily on the first action in the filename field and then reused, so the dialog
	 * opens in the last folder used.
	 */
	private JFileChooser        fileChooser;
	private JButton             btnImport                = new JButton ("Les fil");
	private JButton             btnOK                    = new JButton ("Gjennomf\u00f8r p\u00e5melding");
	
	/**
	 * Both lists are filled once on the event thread by the loader thread started in the
	 * constructor; Entry reads them to resolve names.
	 */
	private ArrayList<Category> categories               = new ArrayList<Category> ();
	private ArrayList<Supplier> suppliers                = new ArrayList<Supplier> ();
	
	public TopTourMasseRegistrering () throws HeadlessException {
		setLayout (new BorderLayout ());
		add (new StripedScrollPane (table), BorderLayout.CENTER);

		table.configureColumn (0, "Fornavn", 150);
		table.configureColumn (1, "Etternavn", 150);
		table.configureColumn (2, "Kategori", 150);
		table.configureColumn (3, "Skole", 150);
		table.configureColumn (4, "Status", 200);

		JPanel pnlTop = new JPanel (new FlowLayout (FlowLayout.LEFT));
		pnlTop.add (new JLabel ("Kategori"));
		pnlTop.add (new JLabel ("Fil"));
		pnlTop.add (txtFilename);
		pnlTop.add (btnImport);
		// Stays disabled until the filename field holds non-blank text; the document listener
		// below keeps it in step with every edit.
		btnImport.setEnabled (false);
		txtFilename.getDocument ().addDocumentListener (new DocumentChangeAdapter () {
			@Override
			public void documentChanged (DocumentEvent e) {
				btnImport.setEnabled (txtFilename.getText ().trim ().length () > 0);
			}
		});
		txtFilename.getTextField ().setColumns (20);
		txtFilename.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				if (fileChooser == null) {
					fileChooser = new JFileChooser ();
					fileChooser.setFileFilter (new FileFilter () {
						@Override
						public boolean accept (File f) {
							// The suffix test is case-sensitive, so a file named "X.CSV" is hidden
							// unless the user switches the filter.
							return f.isDirectory () || f.getName ().endsWith (".csv");
						}
						
						@Override
						public String getDescription () {
							return "Kommaseparerte filer (.csv)";
						}
					});
				}

				if (fileChooser.showOpenDialog (TopTourMasseRegistrering.this) == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile ();
					txtFilename.setText (file.getAbsolutePath ());
					updateOKButton ();
				}
			}
		});
		
		btnImport.addActionListener (this);
		btnOK.addActionListener (this);

		JPanel pnlButtons = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		pnlButtons.add (btnOK);
		// Enabled later only through updateOKButton, after a read or a file choice.
		btnOK.setEnabled (false);
		
		add (pnlButtons, BorderLayout.SOUTH);
		add (pnlTop, BorderLayout.NORTH);
		
		// Lookups run off the event thread; the results are appended through invokeLater so the
		// two lists are only touched on the event thread.
		new Thread (new Runnable () {
			@Override
			public void run () {
				try {
					// Keeps the show's undeleted prices whose auth_level is at least the user's
					// level or equals 0, with a null level counted as 9. For example, a user at
					// level 3 sees levels 5, null and 0 but not level 2.
					final List<Category> categories =  DataObject.load (Category.class, "select * from ixshow_prices where show_id = ? and not deleted and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank", TopTourShowManager.getInstance ().getShow ().getShowID (), Integer.valueOf (Connection.getInstance ().getAccessToken ().getAuthorizationLevel ()));
					final List<Supplier> suppliers = DataObject.load (Supplier.class, "select * from leverandor where kategori_id = ?", Long.valueOf (TopTourShowManager.getInstance ().getShow ().getCategoryID ()));
					SwingUtilities.invokeLater (new Runnable () {
						@Override
						public void run () {
							TopTourMasseRegistrering.this.categories.addAll (categories);
							TopTourMasseRegistrering.this.suppliers.addAll (suppliers);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError (e);
				}
			}
		}).start ();
		
	}
	
	/**
	 * With ChangePrintAction selected, reloads every ticket of the first ticket's transaction,
	 * joined with person and show, calls use on each, and prints a Klippekort for it. Otherwise
	 * the TicketVars are printed as they are. The list must not be empty because of get(0).
	 */
	private void print (ArrayList<TicketVar> tickets) throws Exception {
		ArrayList<Printable> toPrint = new ArrayList<Printable> ();
		if (GenericAction.loadAction (ChangePrintAction.class).isSelected ()) {
			long transID = tickets.get (0).getTransactionID ();
			List<RegistrationTicket> registrationTickets = DataObject.load (RegistrationTicket.class, "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id and transaksjons_id = ?", Long.valueOf (transID));
			
			for (int i = 0; i < registrationTickets.size (); i++) {
				RegistrationTicket ticket = registrationTickets.get (i);
				ticket.use ();
				toPrint.add (new Klippekort (ticket));
			}
		} else {
			toPrint.addAll (tickets);
		}
		
		PrinterManager.getInstance ().getPrinter ().print (toPrint);
	}
	
	/**
	 * Refunds the transaction for tickets.size() tickets and deletes its purchase items, then
	 * deletes each ticket. Each failure is shown, and the remaining steps still run.
	 */
	private void rollback (ArrayList<TicketVar> tickets, SaleTransaction transaction) {
		if (transaction != null) {
			try {
				PaymentManager.getInstance ().refundTransaction (transaction, tickets.size ());
				Database.execute ("DELETE FROM purchase_item WHERE purchase_id = ?", Long.valueOf (transaction.getPurchase ().getId ()));
			} catch (Exception e) {
				GuiUtil.showError (e);
			}
		}
		
		// Each ticket is deleted in its own try block, so one failed delete does not stop the
		// others.
		for (int i = 0; i < tickets.size (); i++) {
			TicketVar ticketVar = tickets.get (i);
			try {
				ticketVar.delete ();
			} catch (DatabaseException e) {
				GuiUtil.showError (e);
			}
		}
		
	}
	
	/**
	 * Runs inside the sale dialog's task, off the event thread, and reads the rows directly from
	 * model.
	 */
	public void doTransaction () {
		ArrayList<TicketVar> tickets = new ArrayList<TicketVar> ();
		SaleTransaction transaction = null;
		
		try {
			// The transaction is created first because the purchase items and tickets below store
			// its ids; the amount is the sum of the row prices and the count is the number of
			// rows.
			transaction = PaymentManager.getInstance ().createTransaction (getTotalAmount (), model.getRowCount ());
			Show show = TopTourShowManager.getInstance ().getShow ();
			TicketVar ticket;
			
			// Groups the rows by standard price id into a count and one category per id. For
			// example, three rows at id 7 and one at id 9 give {7=3, 9=1} and so two purchase
			// items.
			HashMap<Long, Integer> categoryCountMap = new HashMap<Long, Integer> ();
			HashMap<Long, Category> categoryMap = new HashMap<Long, Category> ();
			
			for (int i = 0; i < model.getRowCount (); i++) {
				Entry entry = model.get (i);
				
				Integer categoryCount = categoryCountMap.get (entry.category.getStandardPriceID ());
				if (categoryCount == null) {
					categoryCountMap.put (entry.category.getStandardPriceID (), 1);
				} else {
					categoryCountMap.put (entry.category.getStandardPriceID (), categoryCount.intValue () + 1);
				}
				
				categoryMap.put (entry.category.getStandardPriceID (), entry.category);
			}
			
			Set<Long> standardPriceIds = categoryMap.keySet ();
			
			
			HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem> ();
			
			Iterator<Long> iterator = standardPriceIds.iterator ();
			while (iterator.hasNext ()) {
				Long standardPriceId = iterator.next ();
				
				Integer count = categoryCountMap.get (standardPriceId);
				Category category = categoryMap.get (standardPriceId);
				
				// One purchase item is saved for each distinct price id, carrying that id's row
				// count and category text, and is kept in purchaseItemMap for the ticket loop.
				PurchaseItem purchaseItem = DataObject.create (PurchaseItem.class);
				purchaseItem.setShowID (TopTourShowManager.getInstance ().getSelectedShow ().getShowID ());
				purchaseItem.setCount (count);
				purchaseItem.setText (category.getTekst ());
				purchaseItem.setItemPriceInt ((int)category.getPrice () * 100);
				purchaseItem.setPurchaseID (transaction.getPurchase ().getId ());
				purchaseItem.setPriceCategoryID (category.getStandardPriceID ());
				purchaseItem.save ();
				purchaseItemMap.put (standardPriceId, purchaseItem);
			}
			
			
			// One ticket per row, linked to its person, the transaction, the matched school (if
			// any) and the purchase item of its price id.
			for (int i = 0; i < model.getRowCount (); i++) {
				Entry entry = model.get (i);
				
				ticket = new TicketVar (show, entry.category, Connection.getInstance ().getAccessToken ().getUserID ());
				ticket.setName (entry.person.getName ());
				ticket.setPersonID (entry.person.getId ());
				ticket.setTransactionID (transaction.getID ());
				ticket.create (Long.valueOf (Connection.getInstance ().getPartner ().getPartnerID ()), Integer.valueOf (0));
				
				if (entry.school != null) ticket.setSupplierID (entry.school.getId ());
				
				PurchaseItem purchaseItem = purchaseItemMap.get (entry.category.getStandardPriceID ());
				ticket.setPurchaseItemID (purchaseItem.getID ());
				
				ticket.save ();
				// A ticket joins the list only after save returns; both rollback and the
				// print-error path work on this list.
				tickets.add (ticket);
			}
			
			// Printing comes before the sold-count update and the person changes, so an exception
			// here leaves those untouched.
			print (tickets);
			
			// Raises the show's sold count by the number of tickets made.
			Database.execute ("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?", Integer.valueOf (tickets.size ()), show.getShowID ());
			
			for (int i = 0; i < model.getRowCount (); i++) {
				Entry entry = model.get (i);
				// Every imported person is moved to the participant category once the sale has
				// gone through.
				entry.person.setCategoryID (TopTourConstants.DELTAKER_KATEGORI_ID);
				entry.person.save ();
			}
			
			
			SwingUtilities.invokeLater (new Runnable () {
				@Override
				public void run () {
					model.clear ();
				}
			});
			
		} catch (DatabaseException e) {
			rollback (tickets, transaction);
			GuiUtil.showError (e);
		} catch (Exception e) {
			if (e instanceof PrintException) {
				PrintException pe = (PrintException)e;
				int notPrinted = pe.getNotPrinted ();
				
				// Only the tickets reported as not printed are deleted, counted from the end of
				// the list. With 5 tickets and notPrinted 2, i runs over 4 and 3. The transaction
				// is not refunded on this path.
				for (int i = tickets.size () - 1; i >= tickets.size () - notPrinted; i--) {
					try {
						TicketVar ticketVar = tickets.get (i);
						ticketVar.delete ();
					} catch (DatabaseException e1) {
						GuiUtil.showError (e1);
					}
				}
				
			} else {
				// Any other failure gets the full rollback.
				rollback (tickets, transaction);
			}
			GuiUtil.showError (e);
		}
	}
	
	public void display () {
		DXInternalFrame frame = new DXInternalFrame ("Massep\u00e5melding", this);
		frame.display (800, 600, true);
	}

	@Override
	public void actionPerformed (ActionEvent e) {
		if (e.getSource () == btnImport) {
			// The table is emptied on the event thread before the read starts, so rows from an
			// earlier file are not mixed in.
			model.clear ();
			
			new RunnableDialog (GuiUtil.getMainFrame (), "Importerer", "Importerer", new RunnableTask () {
				@Override
				public void run () {
					try {
						GregorianCalendar cal = new GregorianCalendar ();
						// Each line is decoded as ISO-8859-1 and describes one person in fields
						// separated by ";".
						BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream (txtFilename.getText ()), "ISO-8859-1"));
						for (String line = reader.readLine(); line != null; line = reader.readLine ()) {
							CSVStringTokenizer tokenizer = new CSVStringTokenizer (line, ";");
							
							// The fields are read in this fixed order: first name, last name,
							// birth date, two address lines, postal code, post, email, phone,
							// mobile, prev, school and category.
							String firstName = tokenizer.nextToken ();
							String lastName = tokenizer.nextToken ();
							Date birth = TextUtil.parseDate (tokenizer.nextToken ());
							String adr1 = tokenizer.nextToken ();
							String adr2 = tokenizer.nextToken ();
							String postalCode = tokenizer.nextToken ();
							String post = tokenizer.nextToken ();
							String email = tokenizer.nextToken ();
							String phone = tokenizer.nextToken ();
							String mobile = tokenizer.nextToken ();
							String prev = tokenizer.nextToken ();
							String school = tokenizer.nextToken ();
							String category = tokenizer.nextToken ();
							
							// Only the exact lowercase value "ja" looks for an existing
							// participant with a like-matched name and an equal birth date; any
							// other value builds a new person.
							if (prev != null && prev.equals ("ja")) {
						        List<Person> persons = DataObject.load (Person.class, "select * from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?", Long.valueOf (Connection.getInstance ().getPartner ().getPartnerID ()), Integer.valueOf (TopTourConstants.DELTAKER_KATEGORI_ID), "%" + firstName + "%", "%" + lastName + "%", birth);
						        if (persons.size () == 0) {
						        	// retry with only the birth year known (stored as January 1st)
						        	cal.setTime (birth);
						        	cal.set (Calendar.DAY_OF_MONTH, 1);
						        	cal.set (Calendar.MONTH, Calendar.JANUARY);
						        	persons = DataObject.load (Person.class, "select * from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?", Long.valueOf (Connection.getInstance ().getPartner ().getPartnerID ()), Integer.valueOf (TopTourConstants.DELTAKER_KATEGORI_ID), "%" + firstName + "%", "%" + lastName + "%", cal.getTime ());
						        }
						        
						        // No match gives an unsaved Person holding only the names. Several
						        // matches use the first one and list all the names in the status.
						        // Exactly one match is then checked for tickets already held.
						        if (persons.size () == 0) {
						        	Person person = new Person ();
						        	person.setFirstName (firstName);
						        	person.setLastName (lastName);
						        	
						        	model.add (person, category, school, "Fant ikke");
						        } else if (persons.size () > 1) {
						        	Person person = persons.get (0);
						        	
						        	StringBuffer buf = new StringBuffer ();
						        	for (int i = 0; i < persons.size (); i++) {
						        		buf.append (persons.get (i).getName ());
						        		if (i < persons.size () - 1) buf.append (",");
						        	}
						        	
						        	model.add (person, category, school, String.format ("Fant %d personer (%s)", persons.size (), buf.toString ()));
						        } else {
						        	Person person = persons.get (0);
						        	// A sum of antall above zero on this show's tickets for the
						        	// person means they are already registered.
						        	if (Database.count ("select sum(antall) from ixshow_tickets where show_id = ? and person_id = ?", TopTourShowManager.getInstance ().getShow ().getShowID (), Long.valueOf (person.getId ())) > 0) {
							        	model.add (person, category, school, "Er allerede p\u00e5meldt");
						        	} else {
						        		person.setBirth (birth);
						        		
						        		model.add (person, category, school, null);
						        	}
						        }
							} else {
					        	Person person = new Person ();
				        		person.setFirstName (firstName);
				        		person.setLastName (lastName);
				        		person.setBirth (birth);
				        		person.setAddr1 (adr1);
				        		person.setAddr2 (adr2);
				        		person.setPostalCode (postalCode);
				        		person.setPost (post);
				        		person.setEmail (email);
				        		person.setTelephone (phone);
				        		person.setMobilePhone (mobile);
				        		
						        // Any stored participant matching the names and birth date blocks
						        // creation, and the count goes into the status instead.
						        int count = Database.count ("select count(*) from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?",
						        							Long.valueOf (Connection.getInstance ().getPartner ().getPartnerID ()),
						        							Integer.valueOf (TopTourConstants.DELTAKER_KATEGORI_ID), "%" + firstName + "%", "%" + lastName + "%", birth);
						        
						        if (count != 0) {
						        	model.add (person, category, school, String.format ("Det finnes %d personer", Integer.valueOf (count)));
						        } else {
						        	// The new person is stored during the import, before any sale
						        	// happens.
						        	person.create ();
						        	person.setFirstName (firstName);
						        	model.add (person, category, school, null);
						        }
							}
						}
						
						// Queued after all the model.add tasks, so the event thread runs it once
						// every row is in place.
						SwingUtilities.invokeLater (new Runnable () {
							@Override
							public void run () {
								updateOKButton ();
							}
						});
						
					} catch (IOException e) {
						GuiUtil.showError (e);
					} catch (DatabaseException e) {
						GuiUtil.showError (e);
					}
				}
			}, true);
			
		} else if (e.getSource () == btnOK) {
			// The sale runs inside a dialog task, so doTransaction does its database and printer
			// work off the event thread.
			new RunnableDialog (GuiUtil.getMainFrame (), "", "Gjennomf\u00f8rer salg", new RunnableTask () {
				@Override
				public void run () {
					doTransaction ();
				}
			}, true);
		}
	}

	
	private void updateOKButton () {
		// Requires that no row has a status message and that the filename field is not empty; an
		// empty table also passes the row check.
		btnOK.setEnabled (model.isOKForImport () && txtFilename.getText ().length () > 0);
	}
	
	
	/**
	 * Sums the category price of every row in a float; each row must have a category.
	 */
	public double getTotalAmount () {
		float total = 0;
		
		for (int i = 0; i < model.getRowCount (); i++) {
			Entry entry = model.get (i);
		    total += entry.category.getPrice ();
		}
		
		return total;
	}
	
	
	private class Model extends DXAbstractTableModel<Entry> {
		
		/**
		 * Callable from the import thread; the Entry is built and appended on the event thread,
		 * where categories and suppliers are filled.
		 */
		public void add (final Person person, final String category, final String school, final String status) {
			SwingUtilities.invokeLater (new Runnable () {
				@Override
				public void run () {
				    Model.this.add (new Entry (person, category, school, status));
				}
			});
		}
		
		
		/**
		 * A null or empty message counts as ready, so an empty table returns true.
		 */
		public boolean isOKForImport () {
			for (int i = 0; i < data.size (); i++) {
				Entry entry = data.get (i);
				if (entry.message != null && entry.message.length () > 0) return false;
			}
			
			return true;
		}
		
		
		@Override
		public int getColumnCount () {
			return 5;
		}

		@Override
		public Object getValueAt (int rowIndex, int columnIndex) {
			Entry entry = data.get (rowIndex);
			switch (columnIndex) {
				// Column 4, and any higher index, shows the status message.
				default :
			        return entry.message;
				case 0 :
					return entry.person.getFirstName ();
				case 1 :
					return entry.person.getLastName ();
				case 2 :
					return entry.category != null ? entry.category.getTekst () : "";
				case 3 :
					return entry.school != null ? entry.school.getName () : "";
			}
		}
		
	}
	
	
	/**
	 * Holds one imported row, resolving the category and school text against the loaded lists; a
	 * failed lookup replaces the status message.
	 */
	private class Entry {
		Person   person;
		Category category;
		Supplier school;
		String   message;
		
		private Entry (Person person, String category, String school, String message) {
			this.person = person;
			this.message = message;
			
			// A blank category leaves category null with no message. Otherwise names are compared
			// trimmed and case-insensitively, and the first match wins, so " ABC " matches a
			// category whose text is "abc".
			if (category.trim ().length () > 0) {
				for (int i = 0; i < categories.size (); i++) {
					Category cat = categories.get (i);
				    if (cat.getTekst ().toLowerCase ().equals (category.trim ().toLowerCase ())) {
				    	this.category = cat;
				    	break;
				    }
				}
				
				if (this.category == null) this.message = String.format ("Fant ikke kategori (%s)", category);
			}
			
			if (school.trim ().length () > 0) {
				for (int i = 0; i < suppliers.size (); i++) {
					Supplier supplier = suppliers.get (i);
					if (supplier.getName ().toLowerCase ().equals (school.trim ().toLowerCase ())) {
						this.school = supplier;
						break;
					}
				}
				
				// A missing school overwrites any earlier message, including a category error or
				// the import status.
				if (this.school == null) this.message = String.format ("Fant ikke skole (%s)", school);
			}
		}
	}
}
