/*
 * Renders an HTML document held in a non-editable, transparent text pane onto a single printed
 * page. Callers set the HTML with setContent and may preload images first. They then hand the
 * object to a printer job, which calls print. Only page index 0 produces output: the pane is
 * scaled to the printable width, with an optional small footer centred at the bottom. The same
 * pane can also be shown in a modal dialog for inspection, or handed out through getContent for
 * direct changes.
 */
package com.dx.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.RepaintManager;
import javax.swing.border.Border;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlPrintable implements Printable {
	private JTextPane content = new JTextPane();
	private String footer;
	/**
	 * When true, print scales the pane to fill the imageable width; when false it prints one pane
	 * pixel per page unit.
	 */
	private boolean resize;

	public HtmlPrintable(String footer) {
	    this(footer, true);
	}
	
	public HtmlPrintable(String footer, boolean resize) {
		this.footer = footer;
		this.resize = resize;
		
		this.content.setEditable(false);
		this.content.setContentType("text/html");
		this.content.setOpaque(false);
		// The 600-pixel width set here is the divisor print uses to scale the pane to the page;
		// the pane keeps these bounds unless a caller resizes it.
		this.content.setBounds(0, 0, 600, 400);
	}
	
	/**
	 * Blocks the calling thread until the image at the URL has finished loading or failed, tracked
	 * against the pane; an interrupt is passed to ExceptionHandler and the method then returns
	 * normally.
	 */
	public void preload(URL imageUrl) {
        Logger.log(Logger.LogType.DEBUG, "Start loading %s", imageUrl.toString());
        try {
            MediaTracker MediaTracker = new MediaTracker(this.content);
            
            MediaTracker.addImage(Toolkit.getDefaultToolkit().getImage(
                    imageUrl), 0);
            MediaTracker.waitForAll();
        } catch (InterruptedException e) {
            ExceptionHandler.handle(e);
        }
        Logger.log(Logger.LogType.DEBUG, "Finished loading %s", imageUrl.toString());
    }
	
	public void setContent(String content) {
		this.content.setText(content);
		
		// Painting once into a throwaway offscreen image makes the pane lay out the new document
		// before any printing; the image itself is discarded.
		BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_ARGB);
		this.content.print(image.getGraphics());
		
		// Blocks the caller for one second; an interrupt ends the pause early and is ignored.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) { }
	}
	
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Every index above 0 returns NO_SUCH_PAGE, so a job prints only one page.
		if (pageIndex == 0) {	
			Graphics2D g2d = (Graphics2D) graphics;
			g2d.setColor(Color.black);
			// The pane paints straight into the printer graphics instead of going through the
			// repaint manager's off-screen buffer.
			RepaintManager.currentManager(this.content).setDoubleBufferingEnabled(false);
			
			Dimension d = this.content.getSize();
		    double panelWidth = d.width;
		    
		    double pageWidth = pageFormat.getImageableWidth();
		    double pageHeight = pageFormat.getImageableHeight();
		    
		    // For example, a 468-point imageable width and the 600-pixel pane give a scale of
		    // 0.78.
		    double scale = pageWidth / panelWidth;
		    
		    if (footer != null) {
			    graphics.setFont(graphics.getFont().deriveFont(Font.PLAIN, 6));
			    Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(footer, graphics);
		
			    // Centres the text in the imageable area: (2*imageableX + width - textWidth)/2
			    // equals imageableX + (width - textWidth)/2, so with X 72, width 468 and a
			    // 100-wide footer, x is 256.
			    int x = (int) (pageFormat.getImageableX() * 2 + pageWidth - bounds.getBounds().width) / 2;
			    // The footer is drawn before the translate and scale below, so its coordinates are
			    // page units and it sits 3 units above the bottom of the imageable area.
			    graphics.drawString(footer, x, (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - 3));
		    }
		    
		    HTMLEditorKit k = (HTMLEditorKit) this.content.getEditorKit();
		    
		    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		    // With pageIndex always 0 in this branch, this shift is zero.
		    g2d.translate(0f, -pageIndex * pageHeight);
		
		    if (resize)
		    	g2d.scale(scale, scale);
		    
		    this.content.print(g2d);
		    return Printable.PAGE_EXISTS;
		} else {
			return Printable.NO_SUCH_PAGE;
		}
	}
	
	/**
	 * Shows the pane in a modal scrolling dialog and blocks until it is closed; adding the pane to
	 * the dialog moves it into that dialog's component tree.
	 */
	public void debug() {
		JDialog dialog = new JDialog(GuiUtil.getMainFrame(), true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(new JScrollPane(this.content), BorderLayout.CENTER);
		dialog.setSize(640, 480);
		
		GuiUtil.center(dialog);
		dialog.setVisible(true);
	}
	
	public JTextPane getContent() {
		return this.content;
	}
	
	public void setBorder(Border border) {
		this.content.setBorder(border);
	}
	
	/**
	 * Lists the available print services and prints the name of one that matches a fixed name,
	 * then opens the print dialog; the selected service is read but not used.
	 */
	public static void main(String[] args) throws PrinterException {
		PrintService[] lookup = PrinterJob.lookupPrintServices();
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		
		for (int i = 0; i < lookup.length; i++) {
			PrintService printService = lookup[i];
			if (printService.getName().equals("\\\\printhost.example\\HP PSC 2350 series")) {
				System.out.println(printService.getName());
			}
		}
		
		printerJob.printDialog();
		printerJob.getPrintService();
	}
}
