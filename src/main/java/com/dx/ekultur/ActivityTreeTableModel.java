/*
 * Tree-table model behind the activity tree. Under a hidden placeholder root it places one node
 * per show of an order. Each activity goes either beneath its show or directly under the root, and
 * each activity function goes beneath its activity. buildModel loads the data on a background
 * thread and attaches it through SwingUtilities.invokeLater, firing one insert event per node.
 * Rows are mapped back to nodes through the JTree given to setTree, which must be set before
 * clear, get or buildModel runs.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.TreeTableModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ActivityTreeTableModel extends AbstractTreeTableModel implements
    DataObjectContainer
{
    private Ordre ordre;
    private JTree tree;
    private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    public ActivityTreeTableModel()
    {
        // The root holds only a placeholder string, and every real node hangs beneath it.
        super(new DefaultMutableTreeNode("root"));
    }

    public void setTree(JTree tree)
    {
        this.tree = tree;

        // Expanding the root at once makes its first-level children visible as soon as they are
        // inserted.
        tree.expandPath(new TreePath(getRoot()));
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    /**
     * Maps a visible row of the tree to the ActivityTreeNode stored in that row's node, or returns
     * null when no row has that index. Rows count only nodes that are currently shown, so the same
     * index can name a different node after a collapse.
     */
    public ActivityTreeNode get(int index)
    {
        TreePath path = tree.getPathForRow(index);

        if(path == null)
        {
            return null;
        }

        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)path.getLastPathComponent();

        return (ActivityTreeNode)node.getUserObject();
    }

    public void clear()
    {
        // Replacing the root object, rather than emptying the old one, is what lets a pending
        // buildModel notice that its snapshot is stale.
        setRoot(new DefaultMutableTreeNode("root"));
        tree.expandPath(new TreePath(getRoot()));
    }

    /**
     * Searches only the root's direct children for a Show whose id equals frsID. A null id, or no
     * match, returns null, so the caller attaches the activity to the root.
     */
    private DefaultMutableTreeNode getShowNode(Long frsID)
    {
        if(frsID == null)
        {
            return null;
        }

        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();

        for(int i = 0; i < root.getChildCount(); i++)
        {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode)root.getChildAt(i);
            Object o = child.getUserObject();

            if(o instanceof Show)
            {
                if(((Show)o).getShowID().equals(frsID))
                {
                    return child;
                }
            }
        }

        return null;
    }

    public void buildModel(final Ordre ordre)
    {
        this.ordre = ordre;

        DatabaseWatcher.getInstance().release(this);
        clear();
        // The fresh root is remembered so the results can tell whether another clear or buildModel
        // replaced it while the queries ran.
        final Object loadRoot = getRoot();

        if(ordre != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The three queries run in turn off the event thread. Shows are ordered by
                        // dato and kl, activities by tid_fra, and the functions are limited to the
                        // current partner and this order.
                        final List<Show> shows = DataObject.load(Show.class,
                                                                 "select ixshow.*, ixshow_sale.*, ordre.status from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id left join ordre on ixshow.ordre_id = ordre.id " +
                                                                 " where ixshow.ordre_id = ? order by dato, kl",
                                                                 ordre.getOrdreID());
                        final List<Activity> activities =
                            DataObject.load(Activity.class,
                                            "select * from aktivitet where ordre_id = ? order by tid_fra",
                                            ordre.getOrdreID());
                        final List<ActivityFunction> activityFunctions =
                            DataObject.load(ActivityFunction.class,
                                            ActivityFunction.DEFAULT_SQL +
                                            " and akt.ordre_id = ?",
                                            Connection.getInstance()
                                                      .getPartner()
                                                      .getPartnerID(),
                                            ordre.getOrdreID());

                        // The tree is touched only after all three lists have loaded, so a failure
                        // in any query adds nothing, and the error is shown instead.
                        SwingUtilities.invokeLater(new Runnable()
                                                   {
                                                       @Override
                                                       public void run()
                                                       {
                                                           DefaultMutableTreeNode root =
                                                               (DefaultMutableTreeNode)getRoot();

                                                           // If buildModel(A) is overtaken by buildModel(B),
                                                           // A's loadRoot is no longer the root, and A's lists
                                                           // are discarded instead of being mixed into B's
                                                           // tree.
                                                           if(root != loadRoot)
                                                           {
                                                               return;
                                                           }

                                                           // Shows are attached first, because getShowNode can
                                                           // only find show nodes that are already under the
                                                           // root.
                                                           for(int i = 0; i < shows.size(); i++)
                                                           {
                                                               Show show =
                                                                   shows.get(i);

                                                               DefaultMutableTreeNode node =
                                                                   new DefaultMutableTreeNode(show);
                                                               root.add(node);
                                                               // The node was just appended, so its index is the
                                                               // last one, childCount - 1; the same holds for every
                                                               // insert event below.
                                                               fireTreeNodesInserted(this,
                                                                                     root.getPath(),
                                                                                     new int[] { root.getChildCount() - 1 },
                                                                                     new Object[] { node });
                                                           }

                                                           for(int i = 0; i < activities.size(); i++)
                                                           {
                                                               Activity activity =
                                                                   activities.get(i);
                                                               // An activity whose frs id matches a show goes under
                                                               // that show. Others, including those with no frs id,
                                                               // go straight under the root. Either way, its
                                                               // functions are then attached beneath it.
                                                               DefaultMutableTreeNode node =
                                                                   getShowNode(activity.getFrsId());

                                                               if(node == null)
                                                               {
                                                                   DefaultMutableTreeNode child =
                                                                       new DefaultMutableTreeNode(activity);
                                                                   root.add(child);
                                                                   fireTreeNodesInserted(this,
                                                                                         root.getPath(),
                                                                                         new int[] { root.getChildCount() - 1 },
                                                                                         new Object[] { child });

                                                                   addActivityFunctions(activityFunctions,
                                                                                        activity,
                                                                                        child);
                                                               }
                                                               else
                                                               {
                                                                   DefaultMutableTreeNode child =
                                                                       new DefaultMutableTreeNode(activity);
                                                                   node.add(child);
                                                                   fireTreeNodesInserted(this,
                                                                                         node.getPath(),
                                                                                         new int[] { node.getChildCount() - 1 },
                                                                                         new Object[] { child });

                                                                   addActivityFunctions(activityFunctions,
                                                                                        activity,
                                                                                        child);
                                                               }
                                                           }

                                                           // Expands the root again so the newly inserted
                                                           // first-level nodes are shown.
                                                           tree.expandPath(new TreePath(root));
                                                       }
                                                   });
                    }
                    catch(DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    /**
     * Scans the whole function list once per activity and adds, in list order, every function
     * whose activity equals this one. With 5 activities and 40 functions, that makes 200
     * comparisons.
     */
    private void addActivityFunctions(List<ActivityFunction> activityFunctions,
                                      Activity activity,
                                      DefaultMutableTreeNode child)
    {
        for(int j = 0; j < activityFunctions.size(); j++)
        {
            ActivityFunction activityFunction = activityFunctions.get(j);
            if(activityFunction.getAktivitet().equals(activity))
            {
                DefaultMutableTreeNode activityFunctionNode =
                    new DefaultMutableTreeNode(activityFunction);
                child.add(activityFunctionNode);
                fireTreeNodesInserted(this,
                                      child.getPath(),
                                      new int[] { child.getChildCount() - 1 },
                                      new Object[] { activityFunctionNode });
            }
        }
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
        case 0:
            return "Navn";
        case 1:
            return "Fra";
        default:
            return "Til";
        }
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Column 0 reports TreeTableModel.class, marking it as the tree column; the two time
        // columns are strings.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    /**
     * Only CalendarActivity user objects get a description and formatted times. Any other object
     * shows its toString in every column, and a null object shows empty text.
     */
    @Override
    public Object getValueAt(Object node, int column)
    {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
        Object object = treeNode.getUserObject();

        if(object instanceof CalendarActivity)
        {
            CalendarActivity calendarActivity = (CalendarActivity)object;

            switch(column)
            {
            case 0:
                return calendarActivity.getActivityDescription();
            case 1:
            {
                Date start = calendarActivity.getActivityStart();

                if(start != null)
                {
                    // A child whose start and end both equal its parent's times shows a blank
                    // start, so repeated times are not printed twice. With a parent from 18:00 to
                    // 20:00, a child from 18:00 to 20:00 shows blanks, while a child from 18:00 to
                    // 19:00 shows its start.
                    if((treeNode.getParent() != null) &&
                       ((DefaultMutableTreeNode)treeNode.getParent()).getUserObject() instanceof CalendarActivity)
                    {
                        Date parentStart =
                            ((CalendarActivity)((DefaultMutableTreeNode)treeNode.getParent()).getUserObject()).getActivityStart();

                        return Util.equals(parentStart, start) &&
                               Util.equals(((CalendarActivity)((DefaultMutableTreeNode)treeNode.getParent()).getUserObject()).getActivityEnd(),
                                           calendarActivity.getActivityEnd()) ?
                                "" : dateFormat.format(start);
                    }
                    else
                    {
                        return dateFormat.format(start);
                    }
                }

                // A missing start shows as empty text.
                return "";
            }
            default:
            {
                Date end = calendarActivity.getActivityEnd();

                if(end != null)
                {
                    // Mirror of the start test: the end is blank only when both the end and the
                    // start match the parent's.
                    if((treeNode.getParent() != null) &&
                       ((DefaultMutableTreeNode)treeNode.getParent()).getUserObject() instanceof CalendarActivity)
                    {
                        Date parentStart =
                            ((CalendarActivity)((DefaultMutableTreeNode)treeNode.getParent()).getUserObject()).getActivityEnd();

                        return Util.equals(parentStart, end) &&
                               Util.equals(((CalendarActivity)((DefaultMutableTreeNode)treeNode.getParent()).getUserObject()).getActivityStart(),
                                           calendarActivity.getActivityStart()) ?
                                "" : dateFormat.format(end);
                    }
                    else
                    {
                        return dateFormat.format(end);
                    }
                }

                return "";
            }
            }
        }

        return object != null ? object.toString() : "";
    }

    /**
     * Change notifications from the database layer are ignored; in this class the tree changes
     * only through buildModel and clear.
     */
    @Override
    public void objectsRemoved(List<DataObject> objects)
    {
    }

    @Override
    public void objectsAdded(List<DataObject> objects)
    {
    }

    @Override
    public void objectsChanged(List<DataObject> objects)
    {
    }
}
