/*
 * Shows admittance entries in a list and turns scans, receipt results and clicks into list
 * changes. Scanned values are added as ticket entries through addEntry, which clears the list when
 * the kind of entry changes or an entry's duration has passed. Receipt results replace the list
 * with one entry per receipt. Clicking a row processes it on a background thread: ticket entries
 * process themselves, and receipt entries load their tickets from the database and replace the
 * list with them. Background results are applied on the event thread through invokeLater, and one
 * shared render component draws every row.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SmoothLabel;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.gui.XYLayout;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class AdmittanceList extends JList implements KeyPadListener, MouseListener {

    private AdmittanceListModel model;
    /**
     * Shared preferred size of 260x300; RenderComponent reuses its width.
     */
    private static Dimension dimension = new Dimension(260, 300);
    /**
     * Time in milliseconds of the last addEntry call, used for the duration timeout.
     */
    private long lastUpdate = 0;

    public AdmittanceList() {
        setBorder(new EmptyBorder(3, 3, 3, 3));
        GuiUtil.opaqueChildren(this, false);

        model = new AdmittanceListModel();
        setModel(model);
        setCellRenderer(new Renderer());
        setFixedCellHeight(60);
        addMouseListener(this);
    }
    
    /**
     * A new entry first clears the list when its class differs from the first entry's, or when the
     * first entry has a positive duration in seconds that has passed since the previous add.
     * Example: with a duration of 5 and 7000 ms elapsed, 7 > 5, so the list is cleared; 5999 ms
     * gives 5 by integer division and the list is kept. A duration of 0, the base class default,
     * turns the timeout off.
     */
    public void addEntry(AdmittanceListEntry entry) {
        long now = System.currentTimeMillis();
        if (model.getSize() > 0) {
            AdmittanceListEntry firstEntry = (AdmittanceListEntry) model.getElementAt(0);
            if (entry.getClass() != firstEntry.getClass()) {
                model.clear();
            } else if (firstEntry.getDuration() > 0) {
                if ((now - lastUpdate) / 1000 > firstEntry.getDuration()) {
                    model.clear();
                }
            }
        }
        // Updated on every add, so the timeout counts from the most recent entry, not the first.
        lastUpdate = now;

        entry.setModel(model);
        model.addElement(entry);
    }

    /**
     * The replacement entries are appended at the end of the list, not at the original entry's
     * position.
     */
    public void replace(AdmittanceTicketEntry orig, List<AdmittanceTicketEntry> newEntries) {
        model.removeElement(orig);
        for (int i = 0; i < newEntries.size(); i++) {
            model.addElement(newEntries.get(i));
        }
    }

    public Dimension getPreferredSize() {
        return dimension;
    }

    public void changed(String value) {
        
    }

    public void scan(final String value) {        
        // Each scanned value becomes a ticket entry built with a reference to this list, and goes
        // through addEntry's clearing rules.
        addEntry(new AdmittanceTicketEntry(this, value));
    }

    /**
     * Replaces the whole list with one entry per receipt; the work is queued on the event thread,
     * so this may be called from any thread. Each entry gets the model so its later updates
     * repaint its row.
     */
    public void doReceiptResult(final List<Ebreceipt> receipts) throws DatabaseException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.clear();
                for (int i = 0; i < receipts.size(); i++) {
                    Ebreceipt ebreceipt = receipts.get(i);
                    AdmittanceListEntry entry = new AdmittanceListEntry(ebreceipt);
                    entry.setModel(model);
                    model.addElement(entry);
                }
            }
        });
    }

    public void cancel() {
        
    }

    private class TestEntry extends AdmittanceListEntry {

        private Color color;

        public TestEntry() {
            super("", "", null);
            this.text = "Verifiserer";
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                text = "En festforestilling";
                                if (AdmittanceList.this.model.getSize() % 3 == 0) {
                                    details = "Brukt 22.08.2009 kl 18:42";
                                    icon = GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"), 20, 20);
                                    color = Color.red;
                                } else {
                                    details = "Ordinær";
                                    icon = GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/22.png"), 20, 20);
                                    color = Color.white;
                                }
                                fireChanged();
                            }
                        });
                    } catch (InterruptedException e) {}
                }
            }).start();
        }

        public Color getForeground() {
            return color;
        }

        public int getDuration() {
            return 0;
        }

        public void actionPerformed(ActionEvent e) {

        }
    }

    public void mouseClicked(MouseEvent e) {
        // Clicks mapped to a negative row are ignored; otherwise the row's entry is processed off
        // the event thread.
        int row = GuiUtil.getRowForY(this, e.getY());
        if (row >= 0) {
            final AdmittanceListEntry entry = (AdmittanceListEntry) model.getElementAt(row);
            processEntry(entry);
        }
    }

    /**
     * Runs on a new thread because processing and the ticket query touch the database. A failure
     * is shown in the clicked entry by putting the exception message into its text and details,
     * and update forwards that change to the event thread.
     */
    private void processEntry(final AdmittanceListEntry entry) {
        new Thread(new Runnable() {
            public void run() {
                if (entry instanceof AdmittanceTicketEntry) {
                    try {
                        ((AdmittanceTicketEntry)entry).process();
                    } catch (DatabaseException e) {
                        entry.update(e.getMessage(), e.getMessage(), null);
                    }
                } else if (entry.getReceipt() != null) {
                    try {

                        // Loads every ticket row on this receipt with i1.antall > 0, joining show,
                        // price, seat, seat group, reservation and user tables plus the row
                        // referenced by i1.ref_id; the receipt id is bound to the single ?
                        // parameter.
                        final List<Ticket> tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.ebreceipt_id = ?", entry.getReceipt().getId());
                        // The list is replaced on the event thread, so the clicked receipt entry
                        // is removed and its tickets take its place.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.clear();
                                for (int i = 0; i < tickets.size(); i++) {
                                    Ticket ticket = tickets.get(i);
                                    AdmittanceTicketEntry entry = new AdmittanceTicketEntry(ticket);
                                    entry.setModel(model);
                                    model.addElement(entry);
                                }
                            }
                        });
                    } catch (DatabaseException e) {
                        entry.update(e.getMessage(), e.getMessage(), null);
                    }
                }
            }
        }).start();
    }

    public void mousePressed(MouseEvent e) {
        
    }

    public void mouseReleased(MouseEvent e) {
        
    }

    public void mouseEntered(MouseEvent e) {
        
    }

    public void mouseExited(MouseEvent e) {
        
    }

    public void remove(AdmittanceListEntry entry) {
        model.removeElement(entry);
    }

    private class Renderer extends DefaultListCellRenderer {
        /**
         * One component is reconfigured for each cell; Swing renderers are used only to paint, so
         * a single instance serves all rows.
         */
        private RenderComponent renderComponent = new RenderComponent();

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            renderComponent.setEntry((AdmittanceListEntry) value);
            return renderComponent;
        }
    }

    private class RenderComponent extends JPanel {
        private Icon emptyIcon = GuiUtil.createEmptyIcon(40, 40);
        private JLabel lblIcon = new JLabel(emptyIcon);
        private JLabel lblText = new SmoothLabel(" ");
        private JLabel lblDetails = new SmoothLabel(" ");
        private JLabel lblExtras = new SmoothLabel(" ");

        public RenderComponent() {
            super(new XYLayout());
            setOpaque(false);

            // Fixed positions: the icon at (5,5), and the three text lines stacked at x 42 with y
            // 0, 20 and 37 inside the 60-pixel row.
            add(lblIcon, new Point(5, 5));

            lblText.setFont(lblText.getFont().deriveFont(Font.BOLD, 18f));
            lblText.setOpaque(false);
            lblText.setForeground(Color.white);
            lblDetails.setFont(lblDetails.getFont().deriveFont(14f));
            lblDetails.setForeground(Color.white);
            lblExtras.setFont(lblExtras.getFont().deriveFont(14f));
            lblExtras.setForeground(Color.white);

            add(lblText, new Point(42, 0));
            add(lblDetails, new Point(42, 20));
            add(lblExtras, new Point(42, 37));
        }

        public void setEntry(AdmittanceListEntry entry) {
            lblText.setText(entry.getText());
            lblText.setForeground(entry.getForeground());
            lblDetails.setText(entry.getDetails());
            lblExtras.setText(entry.getExtras());
            Icon icon = entry.getIcon();
            // Entries without an icon get a blank 40x40 icon so the text column stays aligned.
            if (icon == null) {
                icon = emptyIcon;
            }
            lblIcon.setIcon(icon);
        }

        public Dimension getPreferredSize() {
            // This height does not size the rows, because the list sets a fixed cell height of 60.
            return new Dimension(AdmittanceList.dimension.width, 30);
        }

        /**
         * Paints a 25% black band behind the row across the list's full width, two pixels shorter
         * than the row so the rows stay visibly separated. It restores the composite before the
         * labels draw.
         */
        public void paint(Graphics g) {
            Rectangle bounds = AdmittanceList.this.getBounds();
            Graphics2D gfx = (Graphics2D) g;
            Composite origComposite = gfx.getComposite();
            gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
            gfx.setColor(Color.black);
            gfx.fillRect(0, 0, bounds.width, getBounds().height - 2);
            gfx.setComposite(origComposite);
            super.paint(g);
        }
    }
}
