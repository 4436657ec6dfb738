/*
 * A screen for looking up gift tickets by number and marking them used. Scanned ids are appended
 * to a Pump that has this panel as its listener, and pressing Enter in the text field calls
 * handle() on a new thread. handle() loads the current partner's matching tickets from the
 * database off the event thread, then adds the ones not already listed to the table model on the
 * event thread. use() saves every unused listed ticket as used on a worker thread and then clears
 * the list, while empty() clears it without saving. The action buttons watch the table model
 * through addListener() to update their enabled state.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Pump;
import com.dx.common.PumpListener;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.reports.EgavebillettReport;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.BigButtonUI;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LineBorder;
import com.dx.gui.NumberTextField;
import com.dx.gui.VerticalFlowLayout;
import com.dx.net.EBConnect;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EgaveBillett extends JPanel implements WedgeScannerListener, PumpListener<Long>, ConnectionListener {

    /**
     * Queue for scanned ticket ids. This panel is registered as its listener, and it is started
     * before any scan can be appended.
     */
    private Pump<Long> pump = new Pump<Long>();
    /**
     * Default-locale short styles. Columns 1 and 4 use date and time, and column 3 uses the date
     * only.
     */
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
    private Model model;
    private DXTable table;
    private NumberTextField txtTicketId;

    public EgaveBillett() {
        pump.addListener(this);
        pump.startRunning();
        setLayout(new BorderLayout());
        model = new Model();
        // Replaces the standard header with TableHeader, whose labels can be dragged to resize
        // columns.
        table = new DXTable(model) {
            protected Component createTableHeader() {
                return new TableHeader(getColumnModel());
            }
        };
        // The widths add up to 1060 pixels. With AUTO_RESIZE_OFF they stay fixed and the scroll
        // pane scrolls sideways when the view is narrower.
        table.configureColumn(0, "Billett ID", 200);
        table.configureColumn(1, "Kjøpt", 200);
        table.configureColumn(2, "Kategori", 300);
        table.configureColumn(3, "Utgår", 160);
        table.configureColumn(4, "Brukt", 200);
        table.setRowHeight(30);
        table.setRenderer(new Renderer());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setFocusable(false);
        // The custom viewport paints a faded picture behind the rows, which shows only because the
        // table is set non-opaque below.
        JScrollPane scrollPane = new JScrollPane(table) {
            protected JViewport createViewport() {
                return new BackgroundViewPort();
            }
        };
        table.setOpaque(false);
        scrollPane.setBorder(new LineBorder(false, true, true, false));
        add(scrollPane, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.Y_AXIS));
        // Actions are created through GenericAction.loadAction and then bound to this panel. For
        // the empty action, binding also subscribes it to the table model.
        EgavebillettUseAction useAction = GenericAction.loadAction(EgavebillettUseAction.class);
        useAction.setEgavebillett(this);
        pnlButtons.setBorder(new EmptyBorder(10, 10, 10, 10));
        pnlButtons.add(new BigButton(useAction));
        pnlButtons.add(new JLabel(" "));
        EgavebillettEmptyAction emptyAction = GenericAction.loadAction(EgavebillettEmptyAction.class);
        emptyAction.setEgavebillett(this);
        pnlButtons.add(new BigButton(emptyAction));
        pnlButtons.add(new JLabel(" "));
        pnlButtons.add(new BigButton(new ReportAction(new EgavebillettReport(), null)));
        add(pnlButtons, BorderLayout.EAST);
        // The Esc entry matches the "ESCAPE" key given to EgavebillettEmptyAction.
        SmoothLabel tipLabel = new SmoothLabel("<html><body><table cellpadding=\"0\" cellspacing=\"0\">" +
                "<tr><td>F7</td><td>- Bruk gavebilletter</td></tr>" +
                "<tr><td>Esc</td><td>- Tøm liste</td></tr>" +
                "</table></body></html>");
        tipLabel.setFont(tipLabel.getFont().deriveFont(22f));
        tipLabel.setVerticalAlignment(SmoothLabel.TOP);
        tipLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
        txtTicketId = new NumberTextField();
        txtTicketId.setColumns(10);
        txtTicketId.setFont(txtTicketId.getFont().deriveFont(22f));
        JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        pnlSouth.add(tipLabel);
        JPanel pnlInput = new JPanel();
        pnlInput.setLayout(new VerticalFlowLayout());
        pnlInput.setBorder(new EmptyBorder(5, 5, 5, 5));
        SmoothLabel enterIdLabel = new SmoothLabel("Skriv inn kortnummer og trykk [enter]");
        enterIdLabel.setFont(enterIdLabel.getFont().deriveFont(22f));
        pnlInput.add(enterIdLabel);
        pnlInput.add(txtTicketId);
        add(pnlInput, BorderLayout.NORTH);
        add(pnlSouth, BorderLayout.SOUTH);
        // Registered so that connect() can put keyboard focus in the ticket number field.
        Connection.getInstance().addConnectionListener(this);
        txtTicketId.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Runs on a new thread because handle() performs a blocking database query.
                    // Empty or non-numeric text makes new Long throw NumberFormatException on that
                    // thread, so nothing is loaded.
                    new Thread(new Runnable() {

                        public void run() {
                            String txt = txtTicketId.getText();
                            txtTicketId.setText("");
                            handle(Arrays.asList(new Long(txt)));
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Standalone entry point. It sets the connection's application values (no patching, null
     * application directory), installs the look and feel and the keyboard manager, and initialises
     * the setup and network layers. It then shows the panel in a MainFrame and routes
     * wedge-scanner input from the keyboard manager to the panel.
     */
    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eGavebillett", "egave.exe") {

            public boolean shouldPatch() {
                return false;
            }

            public String getApplicationDirectory() {
                return null;
            }
        });
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        KeyboardManager.setInstance(DXKeyboardManager.getInstance());
        Setup.initialize();
        Setup.getInstance();
        EBConnect.initialize();
        CashRegisterManager.getInstance();
        EgaveBillett egaveBillett = new EgaveBillett();
        MainFrame frame = new MainFrame("eGavebillett", egaveBillett);
        KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
        wedgeScanner.addWedgeScannerListener(egaveBillett);
        DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
        GuiUtil.setMainFrame(frame);
    }

    /**
     * Long.valueOf throws NumberFormatException for non-numeric input, so such a scan queues
     * nothing.
     */
    public void scan(String id) {
        pump.append(Long.valueOf(id));
    }

    /**
     * Builds a SQL IN list from the ids; for example, [12, 345] becomes "(12,345)".
     */
    public void handle(List<Long> data) {
        StringBuffer buf = new StringBuffer("(");
        for (int i = 0; i < data.size(); ++i) {
            Long id = data.get(i);
            buf.append(id);
            if (i < data.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");
        try {
            // Joins each ticket to its show, price and partner rows, with optional sale, seat,
            // seat group, section and receipt rows. It keeps only tickets of the current partner
            // whose ticket_id is in the list, and both numbers are concatenated straight into the
            // SQL text.
            final List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal, " +
                                " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                                " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold," +
                                " ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no," +
                                " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id," +
                                " ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id," +
                                " ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn," +
                                " ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time," +
                                " ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat," +
                                " Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number," +
                                " ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
                                " ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id," +
                                " ixshow_tickets.person_id, ixshow.ferdig_dato," +
                                " ixshow_tickets.purchase_item_id" +
                                " from ixshow left join ixshow_sale" +
                                " on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner," +
                                " (((ixshow_tickets left join Sete" +
                                " on ixshow_tickets.sete_id = Sete.id) left join Seatgroup" +
                                " on Sete.group_id = Seatgroup.id) left join Seksjon" +
                                " on Sete.seksjon_id = Seksjon.id) left join ebreceipt" +
                                " on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
                                " where ixshow_tickets.p_id = ixpartner.partner_id" +
                                " and ixshow_tickets.show_id = ixshow.frs_id" +
                                " and ixshow_tickets.price_id = ixshow_prices.price_id" +
                                " " +
                                " and ixshow_tickets.p_id = " + Connection.getInstance().getPartner().getPartnerID() + " and ixshow_tickets.ticket_id in " + buf.toString());

            // The model is changed only on the event thread. Tickets the model already contains,
            // as judged by TicketVar equality, are dropped first, so scanning the same ticket
            // twice adds one row.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    for (Iterator<TicketVar> iterator = tickets.iterator(); iterator.hasNext();) {
                        TicketVar next = iterator.next();
                        if (model.contains(next)) iterator.remove();
                    }
                    model.addAll(tickets);
                }
            });
        } catch (DatabaseException e) {
            // On a database failure the error is shown and the list stays as it was.
            GuiUtil.showError(e);
        }
    }

    public void use() {
        // Copies the rows on the calling thread so the worker iterates a list that later model
        // changes cannot alter.
        final List<TicketVar> tickets = new ArrayList<TicketVar>(model.getAll());
        new Thread(new Runnable() {

            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Bruker gavebilletter");
                    for (int i = 0; i < tickets.size(); ++i) {
                        TicketVar ticketVar = tickets.get(i);
                        // Tickets already marked used are neither changed nor saved again.
                        if (!ticketVar.isUsed()) {
                            ticketVar.setUsed(true);
                            ticketVar.save();
                        }
                    }
                    // The list is cleared only after every save succeeds. If a save throws, the
                    // loop stops, the tickets saved before it stay used and the list keeps all its
                    // rows.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            model.clear();
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                } finally {
                    // The loading page is disposed whether the saves succeed or fail.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Lets the actions follow row changes so they can enable or disable themselves.
     */
    public void addListener(TableModelListener listener) {
        model.addTableModelListener(listener);
    }

    public void removeListener(TableModelListener listener) {
        model.removeTableModelListener(listener);
    }

    public int tickets() {
        return model.getRowCount();
    }

    public void empty() {
        model.clear();
    }

    /**
     * Five display columns built from the listed TicketVar rows.
     */
    private class Model extends DXAbstractTableModel<TicketVar> {

        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TicketVar object = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The billett id is passed to TextUtil.format with '0' as the fill character
                    // and a width of 9.
                    return TextUtil.format(object.getBillettID(), '0', 9);
                case 1:
                    // getSolgt() is formatted without a null check, unlike the expiry and
                    // used-time columns below.
                    return dateTimeFormat.format(object.getSolgt());
                case 2:
                    return object.getKategori();
                case 3: {
                    Date expire = object.getExpiration();
                    return expire != null ? dateFormat.format(expire) : "";
                }
                default: {
                    Date used = object.getUsedDateTime();
                    return used != null ? dateTimeFormat.format(used) : "";
                }
            }
        }

        /**
         * Relies on TicketVar equality, which handle() uses to skip duplicate rows.
         */
        public boolean contains(TicketVar next) {
            return data.contains(next);
        }

        /**
         * Returns the model's live list, which is why use() copies it before starting its thread.
         */
        public List<? extends TicketVar> getAll() {
            return data;
        }
    }

    /**
     * Draws every cell as bold 24-point text, red when the row's ticket is used and black
     * otherwise, with no cell background.
     */
    private class Renderer extends DefaultTableCellRenderer {

        public Renderer() {
            setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Reads the ticket using the row index passed to the renderer, which matches the model
            // row only while the view keeps model order.
            TicketVar object = model.get(row);
            setText(value.toString());
            setForeground(object.isUsed() ? Color.red : Color.black);
            setFont(getFont().deriveFont(Font.BOLD, 24f));
            return this;
        }

        /**
         * Antialiasing is switched on only for this paint and switched off again afterwards.
         */
        public void paint(Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            super.paint(g);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    /**
     * Viewport that paints white, then a picture stretched to its size at 40% opacity, then the
     * table on top.
     */
    private class BackgroundViewPort extends JViewport {

        /**
         * Toolkit.createImage with a relative file name resolves it against the process's working
         * directory.
         */
        private Image image = Toolkit.getDefaultToolkit().createImage("gavebadebakgrunn.jpg");
        private Image scaled;

        {
            // A resize drops the cached scaled copy so the next paint rescales the picture to the
            // new size.
            addComponentListener(new ComponentAdapter() {

                public void componentResized(ComponentEvent e) {
                    scaled = null;
                    repaint();
                }
            });
            setOpaque(false);
        }

        public void paint(Graphics g) {
            Graphics2D gfx = (Graphics2D) g;
            Composite origComposite = gfx.getComposite();
            Rectangle bounds = getBounds();
            g.setColor(Color.white);
            g.fillRect(0, 0, bounds.width, bounds.height);
            if (scaled == null) {
                // getScaledInstance may finish loading later, and passing this viewport as the
                // image observer makes it repaint when more of the image is ready.
                scaled = image.getScaledInstance(bounds.width, bounds.height, Image.SCALE_SMOOTH);
            }
            gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            gfx.drawImage(scaled, 0, 0, this);
            gfx.setComposite(origComposite);
            super.paint(g);
        }
    }

    /**
     * Button that never shows an icon and always uses BigButtonUI. setUI ignores its argument, so
     * a look-and-feel update still installs BigButtonUI.
     */
    private class BigButton extends JButton {

        public BigButton(Action a) {
            super(a);
            setFocusable(false);
        }

        public Icon getIcon() {
            return null;
        }

        public void setUI(ButtonUI ui) {
            super.setUI(new BigButtonUI());
        }
    }

    /**
     * Header made of one label per column, sized to each column's preferred width. A press within
     * 3 pixels of a column's right edge starts a drag that resizes both the column and its label.
     */
    private class TableHeader extends JComponent implements MouseListener, MouseMotionListener {

        private TableColumnModel columnModel;
        private ArrayList<JLabel> labels = new ArrayList<JLabel>();
        private int columnToResize = -1;
        private int xStart = -1;
        private JPanel pnlLabels;

        public TableHeader(TableColumnModel columnModel) {
            this.columnModel = columnModel;
            setOpaque(true);
            setBackground(Color.white);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels.setOpaque(false);
            add(pnlLabels);
            addMouseListener(this);
            addMouseMotionListener(this);
            setOpaque(true);
            Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false, new Insets(0, 3, 0, 0));
            for (int i = 0; i < columnModel.getColumnCount(); ++i) {
                Object headerValue = columnModel.getColumn(i).getHeaderValue();
                JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
                label.setPreferredSize(new Dimension(columnModel.getColumn(i).getPreferredWidth(), 18));
                label.setOpaque(true);
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setBackground(Util.getDefaultBackgroundColor());
                label.setForeground(Util.getDefaultForegroundColor());
                label.setBorder(labelBorder);
                label.setFont(label.getFont().deriveFont(20f));
                labels.add(label);
                pnlLabels.add(label);
            }
        }

        // Returns the column whose right edge lies within 3 pixels of x, or -1.
        public int getColumnToResize(int x) {
            // Edges are running sums of preferred widths. With widths 200 and 200, x=198 returns
            // 0, x=401 returns 1 and x=300 returns -1.
            int colStart = 0;
            for (int i = 0; i < columnModel.getColumnCount(); ++i) {
                colStart += columnModel.getColumn(i).getPreferredWidth();
                if (x > colStart - 3 && x < colStart + 3) {
                    return i;
                }
            }
            return -1;
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            columnToResize = getColumnToResize(e.getX());
            // xStart is recorded only when the press lands on an edge, so mouseDragged uses it
            // only during a resize.
            if (columnToResize >= 0) xStart = e.getX();
        }

        public void mouseReleased(MouseEvent e) {
            columnToResize = -1;
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }

        public void mouseDragged(MouseEvent e) {
            if (columnToResize >= 0) {
                int x = e.getX();
                TableColumn column = columnModel.getColumn(columnToResize);
                // Each drag event applies only the movement since the previous event. For example,
                // a width of 200 with xStart 200 and a drag to 215 gives width 215 and xStart 215.
                int width = column.getPreferredWidth() + (x - xStart);
                xStart = x;
                column.setPreferredWidth(width);
                // The label takes the same new width so the header stays aligned with the columns.
                labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));
                pnlLabels.revalidate();
                pnlLabels.repaint();
            }
        }

        public void mouseMoved(MouseEvent e) {
            // This local variable hides the field, so hovering changes only the cursor and never
            // the drag state.
            int columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Moves focus to the ticket number field on the event thread, so typing can begin as soon as
     * the connection is made.
     */
    public void connect() throws Exception {
        new Thread(new Runnable() {

            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        txtTicketId.requestFocusInWindow();
                    }
                });
            }
        }).start();
    }

    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }
}
