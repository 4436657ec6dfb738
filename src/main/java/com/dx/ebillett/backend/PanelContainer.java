/*
 * Declares three result codes and a callback receiving an action's source and result.
 */
package com.dx.ebillett.backend;

public interface PanelContainer {

    public static final int YES = 0;
    public static final int CANCEL = 1;
    public static final int NO = 2;

    void actionPerformed(Object source, int result);

}
