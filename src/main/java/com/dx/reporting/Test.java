/*
 * Swing panel that loads testreport.xml from the working directory and generates a PDF through
 * DXReport. It previews the PDF one page at a time, with print, previous and next toolbar actions
 * that share the loaded document and the currentPage index. The main method does not build the
 * panel: it runs a fixed database query and prints the mailadr values joined by semicolons,
 * followed by their count.
 */
package com.dx.reporting;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.gui.DXToolbar;
import com.dx.gui.PageBorder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.sql.ResultSet;

import javax.swing.JPanel;

import org.apache.pdfbox.pdfviewer.PDFPagePanel;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class Test extends JPanel{
    private PDDocument pdDocument;
    /**
     * Zero-based index of the page on show; the constructor shows page 0, and only PrevAction and
     * NextAction change it.
     */
    private int currentPage = 0;
    private PDFPagePanel previewPanel;

    public Test() throws Exception {
        super(new BorderLayout());
        DXReport report = new DXReport(new File("testreport.xml").toURL());
        // The generated report is loaded as a PDF before page 0 is fetched for the preview.
        this.pdDocument = PDDocument.load(report.generateReport(null));
        PDPage page = (PDPage)pdDocument.getPrintable(0);
        this.previewPanel = new PDFPagePanel();
        previewPanel.setPage(page);
        previewPanel.repaint();

        DXToolbar toolbar = new DXToolbar();
        toolbar.add(new PrintAction());
        toolbar.add(new PrevAction());
        toolbar.add(new NextAction());
        previewPanel.setBorder(new PageBorder());
        add(toolbar,BorderLayout.NORTH);
        add(previewPanel,BorderLayout.CENTER);
    }
    
    public static void main(String[] args) throws Exception {
        ResultSet result = Database.query("select mailadr from ebreceipt where partner_id = 167 and t_status = 23 and partner_test = 0 and dato < '2009-06-15'");
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while(result.next()){
            i++;
            // A separator goes only between entries, so rows a, b and c print as a;b;c with no
            // trailing semicolon.
            if(buf.length() > 0)
                buf.append(";");
            buf.append(result.getString("mailadr"));
        }
        System.out.println(buf.toString());
        System.out.printf("%d addresser\n", i);
    }
    
    private class PrintAction extends GenericAction {
        /**
         * The printer job is created once per action and reused on every click.
         */
        private final PrinterJob printerJob = PrinterJob.getPrinterJob();
        public void actionPerformed(ActionEvent e) {
            // Printing happens only when the user confirms the print dialog; print failures are
            // shown as an error, not thrown.
            if (printerJob.printDialog()) {
                printerJob.setPageable((Pageable)pdDocument);
                try {
                    printerJob.print();
                } catch (PrinterException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }
    }
    
    private class NextAction extends GenericAction{
        
        public NextAction() {
        }
        
        public void actionPerformed(ActionEvent e){
            // With 3 pages, index 2 fails 2 < 2, so the last page stays put; the pre-increment
            // advances the index before the page is fetched.
            if(currentPage < pdDocument.getNumberOfPages() - 1){
                PDPage page = (PDPage)pdDocument.getPrintable(++currentPage);
                previewPanel.setPage(page);
                previewPanel.repaint();
            }
        }
    }
    
    private class PrevAction extends GenericAction{
        
        public PrevAction() {
        }
        
        public void actionPerformed(ActionEvent e){
            // Stops at page 0; the pre-decrement moves the index before the page is fetched.
            if(currentPage > 0){
                PDPage page = (PDPage)pdDocument.getPrintable(--currentPage);
                previewPanel.setPage(page);
                previewPanel.repaint();
            }
        }
    }

}
