/*
 * Supplies fixed client settings to Connection: the executable and name given at construction,
 * patching and login switched on, and the directory name "topptur". getTitle builds the window
 * title from the name, the partner description and the current show title.
 */
package com.dx.topptur;

import com.dx.common.ApplicationValues;
import com.dx.ebillett.connection.Connection;

import java.util.GregorianCalendar;

public class TopTourApplicationValues extends ApplicationValues
{
    private String executable;
    private String applicationName;
    private GregorianCalendar cal = new GregorianCalendar();

    public TopTourApplicationValues(String executable, String applicationTitle)
    {
        this.executable = executable;
        this.applicationName = applicationTitle;
    }

    @Override
    public String getExecutable()
    {
        return executable;
    }

    @Override
    public boolean shouldPatch()
    {
        return true;
    }

    @Override
    public String getTitle()
    {
        String title = TopTourShowManager.getInstance().getTitle();
        
        // Example: name Topptur, partner description A and show title B give "Topptur - A - B"; a
        // null show title drops the last part, giving "Topptur - A".
        return String.format("%s - %s%s", applicationName, Connection.getInstance().getPartner().getPartnerDescription(), title != null ? " - " + title : "");
    }

    @Override
    public String getApplicationName()
    {
        return applicationName;
    }

    @Override
    public boolean canLogin()
    {
        return true;
    }

    @Override
    public String getApplicationDirectory()
    {
        return "topptur";
    }
}
