/*
 * Prints a ticket on a named system printer by downloading a PDF for its transaction and partner
 * and handing it to the Java print API. print uses only the first Printable of the list, and only
 * when it is a TicketVar. close, cancel and initialize do nothing, so no state is kept between
 * calls. HtmlContext provides per-ticket formatting helpers that share the outer class's date
 * formats, and getLayoutInputStream reads a layout file from disk in development or from the
 * classpath otherwise.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.awt.print.PrinterJob;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.print.PrintService;

import org.apache.pdfbox.pdmodel.PDDocument;

public class WindowsPrinter implements Printer {
    /**
     * Default-locale styles: LONG date for getDate, MEDIUM date-time for getSold and SHORT time
     * for getKlokke. DateFormat instances are not synchronized, so these helpers must not run
     * concurrently on one WindowsPrinter.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

	@Override
	public void print(List<? extends Printable> list) throws Exception {
        // Only element 0 is used and the rest are ignored; an empty list throws
        // IndexOutOfBoundsException before anything is downloaded.
        Printable printable = list.get(0);
		if (!(printable instanceof TicketVar)) {
			throw new Exception("Windows-skriver støtter ikke utskrift av usolgte billetter");
        }
        // The query carries this transaction ID and the current partner's ID, so transaction 42 is
        // sent as trans_id=42.
        long trans_id = ((TicketVar) printable).getTransactionID();
        String url = String.format("https://pay.tickets.example/eb_ebillett.php?trans_id=%d&p_id=%d",
                trans_id,
                Connection.getInstance().getPartner().getPartnerID());
        Logger.log(Logger.LogType.DEBUG, url);

        // The whole response is parsed as a PDF, and the same document object is later passed to
        // setPageable.
        PDDocument doc = PDDocument.load(IOUtil.openConnection(new URL(url)).getInputStream());
        PrinterJob job = PrinterJob.getPrinterJob();
        // Read with no default; if it is null or matches no service, the loop below finds nothing
        // and the job keeps its default print service.
        String printerName = Settings.getInstance().getValue("printer-name");

        PrintService[] printService = PrinterJob.lookupPrintServices();

        for (int i = 0; i < printService.length; i++) {
            PrintService ps = printService[i];
            // Uses an exact, case-sensitive name match, and the first match wins.
            if (ps.getName().equals(printerName)) {
                job.setPrintService(ps);
                break;
            }

        }

        job.setPageable(doc);

        job.print();

        doc.close();
	}

	/**
	 * Nothing to release, because each print call opens and closes its own document.
	 */
	@Override
	public void close() {
	}

	@Override
	public void cancel() {
	}

	@Override
	public void initialize() throws Exception {
		
	}

	/**
	 * In development the path is relative to the working directory and a missing file throws
	 * FileNotFoundException; otherwise the classpath lookup returns null when the resource is
	 * absent.
	 */
	public InputStream getLayoutInputStream() throws FileNotFoundException {
		if (Util.isDevel()) {
			return new FileInputStream("..\\src\\com\\dx\\ebillett\\printer\\layout.lay");
		} else {
			return WindowsPrinter.class.getResourceAsStream("/com/dx/ebillett/printer/layout.lay");
		}
	}
	
	/**
	 * Inner class, so it needs an enclosing WindowsPrinter for its date formats; each helper
	 * formats the ticket passed to it rather than reading the stored list.
	 */
	public class HtmlContext {
		private List<? extends Printable> tickets;

		public HtmlContext(List<? extends Printable> tickets) {
			this.tickets = tickets;
		}

		public List<? extends Printable> getTickets() { return tickets; }
		
		/**
		 * A seat ticket gives row and seat joined by a space, so row 5 and seat 12 give "5 12";
		 * any other ticket gives an empty string.
		 */
		public String getLocation(Printable ticket) {
			if  (ticket.isSeatTicket()) {
				return String.format("%s %s", ticket.getRow(), ticket.getSeat());
			}
			
			return "";
		}

        public boolean hasRegistration(Printable ticket) {
            return ticket.hasRegistration();
        }

        public String getName(Printable ticket) {
			return ticket.getName();
		}

		public boolean isSeatTicket(Printable ticket) {
			return ticket.isSeatTicket();
		}

        public String generateSomeRandomNumber(Printable ticketVar) {
            return TextUtil.randomizeNumber(ticketVar.getBillettID());
        }
		
		public String getDate(Printable ticketVar) {
			return dateFormat.format(ticketVar.getDato());
		}

		public String getPrice(Printable ticket) {
			float price = ticket.getPrice();
			// A zero price prints nothing; any other price becomes "Kr." followed by
			// TextUtil.format of the value.
			if (price == 0) return "";
			return String.format("Kr.%s", TextUtil.format(price));
		}

		public String getSold(Printable ticketVar) {
			return dateTimeFormat.format(ticketVar.getSolgt());
		}

		public String getBillettIDFormatted(Printable ticketVar) {
             // Uses the same TextUtil.format call as getBarcodeImageURL, so the barcode encodes
             // exactly the printed ID text.
             return TextUtil.format(ticketVar.getBillettID(), '0', 8);
        }
        
        public String getKlokke(Printable ticketVar) {
             return timeFormat.format(ticketVar.getStart());
		}

		public String getBarcodeImageURL(Printable printable) {
			return String.format("http://barcode.tickets.example/ebillett/image.php?code=%s&style=68&type=C128A&width=400&height=60&xres=2&font=5", TextUtil.format(printable.getBillettID(), '0', 8));
		}
		
		public String getPartnerImageURL(Printable ticketVar) {
			// If the lookup throws IOException, an error dialog is shown and the code still falls
			// back; a null result from the lookup also falls back, to an image URL built from the
			// partner ID alone.
			String url = null;
			try {
				url = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).getShowLogoURL(ticketVar.getPartnerID(), ticketVar.getShowID());
			} catch (IOException e) {
				GuiUtil.showError(e);
			}

			if (url == null) {
				return String.format("https://pay.tickets.example/images/showimg/LOGO%d.jpg", ticketVar.getPartnerID());
			} else {
				return url;
			}
		}

        public String getSoldBy(Printable ticket) {
			return ticket.getSoldBy();
		}
	}

}
