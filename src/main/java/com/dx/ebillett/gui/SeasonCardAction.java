/*
 * A GenericAction subclass whose action handler has an empty body, so firing it does no work.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SeasonCardAction extends GenericAction {
    public void actionPerformed(ActionEvent e) {
    }
}
