/*
 * List selection model whose change events can be switched off. While disabled, registered
 * listeners are skipped and only the given table receives the event, through its valueChanged.
 */
package com.dx.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * DefaultListSelectionModel whose selection change events can be
 * included or excluded.
 *
 */
public class ControlableSelectionModel extends DefaultListSelectionModel
{
   private boolean fireSelectionChange;
   private JTable table;

   public ControlableSelectionModel(JTable table)
   {
      super();
      
      fireSelectionChange = true;
      
      this.table = table;
   }
   
   public void setFireSelectionChange(boolean b)
   {
      fireSelectionChange = b;
   }
   
   /**
    * With events on, notification goes through the normal listener list; with events off, only the
    * table updates, so other listeners miss the change.
    */
   protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
   {
      if (fireSelectionChange)
         super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
      else
         table.valueChanged(new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting));
   }
}
