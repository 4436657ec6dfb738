/*
 * Action that opens the basic information browser in a new 640x480 internal frame each time it
 * fires.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

public class OpenBasicInfoAction extends GenericAction
{
  public OpenBasicInfoAction()
  {
    super("Grunnopplysninger", "Oppdatere grunnopplysninger");
  }

  public void actionPerformed(ActionEvent e)
  {
    new DXInternalFrame("Grunnopplysninger", new BasicInfoBrowser()).display(640, 480);
  }
}
