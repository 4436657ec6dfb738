/*
 * Supplies the common framework with this application's name, executable, directory, patch flag,
 * window title and login rule. The title and login check read the partner and access token from
 * the Connection singleton, so they can only be called after login data is present.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.CashRegister;

public class EbillettApplicationValues extends ApplicationValues {
    private String applicationName;
    private String executable;

    public EbillettApplicationValues(String applicationName, String executable) {
        this.applicationName = applicationName;
        this.executable = executable;
    }

    public String getExecutable() {
        return executable;
    }

    public boolean shouldPatch() {
        return true;
    }

    public String getTitle() {
        CashRegister cashRegister = CashRegisterManager.getInstance().getCashRegister();

        // The title is built as name, partner description, user name, then cash register name, for
        // example "eBillett - P - U - R"; with no register it ends in " - Ingen kasse".
        return String.format("%s - %s - %s%s", applicationName,
                Connection.getInstance().getPartner().getPartnerDescription(),
                Connection.getInstance().getAccessToken().getUsername(),
                (cashRegister != null ? " - " + cashRegister.getName() : " - Ingen kasse"));
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationDirectory() {
        return "ebillett";
    }

    public boolean canLogin() {
        // Login is allowed only when the access token reports isEbillett.
        return Connection.getInstance().getAccessToken().isEbillett();
    }
}
