/*
 * Film title loaded from ixtitles joined with ixfilmbyra, also shown as a calendar event with a
 * fixed length of 150 and the title as its text. isChanged and update cover the same five
 * descriptive fields and leave id unchanged.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.gui.CalendarEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Klasse som inneholder informasjon om en tittel.
 */
public class Movie
    extends DataObject
    implements CalendarEvent
{
    private long id;
    private String title;
    private String byraaID;
    private String byraa;
    private String filmNr;
    private String sensur;

    public Movie()
    {
    }

    protected void loadData(ResultSet result) throws SQLException
    {
        // The key comes from row_id. navn belongs to the joined ixfilmbyra table, and because the
        // join is a left join, byraa is null for titles without a matching bureau row.
        id = result.getLong("row_id");
        title = result.getString("tittel");
        byraaID = result.getString("id_byraa");
        byraa = result.getString("navn");
        filmNr = result.getString("filmnummer");
        sensur = result.getString("sensur");
    }

    public boolean isChanged(DataObject object)
    {
        // Throws ClassCastException if given anything but a Movie.
        Movie that = (Movie) object;
        return isChanged(new Object[] {title, byraa, byraaID, filmNr, sensur}, new Object[] {that.title, that.byraa, that.byraaID, that.filmNr, that.sensur});
    }

    public void update(DataObject object)
    {
        Movie that = (Movie) object;
        this.title = that.title;
        byraaID = that.byraaID;
        byraa = that.byraa;
        filmNr = that.filmNr;
        sensur = that.sensur;
    }

    public List<Movie> load() throws DatabaseException
    {
        // Both load variants run the same query sorted by tittel; the second also passes the
        // container to DataObject.load.
        return DataObject.load(Movie.class, "select * from ixtitles left join ixfilmbyra on ixtitles.id_byraa = ixfilmbyra.byra_id order by tittel");
    }

    public List<Movie> load(DataObjectContainer container) throws DatabaseException
    {
        return DataObject.load(Movie.class, container, "select * from ixtitles left join ixfilmbyra on ixtitles.id_byraa = ixfilmbyra.byra_id order by tittel");
    }

    public String getTitle()
    {
        return title;
    }

    public String getByraaID()
    {
        return byraaID;
    }

    public String getByraa()
    {
        return byraa;
    }

    public String getFilmNr()
    {
        return filmNr;
    }

    public String getSensur()
    {
        return sensur;
    }

    public int getDuration()
    {
        return 150;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses instanceof rather than a class check, so a subclass instance with the same id
        // compares equal.
        if (!(o instanceof Movie))
        {
            return false;
        }

        Movie movie = (Movie) o;

        if (id != movie.id)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        return (int) (id ^ (id >>> 32));
    }

    public int getEventDuration()
    {
        return getDuration();
    }

    public String getEventDescription()
    {
        return getTitle();
    }
}
