/*
 * Team browser that pairs a team editor with a team table model.
 */
package com.dx.efestival.gui;

import com.dx.efestival.model.Team;

public class TeamBrowser extends ReferenceDataBrowser<Team> {

    public TeamBrowser() {
        super(Team.class, new TeamEditor(), new TeamTableModel());
    }
}
