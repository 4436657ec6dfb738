/*
 * Loads the current partner's active users whose authorisation level is at most FESTIVAL, ordered
 * by username. Each user is exposed as a ten-column row whose values come from the user and its
 * SecuritySettings flags.
 */
package com.dx.efestival.security;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.efestival.gui.StandardDataobjectTableModel;

public class UserSecurityTableModel extends StandardDataobjectTableModel<User>
{
    public UserSecurityTableModel() throws DatabaseException
    {
        // The two values fill the ? placeholders in order, partner ID first and then the level
        // ceiling; a null inaktiv counts as active.
        super(User.class,
                "select * from ixusers where p_id = ? and " +
                        "(inaktiv is false or inaktiv is null) and auth_level <= ? order by username",
                Connection.getInstance().getPartner().getPartnerID(),
                AuthorisationLevels.FESTIVAL );
    }

    @Override
    public int getColumnCount()
    {
        return 10;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        final User user = get( rowIndex );
        final SecuritySettings securitySettings = user.getSecuritySettings();
        switch ( columnIndex )
        {
            case 0:
                return user.getBrukerNavn();
            case 1:
                return user.getFirstName();
            case 2:
                return user.getLastName();
            case 3:
                // True if either the user's authorisation level is ADMIN or the ADMIN bit is set,
                // so this column can show checked while the bit is clear.
                return user.getAuthorization() == AuthorisationLevels.ADMIN || securitySettings.isAdmin();
            case 4:
                return user.isEbillett();
            case 5:
                return securitySettings.isBooking();
            case 6:
                return securitySettings.isArtist();
            case 7:
                return securitySettings.isArtistHost();
            case 8:
                return securitySettings.isTransport();
            // Column 9, and any index outside 0 to 8, falls through to the team leader flag.
            default:
                return securitySettings.isTeamLeader();
        }
    }
}
