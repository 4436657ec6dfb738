package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.Query;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

/**
 * Opens an SMS window for the recipients the query selects (mobil, id); without a query it is
 * disabled.
 */
public class SendSMSAction extends GenericAction {
    private Query query;

    public SendSMSAction() {
        super("Send SMS", "Send SMS til valgte", ImageLoader.loadImageIcon("icons", "phone.png"));
        setEnabled(false);
    }

    public void setQuery(Query query) {
        this.query = query;
        // The action is enabled exactly when a query is set. Passing null disables it again.
        setEnabled(query != null);
    }

    public void actionPerformed(ActionEvent e) {
        // Without a query no SMS window is opened.
        if (query != null) {
            new DXInternalFrame("Send SMS", new SMSSendPanel(query)).display(400, 250);
        }
    }
}
