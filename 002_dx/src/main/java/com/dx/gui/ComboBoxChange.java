/*
 * Tracks whether a combo box's selection differs from a remembered baseline: clearChanges stores
 * the current selection as the baseline, isChanged compares against it, and every action event
 * from the box notifies change listeners.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * AbstractChange for JComboBox
 * 
 */
public class ComboBoxChange extends AbstractChange implements ActionListener 
{
   private Object origValue;
   private JComboBox comboBox;

   
   public ComboBoxChange(JComboBox comboBox)
   {
      this(comboBox, null);
   }

   public ComboBoxChange(JComboBox comboBox, ChangeListener changeListener) 
   {
      this.comboBox = comboBox;

      if (changeListener != null) 
         addChangeListener(changeListener);

      comboBox.addActionListener(this);
   }

   public boolean isChanged()
   {
      Object value = comboBox.getSelectedItem();

      // Changed when exactly one side is null or both are non-null and unequal; before any
      // clearChanges the baseline is null, so any selection counts as changed.
      return ((origValue != null && value == null) || (origValue == null && value != null) || (origValue != null && value != null && !origValue.equals(value)));
   }
   
   
   public void clearChanges()
   {
      origValue = comboBox.getSelectedItem();
      fireChange();
   }

   
   public void actionPerformed(ActionEvent e) 
   {
      fireChange();
   }

}
