/*
 * Action whose name and description both carry the application name; firing it opens the about
 * dialog.
 */
package com.dx.ebillett;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class AboutAction extends GenericAction {

    public AboutAction() {

        super(String.format("Om %s", ApplicationValues.getInstance().getApplicationName()), String.format("Om %s", ApplicationValues.getInstance().getApplicationName()));
    }

    public void actionPerformed(ActionEvent e) {

        // The dialog shows itself from its constructor, so no reference is kept.
        new AboutDialog();
    }
}
