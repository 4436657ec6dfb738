/*
 * Swing action whose name and tooltip come from `app`. It launches a new eBillett instance through
 * the macOS `open` command, passing `app` as the program argument.
 */
package com.dx.ebillett.mac;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.IOUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class StartMacAppAction extends GenericAction {

    private String app;


    public StartMacAppAction(String app) {
        super("Åpne " + app, String.format("Åpner %s", app));
        this.app = app;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // `-n` starts a fresh instance even if one is already running, and the words after
            // `--args` reach that instance's `main`.
            IOUtil.exec("open -n -a eBillett --args " + app);
        }
        catch (IOException e1) {
            ExceptionHandler.handle(e1);
        }
    }
}
