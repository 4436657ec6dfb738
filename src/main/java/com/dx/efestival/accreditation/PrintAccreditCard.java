/*
 * Renders an accreditation card for one selected person as HTML and prints it on a named printer
 * through a lazily created single instance. select stores the person and measures the placeholder
 * image. print() then merges two Velocity templates with this object as "ctx", so template getters
 * read the person and the image size, and stores the results in frontSide and backSide. The
 * Printable print method paints both strings side by side on a landscape A5 page through one
 * shared JEditorPane. All of this state lives in fields, so select must run before any template
 * getter or print call.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.MemoryImageProducer;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.efestival.model.AccreditetPerson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class PrintAccreditCard implements Printable, MemoryImageProducer, ImageObserver {

	private String frontSide;
	/**
	 * Centimetres per point: 2.54 / 72.
	 */
	private static final double MEASURE = 0.035277777777777776;
	private JEditorPane pane = new JEditorPane();
	private String backSide;
	private AccreditetPerson person;

	private static PrintAccreditCard instance;
	private int imageHeight;

	private int imageWidth;

	/**
	 * Registers this object as the in-memory image source for "accreditation" URLs; if
	 * Velocity.init fails, the error is only printed and later template evaluation runs on an
	 * uninitialised engine.
	 */
	private PrintAccreditCard() {
		MemoryLoadedImageURLFactory.getInstance().register("accreditation", this);
		pane.setEditable(false);
		pane.setContentType("text/html");
		try {
			Velocity.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static PrintAccreditCard getInstance() {
		if (instance == null) {
			instance = new PrintAccreditCard();
		}
		return instance;
	}

	/**
	 * Reads a layout file line by line; println adds back a line separator after each line, unlike
	 * the joining loop in print(), and the bytes are turned back into a String with the default
	 * charset.
	 */
	private String readFile(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(getLayoutInputStream(filename)));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bos);
		String str = reader.readLine();
		while (str != null) {
			out.println(str);
			str = reader.readLine();
		}
		return new String(bos.toByteArray());
	}

	public String getName() {
		return "Parkenfestivalen 2008";
	}

	/**
	 * Like the other person getters, this needs select to have set a non-null person.
	 */
	public String getAccreditLevel() {
		return person.getGroup().toUpperCase();
	}

	public String getDelegateName() {
		return String.format("%s %s", person.getFirstName(), person.getLastName());
	}
	/**
	 * Prefixes the stored colour with "#" to make an HTML colour, for example "ff0000" becomes
	 * "#ff0000".
	 */
	public String getForeground() {
		return String.format("#%s", person.getForeground());
	}
	public String getBackground() {
		return String.format("#%s", person.getBackground());
	}

	public String getLogoFile() {
		return getFile("logo-nmfu.jpg");
	}
	public String getDelegateImageFile() {
		return getFile("hayden.jpg");
	}
	/**
	 * Gives a width for a 160-unit-high image with the same aspect ratio. For example, 200 high by
	 * 100 wide gives ar 2.0 and a width of 80; the value stays 120 while either dimension is zero
	 * or negative.
	 */
	public int getAspectWidth() {
		int rv = 120;
		if (imageHeight > 0 && imageWidth > 0) {
			double ar = ((double) imageHeight/imageWidth); 
			rv = (int) Math.floor(160.0 / ar);
		}
		return rv;
	}

	/**
	 * Resolves the name against the working directory and returns it as a file: URL string, or
	 * null if URL creation fails.
	 */
	public String getFile(String file) {
		try {
			return new File(file).toURL().toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * In development mode the layout is read from a path relative to the working directory;
	 * otherwise it is read from the classpath, where a missing resource yields null.
	 */
	public InputStream getLayoutInputStream(String filename) throws FileNotFoundException {
		if (Util.isDevel()) {
			return new FileInputStream("../src/com/dx/efestival/gui/" + filename);
		}
		return PrintAccreditCard.class.getResourceAsStream("/com/dx/efestival/gui/" + filename);
	}

	public void debug() {
		pane.setText(frontSide);
		JDialog dialog = new JDialog(GuiUtil.getMainFrame());
		Container content = dialog.getContentPane();
		content.setLayout(new BorderLayout());
		content.add(pane,BorderLayout.CENTER);
		dialog.setSize(400, 300);
		dialog.setVisible(true);
	}

	/**
	 * Splits the imageable width into two halves with a vertical line, then paints the front HTML
	 * in the left half and the back HTML in the right half. Only page 0 exists.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int page)
			throws PrinterException {
		Graphics2D gfx = (Graphics2D) graphics;
		double iy = pageFormat.getImageableY();
		double ix = pageFormat.getImageableX();
		double iw = pageFormat.getWidth() - ix * 2;
		double ih = pageFormat.getHeight() - iy * 2;
		gfx.setColor(Color.black);
		gfx.drawLine((int)(ix + iw / 2), (int)iy, (int)(ix + iw / 2), (int)(iy + ih));
		pane.setFont(new Font("Serif", Font.PLAIN, 10));
		pane.setBounds(0, 0, (int) (iw / 2 - ix * 2), (int) (ih - iy * 2));
		gfx.setColor(Color.black);
		gfx.drawRect(0, 0, (int) (iw / 2 - ix * 2), (int) (ih - iy * 2));
		// Moves the origin to the imageable corner for the front side; the next translate undoes
		// it before the origin moves to the right half.
		gfx.translate(ix, iy);
		pane.setText(frontSide);
		pane.paint(gfx);
		gfx.translate(-ix, -iy);
		pane.setText(backSide);
		// The right half starts at twice the left offset plus half the usable width.
		gfx.translate((int)(ix * 2 + iw / 2), iy);
		pane.setBounds(0, (int)iy, (int) (iw / 2), (int) (ih));
		pane.paint(gfx);
		gfx.drawRect(0, 0, (int) (iw / 2 - ix * 2), (int) (ih - iy * 2) + 20);
		// Blocks for one second on every call, including the call that returns NO_SUCH_PAGE.
		try{Thread.sleep(1000l);}catch(InterruptedException e){}
		
		return (page == 0) ? PAGE_EXISTS : NO_SUCH_PAGE;
	}
	/**
	 * When the person has an image, no stream is opened and the previous image size stays in the
	 * fields. Otherwise the generic image is decoded only to learn its size. getHeight and
	 * getWidth can return -1 until loading finishes, and imageUpdate overwrites the fields later.
	 * IOExceptions are ignored.
	 */
	public void select(AccreditetPerson person) {
		this.person = person;
		if (person != null) {
			try {
				InputStream isr = null;
				if (person.hasImage()) {
					isr = null;
				} else {
					isr = ImageLoader.getImageInputStream("images", "genericperson.gif");
				}
				// Only what one read call returns, up to 1 MiB, is decoded; the rest of the buffer
				// stays zero.
				byte[] imageData = new byte[1024*1024];
				if (isr != null) {
					isr.read(imageData);
					Image image = Toolkit.getDefaultToolkit().createImage(imageData);
					imageHeight = image.getHeight(this);
					imageWidth = image.getWidth(this);
					isr.close();
				}
			} catch (IOException e) {
			}
		}
	}
	public String getGroupDescription() {
		return person.getDescription();
	}
	/**
	 * Throws IOException when no printer name is set in the settings. The front template's lines
	 * are joined without separators, while readFile keeps them for the back template. If no print
	 * service has exactly the configured name, the method returns without printing.
	 */
	public void print() throws PrinterException, IOException {
		String printerName = Settings.getInstance().getValue("accredit-printer");
		if (printerName == null) {
			throw new IOException("Ingen printer valgt");
		}
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getLayoutInputStream("accredit.vlc")));
		String line = reader.readLine();
		while(line != null) {
			buf.append(line);
			line = reader.readLine();
		}
		
		String templateString = buf.toString();
		
		StringWriter writer = new StringWriter();
		VelocityContext context = new VelocityContext();
		context.put("ctx", this);
		Velocity.evaluate(context, writer, null, templateString);
		frontSide=(writer.getBuffer().toString());
		StringWriter bakk=new StringWriter();
		Velocity.evaluate(context, bakk, null, readFile("accredit-backside.vlc"));
		backSide = bakk.getBuffer().toString();
		PrintService[] printerServices = PrinterJob.lookupPrintServices();
		PrinterJob job=PrinterJob.getPrinterJob();
		for(int i=0;i<printerServices.length;i++) {
			PrintService printService = printerServices[i];
			if (printService.getName().equals(printerName)) {
		        PageFormat a5 = new PageFormat();
		        Paper paper = new Paper();
		        // A5: 148 mm x 210 mm in points
		        paper.setSize(419.52755905511816, 595.2755905511812);

		        // Landscape turns the 419 × 595 point A5 sheet into a 595-wide page, which the
		        // Printable method halves into the two card sides.
		        a5.setOrientation(PageFormat.LANDSCAPE);
		        a5.setPaper(paper);
				job.setPrintable(this, a5);
				job.setPrintService(printService);
				job.print();
				return;
				}
		}
	}
	/**
	 * Serves the image for the registered URL: null for a person with an image of their own,
	 * otherwise the generic GIF.
	 */
	public InputStream getImage(URL url) throws IOException {
		if (person.hasImage()) {
			return null;
		} else {
			return ImageLoader.getImageInputStream("images", "genericperson.gif");
		}
	}
	public String getContentType(URL url) throws IOException {
		return person.hasImage() ? "image/jpeg" : "image/gif";
	}
	/**
	 * Stores whatever size AWT reports; returning false tells the image producer that no further
	 * updates are wanted.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		imageHeight = height;
		imageWidth = width;
		return false;
	}
}
