package com.dx.ebillett.printer;

import com.dx.common.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Plain stand-in for the Zebra label printer installed as a system print queue (no device is
 * driven here): the same EPL2 lines the serial LPPrinter sends (each ticket's print string, then
 * "P1") are handed as one raw job to the print service named by Settings "printer-name", or the
 * default print service. Without any print service it throws a PrintException.
 */
public class ZebraWindowPrinter implements Printer {

	public void print(List<? extends Printable> tickets) throws Exception {
		// The job bytes are built before the queue lookup, so an encoding error is thrown even
		// when no printer exists.
		byte[] job = createJob(tickets);
		PrintService service = findService(Settings.getInstance().getValue("printer-name", null));
		if (service == null) {
			// Carries tickets.size(), the same count passed when the print job itself fails below.
			throw new PrintException("Ingen skriver funnet", tickets.size());
		}
		try {
			DocPrintJob printJob = service.createPrintJob();
			// AUTOSENSE leaves it to the print service to detect the data type; no print
			// attributes are passed.
			Doc doc = new SimpleDoc(job, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
			printJob.print(doc, null);
		} catch (javax.print.PrintException e) {
			throw new PrintException(e.getMessage(), tickets.size());
		}
	}

	/**
	 * The EPL2 text of the job in the printer's code page (Cp865), CRLF line ends.
	 */
	static byte[] createJob(List<? extends Printable> tickets) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is off, so the flush below is needed before the bytes are read out.
		PrintStream out = new PrintStream(bytes, false, "Cp865");
		for (int i = 0; i < tickets.size(); i++) {
			out.print(tickets.get(i).getPrintString());
			out.print("\r\n");
			// EPL2 "P1" prints one copy of the label built from the lines before it; one is sent
			// per ticket.
			out.print("P1\r\n");
		}
		out.flush();
		return bytes.toByteArray();
	}

	private static PrintService findService(String name) {
		if (name != null) {
			PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			for (int i = 0; i < services.length; i++) {
				// Names match ignoring case. An unset or unmatched name falls back to the default
				// service, which can be null.
				if (services[i].getName().equalsIgnoreCase(name)) {
					return services[i];
				}
			}
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	public void close() {
	}

	public void cancel() {
	}

	public void initialize() throws Exception {
	}
}
