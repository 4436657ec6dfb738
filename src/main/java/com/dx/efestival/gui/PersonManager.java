/*
 * Runs a Swing window that lists persons in a searchable, sortable table and drives their editing,
 * approval, archiving, accreditation printing, mail, SMS and password changes. The constructor
 * starts loading the table model on a background thread. A chain of table filters decides which
 * rows show; several of them read each other's checkbox flags and the project open in
 * ProjectSelectionManager. The same filter state is turned into SQL when mail goes to everyone
 * matching. Selection changes fan out to the SMS query, the proxies and registered listeners, and
 * slow database, print and send work runs on new threads or a RunnableDialog, with model updates
 * posted back to the Swing thread through invokeLater.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.Separator;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.PersonImportAction;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ChangePasswordDialog;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXEventTextField;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.FilteredCheckboxCombo;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.mail.SqlMail;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Acts as the main component of its own window for Person objects. It refilters when the open
 * project changes and when AccreditationCount objects are added to or removed from the cache,
 * because the accreditation and project filters read that cache.
 */
public class PersonManager extends EfestivalWindow implements EfestivalMainComponent<Person>, ProjectListener, EfestivalCacheListener {
    private PersonTableModel model;
    private SearchAndSortTable table;
    /**
     * View row that was selected before the latest committed selection change, so
     * rollbackSelection can return to it. It starts at -1 until the first change arrives.
     */
    private int lastIndex = -1;
    /**
     * True only while rollbackSelection reselects a row, so that the programmatic change is not
     * passed on to the SMS action, the proxies or the registered selection listeners.
     */
    private boolean isRollingBack = false;
    /**
     * External listeners, plus the approve action, that hear about selection changes only after
     * the SMS query and proxies are updated, and never during a rollback.
     */
    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
    private UserActivities userActivities;
    private EditPersonForm editPersonForm = new EditPersonForm();
    /**
     * Mixes Action instances and Separator entries in the order the constructor adds them, and
     * getActions hands the list out as is.
     */
    private ArrayList actions = new ArrayList();
    /**
     * Holds only the filters registered through addFilter, which getFilters exposes.
     * ReallyStatusFilter and FastSearchFilter go onto the table directly and are not in this list.
     */
    private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
    /**
     * The three status checkboxes only store a selected flag, and by default only the active one
     * is checked. ReallyStatusFilter reads these flags to do the actual row matching, and
     * configureStatusSql reads them to build the mail query.
     */
    private StatusFilter aktivStatus = new StatusFilter("Aktiv", true, Person.Status.aktiv);
    private StatusFilter arkivStatus = new StatusFilter("Arkivert", false, Person.Status.arkiv);
    private StatusFilter registrertStatus = new StatusFilter("Nyregistrert", false, Person.Status.registrert);
    /**
     * Hidden filter that applies the three status checkboxes to each row and maps project
     * applicants to the registered status.
     */
    private ReallyStatusFilter statusFilter;
    private FunctionFilter functionFilter;
    private SendSMSAction sendSMSAction;
    private CategoryFilter categoryFilter;
    private OrganizationFilter organizationFilter;
    private AccessLevelFilter accessLevelFilter;
    private ProjectFilter projectFilter;
    private NotProjectFilter notProjectFilter;
    private AccreditPreviewPane accreditPreviewPane;
    private ApproveAction approveAction;
    private MassAccreditAction massAccreditAction;
    private AccreditedFilter accreditedFilter = new AccreditedFilter();
    private NotAccreditedFilter notAccreditedFilter = new NotAccreditedFilter();
    /**
     * Shared by the Renderer to show the Date values of columns 3 and 7 as day.month.year.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private DummyLabelFilter dummyLabelFilter;
    private DXEventTextField txtFastSearch;


    /**
     * Wiring order matters here. The model and table must exist before the actions and filters,
     * which capture table and model. Actions are appended in display order, and the model connects
     * last, on a separate thread.
     */
    public PersonManager() {
        super("Personell");

        model = new PersonTableModel();
        // Tooltip text is looked up per cell. When the mouse is outside any row or column the
        // helpers give a negative index and no tooltip is shown.
        table = new SearchAndSortTable(model) {
            public String getToolTipText(MouseEvent event) {
                int row = GuiUtil.getRowForY(PersonManager.this.table, event.getY());
                int column = GuiUtil.getColumnForX(PersonManager.this.table, event.getX());
                return row >= 0 && column >= 0 ? PersonManager.this.model.getTooltipText(row, column) : null;
            }
        };

        // Type-to-select on first and last name, independent of the filters.
        table.addKeyListener(new SpeedSearch());
        dummyLabelFilter = new DummyLabelFilter();

        ProjectSelectionManager.getInstance().addProjectListener(this);

        // Registration with the shared ToolTipManager is needed for Swing to call the overridden
        // getToolTipText at all.
        ToolTipManager.sharedInstance().registerComponent(table);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped so the work below runs once per finished selection
                // change.
                if (!e.getValueIsAdjusting()) {
                    // The event covers both the old and the new row, so whichever end is not the
                    // current selection is the previous row. Moving from row 2 to row 5 gives
                    // first 2 and last 5 with 5 selected, so lastIndex becomes 2. Moving from 5 to
                    // 2 gives first 2, which equals the selection, so lastIndex becomes 5.
                    lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
                    if (!isRollingBack) {
                        updateSMSAction();

                        // Lets the insert and delete proxies recompute availability for the new
                        // selection.
                        Proxies.getInstance().update();
                        for (int i = 0; i < selectionListeners.size(); i++) {
                            ListSelectionListener listSelectionListener = selectionListeners.get(i);
                            listSelectionListener.valueChanged(e);
                        }
                    }
                }
            }
        });
        // The cache reports added and removed children through added and removed, which refilter
        // when accreditation counts change.
        EfestivalCache.getInstance().addCacheListener(this);

        // The insert proxy is attached to the window and the delete proxy to the table, so delete
        // acts on the table selection.
        Proxies.applyCapabilities(this, new PersonInsertProxy());
        Proxies.applyCapabilities(table, new PersonDeleteProxy());
        // Project and approval actions exist only in the Efestival mode. The approve action is fed
        // through selectionListeners rather than the table's selection model, so it ignores
        // rollbacks and updates after the SMS query.
        if (Efestival.isEfestival()) {
            approveAction = new ApproveAction();
            actions.add(approveAction);
            AddToProjectAction addToProjectAction = new AddToProjectAction();
            // The add-to-project action shares the edit form's function-change object, so
            // functions edited in the form are what get applied when adding to a project.
            addToProjectAction.configure(table, model, editPersonForm.getFunctionChange());
            actions.add(addToProjectAction);
            RemoveFromProjectAction removeFromProjectAction = new RemoveFromProjectAction();
            removeFromProjectAction.configure(table, model);
            actions.add(removeFromProjectAction);
            addSelectionListener(approveAction);
        }
        actions.add(new ArchiveAction());
        actions.add(new Separator());
        if (Efestival.isEfestival()) {
            actions.add(new GenerateAccreditationAction());
            actions.add(new AccreditAction());
            // Kept in a field so projectChanged can enable it only while a project is open.
            massAccreditAction = new MassAccreditAction();
            actions.add(massAccreditAction);
            actions.add(new Separator());
        }

        actions.add(new ChangePasswordAction());
        actions.add(new Separator());
        actions.add(new SendMailAction());
        // Kept in a field because updateSMSAction rewrites its query on every committed selection
        // change.
        sendSMSAction = new SendSMSAction();
        actions.add(sendSMSAction);
        actions.add(new PrintTableAction());

        actions.add(new Separator());
        actions.add(new PersonImportAction());

        table.setRenderer(new Renderer());
        // Drag support pairs with the DXTransferHandler set further down, which exports persons
        // and accepts dropped activities.
        table.setDragEnabled(true);

        // The real status matching runs as a table filter, while the checkbox StatusFilter objects
        // only carry the user's choices.
        statusFilter = new ReallyStatusFilter();
        table.addFilter(statusFilter);
        addFilter(new ArtistPersonFilter());

        // Groups the three status checkboxes into one combo. The checkbox order here is aktiv,
        // registrert, arkiv.
        FilteredCheckboxCombo statusFilterCombo = new FilteredCheckboxCombo("Status");
        statusFilterCombo.add(aktivStatus);
        statusFilterCombo.add(registrertStatus);
        statusFilterCombo.add(arkivStatus);
        addFilter(statusFilterCombo);

        // The function filter is created before the category filter but registered after the
        // organization filter, and registration order fixes the order in getFilters.
        functionFilter = new FunctionFilter();
        categoryFilter = new CategoryFilter();
        addFilter(categoryFilter);
        organizationFilter = new OrganizationFilter();
        addFilter(organizationFilter);
        addFilter(functionFilter);
        accessLevelFilter = new AccessLevelFilter();
        addFilter(accessLevelFilter);
        // Outside the Efestival mode projectFilter and notProjectFilter stay null, which is why
        // getAdditionalTables and getAdditionalWhere check projectFilter for null.
        if (Efestival.isEfestival()) {
            projectFilter = new ProjectFilter();
            notProjectFilter = new NotProjectFilter();
            FilteredCheckboxCombo projectSearchCombo = new FilteredCheckboxCombo("Prosjekt");
            projectSearchCombo.add(projectFilter);
            projectSearchCombo.add(notProjectFilter);
            addFilter(projectSearchCombo);

            FilteredCheckboxCombo accreditFilterCombo = new FilteredCheckboxCombo("Akkreditering");
            accreditFilterCombo.add(accreditedFilter);
            accreditFilterCombo.add(notAccreditedFilter);
            addFilter(accreditFilterCombo);

            addFilter(new NoActivitiesFilter());
        }

        // Registered as a filter so it appears with the others, although it always matches and
        // only shows the row count.
        addFilter(dummyLabelFilter);

        PersonDragAndDrop dragAndDrop = new PersonDragAndDrop();
        table.setTransferHandler(new DXTransferHandler(dragAndDrop));

        // Detail pages are added in a fixed order, and PersonInsertProxy opens the first one, the
        // edit form, through showTab with index 0.
        addDetailPage(Person.class, editPersonForm);
        if (Efestival.isEfestival()) {
            accreditPreviewPane = new AccreditPreviewPane();
            addDetailPage(Person.class, accreditPreviewPane);
            userActivities = new UserActivities();
            addDetailPage(Person.class, userActivities);
        }

        addDetailPage(Person.class, new PersonHistory());
        addDetailPage(Person.class, new SMSLogPage());

        setMainComponent(this);

        // Every text update reruns all table filters, so FastSearchFilter sees the new text at
        // once.
        txtFastSearch = new DXEventTextField(30) {
            @Override
            public void handleUpdate() {
                table.updateFiltering();
            }
        };
        table.addFilter(new FastSearchFilter());
        toolbar.addSeparator();
        toolbar.add(txtFastSearch);

        // Loading the model off the Swing thread lets the window open immediately. A
        // DatabaseException is shown to the user and leaves the table empty.
        new Thread(new Runnable() {
            public void run() {
                try {
                    model.connect();
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * Despite the parameter name, this takes any filter. It records the filter for getFilters and
     * installs it on the table, so both stay in step.
     */
    private void addFilter(TableSearchFilter organizationFilter) {
        filters.add(organizationFilter);
        table.addFilter(organizationFilter);
    }

    @Override
    public String getSaveDescription() {
        // Returns null when nothing is selected; otherwise it uses the edit form's description of
        // the person shown.
        int selectedRow = table.getSelectedRow();
        return selectedRow >= 0 ? editPersonForm.getDescription() : null;
    }

    /**
     * Builds an IN clause with one placeholder per selected row and binds the matching person ids
     * in the same order. Three selected rows give "(?,?,?)" with three ids. With no selection the
     * SMS action gets a null query.
     */
    private void updateSMSAction() {
        int[] rows = table.getSelectedRows();

        if (rows != null && rows.length > 0) {
            StringBuffer appends = new StringBuffer("(");
            for (int i = 0; i < rows.length; i++) {
                appends.append("?");
                if (i < rows.length - 1) {
                    appends.append(",");
                }
            }
            appends.append(")");

            Long[] ids = new Long[rows.length];
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // Selected rows are view indexes, so each one is mapped through getOrigRow before
                // reading the model.
                ids[i] = model.get(table.getOrigRow(row)).getId();
            }
            sendSMSAction.setQuery(new Query("select mobil, id from person where id in " + appends.toString(), ids));
        } else {
            sendSMSAction.setQuery(null);
        }

    }

    public Component getWestComponent() {
        return null;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Wraps the same table in a new scroll pane on each call.
     */
    public Component getComponent() {
        return new StripedScrollPane(table);
    }

    /**
     * Returns the person under the lead selected row, mapped from view to model, or null without a
     * selection.
     */
    public Person getSelectedObject() {
        return this.table.getSelectedRow() >= 0 ? model.get(table.getOrigRow(table.getSelectedRow())) : null;
    }

    /**
     * The flag is set around the call so the table's selection listener records lastIndex but does
     * not notify the SMS action, proxies or listeners.
     */
    public void rollbackSelection() {
        isRollingBack = true;
        this.table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
        isRollingBack = false;
    }

    public boolean hasMultipleSelection() {
        return this.table.getSelectedRowCount() > 1;
    }

    /**
     * An archived or blocked person who is saved prompts for reactivation. Answering yes saves the
     * aktiv status on a background thread and refreshes the row on the Swing thread afterwards.
     * Answering no refreshes the row straight away.
     */
    public void saved(Person object) {
        if ((object.getStatus() == Person.Status.arkiv || object.getStatus() == Person.Status.sperret) &&
                JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s %s er %s, vil du aktivere?", object.getFirstName(), object.getLastName(), object.getStatusDescription()), "Aktivere?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        object.setStatus(Person.Status.aktiv);
                        object.save();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.changed(object);
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        } else {
            model.changed(object);
        }

        // The accreditation preview exists only in the Efestival mode and is told about the saved
        // person so its card reflects the changes.
        if (accreditPreviewPane != null) {
            accreditPreviewPane.select(object);
        }
    }

    public int getPrefferedHeight() {
        return 373;
    }

    public List<TableSearchFilter> getFilters() {
        return filters;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void focusMain() {
        this.table.requestFocusInWindow();
    }

    /**
     * Detaches from the cache and releases the database watchers of the combo filters, the model
     * and the activity page. The loop then releases every registered filter that is a
     * DataObjectContainer, so some are released twice.
     */
    public void cleanupMain() {
        EfestivalCache.getInstance().removeCacheListener(userActivities);

        DatabaseWatcher.getInstance().release(accessLevelFilter);
        DatabaseWatcher.getInstance().release(categoryFilter);
        DatabaseWatcher.getInstance().release(functionFilter);
        DatabaseWatcher.getInstance().release(this.model);
        DatabaseWatcher.getInstance().release(organizationFilter);
        DatabaseWatcher.getInstance().release(userActivities);

        EfestivalCache.getInstance().removeCacheListener(this);

        for (int i = 0; i < filters.size(); i++) {
            TableSearchFilter filter = filters.get(i);
            if (filter instanceof DataObjectContainer) {
                DatabaseWatcher.getInstance().release((DataObjectContainer) filter);
            }

        }
    }

    /**
     * Project-dependent filters read the open project on each match, so a full refilter is enough
     * to apply the switch. Mass accreditation is enabled only while a project is open.
     */
    public void projectChanged(Ordre ordre) {
        table.updateFiltering();
        massAccreditAction.setEnabled(ordre != null);

    }

    public void updateApproveAction() {
        approveAction.updateEnabled();
    }

    /**
     * Only AccreditationCount children matter, because the accredited and not-accredited filters
     * read accreditation state from the cache.
     */
    public void added(Object parent, Object child) {
        if (child instanceof AccreditationCount) {
           table.updateFiltering();
        }
    }

    public void removed(Object parent, Object child) {
        if (child instanceof AccreditationCount) {
            table.updateFiltering();
        }
    }

    /**
     * Changes to existing cache entries are ignored; only additions and removals trigger
     * refiltering.
     */
    public void changed(Object parent, Object child) { }

    /**
     * Exports persons and accepts activities. Dropping an activity on a person row opens a dialog
     * for adding it with a period, while dragging out gives one Person or a list of them.
     */
    private class PersonDragAndDrop extends AbstractDragAndDrop {
        int lastRow = -1;

        public PersonDragAndDrop() {
            super(EfestivalDataFlavors.PERSON_DATA_FLAVOR, new DataFlavor[]{EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR});
        }

        /**
         * Transport activities and drops outside any row are refused by returning false. For an
         * accepted drop the dialog does the actual work, and the method returns true as soon as it
         * is shown.
         */
        public boolean drop(Point location, DataFlavor flavor, Object object) {
            if (flavor.equals(EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR) && object instanceof Activity && !(object instanceof TransportActivity)) {
                int row = GuiUtil.getRowForY(PersonManager.this.table, location.y);
                if (row >= 0) {
                    Activity activity = (Activity) object;
                    Person person = PersonManager.this.model.get(PersonManager.this.table.getOrigRow(row));
                    ActivityAddChangePeriodDialog dialog = new ActivityAddChangePeriodDialog(person, activity);
                    dialog.display();
                    return true;
                }
            }
            return false;
        }

        /**
         * One selected row gives a single Person and several give an ArrayList of them in view
         * order. With no selection, or when the source is not this table, there is nothing to drag
         * and the result is null.
         */
        public Object drag(JComponent c, DataFlavor flavor) {
            if (c == PersonManager.this.table) {
                if (PersonManager.this.table.getSelectedRowCount() == 1) {
                    return PersonManager.this.model.get(PersonManager.this.table.getOrigRow(PersonManager.this.table.getSelectedRow()));
                } else if (PersonManager.this.table.getSelectedRowCount() > 1) {
                    ArrayList list = new ArrayList();
                    int[] rows = PersonManager.this.table.getSelectedRows();
                    for (int i = 0; i < rows.length; i++) {
                        int row = rows[i];
                        list.add(PersonManager.this.model.get(PersonManager.this.table.getOrigRow(row)));
                    }
                    return list;
                }
            }
            return null;
        }
    }

    /**
     * Column 0 shows the status as an icon instead of text. Columns 3 and 7 format their Date
     * values, and all other cells use the default rendering.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The renderer component is reused across cells, so the icon is cleared first to stop
            // it from leaking into other columns.
            setIcon(null);
            if (column == 0) {
                setText("");
                Person.Status status = (Person.Status) value;
                // Only archived and registered persons get a 12×12 icon; active persons and any
                // other status leave the cell blank.
                switch (status) {
                    case arkiv:
                        setIcon(GuiUtil.resize(ImageLoader.loadImageIcon("icons", "folder_user.png"), 12, 12));
                        break;
                    case registrert:
                        setIcon(GuiUtil.resize(ImageLoader.loadImageIcon("icons", "user_add.png"), 12, 12));
                        break;
                }
            } else if ((column == 3 || column == 7) && value != null) {
                setText(dateFormat.format((Date) value));
            }

            return this;
        }
    }

    /**
     * Opens a mail window in one of two modes. The first BCCs everyone the current filters select,
     * through a query. The second BCCs the explicit addresses of the selected persons. Both use
     * the partner's own address as the To address.
     */
    public class SendMailAction extends GenericAction {
        public SendMailAction() {
            super("Send epost", "Send epost", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
        }

        public void actionPerformed(ActionEvent e) {
            // An empty table stops here with an error and no window.
            if (table.getModel().getRowCount() > 0) {
                int row = table.getSelectedRow();
                // The filter-query route is taken when nothing is selected or when the user
                // declines to restrict the mail to the selected persons.
                if (row < 0 || JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du bare sende til de valgte personene?", "Send epost", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    SqlMail mail = new SqlMail();
                    try {
                        Query query = configureSqlFromFilter();
                        Logger.log(Logger.LogType.DEBUG, query.sql);
                        // Recipients are resolved later from the query, and the partner address
                        // fills To so the mail still has a direct recipient.
                        mail.setQueryBcc(query);
                        mail.setTo(Connection.getInstance().getPartner().getEpost());
                        MailWindow mailWindow = new MailWindow(mail);
                        mailWindow.display(640, 480);
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                } else {
                    Mail mail = new Mail();
                    mail.setTo(Connection.getInstance().getPartner().getEpost());

                    ArrayList<String> missing = new ArrayList<String>();

                    // A person counts as missing when the email is null or only whitespace;
                    // everyone else goes into the BCC list.
                    int[] selectedRows = table.getSelectedRows();
                    ArrayList<String> addresses = new ArrayList<String>();
                    for (int i = 0; i < table.getSelectedRowCount(); i++) {
                        Person person = model.get(table.getOrigRow(selectedRows[i]));
                        String email = person.getEmail();
                        if (email != null && email.trim().length() > 0) {
                            addresses.add(email);
                        } else {
                            missing.add(person.getName());
                        }
                    }

                    // Any missing address blocks the whole send. One name gets a plain message and
                    // several get an HTML list, and no window opens in either case.
                    if (missing.size() == 1) {
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("%s har ikke registrert epost-addresse", missing.get(0)), "Mangler epost-addresse", JOptionPane.ERROR_MESSAGE);
                    } else if (missing.size() > 1) {
                        StringBuffer buf = new StringBuffer("<ul>");
                        for (int i = 0; i < missing.size(); i++) {
                            buf.append(String.format("<li>%s</li>", missing.get(i)));
                        }
                        buf.append("</ul>");
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format("<html><body>Disse har ikke registrert epost-addresse<br>%s<b>Ingen epost sendt.</b></body></html>", buf.toString()), "Mangler epost-addresse", JOptionPane.ERROR_MESSAGE);
                    } else {
                        mail.setBcc(addresses);
                        MailWindow mailWindow = new MailWindow(mail);
                        mailWindow.display(640, 480);
                    }
                }
            } else {
                GuiUtil.showError("Ingen å sende epost til", "Send epost");
            }
        }
    }

    /**
     * Turns the current filter state into a query for the email addresses of matching persons,
     * with the partner id as its only bound parameter. With the function filter on a Function and
     * a project open, the FROM clause gains ",person_funksjon" and the WHERE clause gains the join
     * on person id, function id and order id.
     */
    private Query configureSqlFromFilter() throws Exception {
        List<String> additionalTables = getAdditionalTables();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < additionalTables.size(); i++) {
            String result = additionalTables.get(i);
            buf.append(",");
            buf.append(result);
        }

        // Every result row has a non-blank epost, because the WHERE clause excludes nulls and
        // values that are empty after left-trimming.
        StringBuffer sql = new StringBuffer("select epost from person").append(buf.toString()).append(" where partner_id = ? and epost is not null and length(ltrim(epost)) > 0");
        sql.append(String.format(" and person.status in (%s)", configureStatusSql())).append(configureOtherFiltersSql());

        // These conditions join the tables that getAdditionalTables added, so the two methods must
        // agree on when each table appears.
        List<String> strings = getAdditionalWhere();
        for (int i = 0; i < strings.size(); i++) {
            String result = strings.get(i);
            sql.append(result);
        }

        return new Query(sql.toString(), Connection.getInstance().getPartner().getPartnerID());
    }

    /**
     * Lists the extra tables for the FROM clause. person_prosjekt and akkreditering are added only
     * when a project is open and just the positive checkbox of their pair is checked.
     */
    private List<String> getAdditionalTables() {
        ArrayList<String> strings = new ArrayList<String>();
        if (functionFilter.currentFunction != null) {
            strings.add("person_funksjon");
        }

        if (projectFilter != null && projectFilter.selected && !notProjectFilter.selected && ProjectSelectionManager.getInstance().isProjectOpen()) {
            strings.add("person_prosjekt");
        }

        if (accreditedFilter.selected && !notAccreditedFilter.selected && ProjectSelectionManager.getInstance().isProjectOpen()) {
            strings.add("akkreditering");
        }

        return strings;
    }

    /**
     * Returns WHERE fragments that start with " and". Ids are formatted straight into the text.
     * When the open project is missing, -2 stands in as its id, and with -2 no rows can match.
     */
    private List<String> getAdditionalWhere() {
        ArrayList<String> strings = new ArrayList<String>();
        // Only a real Function adds a condition. The "Uten funksjon" sentinel string adds none
        // here, although person_funksjon is still listed as a table.
        if (functionFilter.currentFunction instanceof Function) {
            if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                strings.add(" and person_funksjon.person_id = person.id and person_funksjon.funksjon_id = " + ((Function) functionFilter.currentFunction).getId() + " and person_funksjon.ordre_id = " + ProjectSelectionManager.getInstance().getOrdre().getOrdreID() + " ");
            } else {
                strings.add(" and person_funksjon.person_id = person.id and person_funksjon.funksjon_id = " + ((Function) functionFilter.currentFunction).getId() + " ");
            }
        }

        // The exclusive-or means exactly one checkbox of the pair is checked. With both checked,
        // or neither, no project condition is added. Example: only "Ikke i prosjekt" checked adds
        // a NOT IN subquery on person_prosjekt for the open project.
        if (projectFilter != null && ProjectSelectionManager.getInstance().isProjectOpen() && projectFilter.selected ^ notProjectFilter.selected) {
            if (projectFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(" and person_prosjekt.person_id = person.id and person_prosjekt.prosjekt_id = " + (ordre != null ? ordre.getOrdreID() : -2));
            } else if (notProjectFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(String.format(" and person.id not in (select person_id from person_prosjekt where person_prosjekt.prosjekt_id = %d)", ordre.getOrdreID()));
            }
        }

        // Same scheme as the project pair, using the akkreditering table and the two accreditation
        // checkboxes.
        if (ProjectSelectionManager.getInstance().isProjectOpen() && accreditedFilter.selected ^ notAccreditedFilter.selected) {
            if (accreditedFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(" and akkreditering.person_id = person.id and akkreditering.ordre_id = " + (ordre != null ? ordre.getOrdreID() : -2));
            } else if (notAccreditedFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(String.format(" and person.id not in (select person_id from akkreditering where akkreditering.ordre_id = %d)", ordre.getOrdreID()));
            }
        }


        return strings;
    }

    /**
     * Adds an id equality for each combo whose selection is not null, for category, organization
     * and access level, each cast to its data type.
     */
    private String configureOtherFiltersSql() {
        StringBuffer buf = new StringBuffer();
        if (categoryFilter.getSelectedItem() != null) {
            buf.append(String.format(" and kategori_id = %d ", ((AcreditationGroup) categoryFilter.getSelectedItem()).getId()));
        }

        if (organizationFilter.getSelectedItem() != null) {
            buf.append(String.format(" and organisasjon_id = %d ", ((Supplier) organizationFilter.getSelectedItem()).getId()));
        }

        if (accessLevelFilter.getSelectedItem() != null) {
            buf.append(String.format(" and tilgang_akkreditering_id = %d ", ((AccessLevel) accessLevelFilter.getSelectedItem()).getId()));
        }

        return buf.toString();
    }

    /**
     * Lists the checked statuses as quoted values, each taken from the status's toString. Checking
     * two statuses yields two quoted values separated by a comma. Nothing checked throws, and
     * SendMailAction shows that exception as an error.
     */
    private String configureStatusSql() throws Exception {
        ArrayList<Person.Status> statuses = new ArrayList<Person.Status>();
        if (aktivStatus.selected) {
            statuses.add(Person.Status.aktiv);
        }

        if (registrertStatus.selected) {
            statuses.add(Person.Status.registrert);
        }

        if (arkivStatus.selected) {
            statuses.add(Person.Status.arkiv);
        }

        if (statuses.size() == 0) {
            throw new Exception("Ingen å sende epost til");
        } else {
            StringBuffer statusBuffer = new StringBuffer();
            for (int i = 0; i < statuses.size(); i++) {
                Person.Status status = statuses.get(i);
                statusBuffer.append(String.format("'%s'", status.toString()));
                if (i < statuses.size() - 1) {
                    statusBuffer.append(",");
                }
            }

            return statusBuffer.toString();
        }
    }

    /**
     * Approves each person inside a RunnableDialog. It links or confirms the person in the open
     * project, activates and saves them, saves the edit form's function change, and sends a
     * welcome SMS. Depending on the branch it also stores an MD5 hash of a newly generated
     * password.
     */
    public void approvePersons(final List<Person> persons) {
        new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner", "Godkjenner", new RunnableTask() {
            public void run() {
                for (int i = 0; i < persons.size(); i++) {
                    final Person person = persons.get(i);
                    try {
                        // Stays true when no project is open or the person was not yet in it; it
                        // becomes false only for someone already in the project, whose row is then
                        // set to godkjent.
                        boolean newPerson = true;

                        ActivityLog.getInstance().add(String.format("Godkjente %s", person.getName()));

                        Ordre project = ProjectSelectionManager.getInstance().getOrdre();
                        if (project != null) {
                            if (!EfestivalCache.getInstance().isInProject(person)) {
                                Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)", person.getId(), project.getOrdreID());
                                // After inserting a person_prosjekt row, the cache's
                                // person-project data is reloaded so later isInProject checks see
                                // it. The update branch reloads PersonProsjekt through the
                                // database watcher instead.
                                EfestivalCache.getInstance().reloadPersonProject();
                            } else {
                                Database.execute("update person_prosjekt set status = 'godkjent' where person_id = ? and prosjekt_id = ?", person.getId(), project.getOrdreID());
                                DatabaseWatcher.getInstance().reload(PersonProsjekt.class);
                                newPerson = false;
                            }

                        }
                        person.setStatus(Person.Status.aktiv);
                        person.save();
                        // The edit form's function change is saved once per approved person, so it
                        // applies to whatever person the form currently holds.
                        editPersonForm.getFunctionChange().save();
                        EfestivalCache.getInstance().reloadPersonFunctions();

                        // A fresh password is generated for each person, but its hash is written
                        // only in the branches that tell the person the password.
                        String pwd = TextUtil.generatePassword();
                        String md5 = TextUtil.md5(pwd.getBytes());
                        AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                        // New members get a welcome SMS with login details and a stored password.
                        // The category's own welcome text is used when it is non-blank; otherwise
                        // the default text is used, or the partner's stored text row when that
                        // exists.
                        if (newPerson) {
                            if (category != null && category.getWelcomeMessage().trim().length() > 0) {
                                String message = category.getWelcomeMessage();
                                if (category.isReceivePassword()) {
                                    message += String.format(" Du kan logge inn på Min Side på http://%s.selfservice.example. Bruk mobilnummer som login og passord %s", Connection.getInstance().getPartner().getHostID(), pwd);
                                }
                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(), message, "Velkomsthilsen", true, person.getId(), null, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                                Database.execute("update person set password = ? where id = ?", md5, person.getId());
                            } else {
                                String message = String.format("Velkommen som frivillig til %s. Du kan logge inn på 'Min Side' på http://%s.selfservice.example. Bruk mobilnummer som login og passord %s", Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getHostID(), pwd);
                                List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select tekst from tekst where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", Connection.getInstance().getPartner().getPartnerID());
                                if (objects != null && objects.size() > 0) {
                                    message = String.format("%s. Ditt passord er %s", objects.get(0).getValue("tekst"), pwd);
                                }

                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(), message, "Velkomsthilsen", true, person.getId(), null, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                                Database.execute("update person set password = ? where id = ?", md5, person.getId());
                            }
                        } else {
                            if (category != null && category.getWelcomeMessage().trim().length() > 0) {
                                String message = category.getWelcomeMessage();
                                if (category.isReceivePassword()) {
                                    message += String.format(" Du kan logge inn på Min Side på http://%s.selfservice.example. Bruk mobilnummer som login og passord %s", Connection.getInstance().getPartner().getHostID(), pwd);
                                    Database.execute("update person set password = ? where id = ?", md5, person.getId());
                                }
                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(), message, "Velkomsthilsen", true, person.getId(), null, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                            } else {
                                // The project cannot be null here, since newPerson is false only
                                // after a project was found.
                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(), String.format("Du er nå registrert som frivillig på %s", project.getName()), "Velkomsthilsen", true, person.getId(), null, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                            }
                        }

                        // The model update runs on the Swing thread because this loop runs inside
                        // the RunnableDialog task.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.changed(person);
                                PersonManager.this.setEnabled(false);
                            }
                        });
                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }
        }, true);
    }

    /**
     * Internal frame holding a MailClient for one Mail. Sending runs on a background thread, and
     * the window closes after a successful send or on cancel.
     */
    private class MailWindow extends DXInternalFrame implements MailClientListener {
        private MailClient mailClient;
        private Mail mail;

        public MailWindow(Mail mail) {
            super("Send epost");
            this.mail = mail;

            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            // The client is built with the partner's address. Failures to prefill To are ignored,
            // so the window still opens.
            mailClient = new MailClient(this, Connection.getInstance().getPartner().getEpost());
            mailClient.setShowTo(true);
            try {
                mailClient.setTo(mail.getTo());
            } catch (Exception e) {
            }
            mailClient.setShowCc(false);
            mailClient.setShowBcc(false);
            // A plain Mail passes its explicit BCC list to the client. A SqlMail takes its
            // recipients from its query instead.
            if (!(mail instanceof SqlMail)) {
                try {
                    mailClient.setBcc(mail.getBcc());
                } catch (Exception e) {

                }

            }
            content.add(mailClient);

        }

        /**
         * Fills the mail from the client and brands From and Reply-To with the partner
         * description. It then removes duplicate BCC entries and sends through the remote
         * MailSender; the loading page closes in every case.
         */
        public void sendMail(final MailClient source) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sender eopst");
                        mail.configure(source);
                        Address from = mail.getFrom();
                        from.setName(Connection.getInstance().getPartner().getPartnerDescription());
                        mail.setFrom(from);
                        Address replyTo = mail.getReplyTo();
                        replyTo.setName(Connection.getInstance().getPartner().getPartnerDescription());
                        mail.setReplyTo(replyTo);

                        // Addresses are trimmed before comparison and first-seen order is kept.
                        // For example, " a@b " and "a@b" become the single entry "a@b".
                        ArrayList<String> bccCopy = new ArrayList<String>();
                        ArrayList<String> bcc = mail.getBcc();
                        for (int i = 0; i < bcc.size(); i++) {
                            String bccAdress = bcc.get(i).trim();
                            if (!bccCopy.contains(bccAdress)) {
                                bccCopy.add(bccAdress);
                            }

                        }
                        mail.setBcc(bccCopy);
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        dispose();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }

        public void cancel(MailClient source) {
            dispose();
        }
    }

    /**
     * Archives the selected persons. It listens to the table selection so it is enabled only when
     * every selected person is active.
     */
    private class ArchiveAction extends GenericAction implements ListSelectionListener {
        public ArchiveAction() {
            super("Arkiver", "Arkiver personell", ImageLoader.loadImageIcon("icons", "database_save.png"));
            this.setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // A multi-selection is named "valgt personell" in the prompt, and a single one uses
            // the edit form's description.
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du arkivere %s?", table.getSelectedRowCount() > 1 ? "valgt personell" : editPersonForm.getDescription()), "Arkivere?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LoadingPage.getInstance().showLoading("Arkiverer...");

                            // Selection is read on the worker thread after confirmation, and each
                            // mapped person is archived one by one.
                            int[] rows = table.getSelectedRows();
                            for (int i = 0; i < rows.length; i++) {
                                int row = rows[i];
                                Person toDelete = model.get(table.getOrigRow(row));
                                toDelete.archive();
                            }

                            // The selection is cleared and the table refiltered on the Swing
                            // thread. Archived rows then disappear unless the Arkivert checkbox is
                            // checked.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    table.getSelectionModel().setSelectionInterval(-1, -1);
                                    table.updateFiltering();
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        }

        /**
         * Starts disabled and turns on only if there is a selection and every selected row maps to
         * a model row whose person is active.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int selectedRow = table.getSelectedRow();
                setEnabled(false);
                if (selectedRow >= 0) {
                    boolean enabled = true;
                    int[] rows = table.getSelectedRows();
                    for (int i = 0; i < rows.length; i++) {
                        int row = rows[i];
                        int index = table.getOrigRow(row);
                        if (index >= 0) {
                            Person person = model.get(index);
                            if (person.getStatus() != Person.Status.aktiv) {
                                enabled = false;
                            }
                        } else {
                            enabled = false;
                        }
                    }
                    setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Approves the selected persons through approvePersons. It is fed by selectionListeners and by
     * updateApproveAction.
     */
    private class ApproveAction extends GenericAction implements ListSelectionListener {

        public ApproveAction() {
            super("Godkjenn", "Godkjenn nyregistrert person", ImageLoader.loadImageIcon("icons", "user_go.png"));
            this.setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            int[] selectedRows = table.getSelectedRows();
            ArrayList<Person> persons = new ArrayList<Person>();
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                persons.add(model.get(table.getOrigRow(row)));
            }

            approvePersons(persons);

        }

        public void valueChanged(ListSelectionEvent e) {
            updateEnabled();
        }

        /**
         * Java precedence groups the condition as (not registered and not a project applicant) or
         * hasAlias. A single person who is neither, or any true hasAlias, disables the action, as
         * does an unmappable row.
         */
        private void updateEnabled() {
            int selectedRow = table.getSelectedRow();
            setEnabled(false);
            if (selectedRow >= 0) {
                boolean enabled = true;
                int[] rows = table.getSelectedRows();
                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    int index = table.getOrigRow(row);
                    if (index >= 0) {
                        Person person = model.get(index);
                        if (person.getStatus() != Person.Status.registrert && !registeredForProject(person) || hasAlias(person)) {
                            enabled = false;
                        }
                    } else {
                        enabled = false;
                    }
                }
                setEnabled(enabled);
            }
        }

        /**
         * Treats a person as an applicant only when a project is open, the person is in it, and
         * the cached applicant status is soknad.
         */
        private boolean registeredForProject(Person person) {
            return ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person) && EfestivalCache.getInstance().getApplicantStatus(person) == PersonProsjekt.Status.soknad;
        }

        /**
         * Looks at the edit form's current organization, not at the person passed in, and reports
         * whether it is a SupplierAlias.
         */
        private boolean hasAlias(Person person) {
            return editPersonForm.getOrganization() instanceof SupplierAlias;
        }
    }

    /**
     * Combo of the partner's suppliers ordered by name. A null selection shows everyone; otherwise
     * organization ids are compared.
     */
    private class OrganizationFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        private Supplier organisation;

        public OrganizationFilter() {
            super(Supplier.class, "select * from leverandor where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
        }

        public void filter(Object selectedValue) {
            this.organisation = (Supplier) selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "Bedrift/Organisasjon";
        }

        /**
         * The row argument is a model index, used directly on this manager's model.
         */
        public boolean matches(int row, SearchAndSortTableModel model) {
            if (organisation == null) {
                return true;
            } else {
                Person person = PersonManager.this.model.get(row);
                // Newly created persons pass every data filter so a fresh row stays visible while
                // its fields are still empty.
                if (person.isJustCreated()) {
                    return true;
                }
                return person.getOrganizationID() == organisation.getId();
            }
        }
    }

    /**
     * Category combo loaded on its own thread from active accreditation groups. After loading, the
     * sentinel "Uten kategori" is inserted at the top on the Swing thread.
     */
    private class CategoryFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        private Object selected;

        public CategoryFilter() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadSynched(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                insert(0, "Uten kategori");
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public void filter(Object selectedValue) {
            this.selected = selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "Kategori";
        }

        /**
         * An AcreditationGroup selection matches by id, and the sentinel string matches persons
         * whose category id is 0.
         */
        public boolean matches(int row, SearchAndSortTableModel model) {
            if (selected == null) {
                return true;
            } else {
                Person person = PersonManager.this.model.get(row);
                if (person.isJustCreated()) {
                    return true;
                }
                if (selected instanceof AcreditationGroup) {
                    return person.getCategoryID() == ((AcreditationGroup) selected).getId();
                } else {
                    return person.getCategoryID() == 0;
                }
            }
        }
    }

    /**
     * Combo of access levels ordered by name. A non-null selection keeps only persons with the
     * same access level id.
     */
    private class AccessLevelFilter extends DXDataObjectComboModel implements ComboSearchFilter, TableSearchFilter {
        private AccessLevel accessLevel;

        public AccessLevelFilter() {
            super(AccessLevel.class, "select * from tilgang where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
        }

        public void filter(Object selectedValue) {
            this.accessLevel = (AccessLevel) selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "tilgangsnivå";
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (accessLevel == null) {
                return true;
            } else {
                Person person = PersonManager.this.model.get(row);
                if (person.isJustCreated()) {
                    return true;
                }
                return person.getAccessLevelID() == accessLevel.getId();
            }
        }
    }

    /**
     * Function combo loaded on its own thread from active functions, with the "Uten funksjon"
     * sentinel inserted first on the Swing thread.
     */
    private class FunctionFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        /**
         * Null, a Function, or the sentinel String. The mail SQL builders read it directly.
         */
        Object currentFunction = null;

        public FunctionFilter() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadSynched(Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                insert(0, "Uten funksjon");
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();

        }

        @Override
        public String getDescription() {
            return "funksjon";
        }

        public void filter(Object selectedValue) {
            currentFunction = selectedValue;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (currentFunction == null) {
                return true;
            } else {
                Person person = PersonManager.this.model.get(row);
                if (person.isJustCreated()) {
                    return true;
                }

                List<Function> functionList;
                // A person in the open project is matched on their project functions; everyone
                // else is matched on their default functions.
                if (ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person)) {
                    functionList = EfestivalCache.getInstance().getProjectFunctions(person);
                } else {
                    functionList = EfestivalCache.getInstance().getDefaultFunctions(person);
                }
                // A person with no functions matches only the sentinel. A person with functions
                // matches only when the selected Function is in their list.
                if (functionList == null || functionList.size() == 0) {
                    return currentFunction instanceof String;
                } else {
                    return currentFunction instanceof Function && functionList.contains((Function) currentFunction);
                }
            }
        }
    }

    /**
     * Checkbox holder for one status. matches always returns true; ReallyStatusFilter and
     * configureStatusSql read the selected flag.
     */
    private class StatusFilter implements CheckboxSearchFilter, TableSearchFilter {
        private String name;
        private boolean selected;
        private Person.Status status;

        public StatusFilter(String name, boolean defaultSelected, Person.Status status) {
            this.name = name;
            selected = defaultSelected;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public boolean defaultSelected() {
            return selected;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            return true;
        }
    }

    /**
     * Paired with NotProjectFilter, each reading the other's flag. With no project open every row
     * passes. With both checked everyone passes, with only this one checked only project members
     * pass, and with neither checked no one passes.
     */
    private class ProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected = true;

        public ProjectFilter() {
        }

        public String getName() {
            return "I prosjekt";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);
            if (person.isJustCreated()) {
                return true;
            }

            // Unchecked defers to the partner checkbox: rows show only if "Ikke i prosjekt" is
            // checked, and the partner filter then does the narrowing.
            if (!selected) {
                return notProjectFilter.selected;
            }

            if (notProjectFilter.selected) {
                return true;
            }
            return EfestivalCache.getInstance().isInProject(person);
        }
    }

    /**
     * Same pairing scheme as the project filters, using the cache's accreditation state for the
     * open project.
     */
    private class AccreditedFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected = true;

        public String getName() {
            return "Akkreditert";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);
            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return notAccreditedFilter.selected;
            }

            if (notAccreditedFilter.selected) {
                return true;
            }
            return EfestivalCache.getInstance().isAccredited(person);
        }
    }

    /**
     * Mirror of AccreditedFilter: with only this checkbox checked, only persons without
     * accreditation show.
     */
    private class NotAccreditedFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected = true;

        public String getName() {
            return "Ikke akkreditert";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);
            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return accreditedFilter.selected;
            }

            if (accreditedFilter.selected) {
                return true;
            }
            return !EfestivalCache.getInstance().isAccredited(person);
        }
    }

    /**
     * Off by default. When checked, only persons for whom the cache reports no activities pass.
     */
    private class NoActivitiesFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public String getName() {
            return "Uten aktiviteter";
        }

        public boolean defaultSelected() {
            return false;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!selected) {
                return true;
            }

            return !EfestivalCache.getInstance().hasActivities(PersonManager.this.model.get(row));
        }
    }

    /**
     * Counterpart to ProjectFilter. With only this checkbox checked, persons outside the open
     * project show.
     */
    private class NotProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
        /**
         * Evaluated once at construction, so the initial state depends on whether a project was
         * open when the window opened.
         */
        private boolean selected = !ProjectSelectionManager.getInstance().isProjectOpen();

        public NotProjectFilter() {
        }

        public String getName() {
            return "Ikke i prosjekt";
        }

        public boolean defaultSelected() {
            return !ProjectSelectionManager.getInstance().isProjectOpen();
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);
            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return projectFilter.selected;
            }

            if (projectFilter.selected) {
                return true;
            }
            return !EfestivalCache.getInstance().isInProject(person);
        }
    }

    /**
     * Applies the status checkboxes. A non-archived person who is an applicant, with soknad
     * status, in the open project is treated as registered. For example, an active person applying
     * to the project shows under Nyregistrert, not Aktiv.
     */
    private class ReallyStatusFilter implements TableSearchFilter {
        public boolean matches(int row, SearchAndSortTableModel model) {
            Person person = PersonManager.this.model.get(row);
            if (person.isJustCreated()) {
                return true;
            }

            Person.Status status = person.getStatus();
            if (status != Person.Status.arkiv && ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().getApplicantStatus(person) == PersonProsjekt.Status.soknad) {
                status = Person.Status.registrert;
            }

            switch (status) {
                case aktiv:
                    return aktivStatus.selected;
                case arkiv:
                    return arkivStatus.selected;
                case registrert:
                    return registrertStatus.selected;
                // Statuses other than the three checkboxes, such as sperret, are always hidden.
                default:
                    return false;
            }
        }
    }

    /**
     * Creates an empty Person on a background thread, then adds it to the model and focuses it in
     * the edit form on the Swing thread.
     */
    private class PersonInsertProxy implements InsertProxy {
        public boolean canInsert() {
            return true;
        }

        public void doInsert(ActionEvent e) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Oppretter ny person");
                        final Person person = DataObject.create(Person.class, new Object[]{});
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // model.add returns a model index, which getMappedRow turns into
                                // the view row to select and scroll to.
                                int row = table.getMappedRow(model.add(person));
                                table.getSelectionModel().setSelectionInterval(row, row);
                                GuiUtil.scrollVerticallyTo(table, row);
                                showTab(Person.class, 0);
                                editPersonForm.doRequestFocus();
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the selected persons who have no activity rows and offers to archive the rest. Its
     * description follows the same single or multiple wording as ArchiveAction.
     */
    private class PersonDeleteProxy implements DeleteProxy {
        public boolean canDelete() {
            return table.getSelectedRow() >= 0;
        }

        public String getDeleteActionName() {
            return null;
        }

        public void delete() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter...");
                        int[] rows = table.getSelectedRows();
                        final ArrayList<Person> toArchive = new ArrayList<Person>();
                        final ArrayList<Person> deleted = new ArrayList<Person>();
                        for (int i = 0; i < rows.length; i++) {
                            int row = rows[i];
                            System.out.println(String.format("Deleting %d (%d)", row, table.getOrigRow(row)));
                            Person toDelete = model.get(table.getOrigRow(row));
                            // A person with any aktivitet_person row cannot be deleted and is kept
                            // for the archive prompt instead.
                            if (!Database.isEmpty("select count(*) from aktivitet_person where person_id = ?", toDelete.getId())) {
                                toArchive.add(toDelete);
                            } else {
                                toDelete.delete();
                                deleted.add(toDelete);
                            }
                        }
                        // Removals are batched into one task on the Swing thread after the whole
                        // loop.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                for (int i = 0; i < deleted.size(); i++) {
                                    model.remove(deleted.get(i));
                                }
                            }
                        });

                        if (toArchive.size() > 0 && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Noen av personene er registrert med aktiviteter og kan ikke slettes. Vil du arkivere disse?"), "Kan ikke slette", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                            for (int i = 0; i < toArchive.size(); i++) {
                                final Person toDelete = toArchive.get(i);
                                toDelete.archive();
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        model.changed(toArchive);
                                    }
                                });
                            }
                        }
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }

                }
            }).start();
        }

        @Override
        public String getDeleteDescription() {
            return table.getSelectedRowCount() > 1 ? "valgt personell" : editPersonForm.getDescription();
        }
    }

    /**
     * Prints one accreditation card for the selected person in the open project. It reuses the
     * newest accreditation for the person's category or creates one, then counts the print.
     */
    private class AccreditAction extends GenericAction implements ListSelectionListener {
        private CardEditorComponent viewer = new CardEditorComponent();

        public AccreditAction() {
            super("Akkrediter", "Akkrediter person", ImageLoader.loadImageIcon("icons", "page_white_swoosh.png"));
            this.setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // The person is read on the Swing thread before the worker starts, so a selection
            // change during printing does not affect it.
            final Person person = model.get(table.getOrigRow(table.getSelectedRow()));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                        Card card = AccreditationCardModel.getInstance().getCard(category);

                        ActivityLog.getInstance().add(String.format("Akkrediterte %s", person.getName()));

                        Accreditation accreditation = null;
                        // Ordering by id descending makes the first row the newest accreditation
                        // for this person, project and category.
                        List<Accreditation> accreditations = DataObject.load(Accreditation.class, "select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc", person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), category.getId());
                        if (accreditations.size() > 0) {
                            accreditation = accreditations.get(0);
                            // An already printed card prompts first, showing the print count. Any
                            // answer other than yes returns without printing.
                            if (accreditation.getNumberPrints() > 0 && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er allerede akkreditert %d %s tidligere, vil du skrive ut nytt kort?", editPersonForm.getDescription(), accreditation.getNumberPrints(), TextUtil.multi("gang", accreditation.getNumberPrints())), "Akkreditert", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                                return;
                            }
                        } else {
                            // The new accreditation is created before the print dialog, so it
                            // stays stored even if printing is cancelled.
                            accreditation = new Accreditation(person, ProjectSelectionManager.getInstance().getOrdre(), EfestivalCache.getInstance().getCategory(person), Connection.getInstance().getAccessToken().getUsername());
                            accreditation.create();
                        }

                        viewer.setCard(card);
                        viewer.setPerson(person, accreditation);

                        PrinterJob job = PrinterJob.getPrinterJob();
                        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                        attributes.add(new PrinterResolution(600, 600, PrinterResolution.DPI));
                        attributes.add(PrintQuality.HIGH);
                        if (job.printDialog()) {
                            // Cards that try their own page size or print edgeless get a Paper
                            // whose imageable area starts at 0,0 with the card's dimensions. The
                            // paper size itself is set only when tryPageSize is true; other cards
                            // use the default page format.
                            if (card.tryPageSize() || card.isEdgeLess()) {
                                Paper paper = new Paper();
                                paper.setImageableArea(0, 0, card.getImageableWidth(), card.getImageableHeight());
                                if (card.tryPageSize()) {
                                    paper.setSize(card.getImageableWidth(), card.getImageableHeight());
                                }
                                PageFormat pageFormat = new PageFormat();
                                pageFormat.setPaper(paper);
                                job.setPrintable(viewer, pageFormat);
                            } else {
                                job.setPrintable(viewer);
                            }
                            job.print();
                            // Counts the print and reloads Accreditation watchers, only after
                            // print returns without an exception.
                            accreditation.printed();
                            DatabaseWatcher.getInstance().reload(Accreditation.class);
                        }

                    } catch (Exception e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }

        /**
         * Enabled only when one person is selected, is in the project, has a category id of zero
         * or more, and the category resolves to an existing card layout.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(false);
            if (table.getSelectedRow() >= 0) {
                Person person = model.get(table.getOrigRow(table.getSelectedRow()));
                long categoryID = person.getCategoryID();
                if (EfestivalCache.getInstance().isInProject(person) && categoryID >= 0) {
                    AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                    if (category != null) {
                        Card card = AccreditationCardModel.getInstance().getCard(category);
                        if (card != null) {
                            setEnabled(true);
                        }
                    }
                }
            }
        }
    }


    /**
     * For each table row whose person has a category but no accreditation for the open project and
     * category, creates one spanning that person's activities. Persons without activities in the
     * project are skipped.
     */
    private class GenerateAccreditationAction extends GenericAction {
        private GenerateAccreditationAction() {
            super("Akkreditering", "Generer akkreditering ut fra aktiviteter", ImageLoader.loadImageIcon("icons", "newspaper_link.png"));
        }

        public void actionPerformed(ActionEvent e) {
            if (ProjectSelectionManager.getInstance().isProjectOpen() && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du generere akkreditering for dem som ikke har?", "Akkreditering", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                new RunnableDialog(GuiUtil.getMainFrame(), "Akkreditering", "Genererer akkreditering", new RunnableTask() {
                    public void run() {
                        try {
                            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                            TableModel model = table.getModel();
                            try {
                                // Iterates every row of the table's model and maps each index
                                // through getOrigRow to reach the person.
                                for (int i = 0; i < model.getRowCount(); i++) {
                                    Person person = PersonManager.this.model.get(table.getOrigRow(i));
                                    AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                                    if (category != null) {
                                        if (Database.count("select count(*) from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ?", person.getId(), ordre.getOrdreID(), category.getId()) == 0) {
                                            setMessage(String.format("Akkrediterer %s", person.getName()));

                                            // The earliest activity by start time decides whether
                                            // an accreditation is made at all, and supplies the
                                            // start date.
                                            List<Activity> list = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where aktivitet.ordre_id = ? and aktivitet_person.person_id = ? and aktivitet.id = aktivitet_person.aktivitet_id order by tid_fra limit 1", ordre.getOrdreID(), person.getId());
                                            if (list.size() > 0) {
                                                Accreditation accreditation = new Accreditation(person, ordre, category, Connection.getInstance().getAccessToken().getUsername());
                                                accreditation.create();

                                                Activity first = list.get(0);
                                                // This join matched at least one row just above, so
                                                // the latest activity by end time is present.
                                                list = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where aktivitet.ordre_id = ? and aktivitet_person.person_id = ? and aktivitet.id = aktivitet_person.aktivitet_id order by tid_til desc limit 1", ordre.getOrdreID(), person.getId());
                                                Activity last = list.get(0);

                                                // Validity covers whole days: an activity from 3
                                                // June 14:00 to a last activity ending 5 June 02:00
                                                // gives 3 June 00:00 to 5 June 23:59.
                                                accreditation.setValidFrom(Util.merge(Util.ensureDate(first.getTidFra()), TextUtil.parseTime("00:00")));
                                                accreditation.setValidTo(Util.merge(Util.ensureDate(last.getTidTil()), TextUtil.parseTime("23:59")));
                                                accreditation.save();
                                            }

                                        }
                                    }
                                }
                                // One reload after the loop refreshes all Accreditation watchers;
                                // a DatabaseException stops the remaining rows.
                                DatabaseWatcher.getInstance().reload(Accreditation.class);
                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }

                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Prints the visible table fitted to page width, with a page-number header and a fixed footer,
     * after the user confirms a print dialog.
     */
    private class PrintTableAction extends GenericAction {
        public PrintTableAction() {
            super("Skriv ut", "Skriv ut tabell", ImageLoader.loadImageIcon("dx", "print.png"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("Side {0}"), new MessageFormat("Example Software"), true, null, false);
            } catch (PrinterException e1) {
                GuiUtil.showError(e1);
            }
        }
    }


    /**
     * Prints accreditation cards for every table row with a category and card layout, creating
     * missing accreditation records on the way. Unless reprinting was chosen, only accreditations
     * with zero prints are printed.
     */
    private class MassAccreditAction extends GenericAction {
        private CardEditorComponent viewer = new CardEditorComponent();

        public MassAccreditAction() {
            super("Masseakkreditering", "Skriv ut akkreditering for alle som ikke har fått skrevet ut", ImageLoader.loadImageIcon("icons", "page_white_code.png"));
            // Set once from the project state here; projectChanged keeps it up to date afterwards.
            setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
        }

        public void actionPerformed(ActionEvent e) {
            PrinterJob job = PrinterJob.getPrinterJob();
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new PrinterResolution(600, 600, PrinterResolution.DPI));
            attributes.add(PrintQuality.HIGH);

            // Asked before the print dialog, so the choice holds for the whole run.
            boolean printAllreadAccredited = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du skrive ut på nytt for dem som allerede er skrevet ut tidligere?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

            // One PrinterJob set up by the dialog is reused, and its printable and page format are
            // reset for each card.
            if (job.printDialog()) {
                new Thread(new Runnable() {
                    public void run() {
                        LoadingPage.getInstance().showLoading("Masseakkrediterer");
                        try {
                            TableModel model = table.getModel();
                            try {
                                for (int i = 0; i < model.getRowCount(); i++) {
                                    Person person = PersonManager.this.model.get(table.getOrigRow(i));
                                    LoadingPage.getInstance().setText(person.getName());
                                    AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                                    // Persons without a category or a card layout are skipped
                                    // silently.
                                    if (category == null) {
                                        continue;
                                    }
                                    Card card = AccreditationCardModel.getInstance().getCard(category);
                                    if (card == null) {
                                        continue;
                                    }

                                    // Like AccreditAction, the newest accreditation for the
                                    // person, project and category is reused, or a new one is
                                    // created and stored even if it ends up not printed.
                                    Accreditation accreditation = null;
                                    List<Accreditation> accreditations = DataObject.load(Accreditation.class, "select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc", person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), category.getId());
                                    if (accreditations.size() > 0) {
                                        accreditation = accreditations.get(0);
                                    } else {
                                        accreditation = new Accreditation(person, ProjectSelectionManager.getInstance().getOrdre(), EfestivalCache.getInstance().getCategory(person), Connection.getInstance().getAccessToken().getUsername());
                                        accreditation.create();
                                    }

                                    boolean print = true;
                                    if (!printAllreadAccredited) {
                                        print = accreditation.getNumberPrints() == 0;
                                    }

                                    if (print) {
                                        viewer.setCard(card);
                                        viewer.setPerson(person, accreditation);

                                        if (card.tryPageSize() || card.isEdgeLess()) {
                                            Paper paper = new Paper();
                                            PageFormat pageFormat = new PageFormat();
                                            paper.setImageableArea(0, 0, card.getImageableWidth(), card.getImageableHeight());
                                            if (card.tryPageSize()) {
                                                paper.setSize(card.getImageableWidth(), card.getImageableHeight());
                                            }
                                            pageFormat.setPaper(paper);
                                            job.setPrintable(viewer, pageFormat);
                                        } else {
                                            job.setPrintable(viewer);
                                        }

                                        // Each card is its own print call and print count update.
                                        // A printer or database error ends the run for all
                                        // remaining rows.
                                        job.print();
                                        accreditation.printed();
                                        ActivityLog.getInstance().add(String.format("Akkrediterte %s", person.getName()));
                                    }
                                }

                                DatabaseWatcher.getInstance().reload(Accreditation.class);
                            } catch (PrinterException e1) {
                                GuiUtil.showError(e1);
                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Label posing as a filter that always matches; it shows the table model's row count whenever
     * the model reports a change.
     */
    private class DummyLabelFilter extends JLabel implements TableSearchFilter, TableModelListener {
        public DummyLabelFilter() {
            table.getModel().addTableModelListener(this);
            setPreferredSize(new Dimension(80, 20));
            setHorizontalAlignment(JLabel.RIGHT);
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            return true;
        }

        public void tableChanged(TableModelEvent e) {
            setText(String.valueOf(table.getModel().getRowCount()));
        }
    }


    /**
     * Jumps to the first row whose first and last names start with the typed text, ignoring case.
     * Keystrokes within three seconds of the previous one extend the search; after a longer pause
     * the search starts over.
     */
    private class SpeedSearch extends KeyAdapter {
        private String searchString = "";
        private long lastSearch = 0;

        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if (TextUtil.isValidTextCharacter(c)) {
                long now = System.currentTimeMillis();
                if (now - lastSearch > 3000) {
                    searchString = "" + c;
                } else {
                    searchString += c;
                }

                TableModel tableModel = table.getModel();
                String firstName = searchString.toLowerCase();
                String lastName = "";
                // A space after the first character splits the text. "jo h" searches first names
                // starting "jo" and last names starting "h". Without a space the last-name prefix
                // is empty and matches anyone.
                int index = searchString.indexOf(" ");
                if (index > 0) {
                    firstName = searchString.substring(0, index).toLowerCase();
                    lastName = searchString.substring(index + 1).toLowerCase();
                }
                // Rows are scanned in view order and only the first match is selected and scrolled
                // to.
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    Person person = model.get(table.getOrigRow(i));
                    if (person.getFirstName().toLowerCase().startsWith(firstName) && person.getLastName().toLowerCase().startsWith(lastName)) {
                        table.getSelectionModel().setSelectionInterval(i, i);
                        GuiUtil.scrollVerticallyTo(table, i);
                        break;
                    }
                }

                lastSearch = now;
            }
        }
    }

    /**
     * Sets a person's password through a dialog and stores its MD5 hash on a background thread. It
     * requires authorization level 1 and a selection.
     */
    private class ChangePasswordAction extends GenericAction implements ListSelectionListener, SecureObject {
        private ChangePasswordAction() {
            super("Passord", "Sett passord", ImageLoader.loadImageIcon("dx", "password.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // A null result from the dialog means it was cancelled, and nothing is written.
            final Person person = model.get(table.getOrigSelectedRow());
            String thePassword = new ChangePasswordDialog(person.getName()).display();
            if (thePassword != null) {
                final String finalThePassword = thePassword;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Database.execute("update person set password = ? where id = ?", TextUtil.md5(finalThePassword), person.getId());
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            // Authorization is checked again on every selection change, together with having a row
            // selected.
            setEnabled(Connection.isAuthorized(this) && table.getSelectedRow() >= 0);
        }

        public int getAuthorizationLevel() {
            return 1;
        }

        public String getDescription() {
            return "Endre passord";
        }
    }

    /**
     * Keeps rows where the fast-search text occurs, ignoring case, in any of the name, address,
     * phone, email or note fields. Blank or whitespace-only text keeps every row.
     */
    private class FastSearchFilter implements TableSearchFilter {
        private static final String EMPTY_STRING = "";

        public boolean matches(int row, SearchAndSortTableModel model) {
            String searchText = txtFastSearch.getText();
            if (searchText.trim().length() == 0) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);
            if (getValue(person.getFirstName()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getLastName()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            // The joined full name catches text that spans both names. "ann hansen" matches first
            // name "Ann " and last name "Hansen" after each is trimmed.
            if (String.format("%s %s", getValue(person.getFirstName()).trim(), getValue(person.getLastName()).trim()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getAddr1()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getAddr2()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getMobilePhone()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getTelephone()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getEmail()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getNote()).toLowerCase().contains(searchText.toLowerCase()))
                return true;
            if (getValue(person.getUserNote()).toLowerCase().contains(searchText.toLowerCase()))
                return true;

            return false;
        }

        /**
         * Null fields become empty strings so the contains checks never see null.
         */
        private String getValue(String value) {
            return value == null ? EMPTY_STRING : value;
        }
    }

    /**
     * Non-artist persons always pass. Persons linked to an artist pass if the user is authorized
     * at level 2L; otherwise they pass only when the artist's status is published.
     */
    private class ArtistPersonFilter implements TableSearchFilter {
        public ArtistPersonFilter() {

        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            Person person = PersonManager.this.model.get(row);
            ArtistPerson artistPerson = EfestivalCache.getInstance().getArtistPerson(person);
            if (artistPerson != null) {
                if (Connection.getInstance().getAccessToken().isAuthorized(2L)) {
                    return true;
                }

                return artistPerson.getStatus() == Artist.Status.published;
            }
            return true;
        }
    }
}
