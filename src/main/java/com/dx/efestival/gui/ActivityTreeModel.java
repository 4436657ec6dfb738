/*
 * Builds a Swing tree-table model of the selected project's (Ordre) shows and activities, loaded
 * from the database in one of five layouts chosen by modelType, and keeps it in step with database
 * and project changes. buildModel produces the full tree, held in origRoot; updateFiltering
 * derives the displayed root from it, and add and remove edit both trees. Database callbacks run
 * on the Swing event thread: they find nodes by user-object equality, edit the tree, fire
 * tree-model events and send the changed date to calendar listeners. Sorting, expansion and
 * selection work through the ActivityTree given to setTree, and the calendar side marks a date red
 * when any node starts on it.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ListMap;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityResource;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.DXDefaultMutableTreeNode;
import com.dx.treetable.AbstractTreeTableModel;
import com.dx.treetable.JTreeTable;
import com.dx.treetable.TreeTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Provides a tree table model for showing and managing activity objects.
 * 
 */
public class ActivityTreeModel extends AbstractTreeTableModel implements ProjectListener, CalendarEventProducer, DataObjectContainer {

    /**
     * Chooses which builder buildModel runs; sal is the default branch of that switch. Only show
     * mode copies nodes through the filters in updateFiltering; every other mode displays origRoot
     * itself.
     */
    public enum ModelType {
        show,
        artist,
        sal,
        day,
        function
    }

    /**
     * View attached by setTree; it stays null until then. sort, sortNode and expandRoot check for
     * null, but expand, collaps, getExpandedPaths, getRow and firePathChanged use it directly and
     * need it set.
     */
    private ActivityTree tree;

    /**
     * Read only by buildModel and updateFiltering, so a new value takes effect when the model is
     * next rebuilt.
     */
    private ModelType modelType = ModelType.show;

    /**
     * Column 0 is the tree column, as its type TreeTableModel.class in columnTypes marks it;
     * column 1 carries the timeline value from getValueAt.
     */
    protected static String[] columnNames = {"Aktiviteter", "Tidslinje"};

    protected static Class[] columnTypes = {TreeTableModel.class, String.class};

    /**
     * Unfiltered tree from the last buildModel; null when no project is selected, the ordre row is
     * not found or loading failed. Outside show mode the displayed root is this same node.
     */
    private TreeNode origRoot;

    /**
     * In show mode a node is shown only if at least one of these filters matches it; with no
     * filters only a copy of the root is displayed.
     */
    private ArrayList<ActivityTreeFilter> filters = new ArrayList<ActivityTreeFilter>();

    /**
     * Orders siblings by their user objects' natural order and falls back to nameComparator on
     * ties. Each sibling's user object must implement Comparable, otherwise compare throws
     * ClassCastException.
     */
    private Comparator dateComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // nameComparator is declared below, but it is read only when compare runs, after every
            // field has been initialized.
            Comparable n1 = (Comparable)((DXDefaultMutableTreeNode) o1).getUserObject();
            Comparable n2 = (Comparable)((DXDefaultMutableTreeNode) o2).getUserObject();
            int result = n1.compareTo(n2);
            return result != 0 ? result : nameComparator.compare(o1, o2);
        }
    };

    /**
     * Puts shows before activities, and otherwise orders by tree name ignoring case. For example,
     * a Show named "Zed" sorts before an Activity named "Apple", and two activities "b" and "A"
     * sort as "A", "b".
     */
    private Comparator nameComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            ActivityTreeNode n1 = (ActivityTreeNode) ((DXDefaultMutableTreeNode) o1).getUserObject();
            ActivityTreeNode n2 = (ActivityTreeNode) ((DXDefaultMutableTreeNode) o2).getUserObject();
            // Only mixed Activity/Show pairs are forced; any other pair, such as day, sal or
            // artist nodes, is compared by name.
            if (n1 instanceof Activity && n2 instanceof Show) {
                return 1;
            }
            if (n1 instanceof Show && n2 instanceof Activity) {
                return -1;
            }
            return com.dx.common.Util.compareToIgnoreCase(
                n1.getTreeName(), n2.getTreeName());
        }
    };

    /**
     * Remembers the last chosen order so that sort() and objectsChanged re-sort with it.
     */
    private Comparator currentComparator = dateComparator;

    /**
     * Receive the affected date from fireEventsChanged whenever an activity or show is added,
     * removed or changed.
     */
    private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

    /**
     * No root exists yet, so the superclass starts with null and the first build fills it in.
     */
    public ActivityTreeModel() {
        super(null);
        // Built in the default show mode. No view is attached yet, so the expandRoot call inside
        // updateFiltering does nothing here.
        origRoot = buildModel();
        updateFiltering();
        // Registers for project changes; cleanup must run to undo this when the model is
        // discarded.
        ProjectSelectionManager.getInstance().addProjectListener(this);
    }

    /**
     * Applies all registered filters to the tree.
     */
    public void updateFiltering() {
        // With no built tree, the displayed root is left unchanged.
        if (origRoot != null) {
            // Show mode rebuilds the displayed tree as copies: the new nodes share user objects
            // with origRoot but never its node objects.
            if (modelType == ModelType.show) {
                DXDefaultMutableTreeNode mutableRoot = (DXDefaultMutableTreeNode) origRoot;
                // setRoot replaces the displayed tree, so nodes added to the previous filtered
                // copy are dropped and rebuilt here.
                setRoot(new DXDefaultMutableTreeNode(mutableRoot.getUserObject()));
                // Only two levels are copied: top-level nodes and their direct children.
                // Grandchildren are not carried over.
                for (int i = 0; i < mutableRoot.getChildCount(); i++) {
                    DXDefaultMutableTreeNode treeNode = (DXDefaultMutableTreeNode) mutableRoot.getChildAt(i);
                    for (int j = 0; j < filters.size(); j++) {
                        ActivityTreeFilter activityTreeFilter = filters.get(j);
                        // A node passing several filters is copied once per matching filter.
                        if (activityTreeFilter.matches(treeNode)) {
                            DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(treeNode.getUserObject());
                            // add looks up the parent's user object in origRoot. Because the child
                            // came from origRoot, contains finds it there, so origRoot is not
                            // changed; add still fires an insert event for the displayed tree.
                            add((DXDefaultMutableTreeNode)root, newNode);
                            for (int x = 0; x < treeNode.getChildCount(); x++) {
                                DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode) treeNode.getChildAt(x);
                                for (int k = 0; k < filters.size(); k++) {
                                    ActivityTreeFilter treeFilter = filters.get(k);
                                    if (treeFilter.matches(childNode)) {
                                        // The same rule applies to children: each filter that
                                        // matches adds its own copy under the copied parent.
                                        add(newNode, new DXDefaultMutableTreeNode(childNode.getUserObject()));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside show mode the display and origRoot are one tree, so later edits through
                // root also change origRoot.
                setRoot(origRoot);
            }
            // Expansion is deferred to the event thread and skipped while no view is attached.
            expandRoot();
        }
    }

    /**
     * Undoes the two registrations this model holds, with DatabaseWatcher and the project manager.
     */
    public void cleanup() {
        DatabaseWatcher.getInstance().release(this);
        ProjectSelectionManager.getInstance().removeProjectListener(this);
    }

    /**
     * Adds the given filter to the tree and updates its content accordingly.
     */
    public void addFilter(ActivityTreeFilter filter) {
        // Filters only accumulate; each one added rebuilds the displayed tree from origRoot at
        // once.
        filters.add(filter);
        updateFiltering();
    }

    /**
     * Returns the path of nodes from the given root down to the node containing the given
     * ActivityTreeNode element, or null if it is not found.
     */
    public Object[] findPath(DXDefaultMutableTreeNode root, ActivityTreeNode node) {
        // Depth-first search by equals on user objects, so every node visited must have a non-null
        // user object. On a match the result starts as just that node.
        if (root.getUserObject().equals(node)) {
            return new Object[]{root};
        }
        if (root.getChildCount() > 0) {
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                // Example: a root R with children A and B, where B has child C equal to node. The
                // search in B returns [C], the step at B gives [B, C], and the step at R gives [R,
                // B, C].
                Object[] res = findPath((DXDefaultMutableTreeNode)root.getChildAt(i), node);
                if (res != null) {
                    Object[] ret = new Object[res.length + 1];
                    // Shifts the child's path one place right so the current node can be placed at
                    // index 0.
                    System.arraycopy(res, 0, ret, 1, res.length);
                    ret[0] = root;
                    return ret;
                }
            }
        }
        // Also reached for a leaf that does not match.
        return null;
    }

    /**
     * Updates changes to an activity and fires notifications.
     */
    public void updateChangeNode(ActivityTreeNode parent, ActivityTreeNode node) {
        // Searches the displayed tree, not origRoot, so the change is reported only where the
        // parent is visible.
        Object[] path = findPath((DXDefaultMutableTreeNode)getRoot(), parent);
        if (path == null) {
            return;
        }
        DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode)path[path.length - 1];
        int count = parentNode.getChildCount();
        int ind = -1;
        Object childAtIndex = null;
        // When several children equal node, the loop keeps the last one. When none does, the event
        // carries index -1 and a null child.
        for (int i = 0; i < count; i++) {
            if (((DXDefaultMutableTreeNode)parentNode.getChildAt(i)).getUserObject().equals(node)) {
                ind = i;
                childAtIndex = parentNode.getChildAt(i);
            }
        }
        // Fires a change event only; the nodes themselves are not touched, because the user
        // objects already hold the new values.
        fireTreeNodesChanged(this, path, new int[]{ind}, new Object[]{childAtIndex});
    }

    /**
     * Inserts a new node below the given parent and fires notifications.
     */
    public void updateAddNode(ActivityTreeNode parent, ActivityTreeNode node) {
        // As with updateChangeNode, nothing happens when the parent is not in the displayed tree.
        Object[] path = findPath((DXDefaultMutableTreeNode)getRoot(), parent);
        if (path == null) {
            return;
        }
        DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode)path[path.length - 1];
        // Appends to the displayed tree only; unlike add, this does not mirror the node into
        // origRoot.
        DXDefaultMutableTreeNode newNode = new DXDefaultMutableTreeNode(node);
        parentNode.insert(newNode, parentNode.getChildCount());
        // Also links the domain objects, so the new activity records its tree parent.
        node.setParent(parent);
        // The node was appended, so its index is the last position.
        int ind = parentNode.getChildCount() - 1;
        fireTreeNodesInserted(this, path, new int[]{ind}, new Object[]{newNode});
    }

    /**
     * Collects the paths of all expanded nodes.
     */
    private void getExpandedPaths(DXDefaultMutableTreeNode parent, ArrayList<TreePath> paths) {
        // Depends on tree being set. The method descends only into expanded nodes, since children
        // of a collapsed node are not visible.
        TreePath path = new TreePath(parent.getPath());
        if (tree.getView().getTree().isExpanded(path)) {
            // Collects paths in pre-order, so each parent is re-expanded before its children when
            // the list is replayed.
            paths.add(path);
            for (int i = 0; i < parent.getChildCount(); i++) {
                getExpandedPaths((DXDefaultMutableTreeNode)parent.getChildAt(i), paths);
            }
        }
    }

    /**
     * Sorts all nodes using the date comparator.
     */
    public void sortByDate() {
        // Stores the choice for later re-sorts, then reorders the whole displayed tree. It does
        // nothing while no view is attached.
        currentComparator = dateComparator;
        sort((DXDefaultMutableTreeNode)root, currentComparator);
    }

    /**
     * Sorts all nodes by their treeName, shows before activities.
     */
    public void sortByName() {
        // Same as sortByDate but with nameComparator; the stored comparator is reused by sort()
        // and objectsChanged.
        currentComparator = nameComparator;
        sort((DXDefaultMutableTreeNode)root, currentComparator);
    }

    private void sort(DXDefaultMutableTreeNode node, Comparator comparator) {
        // Sorting reads and restores the view's expansion and selection, so it is skipped entirely
        // without a view.
        if (tree != null) {
            try {
                // Turns off selection events while children are removed and reinserted, so
                // listeners do not see the selection changing in between.
                tree.setFireSelection(false);
                sortNode(node, comparator);
            } finally {
                // In a finally block, so selection events are turned back on even if sorting
                // throws.
                tree.setFireSelection(true);
            }
        }
    }

    /**
     * Sorts a single node using the given Comparator.
     */
    private void sortNode(DXDefaultMutableTreeNode node, Comparator comparator) {
        if (tree != null) {
            // Records the selected node before any child is removed, because the removals shift
            // rows and can clear the selection.
            int selectedRow = tree.getSelectedRow();
            // getPathForRow returns null for a row outside the visible range, which leaves the
            // selection unrecorded.
            Object selectedObject = selectedRow >= 0 && tree.getTree().getPathForRow(selectedRow) != null ?
                                        tree.getTree().getPathForRow(selectedRow).getLastPathComponent() :
                                        null;
            ArrayList<TreePath> expandedPaths = new ArrayList<TreePath>();
            // Expanded paths are captured first because removing children from the model makes the
            // JTree forget their expansion.
            getExpandedPaths(node, expandedPaths);
            ArrayList<DXDefaultMutableTreeNode> list = new ArrayList<DXDefaultMutableTreeNode>();
            for (int i = 0; i < node.getChildCount(); i++) {
                DXDefaultMutableTreeNode child = (DXDefaultMutableTreeNode)node.getChildAt(i);
                list.add(child);
                // Children are sorted depth-first; each nested call saves and restores its own
                // expansion and selection state.
                sortNode(child, comparator); // sort childs too
            }
            // Collections.sort is stable, so children the comparator rates equal keep their
            // previous relative order.
            Collections.sort(list, comparator);
            int children = node.getChildCount();
            for (int i = 0; i < children; i++) {
                // Always removes index 0; after each removal the next child moves to the front.
                // Only this node is reordered, so origRoot keeps its nodes and their subtrees.
                DXDefaultMutableTreeNode first = (DXDefaultMutableTreeNode)node.getChildAt(0);
                node.remove(0);
                // Each removal is reported at index 0 with the path of this node, matching the
                // always-first removal above.
                fireTreeNodesRemoved(this, node.getPath(), new int[]{0}, new Object[]{first});
            }
            // Reinserts the same node objects in sorted order; insert fires one insertion event
            // per child.
            for (int i = 0; i < list.size(); i++) {
                DXDefaultMutableTreeNode child = list.get(i);
                // insert() works on this node only and keeps the child's subtree.
                insert(node, child, i);
            }
            // The reinserted nodes are the same objects, so the saved TreePaths still describe
            // them and can be re-expanded.
            for (int i = 0; i < expandedPaths.size(); i++) {
                tree.getView().getTree().expandPath(expandedPaths.get(i));
            }
            if (selectedObject != null) {
                // selectedObject is a tree node, and getUserObject returns Object, so this calls
                // the findPath(Object) overload. That search starts below the displayed root and
                // follows the user object to its new node.
                DXDefaultMutableTreeNode path = findPath(((DXDefaultMutableTreeNode)selectedObject).getUserObject());
                if (path != null) {
                    TreePath selectionPath = new TreePath(path.getPath());
                    // getRowForPath gives the node's row after the reordering and re-expansion
                    // above.
                    final int row = tree.getTree().getRowForPath(selectionPath);
                    tree.getSelectionModel().setSelectionInterval(row, row);
                }
            }
        }
    }

    /**
     * Builds the tree data model based on the selected modelType.
     */
    public DXDefaultMutableTreeNode buildModel() {
        // Releases this model from DatabaseWatcher before the builders run. Most loads in the
        // builders pass this model as their DataObjectContainer.
        DatabaseWatcher.getInstance().release(this);
        // Each builder returns null when no ordre is selected, when it cannot be loaded, or after
        // a DatabaseException has been shown to the user.
        switch (modelType) {
            case show:
                return buildShowModel();
            case artist:
                return buildArtistModel();
            case day:
                return buildDayModel();
            case function:
                return buildFunctionModel();
            default: //sal
                return buildSalModel();

        }
    }

    /**
     * Only stores the value; the tree stays the same until buildModel runs again, for example from
     * projectChanged.
     */
    public void setModelType(ModelType modelType) {
        this.modelType = modelType;
    }

    /**
     * Builds a tree model optimised to work with sal.
     * The three levels are Sal -> Show -> Activity
     */
    private DXDefaultMutableTreeNode buildSalModel() {
        DXDefaultMutableTreeNode newroot;
        try {
            Partner partner = Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            // Without a selected ordre the builder returns null, and updateFiltering then leaves
            // the display unchanged.
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            // Reloads the ordre by partner id and ordre id, so an ordre that does not belong to
            // the current partner gives an empty list and a null result.
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", pid, selectedOrdre.getOrdreID());
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }

            Ordre ordre = ordreList.get(0);

            newroot = new DXDefaultMutableTreeNode(ordre);

            // Only halls flagged for calendar display get a node; each one becomes a direct child
            // of the ordre root.
            List<Sal> saler = DataObject.load(Sal.class, this, "select * from Sal where p_id = ? and kalender_visning is true", pid);
            for (int i = 0; i < saler.size(); i++) {
                Sal sal = saler.get(i);
                DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(sal);
                newroot.add(node);

                // Shows of this ordre staged in this hall, joined through the hall version of each
                // show.
                shows = DataObject.load(Show.class, this, "select ixshow.*, ixshow_sale.* from ixshow, ixshow_sale, salversjon where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id and ixshow.salversjon_id = salversjon.id and salversjon.sal_id = ?", selectedOrdre.getOrdreID(), sal.getId());
                for (int j = 0; j < shows.size(); j++) {
                    Show show = shows.get(j);
                    DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(show);
                    node.add(showNode);

                    // Ordinary activities tied both to this show and to this hall sit under the
                    // show node.
                    List<Activity> showActivities = DataObject.load(Activity.class, this, "select * from aktivitet where frs_id = ? and sal_id = ? and type = 'vanlig'", show.getShowID(), sal.getId());
                    for (int k = 0; k < showActivities.size(); k++) {
                        Activity activity = showActivities.get(k);
                        showNode.add(new DXDefaultMutableTreeNode(activity));
                    }
                }

                // Ordinary activities of the ordre in this hall without a show follow the show
                // nodes directly under the hall node.
                activities = DataObject.load(Activity.class, this, "select * from aktivitet where ordre_id = ? and sal_id = ? and type = 'vanlig' and frs_id is null", selectedOrdre.getOrdreID(), sal.getId());
                for (int j = 0; j < activities.size(); j++) {
                    Activity activity = activities.get(j);
                    DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                    node.add(activityNode);
                }
            }
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
        return newroot;
    }

    private DXDefaultMutableTreeNode buildFunctionModel() {
        try {
            // Checks isProjectOpen instead of testing getOrdre for null as the other builders do.
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return null;
            }
            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            // The root holds the selected Ordre itself; unlike the other builders, it is not
            // reloaded from the database.
            DXDefaultMutableTreeNode root = new DXDefaultMutableTreeNode(ordre);

            HashMap<Function, List<Activity>> map = new HashMap<Function, List<Activity>>();

            // The partner id is bound before the ordre id, which fills the placeholder of the
            // appended ordre clause. Rows come ordered by function name, then activity start.
            List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ? order by fun.navn, akt.tid_fra",
                    Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID());
            // Groups activities by function in row order. An activity linked to two functions
            // appears under both function nodes.
            for (int i = 0; i < activityFunctions.size(); i++) {
                ActivityFunction activityFunction = activityFunctions.get(i);
                List<Activity> activityList = map.get(activityFunction.getFunksjon());
                if (activityList == null) {
                    activityList = new ArrayList<Activity>();
                    map.put(activityFunction.getFunksjon(), activityList);
                }
                activityList.add(activityFunction.getAktivitet());
            }

            // HashMap key order is unrelated to the query's name order, so function nodes can
            // appear in any order; the activities inside each keep their start-time order.
            Set<Function> functions = map.keySet();
            Iterator<Function> functionIterator = functions.iterator();
            while (functionIterator.hasNext()) {
                Function function = functionIterator.next();
                // Each function node holds a DummyFunctionNode wrapping the Function, and its
                // activities become children of that node.
                DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(new DummyFunctionNode(function));
                root.add(node);
                List<Activity> activities = map.get(function);
                for (int i = 0; i < activities.size(); i++) {
                    Activity activity = activities.get(i);
                    node.add(new DXDefaultMutableTreeNode(activity));
                }
            }
            return root;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
    }

    /**
     * Builds a tree model optimised to work with artists.
     * Each artist node holds its shows and activities.
     */
    private DXDefaultMutableTreeNode buildArtistModel() {
        DXDefaultMutableTreeNode newroot;
        try {
            Partner partner = Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<TransportActivity> transportActivities = null;
            List<Artist> artists = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", pid, selectedOrdre.getOrdreID());
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }

            Ordre ordre = ordreList.get(0);

            // Artists linked to the project through artist_prosjekt; the null check below allows
            // for a null list.
            artists = DataObject.load(Artist.class, this, "select artist.* from artist, artist_prosjekt where artist_prosjekt.prosjekt_id = ? and artist_prosjekt.artist_id = artist.id", selectedOrdre.getOrdreID());

            newroot = new DXDefaultMutableTreeNode(ordre);
            if (artists != null) {
                for (int i = 0; i < artists.size(); i++) {
                    Artist artist = artists.get(i);
                    DXDefaultMutableTreeNode node = new DXDefaultMutableTreeNode(artist);
                    newroot.add(node);

                    // Shows the artist performs in, linked through artist_show.
                    shows = DataObject.load(Show.class, this, "select ixshow.*, ixshow_sale.* from ixshow, ixshow_sale, artist_show where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id and ixshow.frs_id = artist_show.frs_id and artist_show.artist_id = ?",
                            selectedOrdre.getOrdreID(), artist.getId());
                    for (int j = 0; j < shows.size(); j++) {
                        Show show = shows.get(j);
                        DXDefaultMutableTreeNode showNode = new DXDefaultMutableTreeNode(show);
                        node.add(showNode);
                    }

                    // Under each artist node, after its shows, come ordinary activities, then
                    // transport activities, then food (bespisning) activities. All are matched by
                    // artist id, and none is nested under a show in this layout.
                    activities = DataObject.load(Activity.class, this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'vanlig'", selectedOrdre.getOrdreID(), artist.getId());

                    for (int j = 0; j < activities.size(); j++) {
                        Activity activity = activities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                    node.add(activityNode);
                    }
                    transportActivities = DataObject.load(TransportActivity.class, this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport'", selectedOrdre.getOrdreID(), artist.getId());
                    for (int j = 0; j < transportActivities.size(); j++) {
                        Activity activity = transportActivities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                        node.add(activityNode);
                    }
                    List<FoodActivity> foodActivities = DataObject.load(FoodActivity.class, this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning'", selectedOrdre.getOrdreID(), artist.getId());
                    for (int j = 0; j < foodActivities.size(); j++) {
                        Activity activity = foodActivities.get(j);
                        DXDefaultMutableTreeNode activityNode = new DXDefaultMutableTreeNode(activity);
                        node.add(activityNode);
                    }
                }
            }
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
        return newroot;
    }

    /**
     * Builds a tree model optimised to work with shows
     * The two levels are Show -> Activity
     */
    private DXDefaultMutableTreeNode buildShowModel() {
        DXDefaultMutableTreeNode newroot;
        try {
            Partner partner = Connection.getInstance().getPartner();
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<FoodActivity> foodActivities = null;
            List<ActivityResource> activityResources = null;
            List<TransportActivity> transportActivities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", pid, selectedOrdre.getOrdreID());
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }

            Ordre ordre = ordreList.get(0);

            newroot = new DXDefaultMutableTreeNode(ordre);

            // The LEFT JOIN keeps shows that have no ixshow_sale row. Shows come ordered by date,
            // then time, and that order becomes the order of the show nodes.
            shows = Show.load(Show.class, this, "SELECT * FROM ixshow LEFT JOIN ixshow_sale ON ixshow.frs_id = ixshow_sale.ixshow_id" +
                    " WHERE ixshow.ordre_id = ? ORDER BY dato, kl", selectedOrdre.getOrdreID());
            // Three separate loads by partner, type and ordre, each ordered by start time and then
            // name.
            activities = Activity.load(Activity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'vanlig' and ordre_id = ? ORDER BY tid_fra, navn",
                    pid, selectedOrdre.getOrdreID());
            transportActivities = DataObject.load(TransportActivity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'transport' and ordre_id = ? ORDER BY tid_fra, navn",
                    pid, selectedOrdre.getOrdreID());
            foodActivities = DataObject.load(FoodActivity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'bespisning' and ordre_id = ? ORDER BY tid_fra, navn",
                    pid, selectedOrdre.getOrdreID());

            // Resources are loaded for the whole partner and indexed by activity id further down.
            activityResources = ActivityResource.load(ActivityResource.class, ActivityResource.DEFAULT_SQL, pid);

            // A ListMap keeps a list of values per key, so several activities can share one show
            // id or ordre id.
            ListMap<Long, Show> showMap = new ListMap<Long, Show>();
            ListMap<Long, Activity> activityShowMap = new ListMap<Long, Activity>();
            ListMap<Long, Activity> activityOrderMap = new ListMap<Long, Activity>();
            ListMap<Long, ActivityResource> activityActivityResourceMap = new ListMap<Long, ActivityResource>();
            ListMap<Long, ActivityResource> activityResourceMap = new ListMap<Long, ActivityResource>();

            if (shows != null) {
                for (Show s : shows) {
                    // Shows are grouped by ordre id, with -1 used when the id is not positive.
                    showMap.put(s.getOrdreID() > 0 ? s.getOrdreID(): -1, s);
                }
            }
            // Food activities are added to the maps first, then ordinary ones, then transport. So
            // a show with all three kinds lists its food activities first, each group in its query
            // order.
            if (foodActivities != null) {
                for (int i = 0; i < foodActivities.size(); i++) {
                    Activity a = foodActivities.get(i);
                    // An activity with a show id (frs id) is placed under that show; all others go
                    // to the ordre-level list.
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId(), a);
                    }
                }
            }
            if (activities != null) {
                for (Activity a : activities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        // Activities without an ordre id are keyed as -1, so the lookup by the
                        // real ordre id below does not pick them up.
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }

            if (transportActivities != null) {
                for (TransportActivity a : transportActivities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }

            if (activityResources != null) {
                for (ActivityResource ar : activityResources) {
                    // Each resource is keyed by the id of the activity it belongs to.
                    activityResourceMap.put(ar.getAktivitet().getId(), ar);
                }
            }

            if (shows != null) {
                for (Show s : shows) {
                    // Links each show to the ordre in the domain model, matching its position in
                    // the tree.
                    s.setParent(ordre);
                    DXDefaultMutableTreeNode sn = new DXDefaultMutableTreeNode(s);
                    newroot.add(sn);
                    // Looks up activities by the show id. Activities whose show id matches no
                    // loaded show are not placed under any show.
                    List<Activity> sal = activityShowMap.get(s.getShowID());
                    if (sal != null) {
                        for (Activity a : sal) {
                            a.setParent(s);
                            DXDefaultMutableTreeNode an = new DXDefaultMutableTreeNode(a);
                            sn.add(an);
                        }
                    }
                }
            }
            // Only activities keyed by this ordre's id become direct root children, and they
            // follow all the show nodes.
            List<Activity> oal = activityOrderMap.get(ordre.getOrdreID());
            if (oal != null) {
                for (Activity a : oal) {
                    a.setParent(ordre);
                    DXDefaultMutableTreeNode an = new DXDefaultMutableTreeNode(a);
                    newroot.add(an);
                }
            }

        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
        return newroot;
    }

     /**
     * Builds a tree model optimised to work with days
     * The three levels are Day -> Show -> Activity
     */
    private DXDefaultMutableTreeNode buildDayModel() {
        DXDefaultMutableTreeNode newroot;
        try {
            List<Ordre> ordreList = null;
            List<Show> shows = null;
            List<Activity> activities = null;
            List<ActivityResource> activityResources = null;
            List<TransportActivity> transportActivities = null;
            Long pid = Connection.getInstance().getPartner().getPartnerID();
            Ordre selectedOrdre = ProjectSelectionManager.getInstance().getOrdre();
            if (selectedOrdre == null) {
                return null;
            }
            ordreList = Ordre.load(Ordre.class, "SELECT * FROM ordre WHERE p_id = ? and id = ? ORDER BY navn", pid, selectedOrdre.getOrdreID());
            if (ordreList == null || ordreList.size() == 0) {
                return null;
            }

            Ordre ordre = ordreList.get(0);

            newroot = new DXDefaultMutableTreeNode(ordre);

            // Same loads as the show layout, except that food activities are not loaded for the
            // day layout.
            shows = Show.load(Show.class, this, "SELECT * FROM ixshow LEFT JOIN ixshow_sale ON ixshow.frs_id = ixshow_sale.ixshow_id" +
                    " WHERE ixshow.ordre_id = ? ORDER BY dato, kl", selectedOrdre.getOrdreID());
            activities = Activity.load(Activity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'vanlig' and ordre_id = ? ORDER BY tid_fra, navn",
                    pid, selectedOrdre.getOrdreID());
             transportActivities = DataObject.load(TransportActivity.class, this, "SELECT * FROM aktivitet WHERE partner_id = ? and type = 'transport' and ordre_id = ? ORDER BY tid_fra, navn",
                    pid, selectedOrdre.getOrdreID());
            activityResources = ActivityResource.load(ActivityResource.class, ActivityResource.DEFAULT_SQL, pid);

            // One day node per distinct date returned by Util.ensureDate. Shows and activities
            // share a day node only when those dates are equal as HashMap keys.
            HashMap<Date, DXDefaultMutableTreeNode> dayMap = new HashMap<Date, DXDefaultMutableTreeNode>();

            ListMap<Long, Show> showMap = new ListMap<Long, Show>();
            ListMap<Long, Activity> activityShowMap = new ListMap<Long, Activity>();
            ListMap<Long, Activity> activityOrderMap = new ListMap<Long, Activity>();
            ListMap<Long, ActivityResource> activityActivityResourceMap = new ListMap<Long, ActivityResource>();
            ListMap<Long, ActivityResource> activityResourceMap = new ListMap<Long, ActivityResource>();

            // Shows are grouped by ordre id here as in the show layout, with -1 for an id that is
            // not positive.
            if (shows != null) {
                for (Show s : shows) {
                    showMap.put(s.getOrdreID() > 0 ? s.getOrdreID(): -1, s);
                }
            }

            // Ordinary activities are added first, then transport ones, so under each show the
            // ordinary ones come first.
            if (activities != null) {
                for (Activity a : activities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }

            if (transportActivities != null) {
                for (TransportActivity a : transportActivities) {
                    if (a.getFrsId() != null) {
                        activityShowMap.put(a.getFrsId(), a);
                    } else {
                        activityOrderMap.put(a.getOrdreId() != null ? a.getOrdreId() : -1, a);
                    }
                }
            }

            if (activityResources != null) {
                for (ActivityResource ar : activityResources) {
                    activityResourceMap.put(ar.getAktivitet().getId(), ar);
                }
            }

            if (shows != null) {
                for (Show s : shows) {
                    s.setParent(ordre);
                    DXDefaultMutableTreeNode sn = new DXDefaultMutableTreeNode(s);
                    // Shows arrive sorted by date, so day nodes are created in date order as shows
                    // are met. A day that holds only ordre-level activities gets its node later,
                    // after all show days.
                    Date date = Util.ensureDate(s.getDato());
                    DXDefaultMutableTreeNode dayNode = dayMap.get(date);
                    if (dayNode == null) {
                        // DayTreeNode wraps the date and serves as the user object of each day
                        // node.
                        dayNode = new DXDefaultMutableTreeNode(new DayTreeNode(date));
                        newroot.add(dayNode);
                        dayMap.put(date, dayNode);
                    }
                    dayNode.add(sn);
                    List<Activity> sal = activityShowMap.get(s.getShowID());
                    if (sal != null) {
                        for (Activity a : sal) {
                            a.setParent(s);
                            DXDefaultMutableTreeNode an = new DXDefaultMutableTreeNode(a);
                            sn.add(an);
                        }
                    }
                }

            }
            // Example: with shows on the 1st and 3rd and an ordre-level activity on the 2nd, the
            // root's days end up as 1st, 3rd, 2nd.
            List<Activity> oal = activityOrderMap.get(ordre.getOrdreID());
            if (oal != null) {
                for (Activity a : oal) {
                    a.setParent(ordre);
                    DXDefaultMutableTreeNode an = new DXDefaultMutableTreeNode(a);
                    // Ordre-level activities are placed by their activity start, unlike shows,
                    // which use their date field.
                    Date date = Util.ensureDate(a.getActivityStart());
                    DXDefaultMutableTreeNode dayNode = dayMap.get(date);
                    if (dayNode == null) {
                        dayNode = new DXDefaultMutableTreeNode(new DayTreeNode(date));
                        newroot.add(dayNode);
                        dayMap.put(date, dayNode);
                    }
                    dayNode.add(an);
                }
            }
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
            return null;
        }
        return newroot;
    }

    /**
     * Returns the ActivityTreeNode held by a tree node.
     */
    private ActivityTreeNode getActivity(Object node) {
        DXDefaultMutableTreeNode fileNode = null;

        try {
            // A node of another class, or a user object that is not an ActivityTreeNode, makes a
            // cast fail; the error is logged and null is returned.
            fileNode = (DXDefaultMutableTreeNode)node;
            return (ActivityTreeNode) fileNode.getUserObject();
        } catch (Exception e) {
            Logger.log(Logger.LogType.ERROR, "not a node: " + node);
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        // Two columns, sized by columnNames; columnTypes must keep the same length.
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        // Returning TreeTableModel.class for column 0 is how the tree table knows to render that
        // column as the tree.
        return columnTypes[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {
        // Column 0 yields a fixed string, column 1 yields the node's ActivityTreeNode, and any
        // other column yields null.
        ActivityTreeNode a = getActivity(node);

        switch (column) {
        case 0:
            return "Object";
        case 1:
            return a;
        }

        return null;
    }

    public boolean canDelete() {
        // Applied to the displayed root, so this is true only while the root has no children and
        // holds neither a Partner nor an Ordre.
        return canDelete((com.dx.gui.DXDefaultMutableTreeNode) getRoot());
    }

    public boolean canDelete(DXDefaultMutableTreeNode node) {
        // A node can be deleted only if it is a leaf and is not the partner or project node.
        return node.getChildCount() == 0 && !(node.getUserObject() instanceof Partner) && !(node.getUserObject() instanceof Ordre);
   }

    @Override
    public void projectChanged(Ordre ordre) {
        // Rebuilds with the current modelType and assigns root directly, which fires no structure
        // event. If the build returns null, both trees become null and updateFiltering does
        // nothing.
        origRoot = root = buildModel();
        updateFiltering();
        // updateFiltering already expands when a tree was built; this call schedules a second
        // deferred expansion, which also covers the null case.
        expandRoot();
    }

    public void expand(DefaultMutableTreeNode child) {
        // Needs the view from setTree. The TreePath is built from the node's own ancestors, so the
        // node must be part of the displayed tree.
        JTreeTable view = tree.getView();
        view.getTree().expandPath(new TreePath(child.getPath()));
    }

    public void collaps(DefaultMutableTreeNode child) {
        JTreeTable view = tree.getView();
        view.getTree().collapsePath(new TreePath(child.getPath()));
    }

    public void expandRoot() {
        if (tree != null) {
            // Deferred with invokeLater, so the expansion runs after the model events already
            // queued on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JTreeTable view = tree.getView();
                    if (view != null) {
                        // Row 0 is the root, and expanding it shows the first level.
                        view.getTree().expandRow(0);
                        tree.repaint();
                        tree.getView().repaint();
                    }
                }
            });
        }
    }

    public DXDefaultMutableTreeNode findPath(Activity activity) {
        // Searches the displayed tree; the root node itself is never a match, because find
        // compares only descendants.
        return find((DXDefaultMutableTreeNode) root, activity);
    }

    public DXDefaultMutableTreeNode findPath(Object object) {
        // Chosen when the argument's static type is not Activity, for example a DataObject; its
        // behaviour matches the Activity overload.
        return find((DXDefaultMutableTreeNode) root, object);
    }

    /**
     * Searches below the given parent for the node whose user object equals the given Object.
     */
    public DXDefaultMutableTreeNode find(DXDefaultMutableTreeNode parent, Object object) {
        // A null parent, such as a display with no tree, gives null.
        if (parent == null) {
            return null;
        }
        // Pre-order depth-first: each child is tested before its own subtree and before later
        // siblings, so the first equal user object found wins.
        for (int i = 0; i < parent.getChildCount(); i++) {
            DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode)parent.getChildAt(i);
            Object userObject = childNode.getUserObject();
            if (userObject != null && userObject.equals(object)) {
                return childNode;
            }
            DXDefaultMutableTreeNode res = find(childNode, object);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    public void setTree(ActivityTree tree) {
        // Must be called before sorting, expanding, selection restoring or getRow can use the
        // view.
        this.tree = tree;
    }

    /**
     * Inserts the given child node at the specified index and fires notifications.
     */
    public void insert(DXDefaultMutableTreeNode parent, DXDefaultMutableTreeNode child, int index) {
        // Edits only the given parent. When that parent belongs to origRoot in show mode, the
        // event describes nodes that are not displayed until updateFiltering rebuilds the copy.
        parent.insert(child, index);
        fireTreeNodesInserted(this, parent.getPath(), new int[] {index}, new Object[] {child});
    }


    /**
     * Checks direct children only, comparing user objects with Util.equals.
     */
    public boolean contains(DXDefaultMutableTreeNode parent, Object userObject) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DXDefaultMutableTreeNode child = (DXDefaultMutableTreeNode) parent.getChildAt(i);
            if (Util.equals(child.getUserObject(), userObject)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the child node to the given parent, keeps the original root in sync and fires notifications.
     */
    public void add(DXDefaultMutableTreeNode parent, DXDefaultMutableTreeNode child) {
        // to make filtering work, both the original root and the filtered list must contain the nodes
        Object[] origRootPath = findPath((DXDefaultMutableTreeNode)origRoot, (ActivityTreeNode)parent.getUserObject());
        // The parent was found in origRoot. A separate node with the same user object is added
        // there only if not already present, so origRoot never shares node objects with the
        // filtered copy.
        if (origRootPath != null && origRootPath.length > 0) {
            DXDefaultMutableTreeNode origParent = (DXDefaultMutableTreeNode)origRootPath[origRootPath.length - 1];
            if (!contains(origParent, child.getUserObject())) {
                origParent.add(new DXDefaultMutableTreeNode(child.getUserObject()));
            }
        }

        // The child is appended last, and getIndex then reports that position for the insertion
        // event.
        parent.add(child);
        int index = parent.getIndex(child);
        fireTreeNodesInserted(this, parent.getPath(), new int[] {index}, new Object[] {child});
    }

    public Object getRow(int row) {
        // Reads the row through the view, so the row must currently be visible.
        return ((DXDefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
    }

    /**
     * Removes the given node from the tree and the original root and fires notifications.
     */
    public void remove(DXDefaultMutableTreeNode node) {
        // A null node is ignored. Otherwise the node must have a parent, so the root itself cannot
        // be removed this way.
        if (node != null) {
            DXDefaultMutableTreeNode parent = (DXDefaultMutableTreeNode)node.getParent();
            int index = parent.getIndex(node);
            // The parent's path is taken before the removal, for the event.
            TreeNode pathToNode[] = parent.getPath();
            if (index >= 0) {
                parent.remove(index);
                fireTreeNodesRemoved(this, pathToNode, new int[]{index}, new Object[]{node});
            }

            // Also removes the node holding an equal user object from origRoot, so the next
            // updateFiltering does not bring it back. No event is fired for that removal.
            Object[] path = findPath((DXDefaultMutableTreeNode)origRoot, (ActivityTreeNode) node.getUserObject());
            if (path != null && path.length > 0) {
                DXDefaultMutableTreeNode origNode = (DXDefaultMutableTreeNode) path[path.length - 1];
                DXDefaultMutableTreeNode origParent = (DXDefaultMutableTreeNode) origNode.getParent();
                index = origParent.getIndex(origNode);
                origParent.remove(index);
            }
        }
    }

    /**
     * Fires change notifications for the given node and all its ancestors, keeping the selected row.
     */
    public void firePathChanged(DXDefaultMutableTreeNode node) {
        if (node != null) {
            // The selected row is read before any event fires and reset after each level, so the
            // selection survives the change notifications.
            int selectedRow = tree.getSelectedRow();
            DXDefaultMutableTreeNode parent = (DXDefaultMutableTreeNode)node.getParent();
            if (parent != null) {
                // Example: for node C under B under the root R, this fires a change for C at path
                // [R, B], then a change for B at path [R]. The root itself has no parent and fires
                // nothing.
                fireTreeNodesChanged(this, parent.getPath(), new int[]{parent.getIndex(node)}, new Object[]{node});
                firePathChanged(parent);
            }
            tree.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Tests wether the given date has a calendar entry defined.
     */
    @Override
    public boolean hasEvent(Date d) {
        // True exactly when getColor finds a node starting on the given date.
        return getColor(d) != null;
    }

    /**
     * Returns the event color for the given date.
     */
    @Override
    public Color getColor(Date d) {
        // Searches the unfiltered origRoot, so nodes hidden by filters still mark their day.
        if (origRoot == null) {
            return null;
        }
        return getColor((DXDefaultMutableTreeNode) origRoot, d);
    }

    @Override
    public void addCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.add(listener);
    }

    @Override
    public void removeCalendarCacheListener(CalendarEventListener listener) {
        calendarEventListeners.remove(listener);
    }

    private void fireEventsChanged(Date d) {
        // Each listener receives this model and the date whose events changed.
        for (int i = 0; i < calendarEventListeners.size(); i++) {
            CalendarEventListener listener = calendarEventListeners.get(i);
            listener.eventChanged(this, d);
        }
    }

    private Color getColor(DXDefaultMutableTreeNode node, Date d) {
        // Every node, root included, must hold an ActivityTreeNode. Red is returned for the first
        // node in depth-first order whose start, passed through Util.ensureDate, equals d; d must
        // be non-null.
        if (d.equals(Util.ensureDate(((ActivityTreeNode)node.getUserObject()).getStartDateTime()))) {
            return Color.red;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            Color color = getColor((DXDefaultMutableTreeNode) node.getChildAt(i), d);
            if (color != null) {
                return color;
            }
        }
        return null;
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects) {
        // The callback may arrive off the event thread, so the tree is edited later through
        // invokeLater, reading the same list then.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof Activity) {
                        Activity activity = (Activity)dataObject;
                        // Activities and shows are found in the displayed tree, removed from it
                        // and from origRoot, and their date is passed to calendar listeners. Other
                        // object types are ignored.
                        DXDefaultMutableTreeNode path = findPath(activity);
                        remove(path);
                        fireEventsChanged(activity.getTidFra());
                    } else if (dataObject instanceof Show) {
                        Show show = (Show)dataObject;
                        DXDefaultMutableTreeNode path = findPath(show);
                        remove(path);
                        // Shows report their date field, while activities report their start time.
                        fireEventsChanged(show.getDato());
                    }
                }
            }
        });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    // An object already present in the displayed tree is skipped, so a repeated
                    // notification does not add it twice.
                    if (findPath(dataObject) != null) {
                        continue;
                    }
                    try {
                        if (dataObject instanceof Activity) {
                            // Writes the activity name to standard output for each activity added.
                            System.out.println(String.format("Reloaded %s", ((Activity) dataObject).getNavn()));
                            // Passing the whole batch lets insertActivity ignore siblings from the
                            // same batch as placement anchors.
                            insertActivity(dataObject, objects);
                            fireEventsChanged(((Activity) dataObject).getTidFra());
                        } else if (dataObject instanceof Show) {
                            Show show = (Show) dataObject;
                            // New shows always become the first child of origRoot; their order is
                            // not sorted here.
                            insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(show), 0);
                            fireEventsChanged(show.getDato());
                        }
                    } finally {
                        // Runs in a finally block after each object, so the displayed tree is
                        // rebuilt from origRoot even when the insertion throws.
                        updateFiltering();
                    }
                }
            }
        });
    }

    private void insertActivity(DataObject dataObject, List<DataObject> objects) {
        Activity activity = (Activity) dataObject;
        // Scans only the top-level children of origRoot in order, and the first case that applies
        // decides the position.
        for (int a = 0; a < origRoot.getChildCount(); a++) {
            DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode) origRoot.getChildAt(a);
            Object userObject = childNode.getUserObject();
            // An activity whose show id matches a top-level show goes under that show.
            if (userObject instanceof Show && activity.getFrsId() != null && ((Show)userObject).getShowID().equals(activity.getFrsId())) {
                for (int b = 0; b < childNode.getChildCount(); b++) {
                    DXDefaultMutableTreeNode activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
                    if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                        Activity childActivity = (Activity) activityChildNode.getUserObject();
                        // Within the show, the activity goes before the first existing activity
                        // child, not from this batch, for which child.compareTo(activity) is at
                        // most zero. Example: with children X and Y, where only Y compares at most
                        // zero, it lands at index 1, between X and Y.
                        if (childActivity.compareTo(activity) <= 0) {
                            insert(childNode, new DXDefaultMutableTreeNode(activity), b);
                            return;
                        }
                    }
                }
                // When no existing child qualifies, the activity is appended as the show's last
                // child.
                insert(childNode, new DXDefaultMutableTreeNode(activity), childNode.getChildCount());
                return;
            } else if (userObject instanceof Activity && activity.compareTo(userObject) <= 0) {
                insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(activity), a);
                return;
            }
        }

        // Appended at the end of origRoot when neither case applied during the scan.
        insert((DXDefaultMutableTreeNode) origRoot, new DXDefaultMutableTreeNode(activity), origRoot.getChildCount());
    }

    private void insertShow(List<DataObject> objects, Activity activity, DXDefaultMutableTreeNode childNode) {
        // Uses the same placement rule as the show branch of insertActivity, but under the given
        // node, with the batch in objects excluded as anchors.
        for (int b = 0; b < childNode.getChildCount(); b++) {
            DXDefaultMutableTreeNode activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
            if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                Activity childActivity = (Activity) activityChildNode.getUserObject();
                if (childActivity.compareTo(activity) <= 0) {
                    insert(childNode, new DXDefaultMutableTreeNode(activity), b);
                    return;
                }
            }
        }
        // When no existing child qualifies, the activity is appended as the last child.
        insert(childNode, new DXDefaultMutableTreeNode(activity), childNode.getChildCount());
    }

    @Override
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    // Objects that are not present in the displayed tree are skipped.
                    DXDefaultMutableTreeNode node = findPath(dataObject);
                    if (node == null) {
                        continue;
                    }
                    // This is the old parent; after any move it is the node that gets re-sorted at
                    // the end.
                    DXDefaultMutableTreeNode parentNode = (DXDefaultMutableTreeNode) node.getParent();
                    if (dataObject instanceof Activity) {
                        Activity activity = (Activity) dataObject;
                        Long frsID = activity.getFrsId();
                        // Two cases move the activity: it lost its show id while sitting under a
                        // show, or its show id points to a show other than its current parent.
                        if (frsID == null && parentNode.getUserObject() instanceof Show) {
                            // frsID removed, move to root
                            remove(node);
                            // Appended at the end of the displayed root; the sort of the old
                            // parent below does not reorder the root.
                            insert((DXDefaultMutableTreeNode) root, new DXDefaultMutableTreeNode(activity), root.getChildCount());
                            // In show mode the displayed root is a filtered copy and insert
                            // touches only it, so origRoot gets its own node to keep the activity
                            // after refiltering.
                            if (origRoot != root) {
                                ((DXDefaultMutableTreeNode) origRoot).add(new DXDefaultMutableTreeNode(activity));
                            }
                        } else if (
                                (frsID != null && !(parentNode.getUserObject() instanceof Show)) ||
                                (frsID != null && parentNode.getUserObject() instanceof Show && !frsID.equals(((Show) parentNode.getUserObject()).getShowID()))) {
                            // move to show node
                            remove(node);
                            // Looks for the target show among the top-level nodes of the displayed
                            // tree.
                            for (int a = 0; a < root.getChildCount(); a++) {
                                DXDefaultMutableTreeNode childNode = (DXDefaultMutableTreeNode) root.getChildAt(a);
                                Object userObject = childNode.getUserObject();
                                if (userObject instanceof Show && ((Show)userObject).getShowID().equals(frsID)) {
                                    // Uses the same placement rule as insertActivity, defaulting
                                    // to the end when no existing child from outside the batch
                                    // qualifies.
                                    int pos = childNode.getChildCount();
                                    for (int b = 0; b < childNode.getChildCount(); b++) {
                                        DXDefaultMutableTreeNode activityChildNode = (DXDefaultMutableTreeNode) childNode.getChildAt(b);
                                        if (activityChildNode.getUserObject() instanceof Activity && !objects.contains(activityChildNode.getUserObject())) {
                                            Activity childActivity = (Activity) activityChildNode.getUserObject();
                                            if (childActivity.compareTo(activity) <= 0) {
                                                pos = b;
                                                break;
                                            }
                                        }
                                    }
                                    insert(childNode, new DXDefaultMutableTreeNode(activity), pos);
                                    // In show mode the activity is also appended to the matching
                                    // show in origRoot, at its end and without ordering.
                                    DXDefaultMutableTreeNode origShow = find((DXDefaultMutableTreeNode) origRoot, userObject);
                                    if (origRoot != root && origShow != null) {
                                        origShow.add(new DXDefaultMutableTreeNode(activity));
                                    }
                                    // Stops at the first show with that id.
                                    break;
                                }
                            }
                        }
                    }
                    // Only objects that implement CalendarActivity notify the calendar, using
                    // their activity start.
                    if (dataObject instanceof CalendarActivity) {
                        fireEventsChanged(((CalendarActivity) dataObject).getActivityStart());
                    }
                    ((DataObject)node.getUserObject()).update(dataObject);

                    // Re-sorts the old parent's children with the last chosen comparator; this
                    // does nothing while no view is attached.
                    sort(parentNode, currentComparator);
                }
            }
        });
    }

    public void sort() {
        // Re-sorts the whole displayed tree with the last chosen comparator, restoring expansion
        // and selection.
        sort((DXDefaultMutableTreeNode)root, currentComparator);
    }
}
