/*
 * Table model for the current partner's teams, with a name column and a team-leader column. Its
 * rows load on a background thread started in the constructor. A table built from it may therefore
 * show no rows at first.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Team;
import com.dx.gui.ColumnModelCreator;

public class TeamTableModel extends StandardDataobjectTableModel<Team> implements ColumnModelCreator {


    public TeamTableModel() {

        // The constructor returns before loading finishes. A DatabaseException is reported through
        // GuiUtil.showError on that worker thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The left join keeps teams that have no leader. The person's first and last
                    // name columns come back with each team row.
                    loadData(Team.class, "select team.*, person.fornavn, person.etternavn from team left join person on team.teamleder_id = person.id where team.partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Team team = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return team.getName();
            default:
                // Every column other than 0 returns the team leader, although getHeaderValue gives
                // a header only for columns 0 and 1.
                return team.getTeamLeader();
        }
    }


    public int getPrefferedWith(int column) {
        return 200;
    }


    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "Navn";
            case 1:
                return "Teamleder";
            default:
                return null;
        }
    }




}
