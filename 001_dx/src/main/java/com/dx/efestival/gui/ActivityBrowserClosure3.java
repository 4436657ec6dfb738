package com.dx.efestival.gui;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ActivityBrowserClosure3 implements ChangeListener {
    final JSlider slider;
    final ActivityBrowser activityBrowser;

    ActivityBrowserClosure3(ActivityBrowser activityBrowser, JSlider slider) {
        this.activityBrowser = activityBrowser;
        this.slider = slider;
    }

    /**
     * Each slider movement applies its current value directly as the tree's zoom level.
     */
    public void stateChanged(ChangeEvent e) {
        activityBrowser.activityTree.setZoomLevel(slider.getValue());
    }
}
