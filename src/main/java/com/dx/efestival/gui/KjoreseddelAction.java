/*
 * Action that shows the driving-slip PDF report for one transport activity in an internal 800 by
 * 600 frame. It stays disabled until setActivity supplies a non-null activity.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;

public class KjoreseddelAction extends GenericAction {
    private TransportActivity activity;

    public KjoreseddelAction() {
        super("Kjøreseddel", "Vis kjøreseddel", ImageLoader.loadImageIcon("icons","database_table.png"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(),Connection.getInstance().getPartner().getEpost());
        new DXInternalFrame("Kjøreseddel", pdfViewer).display(800,600,true);
        // The report URL carries the partner id and the activity id. For example, partner 5 and
        // activity 42 end the URL with ?p_id=5&aktivitet_id=42.
        pdfViewer.load("Kjøreseddel", String.format("%s/reports/efestival/kjoreseddel.xml?p_id=%d&aktivitet_id=%d", IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(), activity.getId()));
    }

    public void setActivity(TransportActivity activity) {
        this.activity = activity;
        // A null activity disables the action, so actionPerformed is reached only with an activity
        // set.
        setEnabled(activity != null);
    }
}
