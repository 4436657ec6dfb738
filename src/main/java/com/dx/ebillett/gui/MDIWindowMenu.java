/*
 * Keeps a menu that lists the desktop's internal frames. On construction it registers with the
 * desktop pane, adds one item for each frame added and drops that item when the frame is removed.
 * Choosing an item brings its frame forward. A map links each event's component to its item so
 * that removal can find it.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Logger;
import com.dx.gui.DXMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

public class MDIWindowMenu extends DXMenu implements DXDesktopPaneListener {

  /**
   * Keyed by the event's component rather than the frame, so add and remove events must report the
   * same component. A second add for the same component replaces the mapping but leaves the
   * earlier item in the menu.
   */
  private HashMap<Component, JMenuItem> map;

  /**
   * MainFrame.setDesktopPane must already have been given a DXDesktopPane, otherwise registering
   * the listener fails.
   */
  public MDIWindowMenu() {
    super("Vinduer");
    map = new HashMap<Component, JMenuItem>();
    ((DXDesktopPane) MainFrame.getDesktopPane()).addDesktopListener(this);
  }

  @Override
  public void internalFrameAdded(DXDesktopEvent e) {
    Logger.log(Logger.LogType.DEBUG, "internal frame %s added\n", e.getInternalFrame().getTitle());
    DisplayAction action = new DisplayAction(e.getInternalFrame());
    JMenuItem menuItem = add(action);
    map.put(e.getComp(), menuItem);
  }

  @Override
  public void internalFrameRemoved(DXDesktopEvent e) {
    Logger.log(Logger.LogType.DEBUG, "internal frame %s removed\n", e.getInternalFrame().getTitle());
    JMenuItem menuItem = map.remove(e.getComp());
    // A removal with no matching item, for example a second remove for the same component, is only
    // logged and the menu is left unchanged.
    if(menuItem != null) {
      remove(menuItem);
    }  else {
      Logger.log(Logger.LogType.DEBUG, "Unable to find internal frame %s\n", e.getInternalFrame().getTitle());
    }
  }

  private class DisplayAction extends GenericAction {

    private JInternalFrame internalFrame;

    private DisplayAction(JInternalFrame internalFrame) {
      super(internalFrame.getTitle());
      this.internalFrame = internalFrame;
    }

    @Override public void actionPerformed(ActionEvent e) {
      // An iconified frame is restored by deiconifying this frame only.
      if(internalFrame.isIcon()) {
        try {
          internalFrame.setIcon(false);
        } catch(PropertyVetoException ex) {
          Logger.log(Logger.LogType.DEBUG, "Unable to restore internal frame %s\n", internalFrame.getTitle());
        }
      } else {
        MainFrame.getDesktopPane().getDesktopManager().activateFrame(internalFrame);
      }
    }
  }
}
