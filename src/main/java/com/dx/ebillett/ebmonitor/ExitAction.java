/*
 * Action named exit, created with control X as its key, that ends the JVM with status 0.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ExitAction extends GenericAction
{
  public ExitAction()
  {
    super("exit", "exit", null, "control X");
  }

  public void actionPerformed(ActionEvent e)
  {
    System.exit(0);
  }
}
