package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

/**
 * Opens a new activity browser (the project tree with shows, activities and transport).
 */
public class ActivityBrowserAction extends GenericAction {

    /**
     * Each call opens a separate browser window at 1024 by 768.
     */
    public ActivityBrowserAction() {
        super("Aktiviteter", "Vis aktiviteter og arrangement", ImageLoader.loadImageIcon("icons", "clock.png"));
    }

    public void actionPerformed(ActionEvent e) {
        new ActivityBrowser().display(1024, 768, true);
    }
}
