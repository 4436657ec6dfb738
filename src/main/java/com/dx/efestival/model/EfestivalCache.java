/*
 * Caches partner-wide lookup data (functions, access levels, categories, suppliers, supplier
 * aliases, busy periods, default person functions, artist–person links) and data for the selected
 * project (activity persons, activity functions, project members, accreditation counts, project
 * person functions, project artists). The single instance subscribes itself to project selection
 * and connection events: connect() fills the partner-wide entries, projectChanged() refills the
 * project ones, and disconnect() releases the entries from DatabaseWatcher and empties them. Each
 * private entry class owns one relation and is handed to DataObject.load and DatabaseWatcher as a
 * DataObjectContainer. Its objectsAdded, objectsRemoved and objectsChanged callbacks patch the
 * cached collections and relay most changes to registered EfestivalCacheListener objects through
 * the fire methods. The public getters read these collections directly.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.artist.Artist;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps populated lists of data, like functions, default person functions,
 * etc.
 *
 */
public class EfestivalCache implements ProjectListener,
                                       ConnectionListener {    
    /**
     * The one shared cache, created lazily by getInstance; creating it also subscribes it to
     * project and connection events.
     */
    private static EfestivalCache instance = null;
    /**
     * Listeners get events in the order they were added. Adding the same listener twice means it
     * is called twice per event, and removeCacheListener removes only the first occurrence.
     */
    private ArrayList<EfestivalCacheListener> listeners = new ArrayList<EfestivalCacheListener>();
    /**
     * Each entry below caches one relation. connect() loads the partner-wide ones and
     * projectChanged() the project-scoped ones; projectPersonFunctionsEntry is loaded by both.
     */
    private ActivityPersonEntry activityPersonEntry = new ActivityPersonEntry();
    private FunctionEntry functionEntry = new FunctionEntry();
    private DefaultPersonFunctionsEntry defaultPersonFunctionsEntry = new DefaultPersonFunctionsEntry();
    private ProjectPersonFunctionsEntry projectPersonFunctionsEntry = new ProjectPersonFunctionsEntry();
    private ActivityFunctionActivityEntry activityFunctionActivityEntry = new ActivityFunctionActivityEntry();
    private PersonProjectEntry personProjectEntry = new PersonProjectEntry();
    private PersonBusyEntry personBusyEntry = new PersonBusyEntry();
    private AccessLevelEntry accessLevelEntry = new AccessLevelEntry();
    private CategoryEntry categoryEntry = new CategoryEntry();
    private SupplierEntry supplierEntry = new SupplierEntry();
    private OrganizatonAliasEntry organizatonAliasEntry = new OrganizatonAliasEntry();
    private PersonAccreditationEntry personAccreditationEntry = new PersonAccreditationEntry();
    private ArtistPersonEntry artistPersonEntry = new ArtistPersonEntry();
    private ArtistProjectEntry artistProjectEntry = new ArtistProjectEntry();
    
    /**
     * Registers with the project selection manager and the connection so they can call
     * projectChanged, connect and disconnect on this cache.
     */
    private EfestivalCache() {
        ProjectSelectionManager.getInstance().addProjectListener(this);
        Connection.getInstance().addConnectionListener(this);
    }
    
    /**
     * The first call builds the cache, which registers its project and connection listeners; later
     * calls return the same object.
     */
    public static EfestivalCache getInstance() {
        if (instance == null) {
            instance = new EfestivalCache();
        }
        
        return instance;
    }
    
    public void addCacheListener(EfestivalCacheListener listener) {
        listeners.add(listener);
    }
    
    public void removeCacheListener(EfestivalCacheListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * The mainEntity argument gives the context of the change: an activity, a person, the current
     * Ordre, Ordre.class, or null for plain lookup lists. The loop reads the list size on every
     * pass, so a listener added during dispatch is called in the same round.
     */
    private void fireAdded(Object mainEntity, Object entity) {
        for (int i=0;i<listeners.size();i++) {
            listeners.get(i).added(mainEntity, entity);
        }
    }
    
    /**
     * Same dispatch as fireAdded, but calls removed on each listener.
     */
    private void fireRemoved(Object mainEntity, Object entity) {
        for (int i=0;i<listeners.size();i++) {
            listeners.get(i).removed(mainEntity, entity);
        }
    }
    
    /**
     * Same dispatch as fireAdded, but calls changed on each listener.
     */
    private void fireChanged(Object mainEntity, Object entity) {
        for (int i=0;i<listeners.size();i++) {
            listeners.get(i).changed(mainEntity, entity);
        }
    }
    
    /**
     * Reloads the person function objects from the database.
     */
    public void reloadPersonFunctions() {
        // Both reloads share one try block, so if the default reload throws, the project reload is
        // skipped. The error is shown to the user and not passed on to the caller.
        try {
            DatabaseWatcher.getInstance().reload(defaultPersonFunctionsEntry);
            DatabaseWatcher.getInstance().reload(projectPersonFunctionsEntry);
        } catch (DatabaseException ex) {
            GuiUtil.showError(ex);
        }
    }
    
    /**
     * Reloads the activity person objects from the database.
     */
    public void reloadActivityPersons() {
        // Errors are shown to the user; callers get no exception and the entry keeps whatever
        // state the failed reload left.
        try {
            DatabaseWatcher.getInstance().reload(activityPersonEntry);
        } catch (DatabaseException ex) {
            GuiUtil.showError(ex);
        }
    }
    
    /**
     * Reloads the activity function objects from the database.
     */
    public void reloadActivityFunctionActivity() {
        // As with the other reload helpers, a DatabaseException is reported through GuiUtil and
        // swallowed.
        try {
            DatabaseWatcher.getInstance().reload(activityFunctionActivityEntry);
        } catch (DatabaseException ex) {
            GuiUtil.showError(ex);
        }
    }
    
    /**
     * Looks up by alias id in the alias map; returns null for an unknown id or after disconnect
     * has cleared the map.
     */
    public SupplierAlias getSupplierAlias(long aliasID) {
        return organizatonAliasEntry.getAlias(aliasID);
    }
    
    @Override
    public void projectChanged(Ordre ordre) {
        // The ordre argument is not read; each entry asks ProjectSelectionManager for the current
        // project itself. The loads run in sequence, so if one throws, the entries after it keep
        // their old project's data.
        try {
            activityPersonEntry.load();
            activityFunctionActivityEntry.load();
            personProjectEntry.load();
            personAccreditationEntry.load();
            // This entry uses reload instead of load because its load neither releases nor clears
            // the map, and would otherwise add the new project's functions to the old ones.
            projectPersonFunctionsEntry.reload();
            artistProjectEntry.load();
        } catch (DatabaseException ex) {
            GuiUtil.showError(ex);
        }
    }
    
    /**
     * Returns the cached list itself, not a copy, so callers see later database changes and the
     * list is emptied on disconnect.
     */
    public List<Function> getFunctions() {
        return functionEntry.functions;
    }
    
    @Override
    public void connect() throws Exception {
        // Several of these loads append to their collections without clearing first, so they
        // depend on disconnect having emptied them since the previous connect. Any exception stops
        // the sequence and propagates to the caller, leaving the later entries empty.
        defaultPersonFunctionsEntry.load();
        functionEntry.load();
        personBusyEntry.load();
        accessLevelEntry.load();
        categoryEntry.load();
        supplierEntry.load();
        organizatonAliasEntry.load();
        projectPersonFunctionsEntry.load();
        artistPersonEntry.load();
    }
    
    @Override
    public void disconnect() {
        // Each entry is released from DatabaseWatcher before its collection is cleared. The
        // getters then return empty lists or null until the next connect.
        DatabaseWatcher.getInstance().release(accessLevelEntry);
        DatabaseWatcher.getInstance().release(activityFunctionActivityEntry);
        DatabaseWatcher.getInstance().release(activityPersonEntry);
        DatabaseWatcher.getInstance().release(categoryEntry);
        DatabaseWatcher.getInstance().release(functionEntry);
        DatabaseWatcher.getInstance().release(organizatonAliasEntry);
        DatabaseWatcher.getInstance().release(personAccreditationEntry);
        DatabaseWatcher.getInstance().release(personBusyEntry);
        DatabaseWatcher.getInstance().release(defaultPersonFunctionsEntry);
        DatabaseWatcher.getInstance().release(personProjectEntry);
        DatabaseWatcher.getInstance().release(supplierEntry);
        DatabaseWatcher.getInstance().release(projectPersonFunctionsEntry);
        DatabaseWatcher.getInstance().release(artistPersonEntry);
        defaultPersonFunctionsEntry.map.clear();
        functionEntry.functions.clear();
        personBusyEntry.map.clear();
        accessLevelEntry.data.clear();
        categoryEntry.groups.clear();
        supplierEntry.suppliers.clear();
        organizatonAliasEntry.clear();
        projectPersonFunctionsEntry.map.clear();
        artistPersonEntry.map.clear();
        // clear() releases this entry from DatabaseWatcher as well as emptying it, which is why it
        // is not in the release list above.
        artistProjectEntry.clear();
    }
    
    /**
     * Returns the live cached list; it is not a copy.
     */
    public List<Supplier> getSuppliers() {
        return supplierEntry.suppliers;
    }
    
    /**
     * Checks if the supplied person is accredited.
     * @param person Person to check
     * @return True if the person is accredited, false otherwise.
     */
    public boolean isAccredited(Person person) {
        // The map holds one count row per person who has at least one accreditation in the
        // selected project. It is emptied and not refilled when no project is open, so the result
        // is then false. The person must not be null.
        return personAccreditationEntry.map.containsKey(person.getId());
    }
    
    /**
     * A linear scan comparing the person's organization id with each supplier id. A negative id
     * means the person has no organization, so for example -1 returns null without scanning. An id
     * that matches no supplier also returns null.
     */
    public Supplier getSupplier(Person person) {
        long organisationID = person.getOrganizationID();
        if (organisationID >= 0) {
            for (int i=0;i<supplierEntry.suppliers.size();i++) {
                Supplier supplier = supplierEntry.suppliers.get(i);
                if (supplier.getId() == organisationID) {
                    return supplier;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns the live cached list of access levels for the connected partner.
     */
    public List<AccessLevel> getAccessLevels() {
        return accessLevelEntry.data;
    }
    
    /**
     * A negative access level id returns null at once; otherwise the first access level with a
     * matching id is returned, or null if there is none.
     */
    public AccessLevel getAccessLevel(Person person) {
        long accessLevelID = person.getAccessLevelID();
        if (accessLevelID >= 0) {
            for (int i=0;i<accessLevelEntry.data.size();i++) {
                AccessLevel accessLevel = accessLevelEntry.data.get(i);
                if (accessLevel.getId() == accessLevelID) {
                    return accessLevel;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gets the artist person linked to the supplied person.
     * @param person Person to check.
     * @return Artist person if found, otherwise null.
     */
    public ArtistPerson getArtistPerson(Person person) {
        // Keyed by person id. There is at most one artist link per person, since the map holds a
        // single value per key.
        return artistPersonEntry.map.get(person.getId());
    }
    
    /**
     * Returns the live list of active groups loaded for the partner.
     */
    public List<AcreditationGroup> getCategories() {
        return categoryEntry.groups;
    }
    
    /**
     * Delegates to the id-based lookup, so a negative category id on the person gives null.
     */
    public AcreditationGroup getCategory(Person person) {
        long categoryID = person.getCategoryID();
        return getCategory(categoryID);
    }
    
    /**
     * A linear scan over the cached groups. Only groups with inaktiv null or false were loaded, so
     * an inactive category id also returns null, unless the group arrived later through
     * objectsAdded.
     */
    public AcreditationGroup getCategory(long categoryID) {
        if (categoryID >= 0) {
            for (int i=0;i<categoryEntry.groups.size();i++) {
                AcreditationGroup category = categoryEntry.groups.get(i);
                if (category.getId() == categoryID) {
                    return category;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Gets a list of when a person is not available.
     * @param person Person to check.
     * @return List of busy entries, or null if none are present.
     */
    public List<PersonBusy> getPersonBusyList(Person person) {
        // The map is keyed by person id and holds only periods whose fra was today or later when
        // the entry was loaded. A list emptied by removals stays in the map, so callers can get an
        // empty list as well as null.
        return personBusyEntry.map.get(person.getId());
    }
    
    /**
     * Returns null as this listener's description.
     */
    @Override
    public String getDescription() {
        return null;
    }
    
    /**
     * Gets a list of the persons default functions.
     * @param person Person to check.
     * @return List of default functions. If none are present, the method
     * will return null.
     */
    public List<Function> getDefaultFunctions(Person person) {
        // The map is keyed by Person objects, so the lookup depends on Person's equals and
        // hashCode matching the instances built by the load query.
        return defaultPersonFunctionsEntry.map.get(person);
    }

    /**
     * Gets a list of the persons functions for the current project.
     * @param person Person to check.
     * @return List of functions for the current project,or null if none are 
     * present.
     */
    public List<Function> getProjectFunctions(Person person) {
        // Like getDefaultFunctions, this lookup uses Person equality; the map is empty when no
        // project was open at the last load.
        return projectPersonFunctionsEntry.map.get(person);
    }

    /**
     * Runs the activity person reload, then the person function reload. Each reports its own
     * errors, so a failure in the first does not stop the second.
     */
    public void reload() {
        reloadActivityPersons();
        reloadPersonFunctions();
    }

    /**
     * Returns the ActivityPerson rows for the activity in the selected project, or null if the
     * activity has never had any.
     */
    public List<ActivityPerson> getActivities(Activity activity) {
        return activityPersonEntry.getActivities(activity);
    }

    /**
     * Returns null when the activity has no functions, and also for every activity when the
     * dont-load-functions setting is on.
     */
    public List<ActivityFunction> getActivityFunctions(Activity activity) {
        return activityFunctionActivityEntry.getActivityFunctions(activity);
    }

    /**
     * False for a null person or when no project is selected, because the member map is then
     * empty.
     */
    public boolean isInProject(Person person) {
        return personProjectEntry.isInProject(person);
    }

    /**
     * Membership is tested with Artist equality against the artists loaded for the selected
     * project.
     */
    public boolean isInProject(Artist artist) {
        return artistProjectEntry.isInProject(artist);
    }

    /**
     * Reloads the project member map through DatabaseWatcher; errors are shown to the user and
     * swallowed.
     */
    public void reloadPersonProject() {
        try {
            DatabaseWatcher.getInstance().reload(personProjectEntry);
        } catch (DatabaseException ex) {
            GuiUtil.showError(ex);
        }
    }

    /**
     * Returns null when the person has no row for the selected project; the person must not be
     * null.
     */
    public Date getAddedToProject(Person person) {
        return personProjectEntry.getAddedToProject(person);
    }

    /**
     * Returns null when the person is not part of the selected project.
     */
    public PersonProsjekt.Status getApplicantStatus(Person person) {
        return personProjectEntry.getStatus(person);
    }
    
    /**
     * Keeps a list of the functions in the system.
     * The implemented data container makes sure it is fully sync'ed
     * from/to the database.
     *
     */
    private class FunctionEntry implements DataObjectContainer {
        /**
         * Loaded sorted by name, but functions added later through objectsAdded are appended at
         * the end, so the order then no longer follows the name.
         */
        private ArrayList<Function> functions = new ArrayList<Function>();
        
        public void load() throws DatabaseException {
            // Reads only the connected partner's functions whose inaktiv flag is null or false. It
            // appends to the list without clearing it.
            functions.addAll(DataObject.load(Function.class, this, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID()));
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // Cached functions are matched by equals through indexOf. The removal event fires only
            // when a matching function was actually cached.
            for (int i=0;i<dataObjects.size();i++) {
                Function function = (Function)dataObjects.get(i);
                int idx = functions.indexOf(function);
                if (idx >= 0) {
                    functions.remove(idx);
                    fireRemoved(null, function);
                }
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Every added function is appended and announced, with no check for one already in the
            // list.
            for (int i=0;i<dataObjects.size();i++) {
                Function function = (Function)dataObjects.get(i);
                functions.add(function);
                fireAdded(null, function);
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            // The cached instance is updated in place rather than replaced, so references to it
            // held elsewhere see the new values. The event carries the incoming object.
            for (int i=0;i<dataObjects.size();i++) {
                Function function = (Function)dataObjects.get(i);
                int idx = functions.indexOf(function);
                if (idx >= 0) {
                    functions.get(idx).update(function);
                    fireChanged(null, function);
                }
            }
        }
    }
    
    /**
     * Map that connects the functions of an activity to that activity.
     *
     */
    private class ActivityFunctionActivityEntry implements DataObjectContainer {
        /**
         * Groups activity functions by the activity returned from getAktivitet, so lookups depend
         * on Activity equality.
         */
        private HashMap<Activity,List<ActivityFunction>> map = new HashMap<Activity,List<ActivityFunction>>();
        
        public void load() throws DatabaseException {
            // Clears the map but does not release the entry from DatabaseWatcher first.
            map.clear();
            
            // When the dont-load-functions setting is true, nothing is loaded and the map stays
            // empty until the next load.
            if (!Settings.getInstance().getValueAsBoolean("dont-load-functions", false)) {
                // Adds a project filter to ActivityFunction.DEFAULT_SQL. The bind values are the
                // partner id and the selected project's order id, so a project must be selected
                // when this runs.
                List<ActivityFunction> activityFunctions = DataObject.load(ActivityFunction.class, this, ActivityFunction.DEFAULT_SQL + " and akt.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
                // Each row goes into the list of its activity; the first row for an activity
                // creates that list.
                for (int i=0;i<activityFunctions.size();i++) {
                    ActivityFunction activityFunction = activityFunctions.get(i);
                    List<ActivityFunction> list = map.get(activityFunction.getAktivitet());
                    if (list == null) {
                        list = new ArrayList<ActivityFunction>();
                        map.put(activityFunction.getAktivitet(), list);
                    }
                    list.add(activityFunction);
                }
            }
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // The removal event fires even when the activity had no cached list.
            for (int i=0;i<dataObjects.size();i++) {
                ActivityFunction activityFunction = (ActivityFunction)dataObjects.get(i);
                List<ActivityFunction> list = map.get(activityFunction.getAktivitet());
                if (list != null) {
                    list.remove(activityFunction);
                }
                fireRemoved(activityFunction.getAktivitet(), activityFunction);
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Creates the activity's list on first use. The event's main entity is the activity,
            // so listeners can tell which activity gained the function.
            for (int i=0;i<dataObjects.size();i++) {
                ActivityFunction activityFunction = (ActivityFunction)dataObjects.get(i);
                List<ActivityFunction> list = map.get(activityFunction.getAktivitet());
                if (list == null) {
                    list = new ArrayList<ActivityFunction>();
                    map.put(activityFunction.getAktivitet(), list);
                }
                list.add(activityFunction);
                fireAdded(activityFunction.getAktivitet(), activityFunction);
            }
        }

        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            // Updates the cached copy in place when found; the changed event fires whether or not
            // a cached copy existed.
            for (int i=0;i<dataObjects.size();i++) {
                ActivityFunction activityFunction = (ActivityFunction)dataObjects.get(i);
                List<ActivityFunction> list = map.get(activityFunction.getAktivitet());
                if (list != null) {
                    int idx = list.indexOf(activityFunction);
                    if (idx >= 0) {
                        list.get(idx).update(activityFunction);
                    }
                }
                fireChanged(activityFunction.getAktivitet(), activityFunction);
            }
        }

        /**
         * Returns the activity's live list, or null when none exists.
         */
        public List<ActivityFunction> getActivityFunctions(Activity activity) {
            return map.get(activity);
        }
        
    }
    
    /**
     * Checks if a person has activities.
     * @param person Person to check.
     * @return True if the person has activities, false otherwise.
     */
    public boolean hasActivities(Person person) {
        // Lists emptied by objectsRemoved stay in the map, so the size check is needed as well as
        // the null check. For example, a person whose only assignment was removed has an empty
        // list and gets false.
        List<ActivityPerson> activities = activityPersonEntry.getActivities(person);
        return (activities != null && activities.size() > 0);
    }

    /**
     * Returns the person's live ActivityPerson list, or null if the person has never been assigned
     * in the selected project.
     */
    public List<ActivityPerson> getActivities(Person person) {
        return activityPersonEntry.getActivities(person);
    }
    
    /**
     * Entry class that keeps a map of activities and that persons are
     * assigned to that activity.
     * The map is refreshed when the selected project is changed.
     *
     */
    private class ActivityPersonEntry implements DataObjectContainer{
        /**
         * Activity to assigned persons. This map and the two below index the same rows and are
         * updated together.
         */
        private HashMap<Activity,List<Person>> map = new HashMap<Activity,List<Person>>();
        /**
         * Person to that person's ActivityPerson rows.
         */
        private HashMap<Person,List<ActivityPerson>> activityMap = new HashMap<Person,List<ActivityPerson>>();
        /**
         * Activity to its ActivityPerson rows; getActivities(Activity) reads this one.
         */
        private HashMap<Activity,List<ActivityPerson>> activityPersonyMap = new HashMap<Activity,List<ActivityPerson>>();
        
        public ActivityPersonEntry() {
        }
        
        public void load() throws DatabaseException {
            // Releasing first detaches the old rows from DatabaseWatcher before the maps are
            // rebuilt for the new project.
            DatabaseWatcher.getInstance().release(this);
            // Notify about unloaded persons
            Set<Activity> activities = map.keySet();
            // Sends a removed event for every cached person before the maps are cleared. The loop
            // walks the live key set, so a listener must not change this map from inside removed.
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                List<Person> persons = map.get(activity);
                for (int i=0;i<persons.size();i++) {
                    Person person = persons.get(i);
                    fireRemoved(activity, person);
                }
            }

            // All three indexes are cleared together. Rows loaded below send no added events, so
            // listeners must re-read the cache to see the new project's assignments.
            map.clear();
            activityMap.clear();
            activityPersonyMap.clear();
            // Then reload those still available
            List<ActivityPerson> activityPersons = DataObject.load(ActivityPerson.class, this, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
            // Each loaded row is entered into all three indexes, creating a list the first time a
            // key appears.
            for (int i=0;i<activityPersons.size();i++) {
                ActivityPerson activityPerson = activityPersons.get(i);
                List<Person> persons = map.get(activityPerson.getAktivitet());
                if (persons == null) {
                    persons = new ArrayList<Person>();
                    map.put(activityPerson.getAktivitet(), persons);
                }
                persons.add(activityPerson.getPerson());
                
                // Add the person/activity relation
                List<ActivityPerson> personActivities = activityMap.get(activityPerson.getPerson());
                if (personActivities == null) {
                    personActivities = new ArrayList<ActivityPerson>();
                    activityMap.put(activityPerson.getPerson(), personActivities);
                }
                personActivities.add(activityPerson);
                
                // Add the activity/person relation
                List<ActivityPerson> activityPersonList = activityPersonyMap.get(activityPerson.getAktivitet());
                if (activityPersonList == null) {
                    activityPersonList = new ArrayList<ActivityPerson>();
                    activityPersonyMap.put(activityPerson.getAktivitet(), activityPersonList);
                }
                activityPersonList.add(activityPerson);
            }
        }
        
        public List<ActivityPerson> getActivities(Activity activity) {
            return activityPersonyMap.get(activity);
        }
        
        public List<ActivityPerson> getActivities(Person person) {
            return activityMap.get(person);
        }
        
        public List<Person> getPersons(Activity activity) {
            return map.get(activity);
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // Removes the row from all three indexes. Emptied lists stay in their maps. The event
            // carries the ActivityPerson, while the reload in load sends the Person.
            for (int i=0;i<dataObjects.size();i++) {
                ActivityPerson activityPerson = (ActivityPerson)dataObjects.get(i);
                Activity activity = activityPerson.getAktivitet();
                Person person = activityPerson.getPerson();
                
                List<Person> persons = map.get(activity);
                if (persons != null) {
                    persons.remove(person);
                }
                List<ActivityPerson> personActivities = activityMap.get(person);
                if (personActivities != null) {
                    personActivities.remove(activityPerson);
                }
                List<ActivityPerson> activityPersons = activityPersonyMap.get(activityPerson.getAktivitet());
                if (activityPersons != null) {
                    activityPersons.remove(activityPerson);
                }
                fireRemoved(activity, activityPerson);
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Mirrors the indexing in load for one row, then sends an added event with the
            // activity as main entity.
            for (int i=0;i<dataObjects.size();i++) {
                ActivityPerson activityPerson = (ActivityPerson)dataObjects.get(i);
                Activity activity = activityPerson.getAktivitet();
                Person person = activityPerson.getPerson();
                
                List<Person> persons = map.get(activity);
                if (persons == null) {
                    persons = new ArrayList<Person>();
                    map.put(activity, persons);
                }
                persons.add(person);
                
                // Add a person/activity relation
                List<ActivityPerson> personActivities = activityMap.get(person);
                if (personActivities == null) {
                    personActivities = new ArrayList<ActivityPerson>();
                    activityMap.put(person, personActivities);
                }
                personActivities.add(activityPerson);
                
                List<ActivityPerson> activityPersons = activityPersonyMap.get(activity);
                if (activityPersons == null) {
                    activityPersons = new ArrayList<ActivityPerson>();
                    activityPersonyMap.put(activity, activityPersons);
                }
                activityPersons.add(activityPerson);
                fireAdded(activity, activityPerson);
            }
        }

        /**
         * Changes to existing assignments are not applied to the cache and send no event.
         */
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
        }
    }
    
    /**
     * Keeps a map of each persons default functions.
     *
     */
    private class DefaultPersonFunctionsEntry implements DataObjectContainer {
        /**
         * Default functions per person, keyed by Person object.
         */
        private HashMap<Person,List<Function>> map = new HashMap<Person, List<Function>>();
        
        /**
         * Reads person_funksjon rows with ordre_id 0 for the connected partner, joined with person
         * and funksjon. The map is not cleared here, so this relies on disconnect having emptied
         * it before a new connect.
         */
        public void load() throws DatabaseException {
            // Load the persons default information
            List<PersonFunction> personFunctions = DataObject.load(PersonFunction.class, this, "select person.id as pers_id, \nperson.partner_id as pers_partner_id, \nperson.fornavn as pers_fornavn, \nperson.etternavn as pers_etternavn, \nperson.adresse1 as pers_adresse1, \nperson.adresse2 as pers_adresse2, \nperson.postnr as pers_postnr, \nperson.poststed as pers_poststed, \nperson.telefon as pers_telefon, \nperson.mobil as pers_mobil, \nperson.epost as pers_epost, \nperson.password as pers_password, \nperson.fodselsdato as pers_fodselsdato, \nperson.note as pers_note, \nperson.bilde_id as pers_bilde_id, \nperson.status as pers_status, \nperson.tilgangsniva as pers_tilgangsniva, \nperson.kategori_id as pers_kategori_id, \nperson.organisasjon_id as pers_organisasjon_id, \nperson.organisasjon_alias_id as pers_organisasjon_alias_id, \nperson.tittel as pers_tittel, \nperson.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \nperson.bruker_note as pers_bruker_note, \nperson.created as pers_created, \nfunksjon.id as funk_id, \nfunksjon.partner_id as funk_partner_id, \nfunksjon.navn as funk_navn, \nfunksjon.beskrivelse as funk_beskrivelse, \nfunksjon.merknad as funk_merknad, \nfunksjon.ansvarlig as funk_ansvarlig, \nfunksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \nfunksjon.absolutt_krav as funk_absolutt_krav, \nfunksjon.synlig as funk_synlig, \nfunksjon.synlig_kategori as funk_synlig_kategori, \nfunksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv from person, funksjon, person_funksjon " + "where person.partner_id = ? and person.id = " +
                                                                   "person_funksjon.person_id and funksjon.id = person_funksjon.funksjon_id and person_funksjon.ordre_id = 0", Connection.getInstance().getPartner().getPartnerID());
            
            // Build the map for this relation
            for (int i=0;i<personFunctions.size();i++) {
                // Groups functions by person, creating each person's list on first use.
                PersonFunction personFunction = personFunctions.get(i);
                Person person = personFunction.getPerson();
                List<Function> functions = map.get(person);
                if (functions == null) {
                    functions = new ArrayList<Function>();
                    map.put(person, functions);
                }
                functions.add(personFunction.getFunction());
            }
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // The event fires only when the person already had a cached list. Removal from that
            // list uses Function equality.
            for (int i=0;i<dataObjects.size();i++) {
                PersonFunction personFunction = (PersonFunction)dataObjects.get(i);
                List<Function> functions = map.get(personFunction.getPerson());
                if (functions != null) {
                    functions.remove(personFunction.getFunction());
                    fireRemoved(personFunction.getPerson(), personFunction.getFunction());
                }
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Creates the person's list if needed, appends the function, and sends an added event
            // with the person as main entity.
            for (int i=0;i<dataObjects.size();i++) {
                PersonFunction personFunction = (PersonFunction)dataObjects.get(i);
                Person person = personFunction.getPerson();
                List<Function> functions = map.get(person);
                if (functions == null) {
                    functions = new ArrayList<Function>();
                    map.put(person, functions);
                }
                functions.add(personFunction.getFunction());
                fireAdded(person, personFunction.getFunction());
            }
        }

        /**
         * Changes to existing rows are ignored and send no event.
         */
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
        }
    }
    
    /**
     * Keeps a map of what functions are assigned to which person in the 
     * current project.
     *
     */
    private class ProjectPersonFunctionsEntry implements DataObjectContainer {
        /**
         * Functions per person in the selected project, keyed by Person object.
         */
        private HashMap<Person,List<Function>> map = new HashMap<Person, List<Function>>();
        
        /**
         * When no project is open, nothing is loaded and the map keeps its current contents, which
         * reload has already cleared.
         */
        public void load() throws DatabaseException {
            if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                // Load the persons functions for the current project
                List<PersonFunction> personFunctions = DataObject.load(PersonFunction.class, this, "select person.id as pers_id, \nperson.partner_id as pers_partner_id, \nperson.fornavn as pers_fornavn, \nperson.etternavn as pers_etternavn, \nperson.adresse1 as pers_adresse1, \nperson.adresse2 as pers_adresse2, \nperson.postnr as pers_postnr, \nperson.poststed as pers_poststed, \nperson.telefon as pers_telefon, \nperson.mobil as pers_mobil, \nperson.epost as pers_epost, \nperson.password as pers_password, \nperson.fodselsdato as pers_fodselsdato, \nperson.note as pers_note, \nperson.bilde_id as pers_bilde_id, \nperson.status as pers_status, \nperson.tilgangsniva as pers_tilgangsniva, \nperson.kategori_id as pers_kategori_id, \nperson.organisasjon_id as pers_organisasjon_id, \nperson.organisasjon_alias_id as pers_organisasjon_alias_id, \nperson.tittel as pers_tittel, \nperson.tilgang_akkreditering_id as pers_tilgang_akkreditering_id, \nperson.bruker_note as pers_bruker_note, \nperson.created as pers_created, \nfunksjon.id as funk_id, \nfunksjon.partner_id as funk_partner_id, \nfunksjon.navn as funk_navn, \nfunksjon.beskrivelse as funk_beskrivelse, \nfunksjon.merknad as funk_merknad, \nfunksjon.ansvarlig as funk_ansvarlig, \nfunksjon.akkrediterings_gruppe_id as funk_akkrediterings_gruppe_id, \nfunksjon.absolutt_krav as funk_absolutt_krav, \nfunksjon.synlig as funk_synlig, \nfunksjon.synlig_kategori as funk_synlig_kategori, \nfunksjon.standard_funksjon_id as funk_standard_funksjon_id, funksjon.inaktiv as funk_inaktiv from person, funksjon, person_funksjon " + "where person.partner_id = ? and person.id = " +
                                                                       "person_funksjon.person_id and funksjon.id = person_funksjon.funksjon_id and person_funksjon.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());

                // Build the map for this relation
                for (int i=0;i<personFunctions.size();i++) {
                    // Same grouping as the default functions, but over rows whose ordre_id is the
                    // selected project's order id.
                    PersonFunction personFunction = personFunctions.get(i);
                    Person person = personFunction.getPerson();
                    List<Function> functions = map.get(person);
                    if (functions == null) {
                        functions = new ArrayList<Function>();
                        map.put(person, functions);
                    }
                    functions.add(personFunction.getFunction());
                }
            }
        }
        
        /**
         * Used by projectChanged. It detaches the old rows, clears the map and loads again,
         * because load by itself only adds.
         */
        public void reload() throws DatabaseException {
            // First get rid of the existing objects
            DatabaseWatcher.getInstance().release(this);
            map.clear();
            
            load();
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // Same removal logic as the default entry: the event fires only for persons with a
            // cached list.
            for (int i=0;i<dataObjects.size();i++) {
                PersonFunction personFunction = (PersonFunction)dataObjects.get(i);
                List<Function> functions = map.get(personFunction.getPerson());
                if (functions != null) {
                    functions.remove(personFunction.getFunction());
                    fireRemoved(personFunction.getPerson(), personFunction.getFunction());
                }
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Appends without checking for duplicates and sends an added event with the person as
            // main entity.
            for (int i=0;i<dataObjects.size();i++) {
                PersonFunction personFunction = (PersonFunction)dataObjects.get(i);
                Person person = personFunction.getPerson();
                List<Function> functions = map.get(person);
                if (functions == null) {
                    functions = new ArrayList<Function>();
                    map.put(person, functions);
                }
                functions.add(personFunction.getFunction());
                fireAdded(person, personFunction.getFunction());
            }
        }

        /**
         * Changes to existing rows are ignored and send no event.
         */
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
        }
    }
    
    /**
     * Entry class that loads information about persons in a project.
     *
     */
    private class PersonProjectEntry implements DataObjectContainer {
        /**
         * Keyed by person id. If the query returned several rows for one person, the last one
         * would win in load.
         */
        private HashMap<Long,PersonProsjekt> persons = new HashMap<Long,PersonProsjekt>();
        
        /**
         * Clears and releases even when no project is selected, so with no project the map stays
         * empty and isInProject returns false.
         */
        public void load() throws DatabaseException {
            persons.clear();
            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            DatabaseWatcher.getInstance().release(this);
            if (ordre != null) {
                // Loads the selected project's person_prosjekt rows by prosjekt_id.
                List<PersonProsjekt> dbPersons = DataObject.load(PersonProsjekt.class, this, "select * from person_prosjekt where prosjekt_id = ?", ordre.getOrdreID());
                for (int i=0;i<dbPersons.size();i++) {
                    PersonProsjekt personProsjekt = dbPersons.get(i);
                    persons.put(personProsjekt.getPersonID(), personProsjekt);
                }
            }
        }
        
        /**
         * The person must not be null; a person with no row gives null.
         */
        public PersonProsjekt.Status getStatus(Person person) {
            PersonProsjekt pp = persons.get(person.getId());
            if (pp != null) {
                return pp.getStatus();
            } else {
                return null;
            }
        }
        
        /**
         * Checks if a person is set up for the current project.
         * @param person Person to check
         * @return True if the person is involved with the current project, false
         * otherwise.
         */
        public boolean isInProject(Person person) {
            // Unlike getStatus, this accepts a null person and returns false.
            return person != null && persons.containsKey(person.getId());
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // Removes by person id and sends an event whose main entity is the project selected at
            // the time of the callback.
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                PersonProsjekt personProsjekt = (PersonProsjekt)dataObject;
                persons.remove(personProsjekt.getPersonID());
                fireRemoved(ProjectSelectionManager.getInstance().getOrdre(), personProsjekt);
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // A person already in the map is skipped and no event is sent, so the first cached row
            // for a person is kept.
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                PersonProsjekt personProsjekt = (PersonProsjekt)dataObject;
                if (!persons.containsKey(personProsjekt.getPersonID())) {
                    persons.put(personProsjekt.getPersonID(), personProsjekt);
                    fireAdded(ProjectSelectionManager.getInstance().getOrdre(), personProsjekt);
                }
            }
        }

        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            // Only rows already cached are updated in place and announced; changes for persons not
            // in the map are dropped.
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                PersonProsjekt personProsjekt = (PersonProsjekt)dataObject;
                PersonProsjekt eventPerson = persons.get(personProsjekt.getPersonID());
                if (eventPerson != null) {
                    eventPerson.update(personProsjekt);
                    fireChanged(ProjectSelectionManager.getInstance().getOrdre(), personProsjekt);
                }
            }
        }

        /**
         * Returns the cached row's added date, or null when the person has no row; the person must
         * not be null.
         */
        public Date getAddedToProject(Person person) {
            PersonProsjekt pp = persons.get(person.getId());
            if (pp == null) {
                return null;
            } else {
                return pp.getAdded();
            }
        }
    }
    
    /**
     * Keeps a record of the artists in the current project.
     *
     */
    private class ArtistProjectEntry implements DataObjectContainer {
        /**
         * Artists linked to the selected project through artist_prosjekt. Lookups use Artist
         * equality.
         */
        private ArrayList<Artist> artists = new ArrayList<Artist>();
        
        /**
         * clear() also releases this entry from DatabaseWatcher, so old rows are detached before
         * the new project's artists load. With no project selected the list stays empty.
         */
        public void load() throws DatabaseException {
            clear();
            Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
            
            if (ordre != null) {
                artists.addAll(DataObject.load(Artist.class, this, "select artist.* from artist_prosjekt join artist on artist_prosjekt.artist_id = artist.id where artist_prosjekt.prosjekt_id = ?", ordre.getOrdreID()));
            }
        }

        public boolean isInProject(Artist artist) {
            return artists.contains(artist);
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                Artist artist = (Artist)dataObjects.get(i);
                artists.remove(artist);
                fireRemoved(Ordre.class, artist);
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                Artist artist = (Artist)dataObjects.get(i);
                if (!artists.contains(artist)) {
                    artists.add(artist);
                    fireAdded(Ordre.class, artist);
                }
            }
        }

        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                Artist artist = (Artist)dataObjects.get(i);
                int idx = artists.indexOf(artist);
                if (idx >= 0) {
                    Artist cachedArtist = artists.get(idx);
                    cachedArtist.update(artist);
                }
            }
        }
        
        /**
         * Releases this entry, then empties the list. Both load and disconnect go through here.
         */
        public void clear() {
            DatabaseWatcher.getInstance().release(this);
            artists.clear();
        }
    }
    
    /**
     * Entry class that keeps a map of days that a person is busy.
     *
     */
    private class PersonBusyEntry implements DataObjectContainer{
        /**
         * Busy periods grouped by person id.
         */
        private HashMap<Long,List<PersonBusy>> map = new HashMap<Long,List<PersonBusy>>();
        
        /**
         * Clears first, so loading again after a new connect does not duplicate entries.
         */
        public void load() throws DatabaseException {
            map.clear();
            // Load the entries from today on
            List<PersonBusy> personBusyList = DataObject.load(PersonBusy.class, this, "select person_tilgjengelig.* from person_tilgjengelig, person where person.partner_id = ? " +
                                                              "and person.id = person_tilgjengelig.person_id and fra >= date(now())", Connection.getInstance().getPartner().getPartnerID());
            for (int i=0;i<personBusyList.size();i++) {
                PersonBusy personBusy = personBusyList.get(i);
                List<PersonBusy> personList = map.get(personBusy.getPersonID());
                if (personList == null) {
                    personList = new ArrayList<PersonBusy>();
                    map.put(personBusy.getPersonID(), personList);
                }
                personList.add(personBusy);
            }
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            // The event fires only when the person had a cached list; removal within it uses
            // PersonBusy equality.
            for (int i=0;i<dataObjects.size();i++) {
                PersonBusy personBusy = (PersonBusy)dataObjects.get(i);
                
                List<PersonBusy> personList = map.get(personBusy.getPersonID());
                if (personList != null) {
                    personList.remove(personBusy);
                    fireRemoved(null, personBusy);
                }
            }
        }

        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                PersonBusy personBusy = (PersonBusy)dataObjects.get(i);
                
                List<PersonBusy> personList = map.get(personBusy.getPersonID());
                if (personList == null) {
                    personList = new ArrayList<PersonBusy>();
                    map.put(personBusy.getPersonID(), personList);
                }
                personList.add(personBusy);
                fireAdded(null, personBusy);
            }
        }

        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                PersonBusy personBusy = (PersonBusy)dataObjects.get(i);
                
                List<PersonBusy> personList = map.get(personBusy.getPersonID());
                if (personList != null) {
                    int idx = personList.indexOf(personBusy);
                    if (idx >= 0) {
                        personList.get(idx).update(personBusy);
                        fireChanged(null, personBusy);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps a list of the access levels in the system.
     * The implemented data container makes sure it is fully sync'ed
     * from/to the database.
     *
     */
    private class AccessLevelEntry implements DataObjectContainer {
        /**
         * All access levels of the connected partner, with no filter on activity state.
         */
        private ArrayList<AccessLevel> data = new ArrayList<AccessLevel>();
        
        /**
         * Appends without clearing; disconnect empties the list between sessions.
         */
        public void load() throws DatabaseException {
            data.addAll(DataObject.load(AccessLevel.class, this, "select * from tilgang where partner_id = ?", Connection.getInstance().getPartner().getPartnerID()));
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                AccessLevel accessLevel = (AccessLevel)dataObjects.get(i);
                int idx = data.indexOf(accessLevel);
                if (idx >= 0) {
                    data.remove(idx);
                    fireRemoved(null, accessLevel);
                }
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                AccessLevel accessLevel = (AccessLevel)dataObjects.get(i);
                data.add(accessLevel);
                fireAdded(null, accessLevel);
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                AccessLevel accessLevel = (AccessLevel)dataObjects.get(i);
                int idx = data.indexOf(accessLevel);
                if (idx >= 0) {
                    AccessLevel oldAl = data.get(idx);
                    oldAl.update(accessLevel);
                    fireChanged(null, accessLevel);
                }
            }
        }
    }
    
    /**
     * Keeps a list of the categories in the system.
     * The implemented data container makes sure it is fully sync'ed
     * from/to the database.
     *
     */
    private class CategoryEntry implements DataObjectContainer {
        /**
         * Active accreditation groups of the connected partner.
         */
        private ArrayList<AcreditationGroup> groups = new ArrayList<AcreditationGroup>();
        
        public void load() throws DatabaseException {
            // Reads only groups whose inaktiv is null or false, appending to the list.
            groups.addAll(DataObject.load(AcreditationGroup.class, this, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", Connection.getInstance().getPartner().getPartnerID()));
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                groups.remove(dataObject);
                fireRemoved(null, dataObject);
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Each added object is cast to AcreditationGroup, so the callbacks must only deliver
            // such objects.
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                groups.add((AcreditationGroup)dataObject);
                fireAdded(null, dataObject);
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                int idx = groups.indexOf(dataObject);
                if (idx >= 0) {
                    AcreditationGroup group = groups.get(idx);
                    group.update(dataObject);
                    fireChanged(null, dataObject);
                }
            }
        }
    }
    
    /**
     * Keeps a list of the suppliers in the system.
     * The implemented data container makes sure it is fully sync'ed
     * from/to the database.
     *
     */
    public class SupplierEntry implements DataObjectContainer {
        /**
         * All suppliers (leverandor rows) of the connected partner. getSupplier scans this list by
         * id.
         */
        private ArrayList<Supplier> suppliers = new ArrayList<Supplier>();
        
        public void load() throws DatabaseException {
            // Appends without clearing; disconnect empties the list between sessions.
            suppliers.addAll(DataObject.load(Supplier.class, this, "select * from leverandor where partner_id = ?", Connection.getInstance().getPartner().getPartnerID()));
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                suppliers.remove(dataObject);
                fireRemoved(null, dataObject);
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            // Each object is cast to Supplier and appended, with no duplicate check.
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                suppliers.add((Supplier)dataObject);
                fireAdded(null, dataObject);
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                DataObject dataObject = dataObjects.get(i);
                
                int idx = suppliers.indexOf(dataObject);
                if (idx >= 0) {
                    Supplier supplier = suppliers.get(idx);
                    supplier.update(dataObject);
                    fireChanged(null, dataObject);
                }
            }
        }
    }
    
    /**
     * Keeps a list of the supplier aliases in the system.
     * The implemented data container makes sure it is fully sync'ed
     * from/to the database.
     *
     */
    private class OrganizatonAliasEntry implements DataObjectContainer {
        /**
         * Alias id to alias; getAlias reads this map.
         */
        private HashMap<Long,SupplierAlias> map = new HashMap<Long,SupplierAlias>();
        /**
         * Supplier id to the aliases that belong to that supplier.
         */
        private HashMap<Long,List<SupplierAlias>> organizationAliasMap = new HashMap<Long,List<SupplierAlias>>();
        /**
         * Alias id to its supplier id.
         */
        private HashMap<Long,Long> organizationMap = new HashMap<Long,Long>();
        
        /**
         * Every alias goes into map. Only aliases with a non-null supplier id are also entered in
         * the two supplier maps.
         */
        public void load() throws DatabaseException {
            List<SupplierAlias> supplierAliases = DataObject.load(SupplierAlias.class, this, "select * from leverandor_alias where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
            for (int i=0;i<supplierAliases.size();i++) {
                SupplierAlias organizationAlias = supplierAliases.get(i);
                map.put(organizationAlias.getId(), organizationAlias);
                
                Long organizationID = organizationAlias.getSupplierID();
                if (organizationID != null) {
                    List<SupplierAlias> aliases = organizationAliasMap.get(organizationID);
                    if (aliases == null) {
                        aliases = new ArrayList<SupplierAlias>();
                        organizationAliasMap.put(organizationID, aliases);
                    }
                    aliases.add(organizationAlias);

                    organizationMap.put(organizationAlias.getId(), organizationID);
                }
            }
        }
        
        /**
         * Empties the alias map and the supplier-to-aliases map.
         */
        public void clear() {
            map.clear();
            organizationAliasMap.clear();
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                SupplierAlias organizationAlias = (SupplierAlias)dataObjects.get(i);
                map.remove(organizationAlias.getId());
                
                organizationMap.remove(organizationAlias.getId());
                Long organizationID = organizationAlias.getSupplierID();
                if (organizationID != null) {
                    List<SupplierAlias> list = organizationAliasMap.get(organizationID);
                    if (list != null) {
                        list.remove(organizationAlias);
                    }
                }
                fireRemoved(null, organizationAlias);
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                SupplierAlias organizationAlias = (SupplierAlias)dataObjects.get(i);
                map.put(organizationAlias.getId(), organizationAlias);

                Long organizationID = organizationAlias.getSupplierID();
                if (organizationID != null) {
                    List<SupplierAlias> list = organizationAliasMap.get(organizationID);
                    if (list == null) {
                        list = new ArrayList<SupplierAlias>();
                        organizationAliasMap.put(organizationID, list);
                    }
                    list.add(organizationAlias);

                    organizationMap.put(organizationAlias.getId(), organizationID);
                }
                
                fireAdded(null, organizationAlias);
            }
        }
        
        /**
         * Returns null for an alias id that is not cached.
         */
        public SupplierAlias getAlias(long aliasID) {
            return map.get(aliasID);
        }

        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                SupplierAlias organizationAlias = (SupplierAlias)dataObjects.get(i);
                
                // Expects the alias to be cached already. The cached instance is updated in place,
                // so the supplier-to-aliases lists that hold it also see the new values.
                SupplierAlias existingAlias = map.get(organizationAlias.getId());
                existingAlias.update(organizationAlias);

                Long organizationID = organizationAlias.getSupplierID();
                if (organizationID != null) {
                    Long currentOrganizationID = organizationMap.get(organizationAlias.getId());
                }
            }
        }
        
    }
    
    /**
     * Keeps a list of the number of accreditations for each person
     */
    private class PersonAccreditationEntry implements DataObjectContainer {
       /**
        * Person id to that person's accreditation count row in the selected project.
        */
       private HashMap<Long,AccreditationCount> map = new HashMap<Long,AccreditationCount>();

        public void clear() {
            map.clear();
        }

        /**
         * Clears first. When no project is open the map stays empty, so isAccredited returns false
         * for everyone.
         */
        public void load() throws DatabaseException {
            clear();

            if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                // Groups the project's akkreditering rows by person_id, with count(*) as antall.
                // For example, a person with three rows becomes one AccreditationCount entry.
                List<AccreditationCount> accrList = DataObject.load(AccreditationCount.class, this, "select *, count(*) as antall from akkreditering where ordre_id = ? group by person_id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID());

                for (int i=0;i<accrList.size();i++) {
                    AccreditationCount accreditationCount = accrList.get(i);
                    map.put(accreditationCount.getPersonID(), accreditationCount);
                }
            }
        }

        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                AccreditationCount accreditationCount = (AccreditationCount)dataObjects.get(i);
                map.remove(accreditationCount.getPersonID());
                fireRemoved(null, accreditationCount);
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                AccreditationCount accreditationCount = (AccreditationCount)dataObjects.get(i);
                map.put(accreditationCount.getPersonID(), accreditationCount);
                fireAdded(null, accreditationCount);
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                Accreditation accreditation = (Accreditation)dataObjects.get(i);
                
                AccreditationCount ac = map.get(accreditation.getPersonID());
                if (ac != null) {
                    ac.update(accreditation);
                    fireChanged(null, accreditation);
                }
            }
        }
    }
    
    /**
     * Keeps a list of relations between persons and artists.
     */
    private class ArtistPersonEntry implements DataObjectContainer {
        /**
         * Person id to the artist linked to that person; one link per person.
         */
        private HashMap<Long,ArtistPerson> map = new HashMap<Long,ArtistPerson>();
        
        public void load() throws DatabaseException {
            map.clear();
            
            // Joins artist_person with artist and person for the connected partner. If a person is
            // linked to several artists, the last row loaded replaces the earlier ones.
            List<ArtistPerson> artistPersonList = DataObject.load(ArtistPerson.class, this, "select artist.id as artist_id, artist.navn, person.id as person_id, artist.status from artist_person, artist, person " + "where person.partner_id = ? and person.id = artist_person.person_id and artist_person.artist_id = artist.id", Connection.getInstance().getPartner().getPartnerID());
            for (int i=0;i<artistPersonList.size();i++) {
                ArtistPerson artistPerson = artistPersonList.get(i);
                map.put(artistPerson.getPersonID(), artistPerson);
            }
        }
        
        @Override
        public void objectsRemoved(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                ArtistPerson artistPerson = (ArtistPerson)dataObjects.get(i);
                map.remove(artistPerson.getPersonID());
            }
        }
        
        @Override
        public void objectsAdded(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                ArtistPerson artistPerson = (ArtistPerson)dataObjects.get(i);
                if (!map.containsKey(artistPerson.getPersonID())) {
                    map.put(artistPerson.getPersonID(), artistPerson);
                }
            }
        }
        
        @Override
        public void objectsChanged(List<DataObject> dataObjects) {
            for (int i=0;i<dataObjects.size();i++) {
                ArtistPerson newArtistPerson = (ArtistPerson)dataObjects.get(i);
                
                ArtistPerson artistPerson = map.get(newArtistPerson.getPersonID());
                if (artistPerson != null) {
                    artistPerson.update(newArtistPerson);
                }
            }
        }
    }
}
