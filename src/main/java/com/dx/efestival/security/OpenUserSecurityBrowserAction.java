/*
 * Opens the user security browser in an internal frame when the action fires, building it on a new
 * thread started for each invocation. A DatabaseException from building the browser goes to
 * MainFrame.showError instead of propagating.
 */
package com.dx.efestival.security;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class OpenUserSecurityBrowserAction extends GenericAction
{
    public OpenUserSecurityBrowserAction()
    {
        super( "Brukere", "Brukere" );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Building the browser queries the database, so it runs on this thread rather than on the
        // caller's.
        new Thread( new Runnable() {
            @Override
            public void run()
            {
                try
                {
                   final DXInternalFrame f = new DXInternalFrame( "Brukere", new UserSecurityBrowser() );
                    f.display( 600, 400 );
                }
                catch ( DatabaseException e )
                {
                    // Only DatabaseException is caught here; any other exception ends the thread.
                    MainFrame.showError( e );
                }
            }
        } ).start();
    }
}
