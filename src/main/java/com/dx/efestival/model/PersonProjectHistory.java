/*
 * Represents one line of a person's work history. Each line combines an order (project), an
 * optional show, an activity and the function the person held in it. Rows come from the SQL below
 * and are never edited: isChanged is always false, and update does nothing. Identity combines all
 * four ids.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonProjectHistory extends DataObject
{
    /**
     * The query has one ? for the person id and a %s slot that must be filled by string formatting
     * before it runs. Text put there ends up inside the WHERE clause, right before the ORDER BY.
     * ixshow is left-joined, so an activity without a show still matches through
     * aktivitet.ordre_id.
     */
    public static final String SQL =
    "select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, " +
    "ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn " +
    "from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, " +
    "aktivitet_person, funksjon " +
    "where " +
    "(aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and " +
    "aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? " +
    "and aktivitet_person.funksjon_id = funksjon.id %s " +
    "order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id";

    private String projectName;
    private String showName;
    private String activityName;
    private String functionName;
    private long projectID;
    private long showID;
    private long activityID;
    private long functionID;

    protected void loadData( ResultSet result ) throws SQLException
    {
        projectName = result.getString( "ordre_navn" );
        showName = result.getString( "tittel" );
        activityName = result.getString( "aktivitet_navn" );
        functionName = result.getString( "funksjon_navn" );

        projectID = result.getLong( "ordre_id" );
        // When there is no show, frs_id is NULL and getLong returns 0, so showID 0 means "no show"
        // and showName is then null.
        showID = result.getLong( "frs_id" );
        activityID = result.getLong( "aktivitet_id" );
        functionID = result.getLong( "funksjon_id" );
    }

    public boolean isChanged( DataObject object )
    {
        return false;
    }

    public void update( DataObject object )
    {
    }

    public long getProjectID()
    {
        return projectID;
    }

    public long getShowID()
    {
        return showID;
    }

    public long getActivityID()
    {
        return activityID;
    }

    public long getFunctionID()
    {
        return functionID;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getActivityName()
    {
        return activityName;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    /**
     * All four ids must match. The same activity under two functions gives two distinct entries.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        PersonProjectHistory that = (PersonProjectHistory) o;

        if( activityID != that.activityID ) return false;
        if( functionID != that.functionID ) return false;
        if( projectID != that.projectID ) return false;
        if( showID != that.showID ) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (int) ( projectID ^ (projectID >>> 32) );
        result = 31 * result + (int) ( showID ^ (showID >>> 32) );
        result = 31 * result + (int) ( activityID ^ (activityID >>> 32) );
        result = 31 * result + (int) ( functionID ^ (functionID >>> 32) );
        return result;
    }
}
