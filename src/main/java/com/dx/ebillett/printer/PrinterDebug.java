/*
 * Provides a standalone Swing test bench that sends a built-in sample ticket to a freshly created
 * LPPrinter and shows everything written to standard output and error in an embedded console. The
 * constructor builds the form, fills it from Settings and redirects System.out and System.err to
 * the console. actionPerformed dispatches on the event source: the checkbox writes the
 * error-handling setting, the print button runs the print job inside a RunnableDialog, and the
 * filename field opens a file chooser. The printer field keeps the last LPPrinter so the next
 * print run can close it first.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.gui.Console;
import com.dx.gui.MoreTextField;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PrinterDebug extends JPanel implements ActionListener {
	private JPanel main;
	private MoreTextField txtFilename;
	private JCheckBox chkError;
	private JButton btnPrint;
	private JTextField txtCom;
	private JTextArea txtTicket;
	private JPanel pnlOutput;
	private NumberTextField nmbrAntall;
	
    private Console console;

    /**
     * Last printer built by a print run; null until the first print, then closed and replaced at
     * the start of every later run.
     */
    private LPPrinter printer;
	/**
	 * Single shared sample, shown in txtTicket and printed when the count is 1.
	 */
	private TestPrintable ticket;
	/**
	 * Created on the first browse and then reused, so the chooser keeps its current folder between
	 * uses.
	 */
	private JFileChooser fileChooser;

	public PrinterDebug() throws IOException {
		super(new BorderLayout());
		// Must run first, because it creates every component field the rest of the constructor
		// touches; moving it later would cause NullPointerExceptions.
		$$$setupUI$$$();
		
		ticket = new TestPrintable();
        // Switches debug logging on in the shared settings for the whole process, and it stays on
        // after this panel is gone.
        Settings.getInstance().setValue("logDebug", true);
		
		add(main, BorderLayout.CENTER);
    	console = new Console();
    	pnlOutput.add(new JScrollPane(console), BorderLayout.CENTER);
    	
    	// The default layout file is resolved against the current working directory.
    	txtFilename.setText(new File("dxeb.lay").getAbsolutePath());
    	txtCom.setText(Settings.getInstance().getValue("printer-port", "COM1"));
    	
    	btnPrint.addActionListener(this);
    	
    	// The text area only displays the sample; edits made in it are never read back, because
    	// printing uses TestPrintable.getPrintString.
    	txtTicket.setText(ticket.getPrintString());
    	
    	// The default here is false, while RemoteLPPrinter reads the same key with a default of
    	// true.
    	chkError.setSelected(Settings.getInstance().getValueAsBoolean("errorhandling", false));
    	chkError.addActionListener(this);

    	LoadingPage.setSilent(true);
		
    	txtFilename.addActionListener(this);
    	
    	// Starts at 1 so a plain click prints the shared ticket.
    	nmbrAntall.setValue(1);
    	
    	// From here on, output from anywhere in the JVM, stack traces included, lands in the
    	// console; the previous streams are not kept, so they are not restored.
    	System.setOut(new PrintStream(console.getOutputStream()));
    	System.setErr(new PrintStream(console.getOutputStream()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chkError) {
			Settings.getInstance().setValue("errorhandling", chkError.isSelected());
		} else if (e.getSource() == btnPrint) {
        	// Cleared before each run so the console shows only this job's output.
        	console.setText("");
			new RunnableDialog(GuiUtil.getMainFrame(this), "Skriver ut", "Skriver ut", new RunnableTask() {	
				@Override
				public void run() {
					// The previous printer is closed before a new one is built, so this panel
					// never has two LPPrinter instances open at once.
					if (printer != null) {
						printer.close();
					}
					
					// Saved before the printer is created, so the value typed in txtCom becomes
					// the stored port.
					Settings.getInstance().setValue("printer-port", txtCom.getText());
					printer = new LPPrinter();
					
					// Sends the printer's debug output to the same console as the redirected
					// standard streams.
					printer.setDebugOutputStream(new PrintStream(console.getOutputStream()));
					printer.setLayoutFile(new File(txtFilename.getText()));
					
					try {
						// A count of 1 prints the shared ticket; any other count n builds n new
						// identical TestPrintables, so 3 gives a list of three, and 0 or a
						// negative count leaves the list empty.
						if (nmbrAntall.getValue().intValue() == 1) {
							printer.print(Arrays.asList(ticket));
						} else {
							ArrayList<Printable> tickets = new ArrayList<Printable>();
							for(int i = 0; i < nmbrAntall.getValue().intValue(); i++) {
								tickets.add(new TestPrintable());
							}
							
							printer.print(tickets);
						}
					} catch (Exception e1) {
						// Any exception from building or sending the job is written to the console
						// instead of being thrown out of run.
						e1.printStackTrace(new PrintStream(console.getOutputStream()));
					}
				}
			}, true);
		} else {
			// The remaining registered source is txtFilename, so its action opens the chooser.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
			}
			
			// Cancelling the dialog leaves the current path unchanged.
			if(fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				txtFilename.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}
	
	public static void main(String[] args) throws IOException {
		// Any IOException from the constructor propagates out of main.
		GuiUtil.createFrame(new PrinterDebug(), 640, 480);
	}

	/**
	 * Fixed sample ticket: only getPrintString carries data, and every other Printable getter
	 * returns null, 0 or false, so code needing show, seat, date or price details gets nothing
	 * from it. As an inner class, each instance is tied to the enclosing panel.
	 */
	private class TestPrintable implements Printable {
		private String printString;

		public TestPrintable() {
			// Newline-separated lines, blank entries included, so every instance holds identical
			// text with the same number and order of lines.
			printString = 
					  "FR\"B2\"" + "\n"
					+ "?" + "\n"
					+ "TEST" + "\n"
					+ "" + "\n"
					+ "" + "\n"
					+ "TEST BILLETT" + "\n"
					+ "KL.14:42" + "\n"
					+ "0000000-1" + "\n"
					+ "\n"
					+ "\n"
					+ "ONSDAG 14 APRIL" + "\n"
					+ "00" + "\n"
					+ "00" + "\n"
					+ "Dette er en" + "\n"
					+ "testbillett" + "\n"
					+ "KR.0" + "\n"
					+ "Solgt 14.04.10 14:42:08 OPERID" + "\n"
					+ "Y" + "\n"
					+ "" + "\n"
					+ "" + "\n"
					+ "ONS 14/4" + "\n"
					+ "14:42" + "\n"
					+ "00" + "\n"
					+ "KR.0." + "\n"
					+ "14/4" + "\n"
					+ " " + "\n"
					+ "Mva kr 0/avgiftsfritt" + "\n";
		}

		@Override
		public String getPrintString() {
			return printString;
		}

		@Override
		public String getShow() {
			return null;
		}

		@Override
		public long getSeatID() {
			return 0;
		}

		@Override
		public long getBillettID() {
			return 0;
		}

		@Override
		public boolean hasRegistration() {
			return false;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getHeading() {
			return null;
		}

		@Override
		public String getSal() {
			return null;
		}

		@Override
		public boolean isSeatTicket() {
			return false;
		}

		@Override
		public Date getDato() {
			return null;
		}

		@Override
		public Date getStart() {
			return null;
		}

		@Override
		public Date getFinishedDateTime() {
			return null;
		}

		@Override
		public String getKategori() {
			return null;
		}

		@Override
		public float getPrice() {
			return 0;
		}

		@Override
		public Date getSolgt() {
			return null;
		}

		@Override
		public long getPartnerID() {
			return 0;
		}

		@Override
		public long getShowID() {
			return 0;
		}

		@Override
		public String getRow() {
			return null;
		}

		@Override
		public String getSeat() {
			return null;
		}

		@Override
		public String getSoldBy() {
			return null;
		}

		@Override
		public String getReklame1() {
			return null;
		}

		@Override
		public String getReklame2() {
			return null;
		}
	}

	// Builds the form components and their layout.
	private void $$$setupUI$$$() {
		main = new JPanel();
		// Nine columns with 4dlu gaps at even indices, so content sits in columns 1, 3, 5, 7 and
		// 9, and only 1 and 3 grow; rows 1, 3, 5 and 7 hold content, and row 5 is the one that
		// grows.
		main.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:5dlu:noGrow,center:m:noGrow"));
		txtFilename = new MoreTextField();
		// Spans columns 1 to 3, covering both growing columns and the gap between them.
		main.add(txtFilename, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkError = new JCheckBox();
		chkError.setText("Feilsjekk");
		main.add(chkError, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		Container outputContainer;
		outputContainer = new JPanel();
		outputContainer.setLayout(new FormLayout("fill:max(d;4px):grow(2.0)", "center:d:grow"));
		// Spans columns 3 to 9 of row 5, the growing row, so the console takes the extra height
		// beside the ticket preview in column 1.
		main.add(outputContainer, new CellConstraints(3, 5, 7, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlOutput = new JPanel();
		pnlOutput.setLayout(new BorderLayout(0, 0));
		outputContainer.add(pnlOutput, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		Container buttonContainer;
		buttonContainer = new JPanel();
		buttonContainer.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow"));
		// Occupies row 7 across columns 3 to 9, and the button inside it is right-aligned.
		main.add(buttonContainer, new CellConstraints(3, 7, 7, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		btnPrint = new JButton();
		btnPrint.setText("Skriv ut");
		buttonContainer.add(btnPrint, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtCom = new JTextField();
		txtCom.setColumns(8);
		main.add(txtCom, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		JLabel lblCom;
		lblCom = new JLabel();
		lblCom.setText("COM");
		main.add(lblCom, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		JScrollPane ticketScrollPane;
		ticketScrollPane = new JScrollPane();
		main.add(ticketScrollPane, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtTicket = new JTextArea();
		ticketScrollPane.setViewportView(txtTicket);
		JLabel lblTicket;
		lblTicket = new JLabel();
		lblTicket.setText("Eksempelbillett");
		main.add(lblTicket, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		JLabel lblOutput;
		lblOutput = new JLabel();
		lblOutput.setText("Output til skriver");
		main.add(lblOutput, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		nmbrAntall = new NumberTextField();
		nmbrAntall.setText("1");
		main.add(nmbrAntall, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		JLabel lblAntall;
		lblAntall = new JLabel();
		lblAntall.setText("Ant");
		main.add(lblAntall, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns the inner form panel, not this BorderLayout panel that wraps it.
	 */
	public JComponent $$$getRootComponent$$$() {
		return main;
	}

}
