/*
 * Shows the people assigned to an order's activities as a detail page. A tree table on the left
 * lists the order's shows, activities and activity functions, and a table on the right lists the
 * matching ActivityPerson rows. select hands the order to both models. Picking a tree row narrows
 * the person list to that node, and clearing the selection widens it back to the whole order. Both
 * lists are filled from background threads and applied through SwingUtilities.invokeLater. The
 * page has nothing to edit, so its save, change-tracking and listener methods do nothing.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ActivityDetailPane extends JPanel implements DetailPage<Ordre>,
    ListSelectionListener
{
    /**
     * Shared by the selection handler and the tree renderer, which both map a visible row back to
     * its node through model.get.
     */
    private ActivityTreeTableModel model = new ActivityTreeTableModel();

    private JTreeTable table = new JTreeTable(model, true);
    private Ordre ordre;
    private EfestivalWindow window;
    /**
     * Short date and time style of the default locale, used for the from and to columns of the
     * person table.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    private PersonModel personModel;
    private DXTable personTable;

    public ActivityDetailPane()
    {
        setLayout(new BorderLayout());
        JPanel pnlMain = new JPanel(new SplitLayout(false, 400));
        add(pnlMain);

        pnlMain.add(new StripedScrollPane(table), "LEFT");
        // The model resolves rows through the tree's paths, so it must have the tree before any
        // select call or selection event reaches it.
        model.setTree(table.getTree());
        // Keeps a later table-structure change from recreating the columns and losing the widths
        // set just below.
        table.setAutoCreateColumnsFromModel(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(80);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTree().setShowsRootHandles(true);
        table.getTree().setRootVisible(false);
        table.getTree().setCellRenderer(new TreeRenderer());
        personModel = new PersonModel();
        personTable = new DXTable(personModel);
        personTable.configureColumn(0, "Fornavn", 100);
        personTable.configureColumn(1, "Etternavn", 100);
        personTable.configureColumn(2, "Funksjon", 100);
        personTable.configureColumn(3, "Fra", 80);
        personTable.configureColumn(4, "Til", 80);
        pnlMain.add(new StripedScrollPane(personTable), "RIGHT");

        // This pane is its own selection listener; valueChanged reloads the person table whenever
        // the tree selection settles.
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Nothing on this page can be edited, so validation always passes, and the save, change and
     * listener methods below have nothing to do.
     */
    @Override
    public boolean validateValues() throws DatabaseException
    {
        return true;
    }

    @Override
    public void saveValues() throws DatabaseException
    {
    }

    @Override
    public String getName()
    {
        return "Personell";
    }

    @Override
    public String getAdditionalInformation()
    {
        return null;
    }

    @Override
    public boolean isChanged()
    {
        return false;
    }

    @Override
    public void clearChanges()
    {
    }

    @Override
    public void addChangeListener(ChangeListener listener)
    {
    }

    @Override
    public void removeChangeListener(ChangeListener listener)
    {
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    @Override
    public void cleanup()
    {
    }

    /**
     * Remembers the order for when the selection is later cleared, then rebuilds the tree and
     * loads every person for the whole order. A null order leaves both views empty, because both
     * loaders only clear when given null.
     */
    @Override
    public void select(Ordre object)
    {
        ordre = object;
        model.buildModel(object);
        personModel.load(object);
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }

    @Override
    public void changed(Ordre object)
    {
    }

    /**
     * Acts only on the final event of a selection change. A selected row narrows the list to that
     * node's people. A row with no node leaves the list as it is. No selection reloads everyone in
     * the current order.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        if(!e.getValueIsAdjusting())
        {
            if(table.getSelectedRow() >= 0)
            {
                ActivityTreeNode treeNode = model.get(table.getSelectedRow());

                if(treeNode != null)
                {
                    personModel.load(treeNode);
                }
            }
            else
            {
                personModel.load(ordre);
            }
        }
    }

    /**
     * Five columns: first name, last name, function name, and the from and to times formatted with
     * dateFormat.
     */
    private class PersonModel extends DXAbstractTableModel<ActivityPerson>
    {
        @Override
        public int getColumnCount()
        {
            return 5;
        }

        /**
         * Counts calls to load; a background result is applied only if no newer load has started
         * in the meantime.
         */
        private int loadGeneration;

        public void load(final Object source)
        {
            // Suppose load(A) takes generation 1 and load(B) takes generation 2 before A's query
            // returns. A's rows then arrive with 1 != 2 and are dropped, so the table ends with
            // only B's rows.
            final int generation = ++loadGeneration;
            clear();

            // A null source just leaves the table cleared.
            if(source != null)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Query query = null;

                        // The query is chosen by the source's type. Each branch appends one filter
                        // to ActivityPerson.DEFAULT_SQL and binds the current partner's id first.
                        // The filter is the order id, the activity id, the show id, or the
                        // activity and function ids together.
                        if(source instanceof Ordre)
                        {
                            query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?",
                                              Connection.getInstance().getPartner().getPartnerID(),
                                              ((Ordre)source).getOrdreID());
                        }
                        else if(source instanceof Activity)
                        {
                            query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.id = ?",
                                              Connection.getInstance().getPartner().getPartnerID(),
                                              ((Activity)source).getId());
                        }
                        else if(source instanceof Show)
                        {
                            query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.frs_id = ?",
                                              Connection.getInstance().getPartner().getPartnerID(),
                                              ((Show)source).getShowID());
                        }
                        else
                        {
                            // Any other source is cast to ActivityFunction, so load must only be
                            // given one of these four types or null.
                            ActivityFunction activityFunction = (ActivityFunction)source;
                            query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.id = ? and fun.id = ?",
                                              Connection.getInstance().getPartner().getPartnerID(),
                                              activityFunction.getAktivitet().getId(),
                                              activityFunction.getFunksjon().getId());
                        }

                        try
                        {
                            final List<ActivityPerson> persons =
                                DataObject.load(ActivityPerson.class, query.sql, query.args);

                            // The rows are added through invokeLater, where the generation check
                            // also runs, so results from an older load never replace newer ones.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(generation == loadGeneration)
                                    {
                                        addAll(persons);
                                    }
                                }
                            });
                        }
                        catch(DatabaseException e)
                        {
                            // A failed query shows an error and leaves the table as it was just
                            // cleared.
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Column 4, and any higher index, falls to the default branch and shows the end time.
            ActivityPerson activity = data.get(rowIndex);

            switch(columnIndex)
            {
            case 0:
                return activity.getPerson().getFirstName();
            case 1:
                return activity.getPerson().getLastName();
            case 2:
                return activity.getFunksjon().getName();
            case 3:
                return dateFormat.format(activity.getFraTid());
            default:
                return dateFormat.format(activity.getTilTid());
            }
        }
    }

    private class TreeRenderer extends DefaultTreeCellRenderer
    {
        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            ActivityTreeNode node = model.get(row);

            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if(node != null)
            {
                setIcon(ImageLoader.loadImageIcon("icons", node.getTreeIconName()));
            }
            setIcon(null);

            return this;
        }
    }
}
