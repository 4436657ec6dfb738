package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Action used to view and print invoices basis. This action should be
 * connected to an {@link OrdreManager}, and will display the invoice basis for the
 * selected Ordre object in a DXInternalFrame.
 * 
 * @see OrdreManager
 * @see Ordre
 * @see DXInternalFrame
 */
public class ViewInvoiceBasisAction extends GenericAction implements ListSelectionListener
{
    private OrdreManager manager;
    private Ordre ordre;

    /**
     * Creates a ViewInvoiceBasisAction object.
     * 
     * @param manager OrdreManager to show invoice basis for.
     */
    public ViewInvoiceBasisAction(OrdreManager manager)
    {
        super("Fakturagrunnlag", "Vis/skriv ut fakturagrunnlag", ImageLoader
                .loadImageIcon("icons", "16x16/1/12.png"));

        this.manager = manager;

        // Disabled until a single order is selected, because actionPerformed needs a non-null
        // order.
        setEnabled(false);
        manager.addSelectionListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The viewer is framed and shown before the report is requested, so the window appears
        // while the document is loading.
        final PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner()
                .getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
        final DXInternalFrame frame = new DXInternalFrame("Fakturagrunnlag - "
                + ordre.getName(), pdfViewer);
        frame.display(700, 500);
        
        // The order number is padded with '0' to width 6, so order 42 gives the title
        // "Fakturagrunnlag-000042".
        pdfViewer.load(
                "Fakturagrunnlag-" + TextUtil.format(String.valueOf(ordre.getOrdreNummer()), '0', 6),
                String.format("%s/reports/ekultur/ordrefakturagrunnlag.xml?p_id=%d&ordre_id=%d",
                        IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(),
                        ordre.getOrdreID()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Adjusting events are ignored so the action updates once per finished selection, not for
        // every intermediate step of a drag.
        if (!e.getValueIsAdjusting())
        {
            ordre = manager.getSelectedObject();
            setEnabled(ordre != null);
        }
    }
}
