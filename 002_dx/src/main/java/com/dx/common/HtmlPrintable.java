/*
 * Renders HTML in a non-editable, transparent text pane and prints it as a single page through the
 * java.awt.print Printable callback. Callers fill the pane with setContent, can use preload to
 * wait until an image URL has loaded, and can inspect the pane in a modal dialog with debug. The
 * object is then given to a printer job. Its print method draws an optional small footer at the
 * bottom of the imageable area, then draws the pane, scaled to the page width when resize is set.
 */
package com.dx.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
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

  private JTextPane content;

  private String footer;

  /**
   * When true, print scales the pane so that its width fills the imageable width of the page; when
   * false the pane is drawn at its own size.
   */
  private boolean resize;

  public HtmlPrintable(String footer) {
    this(footer, true);
  }

  public HtmlPrintable(String footer, boolean resize) {
    content = new JTextPane();
    this.footer = footer;
    this.resize = resize;
    content.setEditable(false);
    content.setContentType("text/html");
    content.setOpaque(false);
    // These bounds give the pane the width that print divides the page width by; for example, 600
    // px against a 468 pt imageable width gives a scale of 0.78.
    content.setBounds(0, 0, 600, 400);
  }

  public void preload(URL imageUrl) {
    Logger.log(Logger.LogType.DEBUG, "Start loading "+imageUrl.toString());
    
    MediaTracker mediaTracker;
    try {
      mediaTracker = new MediaTracker(content);
      Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);
      mediaTracker.addImage(image, 0);
      // Blocks the calling thread until the toolkit has finished fetching the image, or has
      // failed; an interrupt is passed to ExceptionHandler and the method then returns.
      mediaTracker.waitForAll();
    } catch (InterruptedException e) {
      ExceptionHandler.handle(e);
    }
    
    Logger.log(Logger.LogType.DEBUG, "Finished loading "+imageUrl.toString());
  }

  public void setContent(String html) {
    content.setText(html);

    BufferedImage bi = new BufferedImage(500, 400, BufferedImage.TYPE_INT_ARGB);

    Graphics g = bi.getGraphics();

    // Painting the pane once into a throwaway 500x400 image makes it lay out the new HTML before
    // any print call; the one-second pause that follows is only shortened by an interrupt.
    content.print(g);
    try {
      Thread.sleep(1000);
    } catch (InterruptedException e) {
    }
  }

  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // Only page 0 exists, so the printer job stops after one page whatever the length of the
    // content.
    if (pageIndex == 0) {
      Graphics2D g2 = (Graphics2D) graphics;
      g2.setColor(Color.black);
      // With double buffering off, the pane paints straight onto the printer graphics rather than
      // into an off-screen buffer.
      RepaintManager.currentManager(content).setDoubleBufferingEnabled(false);

      // Get the size of the panel
      Dimension d = content.getSize();

      // Get the width of the panel
      double panelWidth = d.width;
      double pageWidth = pageFormat.getImageableWidth();
      double pageHeight = pageFormat.getImageableHeight();
      double scale = pageWidth / panelWidth;

      if (footer != null) {
        graphics.setFont(graphics.getFont().deriveFont(Font.PLAIN, 6f));
        Rectangle2D rectangle = graphics.getFontMetrics().getStringBounds(footer, graphics);
        // The footer is centred on the imageable area and drawn before the translations below, so
        // it uses page coordinates; with X 72, width 468 and text 100 wide, x is (144 + 468 - 100)
        // / 2 = 256. Its baseline sits 3 points above the bottom edge.
        int x = (int) (pageFormat.getImageableX() * 2 + pageWidth - rectangle.getBounds().width) / 2;
        graphics.drawString(footer, x, (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - 3));
      }

      HTMLEditorKit ke = (HTMLEditorKit) content.getEditorKit();
      g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

      // This translation is zero, because only page 0 reaches this point.
      g2.translate(0, -pageIndex * pageHeight);

      if (resize) {
        g2.scale(scale, scale);
      }

      content.print(g2);
    } else {
      return Printable.NO_SUCH_PAGE;
    }

    return Printable.PAGE_EXISTS;
  }

  public void debug() {
    // Shows the pane in a scrollable, centred 640x480 modal dialog; the call blocks until the
    // dialog is closed.
    JDialog dialog = new JDialog(GuiUtil.getMainFrame(), true);
    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add(new JScrollPane(content), BorderLayout.CENTER);
    dialog.setSize(640, 480);
    GuiUtil.center(dialog);
    dialog.setVisible(true);
  }

  public JTextPane getContent() {
    return content;
  }

  public void setBorder(Border border) {
    content.setBorder(border);
  }

  public static void main(String[] args) throws PrinterException {
    // Lists the print services, echoes one whose name equals a fixed string, then opens the print
    // dialog and reads the chosen service.
    PrintService[] print = PrinterJob.lookupPrintServices();
    PrinterJob printJob = PrinterJob.getPrinterJob();
    for (int a = 0; a < print.length; a++) {
      PrintService printService = print[a];
      if (printService.getName().equals("\\\\printserver.example\\HP PSC 2350 series")) {
        System.out.println(printService.getName());
      }
    }
    printJob.printDialog();
    PrintService service = printJob.getPrintService();
  }

}
