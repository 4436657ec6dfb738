/*
 * Action that opens the resource browser in a 712 by 600 internal frame. The browser is built and
 * shown on a new thread rather than the event thread, and any exception raised while constructing
 * or displaying it is reported through MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ResourceBrowserAction extends GenericAction
{
    public ResourceBrowserAction()
    {
        super("Ressurser", "Håndtere ressurser");
    }

    public void actionPerformed(ActionEvent e)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    new DXInternalFrame("Ressurser", new ResourceBrowser()).display(712, 600);
                }
                catch (Exception ex)
                {
                    MainFrame.showError(ex);
                }
            }
        }).start();
    }
}
