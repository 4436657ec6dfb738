/*
 * Combo box model over five fixed room-type labels. It converts between RoomType values and list
 * positions through the combo box it was given. The label order must match the index mapping used
 * in select and get.
 */
package com.dx.efestival.booking;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class TypeModel extends AbstractListModel implements ComboBoxModel {
    private Object selected;
    private List<String> types = Arrays.asList("Enkeltrom", "Dobbeltrom", "Familie", "Suite", "Sal");
    private JComboBox cmbType;


    public TypeModel(JComboBox cmbTpe) {
        this.cmbType = cmbTpe;
    }

    /**
     * Only stores the item and notifies no listeners.
     */
    @Override
    public void setSelectedItem(Object anItem) {
        selected = anItem;

    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return types.size();
    }

    @Override
    public Object getElementAt(int index) {
        return types.get(index);
    }

    /**
     * Maps each RoomType to its label position, with enkel at 0 and sal at 4, and selects that
     * index on the combo box.
     */
    public void select(RoomType type) {
        int index = 0;
        switch (type) {
            case dobbel:
                index = 1;
                break;
            case enkel:
                index = 0;
                break;
            case familie:
                index = 2;
                break;
            case suite:
                index = 3;
                break;
            case sal:
                index = 4;
                break;
        }
        cmbType.setSelectedIndex(index);
    }

    /**
     * Any index other than 0 to 3 gives sal. This includes -1 when nothing is selected.
     */
    public RoomType get() {
        int index = cmbType.getSelectedIndex();
        switch (index) {
            case 0:
                return RoomType.enkel;
            case 1:
                return RoomType.dobbel;
            case 2:
                return RoomType.familie;
            case 3:
                return RoomType.suite;
            default:
                return RoomType.sal;
        }
    }
}
