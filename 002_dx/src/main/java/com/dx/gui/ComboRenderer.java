package com.dx.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComboBoxUI;

/**
 * <code>JComboBox</code> that can be used for custom rendering of table cells.
 * <p>
 * Use setValue(Object) to update the value to be painted.  Any changes to the renderer
 * should be done before setting the value. 
 * 
 */
public class ComboRenderer extends JComboBox
{
   private Model model;
   
   public ComboRenderer()
   {
      super();
      
      model = new Model();
      setModel(model);
   }
   
   public void setUI(ComboBoxUI ui)
   {
      super.setUI(ui);
      
      // Drops the border of any button child (the arrow button) so the rendered cell shows no
      // extra frame.
      for (int i = 0; i < getComponentCount(); i++)
      {
         Component c = getComponent(i);

         if (c instanceof AbstractButton)
         {
            ((AbstractButton)c).setBorder(new EmptyBorder(0, 0, 0, 0));
         }
      }
   }
   
   /**
    * The button is skipped so that only the non-button children (the editor/display area) take the
    * cell background.
    */
   public void setBackground(Color bg)
   {
      super.setBackground(bg);

      for (int i = 0; i < getComponentCount(); i++)
      {
         Component c = getComponent(i);

         if (!(c instanceof AbstractButton))
         {
            c.setBackground(bg);
         }
      }
   }

   public void setValue(Object value)
   {
      model.setValue(value);
   }
      
   /**
    * Empty model that only contains a value for rendering.
    *
    */
   private class Model extends AbstractListModel implements ComboBoxModel
   {
      private Object value;
      
      public void setValue(Object value)
      {
         this.value = value;
         // Index range 0 to 0 covers the single element, prompting the combo to repaint the new
         // value.
         fireContentsChanged(this, 0, 0);
      }

      /**
       * Always exactly one row, so the popup can never list other choices.
       */
      public int getSize()
      {
         return 1;
      }

      public Object getElementAt(int index)
      {
         // Null renders as an empty string rather than "null".
         return value == null ? "" : value.toString();
      }
      
      /**
       * Selection cannot change; the shown value only comes from setValue.
       */
      public void setSelectedItem(Object item)
      {
         // ignored
      }

      public Object getSelectedItem()
      {
         return value;
      }
   }
}
