/*
 * Action that opens the resource group browser in a 600 by 400 internal frame. Construction and
 * display run on a fresh background thread so the event thread does not wait for them, and any
 * exception raised there is shown through MainFrame.showError.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

public class ResourceGroupBrowserAction extends GenericAction
{
    public ResourceGroupBrowserAction()
    {
        super("Ressursgrupper", "Håndtere ressursgrupper");
    }

    public void actionPerformed(ActionEvent e)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    new DXInternalFrame("Ressursgrupper", new ResourceGroupBrowser()).display(600, 400);
                }
                catch (Exception ex)
                {
                    MainFrame.showError(ex);
                }
            }
        }).start();
    }
}
