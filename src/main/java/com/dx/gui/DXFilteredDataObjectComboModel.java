/*
 * Adds to DXDataObjectComboModel a filtered data list and a TableSearchFilter list, both starting
 * empty.
 */
package com.dx.gui;

import java.util.ArrayList;

public class DXFilteredDataObjectComboModel extends DXDataObjectComboModel {
    private ArrayList filteredData = new ArrayList();
    private ArrayList<TableSearchFilter> filters = new ArrayList();
}
