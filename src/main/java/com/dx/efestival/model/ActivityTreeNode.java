/*
 * Contract for nodes of an activity tree: display name and icon, a time span and a parent link;
 * the integer constants are lifecycle state values.
 */
package com.dx.efestival.model;

import java.util.Date;

public interface ActivityTreeNode {
    public static final int NEW = 1;
    public static final int CURRENT = 2;
    public static final int UNSAVED = 3;
    public static final int DELETED = 4;

    public String getTreeName();
    public String getTreeIconName();
    public Date getStartDateTime();
    public Date getEndDateTime();
    public void setParent(ActivityTreeNode p);
    public ActivityTreeNode getParent();
}
