/*
 * Reads, changes and stores the configuration settings of one show, falling back to table-wide
 * default values for any setting the show has not stored itself. The defaults are read into a
 * static map by the first constructor call that finds that map empty, and they are shared by all
 * instances. The show's own stored values are read on every construction, and setValue adds
 * further values to that map. Each value is kept as text together with its declared type,
 * converted when read and written back by save. A static helper copies one show's stored values to
 * another show.
 */
package com.dx.ebillett.backend.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Show;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShowConfiguration {

    /**
     * One setting: its id, declared type ("bool", "int" or other) and the value as stored text.
     */
    private class ConfigEntry {
        private String id;
        private String type;
        private String value;

        private ConfigEntry(String id, String type, String value) {
            this.id = id;
            this.type = type;
            this.value = value;
        }

        /**
         * "bool" maps "1" to true and "0" to false, and any other text goes through
         * Boolean.valueOf, so "true" is true and "yes" is false. "int" text must parse as an
         * integer, or Integer.valueOf throws NumberFormatException.
         */
        private Object getValue() {
            if (type.equals("bool")) {
                if (value.equals("1")) {
                    return true;
                } else if (value.equals("0")) {
                    return false;
                } else {
                    return Boolean.valueOf(value);
                }
            } else if (type.equals("int")) {
                return Integer.valueOf(value);
            }
            return value;
        }

        private void setValue(Object value) {
            if (type.equals("bool")) {
                // Booleans are stored as "1" or "0", which getValue reads back.
                this.value = ((Boolean)value) ? "1" : "0";
            } else {
                this.value = value.toString();
            }
        }

        private ConfigEntry copy() {
            return new ConfigEntry(id, type, value);
        }
    }

    private static HashMap<String, ConfigEntry> defaultValues = new HashMap<String, ConfigEntry>();
    private HashMap<String, ConfigEntry> values = new HashMap<String, ConfigEntry>();

    private Show show;

    public ShowConfiguration(Show show) throws DatabaseException {
        this.show = show;
        // The check runs before each construction, so an empty defaults table is queried every
        // time.
        if (defaultValues.size() == 0) {
            List<DefaultDataObject> defaultValues = DataObject.load(DefaultDataObject.class, "select id, type, default_value from ixshow_konfigurasjon");
            for (int i = 0; i < defaultValues.size(); i++) {
                DefaultDataObject defaultValue = defaultValues.get(i);
                ShowConfiguration.defaultValues.put((String) defaultValue.getValue("id"), new ConfigEntry((String) defaultValue.getValue("id"), (String) defaultValue.getValue("type"), (String) defaultValue.getValue("default_value")));
            }
        }
        List<DefaultDataObject> values = DataObject.load(DefaultDataObject.class, "select ixshow_konfigurasjon_id, type, verdi from ixshow_konfigurasjon_verdier join ixshow_konfigurasjon on ixshow_konfigurasjon_id = ixshow_konfigurasjon.id where partner_id = ? and arr_nr = ?",
                show.getPartnerID(), show.getArrnr());

        for (int i = 0; i < values.size(); i++) {
            DefaultDataObject value = values.get(i);
            this.values.put((String) value.getValue("ixshow_konfigurasjon_id"), new ConfigEntry((String) value.getValue("ixshow_konfigurasjon_id"), (String) value.getValue("type"), (String) value.getValue("verdi")));
        }
    }

    /**
     * Returns null only when the id has neither a stored value for this show nor a default.
     */
    public Object getValue(String id) {
        ConfigEntry configEntry = values.get(id);
        if (configEntry == null) {
            configEntry = defaultValues.get(id);
        }

        return (configEntry != null) ? configEntry.getValue() : null;
    }

    /**
     * The setting must be of type "bool", or the cast fails. A missing setting reads as false,
     * just as a missing "int" reads as 0 and a missing string as "".
     */
    public boolean getValueAsBoolean(String id) {
        Object value = getValue(id);
        return value != null ? (Boolean) value : false;
    }

    public int getValueAsInteger(String id) {
        Object value = getValue(id);
        return value != null ? (Integer)value : 0;
    }

    public String getValueAsString(String id) {
        Object value = getValue(id);
        return value != null ? (String)value : "";
    }

    /**
     * Without a stored value the id must have a default, which is copied so that the shared
     * default map is left unchanged.
     */
    public void setValue(String id, Object value) {
        ConfigEntry entry = values.get(id);
        if (entry == null) {
            entry = defaultValues.get(id).copy();
            values.put(id, entry);
        }
        entry.setValue(value);
    }

    /**
     * Writes every value held for this show, including those that were only loaded and never
     * changed; replace into overwrites an existing row with the same key.
     */
    public void save() throws SQLException, DatabaseException {
        Collection<ConfigEntry> values1 = values.values();
        for (Iterator<ConfigEntry> iterator = values1.iterator(); iterator.hasNext(); ) {
            ConfigEntry entry = iterator.next();
            Database.execute("replace into ixshow_konfigurasjon_verdier (partner_id, arr_nr, ixshow_konfigurasjon_id, verdi) values (?,?,?,?)",
                    show.getPartnerID(), show.getArrnr(), entry.id, entry.value);
        }
    }

    /**
     * Copies only the source show's stored values; settings that it leaves at their default are
     * not written for the target.
     */
    public static void copy(Show copyFrom, Show copyTo) throws DatabaseException {
        List<DefaultDataObject> values = DataObject.load(DefaultDataObject.class, "select * from ixshow_konfigurasjon_verdier where partner_id = ? and arr_nr = ?", copyFrom.getPartnerID(), copyFrom.getArrnr());
        for (int i = 0; i < values.size(); i++) {
            DefaultDataObject defaultDataObject = values.get(i);
            Database.execute("replace into ixshow_konfigurasjon_verdier (partner_id, arr_nr, ixshow_konfigurasjon_id, verdi) values (?,?,?,?)",
                    copyTo.getPartnerID(), copyTo.getArrnr(),
                    defaultDataObject.getValue("ixshow_konfigurasjon_id"), defaultDataObject.getValue("verdi"));
        }
    }
}
