package com.dx.efestival.gui;

import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivityBrowserClosure2 implements ActionListener {
    final ActivityBrowser activityBrowser;

    ActivityBrowserClosure2(ActivityBrowser activityBrowser) {
        this.activityBrowser = activityBrowser;
    }

    public void actionPerformed(ActionEvent e) {
        // The model type is set first, so the reload below uses the newly chosen type.
        activityBrowser.activityModel.setModelType(activityBrowser.selectModelTypeCombo.getSelectedType());
        (new Thread(new Runnable(){
            public void run() {
                activityBrowser.activityModel.projectChanged(ProjectSelectionManager.getInstance().getOrdre());
            }
        })).start();
    }
}
