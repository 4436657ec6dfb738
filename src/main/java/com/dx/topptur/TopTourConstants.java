/*
 * Holds Topptur name patterns and two partner-specific ids, which are looked up when a connection
 * opens and reset to 0 when it closes, so 0 means not yet resolved.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.List;

public class TopTourConstants implements ConnectionListener
{
    /**
     * Format pattern taking one integer; TopTourHistoryEntry fills in the year of the entry's
     * date.
     */
    public static final String TOP_TOUR_NAME = "Topptur %d";
    public static final String TREE_TOP_NAME = "3 topper";
    public static final String SEVEN_TOP_NAME = "7 topper";

    public static int DELTAKER_KATEGORI_ID = 0;
    public static int DELTAKER_FUNKSJON_ID = 0;

    @Override
    public void connect() throws Exception
    {
        List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select id from funksjon where partner_id = ? and standard_funksjon_id = 2", Connection.getInstance().getPartner().getPartnerID());

        // Only the first row is used; with no match the previous value is kept, which is 0 after a
        // disconnect.
        if (objects.size() > 0)
            DELTAKER_FUNKSJON_ID = ((Number)objects.get(0).getValue("id")).intValue();

        objects = DataObject.load(DefaultDataObject.class, "select id from akkrediterings_gruppe where partner_id = ? and standard_kategori = 2", Connection.getInstance().getPartner().getPartnerID());

        if (objects.size() > 0)
            DELTAKER_KATEGORI_ID = ((Number)objects.get(0).getValue("id")).intValue();
    }

    @Override
    public void disconnect()
    {
        DELTAKER_FUNKSJON_ID = 0;
        DELTAKER_KATEGORI_ID = 0;
    }

    @Override
    public String getDescription()
    {
        return null;
    }
}
