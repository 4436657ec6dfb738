/*
 * Server-side facade that forwards loads, creation and saves to DataObject, and answers change
 * questions by reloading the query's rows. isChanged compares a checksum of the fresh rows with
 * the caller's checksum. getChanges hands both the caller's list and the fresh list to Change.
 */
package com.dx.db;

import com.dx.common.Util;

import java.util.List;

public class RemoteDataObjectImpl implements RemoteDataObject {
    public <T extends DataObject> List<T> load(Class<T> objectType, String query, Object... args) throws DatabaseException {
        return DataObject.load(objectType, query, args);
    }

    public <T extends DataObject> T create(Class<T> objectType, Object... args) throws DatabaseException {
        return DataObject.create(objectType, args);
    }

    public void save(DataObject object) throws DatabaseException {
        object.save();
    }

    public boolean isChanged(Class<? extends DataObject> objectType, Query query, String checksum) throws DatabaseException {
        List<? extends DataObject> cs = DataObject.load(objectType, query.sql, query.args);
        // True whenever the fresh checksum differs from the caller's string, so the caller must
        // build its checksum with Util.createChecksum as well.
        return !Util.createChecksum(cs).equals(checksum);
    }

    public <T extends DataObject> Change<T> getChanges(Class<T> objectType, List<? extends DataObject> data, Query query) throws DatabaseException {
        List<T> loadedData = DataObject.load(objectType, query.sql, query.args);
        return new Change<T>(data, loadedData);
    }

}
