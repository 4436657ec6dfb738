/*
 * Creates a catering activity ('bespisning') for the current partner. If no order is set yet, it
 * attaches the activity to the order of the currently selected project.
 */
package com.dx.efestival.model;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;

public class FoodActivity extends Activity
{
    public void create( Object... params ) throws DatabaseException
    {
        // ordreId is filled before the insert so the row always carries an order. An order already
        // set on this object is kept.
        if( ordreId == null )
            ordreId = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();

        // The value returned by Database.execute for the insert becomes this activity's id.
        id = Database.execute( "INSERT INTO aktivitet (partner_id, ordre_id, type) VALUES (?, ?, 'bespisning')", Connection.getInstance().getPartner().getPartnerID(), ordreId );
    }

    public String getTreeIconName()
    {
        return "bug.png";
    }
}
