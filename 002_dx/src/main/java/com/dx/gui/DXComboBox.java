/*
 * Combo box that wraps whatever model it is given in an inner model with an extra null entry at
 * index 0, so the list always offers an empty choice ahead of the real items. The inner model
 * delegates reads and selection to the real model and re-fires its list events shifted by one.
 * DXComboRenderer draws the labels for that extra row and for an empty selection, reading the name
 * kept here and the real model.
 */
package com.dx.gui;

import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DXComboBox extends JComboBox {
	/**
	 * Model supplied by the caller. The inner Model reads everything from it.
	 */
	private ComboBoxModel realModel;

	   private String name;

   /**
    * Every JComboBox constructor passes its model through the overridden setModel, so each
    * constructor gets the wrapping.
    */
   public DXComboBox(ComboBoxModel aModel) {
        super(aModel);
       setRenderer(new DXComboRenderer(this));
    }

    public DXComboBox(Object[] items) {
        super(items);
        setRenderer(new DXComboRenderer(this));
    }

    public DXComboBox(Vector<?> items) {
        super(items);
        setRenderer(new DXComboRenderer(this));
    }

    public DXComboBox() {
        setRenderer(new DXComboRenderer(this));
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    ComboBoxModel getRealModel() {
        return realModel;
    }

    @Override
    public void setModel(ComboBoxModel realModel) {
		this.realModel = realModel;
        if (realModel instanceof DXComboModel) {
            name = ((DXComboModel) realModel).getComboName();
        }

       if (realModel != null) {
    	    Model model = new Model();
    	    super.setModel(model);
           // The wrapper listens to the real model so that its changes reach the combo box, with
           // each index offset by one.
           realModel.addListDataListener(model);
       } else {
		   super.setModel(null);
       }
    }

    public void clearSelection() {
        setSelectedIndex(-1);
        setSelectedItem(null);
    }

    private class Model extends AbstractListModel implements ComboBoxModel, ListDataListener {
        /**
         * Three real items give four rows, and row 0 is null.
         */
        public int getSize() {
            return realModel.getSize() + 1;
        }

        public Object getElementAt(int index) {
            if (index == 0) return null;
            return realModel.getElementAt(index - 1);
        }

        public void setSelectedItem(Object anItem) {
            realModel.setSelectedItem(anItem);
        }

        public Object getSelectedItem() {
            if (realModel != null) return realModel.getSelectedItem();
            else return null;
        }

        public void intervalAdded(ListDataEvent e) {
            // A real item added at index 0 is reported at index 1, after the null row.
            fireIntervalAdded(this, e.getIndex0() + 1, e.getIndex1() + 1);
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0() + 1, e.getIndex1() + 1);
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0() + 1, e.getIndex1() + 1);
        }
    }


}
