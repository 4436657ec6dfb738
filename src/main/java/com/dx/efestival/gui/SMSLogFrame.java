/*
 * Shows an internal frame with two tabs of a partner's SMS traffic: a message log, where choosing
 * a message description loads the individual sends made for it, and a list of sends whose delivery
 * status is set and is not 200. Each table model loads its rows on a new background thread and
 * appends them through SwingUtilities.invokeLater, so the query runs off the event thread while
 * the model changes on it. The description table is filtered by two toggle actions on the row
 * type, and its selection drives both MessageModel.select and the copy action's enabled state.
 * Long texts become HTML tooltips wrapped at 60 characters, and string delivery statuses are
 * turned into readable text with SMSLogEntry.getMessageForCode.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.SMSLogEntry;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acts as the description table's selection listener and as its search filter, which hides rows by
 * type.
 */
public class SMSLogFrame extends DXInternalFrame implements ListSelectionListener, TableSearchFilter {
    /**
     * Backs the left table of descriptions; the right table reads from messageModel, which is
     * reloaded on each selection.
     */
    private MessageDescriptionModel messageDescriptionModel;
    private MessageModel messageModel;
    private SearchAndSortTable messageDescriptionTable;
    /**
     * Both toggles are field initializers, so they exist before the constructor adds them to the
     * toolbar and before matches can read them.
     */
    private ViewInfoMessagesAction viewInfoMessagesAction = new ViewInfoMessagesAction();
    private ViewSystemMessagesAction viewSystemMessagesAction = new ViewSystemMessagesAction();
    
    /**
     * The order matters here: messageDescriptionTable is assigned before CopyAction is created,
     * because CopyAction's constructor adds itself to that table's selection model.
     */
    public SMSLogFrame() {
        super("SMS Logg");
        
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        JTabbedPane tabbedPanel = new JTabbedPane();
        content.add(tabbedPanel, BorderLayout.CENTER);
        
        JPanel messageContent = new JPanel(new BorderLayout());
        tabbedPanel.add(messageContent, "Meldingslogg");
        
        // Tooltips appear only for columns 3 and 4, the message and error text, split into
        // 60-character pieces joined with <br>; getOrigRow maps the sorted or filtered view row
        // back to the model row.
        SearchAndSortTable failLogTable = new SearchAndSortTable(new FailLogModel()) {
            @Override
            public String getToolTipText(final MouseEvent event) {
                final int column = GuiUtil.getColumnForX(this, event.getX());
                final int row = GuiUtil.getRowForY(this, event.getY());
                if (row >= 0 && column >= 3) {
                    return String.format("<html><body>%s</body></html>", TextUtil.merge(TextUtil.split((String)getModel().getValueAt(getOrigRow(row), column), 60), "<br>"));
                } else {
                    return null;
                }
            }
        };
        
        // Overriding getToolTipText alone is not enough; the table must be registered with the
        // ToolTipManager before it asks for tooltips.
        ToolTipManager.sharedInstance().registerComponent(failLogTable);
        
        failLogTable.configureColumn(0, "Dato", 100);
        failLogTable.configureColumn(1, "Mobil", 80);
        failLogTable.configureColumn(2, "Navn", 120);
        failLogTable.configureColumn(3, "Melding", 200);
        failLogTable.configureColumn(4, "Feilmelding", 300);
        tabbedPanel.add(new StripedScrollPane(failLogTable), "Ikke levert");
        
        // The split panel holds the description table under "LEFT" and the sends table under
        // "RIGHT".
        JPanel pnlMain = new JPanel(new SplitLayout(true, 200));
        messageContent.add(pnlMain, BorderLayout.CENTER);
        
            
            DXToolbar toolbar = new DXToolbar();
            toolbar.add(viewSystemMessagesAction);
            toolbar.add(viewInfoMessagesAction);
            messageContent.add(toolbar, BorderLayout.NORTH);
            messageDescriptionModel = new MessageDescriptionModel();
            // Only column 1, the message text, gets a tooltip, and a null message gives none.
            messageDescriptionTable = new SearchAndSortTable(messageDescriptionModel) {
                @Override
                public String getToolTipText(final MouseEvent event) {
                    final int row = GuiUtil.getRowForY(messageDescriptionTable, event.getY());
                    final int column = GuiUtil.getColumnForX(messageDescriptionTable, event.getX());
                    if (row >= 0 && column == 1) {
                        String message = (String)messageDescriptionModel.getValueAt(messageDescriptionTable.getOrigRow(row), column);
                        if (message != null) {
                            message = TextUtil.merge(TextUtil.split(message, 60), "<br>");
                            return String.format("<html><body>%s</body></html>", message);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }     
            };
            ToolTipManager.sharedInstance().registerComponent(messageDescriptionTable);
            // Must come after messageDescriptionTable is assigned; if it were created earlier,
            // CopyAction's constructor would read a null field.
            toolbar.add(new CopyAction());
            pnlMain.add(new StripedScrollPane(messageDescriptionTable), "LEFT");
            // Each settled selection change calls valueChanged, which reloads the right-hand table
            // for the chosen description.
            messageDescriptionTable.getSelectionModel().addListSelectionListener(this);
            // Column 0 holds the type, which Renderer draws as an icon, so it gets a blank header
            // and a narrow width.
            messageDescriptionTable.configureColumn(0, "", 20);
            messageDescriptionTable.configureColumn(1, "Melding", 700);
            messageDescriptionTable.setRenderer(new Renderer());
            messageDescriptionTable.setRowHeight(20);
            // With the frame added as a filter, matches is asked about each row whenever
            // updateFiltering runs.
            messageDescriptionTable.addFilter(this);
            
            messageModel = new MessageModel();
            // Column 4 holds the delivery status as a string; its tooltip parses it with
            // Integer.valueOf and shows the readable text for that code.
            SearchAndSortTable table = new SearchAndSortTable(messageModel) {
                @Override
                public String getToolTipText(final MouseEvent event) {
                    final int row = GuiUtil.getRowForY(this, event.getY());
                    final int column = GuiUtil.getColumnForX(this, event.getX());
                    if (row >= 0 && column == 4) {
                        final String code = (String)messageModel.getValueAt(getOrigRow(row), column);
                        if (code != null) {
                            return SMSLogEntry.getMessageForCode(Integer.valueOf(code));   
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }     
            };
            ToolTipManager.sharedInstance().registerComponent(table);
            // MessageRenderer replaces the status text in column 4 with an icon, so the tooltip is
            // the only place the code's meaning shows.
            table.setRenderer(new MessageRenderer());
            table.configureColumn(0, "Dato", 80);
            table.configureColumn(1, "Tidspunkt", 80);
            table.configureColumn(2, "Navn", 200);
            table.configureColumn(3, "Mobil", 100);
            table.configureColumn(4, "", 20);
            table.configureColumn(5, "Feilmelding", 250);
            pnlMain.add(new StripedScrollPane(table), "RIGHT");
            
    }
    
    /**
     * Events sent while the selection is still changing are ignored. The view's selected row is
     * mapped to a model index, so a sorted table still loads the right description; with no
     * selection the index is -1, and select(null) just empties the sends table.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int index = messageDescriptionTable.getOrigSelectedRow();
            if (index >= 0) {
                Object selected = messageDescriptionModel.get(index);
                messageModel.select((DefaultDataObject) selected);
            }
            else {
                messageModel.select(null);
            }
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean matches(int row, SearchAndSortTableModel model) {
        DefaultDataObject object = messageDescriptionModel.get(row);
        if (object.getValue("type").equals("info")) {
            return viewInfoMessagesAction.isSelected();
        }
        else {
            return viewSystemMessagesAction.isSelected();
        }
        
    }
    
    /**
     * One renderer instance paints every cell, so the icon is set for column 0 and reset to null
     * elsewhere; otherwise a text cell would keep the icon of the last type cell painted.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 0) {
                this.setText("");
                // Any value other than "info", including null, gets the wrench icon used by the
                // System toggle.
                if (value != null && value.equals("info")) {
                    setIcon(ImageLoader.loadImageIcon("icons", "information.png"));    
                }
                else {
                    setIcon(ImageLoader.loadImageIcon("icons", "wrench_orange.png"));
                }
            }
            else {
                setIcon(null);
            }
            return this;
        }
    }
    
    /**
     * The icon is cleared first because the renderer is reused across cells. A non-empty status in
     * column 4 hides its text and shows the accept icon when it parses to 200, or the error icon
     * otherwise; a null or empty status keeps the plain text.
     */
    private class MessageRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(null);
            if (column == 4 && value != null && ((String)value).length() > 0) {
                setText("");
                final int status = Integer.valueOf((String)value);
                if (status == 200) {
                    setIcon(ImageLoader.loadImageIcon("icons", "accept.png"));
                }
                else {
                    setIcon(ImageLoader.loadImageIcon("icons", "error.png"));
                }
            }
            return this;
        }
    }
    
    /**
     * Rows are loaded once, at construction, for the current partner, with the highest id first;
     * they are never reloaded while the frame is open.
     */
    private class MessageDescriptionModel extends DXAbstractTableModel<DefaultDataObject> {
                
        private MessageDescriptionModel() {
            
            // When the query throws DatabaseException, the error is shown and the table stays
            // empty.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final List<DefaultDataObject> messages = DataObject.load(
                                DefaultDataObject.class, 
                                "select id, type, melding from melding_beskrivelse where partner_id = ? order by id desc", 
                                Connection.getInstance().getPartner().getPartnerID()
                        );
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addAll(messages);
                            }
                        });
                    }
                    catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
        
        public int getColumnCount() {
            return 2;
        }

        /**
         * Column 0 returns the raw type, which both Renderer and matches compare with "info";
         * every other column returns the message text.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            DefaultDataObject object = data.get(rowIndex);
            return columnIndex == 0 ? object.getValue("type") : object.getValue("melding");
        }
    
        
    }
    
    private class MessageModel extends DXAbstractTableModel<DefaultDataObject> {
        /**
         * Both formats read the same sendt value, so columns 0 and 1 show the date and the time of
         * one send separately.
         */
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        /**
         * Incremented on each select; only the load of the latest select appends its rows.
         */
        private int selectCount;
        /**
         * The left joins keep sends that have no smslog row or no matching person; those rows show
         * an empty status or the deleted-person marker.
         */
        private static final String sql = 
                "select " +
                    "melding.sendt, " +
                    "person.fornavn, " +
                    "person.etternavn, " +
                    "melding.mobil, " +
                    "smslog.delivery_status, " +
                    "smslog.send_error, " +
                    "smslog.delivery_message, " +
                    "smslog.id as smslogid " +
                "from " +
                    "melding " +
                    "left join smslog on melding.mid = smslog.id " +
                    "left join person on melding.person_id = person.id " +
                "where " +
                    "melding.melding_beskrivelse_id = ?";
        
        public int getColumnCount() {
            return 6;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows outside the current data give null instead of throwing.
            if (rowIndex >= 0 && rowIndex < data.size()) {
                final DefaultDataObject row = data.get(rowIndex);
                switch (columnIndex) {
                case 0:
                    return dateFormat.format(row.getValue("sendt"));
                case 1:
                    return timeFormat.format(row.getValue("sendt"));
                case 2:
                    final String fornavn = (String)row.getValue("fornavn");
                    final String etternavn = (String)row.getValue("etternavn");
                    // With only the first name set, the result is that name followed by a space;
                    // with neither name set, the marker text is shown instead.
                    if (fornavn == null && etternavn == null) {
                        return "[person slettet]";
                    } else {
                        return String.format("%s %s", (fornavn == null ? "" : fornavn), (etternavn == null ? "" : etternavn));
                    }
                case 3:
                    return row.getValue("mobil");
                case 4:
                    return row.getValue("delivery_status");
                default:
                    // The recorded send error text. When empty, a non-200 delivery status is
                    // converted to its readable text.
                    String errorMessage = (String)row.getValue("send_error");
                    if (errorMessage == null || errorMessage.length() == 0) {
                        final String status = (String)row.getValue("delivery_status");
                        // For example, a status of "200" or an empty status returns the stored
                        // send_error as it is, which may be null or empty.
                        if (status != null && status.length() > 0 && !status.equals("200")) {
                            return SMSLogEntry.getMessageForCode(Integer.valueOf(status));
                        }
                    }
                    return errorMessage;
                }
            }
            else {
                return null;
            }
        }

        /**
         * Clears the rows at once, then loads the sends for the selected description's id on a
         * background thread. Results of a load superseded by a later selection are discarded.
         */
        public void select(DefaultDataObject selected) {
            clear();
            // For example, selecting description A and then B sets the counter to 1 and then 2; if
            // A's load finishes last, its current value 1 no longer equals 2 and its rows are
            // dropped.
            final int current = ++selectCount;
            
            if (selected != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The description's id is bound to the query's single placeholder,
                            // melding_beskrivelse_id.
                            final List<DefaultDataObject> messages = DataObject.load(DefaultDataObject.class, sql, selected.getValue("id"));
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // The check runs inside invokeLater, on the event thread,
                                    // right before the rows are appended.
                                    if (current == selectCount) {
                                        addAll(messages);
                                    }
                                }
                            });
                        }
                        catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
                
            }
        }

        

    }

    /**
     * Controls whether descriptions of any type other than "info" are listed; it starts selected.
     */
    private class ViewSystemMessagesAction extends GenericAction {

        private ViewSystemMessagesAction() {
            super("System", "Vis systemgenererte meldinger", ImageLoader.loadImageIcon("icons", "wrench_orange.png"));
            setSelected(true);
        }

        /**
         * Flips the toggle and then calls updateFiltering, so matches reads the new state; without
         * that call the table would keep its old rows until the next refilter.
         */
        public void actionPerformed(final ActionEvent e) {
            setSelected(!isSelected());
            messageDescriptionTable.updateFiltering();
        }

    }

    private class ViewInfoMessagesAction extends GenericAction {

        private ViewInfoMessagesAction() {
            super("Info", "Vis infomeldinger", ImageLoader.loadImageIcon("icons", "information.png"));
            setSelected(true);
        }

        public void actionPerformed(final ActionEvent e) {
            setSelected(!isSelected());
            messageDescriptionTable.updateFiltering();
        }

    }

    /**
     * Stays disabled until a description row is selected, by listening to the same selection model
     * as the frame.
     */
    private class CopyAction extends GenericAction implements ClipboardOwner, ListSelectionListener {
        private CopyAction() {
            super("Kopier", "Kopier melding", ImageLoader.loadImageIcon("dx", "copy.png"));
            setEnabled(false);
            messageDescriptionTable.getSelectionModel().addListSelectionListener(this);
        }

        public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
        }

        public void actionPerformed(final ActionEvent e) {
            // Maps the view selection to the model row and copies that description's message text
            // to the system clipboard as plain text; the action registers as clipboard owner, and
            // losing ownership does nothing.
            final DefaultDataObject object = messageDescriptionModel.get(messageDescriptionTable.getOrigSelectedRow());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection((String) object.getValue("melding")), this);
        }

        public void valueChanged(final ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                // The view row is used only to test whether any row is selected at all.
                setEnabled(messageDescriptionTable.getSelectedRow() >= 0);
            }
        }

    }
    
    /**
     * Loaded once, at construction. The inner joins with melding_beskrivelse and smslog keep only
     * sends that belong to this partner and have a log row, while the left join on person keeps
     * sends whose person has been deleted.
     */
    private class FailLogModel extends DXAbstractTableModel<DefaultDataObject> {
        private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        
        private FailLogModel() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final List<DefaultDataObject> entries = DataObject.load(
                                DefaultDataObject.class, 
                                "select " +
                                    "melding.sendt, " +
                                    "melding_beskrivelse.melding, " +
                                    "person.fornavn, " +
                                    "person.etternavn, " +
                                    "melding.mobil, " +
                                    "smslog.delivery_status " +
                                "from " +
                                    "melding " +
                                    "left join person on melding.person_id = person.id, " +
                                    "melding_beskrivelse, " +
                                    "smslog " +
                                "where " +
                                    "melding_beskrivelse.partner_id = ? " +
                                    "and melding_beskrivelse.id = melding.melding_beskrivelse_id " +
                                    "and melding.mid = smslog.id " +
                                    "and smslog.delivery_status is not null " + 
                                    "and smslog.delivery_status != 200 " +
                                "order by " +
                                    "melding.id desc"
                        , Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addAll(entries);
                            }
                        });
                    }
                    catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
        
        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            final DefaultDataObject object = data.get(rowIndex);
            switch (columnIndex) {
            case 0:
                // Date and time are shown together in one short date-time format.
                return dateFormat.format((Date)object.getValue("sendt"));
            case 1:
                return object.getValue("mobil");
            case 2:
                return String.format("%s %s", (String)object.getValue("fornavn"), (String)object.getValue("etternavn"));
            case 3:
                return object.getValue("melding");
            default:
                // The query excludes null statuses, so each row here has a status string that is
                // parsed and turned into readable text.
                return SMSLogEntry.getMessageForCode(Integer.valueOf((String)object.getValue("delivery_status")));
            }
        }
    }
}
