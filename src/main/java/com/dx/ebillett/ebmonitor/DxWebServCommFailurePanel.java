/*
 * Lists, in red on black, the active partners whose remote call fails with an IOException. The
 * constructor starts one background scan through Model.load. The scan reads partners with IDs from
 * 100 to 999 and calls each one that has an IP. It gathers the failures into its own list, then
 * swaps them into the model on the event dispatch thread. Nothing in this file calls load again,
 * so the panel shows the result of that single scan.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.ExceptionHandler;
import com.dx.db.DataObject;
import com.dx.ebillett.DXRemote;
import com.dx.ebillett.models.Partner;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class DxWebServCommFailurePanel extends JPanel
{
  private Model model = new Model();

  public DxWebServCommFailurePanel()
  {
    super(new BorderLayout());
    setBorder(new EmptyBorder(3, 2, 3, 3));
    JList list = new JList(model);
    list.setOpaque(true);
    list.setBackground(Color.black);
    list.setForeground(Color.red);
    // Only this single scan is started, so later failures or recoveries do not appear until the
    // panel is built again.
    model.load();
    add(list, BorderLayout.CENTER);
    list.setBorder(new BevelBorder(BevelBorder.LOWERED));
  }

  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(345, 200);
  }

  private class Model extends AbstractListModel
  {
    /**
     * Changed only inside the invokeLater block, on the same thread where JList reads it through
     * getSize and getElementAt.
     */
    private ArrayList<Partner> data = new ArrayList<Partner>();

    public int getSize()
    {
      return data.size();
    }

    public Object getElementAt(int index)
    {
      return data.get(index);
    }

    public void load()
    {
      new Thread(
          new Runnable()
          {
            public void run()
            {
              try
              {
                List<Partner> partners = DataObject.load(Partner.class, "select * from ixpartner where partner_id > 99 and partner_id < 1000 and ikke_aktiv = 0 and ebillett > 0");
                // Built on the scan thread and handed over whole; being final lets the
                // event-thread runnable capture it.
                final ArrayList<Partner> failures = new ArrayList<Partner>();
                for (int i = 0; i < partners.size(); i++)
                {
                  Partner partner = partners.get(i);
                  // Partners without an IP are not called and never count as failures.
                  if (partner.getIp() != null)
                  {
                    try
                    {
                      // Partners are called one after another on this thread, so the scan takes as
                      // long as all the calls together.
                      RemoteHttpProxy.getInstance(DXRemote.class).callDxFunction(partner.getPartnerID(), "fhl", true, 10);
                    }
                    catch (Exception e)
                    {
                      // Only IO failures (the server's exception, passed on as thrown) count as
                      // communication failures; any other exception aborts the whole scan and goes
                      // to ExceptionHandler, showing nothing.
                      if (e instanceof IOException)
                        failures.add(partner);
                      else
                        throw e;
                    }
                  }
                }
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                      public void run()
                      {
                        // The old rows are removed and the new ones added with inclusive index
                        // ranges; e.g. 3 old rows fire removal of 0..2, and an empty list fires
                        // nothing.
                        int size = data.size();
                        if (size > 0)
                        {
                          data.clear();
                          fireIntervalRemoved(Model.this, 0, size - 1);
                        }
                        data.addAll(failures);
                        if (data.size() > 0)
                          fireIntervalAdded(Model.this, 0, data.size() - 1);
                      }
                    }
                );
              }
              catch (Exception e)
              {
                // Database errors and non-IO call failures land here and leave the list unchanged.
                ExceptionHandler.handle(e);
              }
            }
          }
      ).start();
    }
  }
}
