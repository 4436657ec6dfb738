/*
 * A list row holding a title, details, an extra line and an icon, optionally tied to a receipt.
 * Changes made through update are applied on the event thread and reported to the owning model so
 * the row repaints. Until setModel is called, changes are not reported.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.models.Ebreceipt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class AdmittanceListEntry implements ActionListener {

    protected String text;
    protected String details;
    protected Icon icon;
    private AdmittanceListModel model;
    private Ebreceipt receipt;
    private String extras;

    public AdmittanceListEntry(String text, String details, Icon icon) {
        this(text, details, null, icon);
    }

    public AdmittanceListEntry(String text, String details, String extras, Icon icon) {
        this.text = text;
        this.details = details;
        this.extras = extras;
        this.icon = icon;
    }

    /**
     * Receipt rows use the count and show for the title, the formatted date and the receipt's cc
     * value for the details, and the mail address as the extra line.
     */
    public AdmittanceListEntry(Ebreceipt receipt) {
        this(String.format("%d stk, %s", receipt.getAntall(), receipt.getShow()),
                String.format("%s / %s", TextUtil.format(receipt.getDato()), receipt.getCc()),
                receipt.getMailAddr(),
                GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"), 20, 20));
        this.receipt = receipt;
    }

    public void update(final String text, final String details, final Icon icon) {
        // The fields are written only on the event thread: when called from another thread, the
        // change is queued with invokeLater and is not yet visible when the call returns.
        if (SwingUtilities.isEventDispatchThread()) {
            this.text = text;
            this.details = details;
            this.icon = icon;
            fireChanged();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AdmittanceListEntry.this.text = text;
                    AdmittanceListEntry.this.details = details;
                    AdmittanceListEntry.this.icon = icon;
                    fireChanged();
                }
            });
        }
    }

    public void setModel(AdmittanceListModel model) {
        this.model = model;
    }

    protected void fireChanged() {
        if (model != null) {
            model.fireChanged(this);
        }
    }

    public String getText() {
        return text;
    }

    public String getDetails() {
        return details;
    }
 
    public Icon getIcon() {
        return icon;
    }

    /**
     * White unless a subclass overrides it; the renderer applies it to the title.
     */
    public Color getForeground() {
        return Color.white;
    }

    /**
     * Seconds after which the next addEntry clears the list; 0 means the list never times out.
     */
    public int getDuration() {
        return 0;
    }

    public void actionPerformed(ActionEvent e) {
        
    }

    public Ebreceipt getReceipt() {
        return receipt;
    }

    public String getExtras() {
        return extras;
    }
}
