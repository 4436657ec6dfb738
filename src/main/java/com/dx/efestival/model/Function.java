/*
 * Maps one row of the funksjon table, optionally with column names carrying a prefix, so it can be
 * read out of a wider joined row. Rows are created, edited, saved, deleted and duplicated through
 * Database.execute. Identity rests only on id. copyToDefault syncs a person's function links
 * between one project and the default set kept under ordre_id 0.
 */
package com.dx.efestival.model;

import com.dx.common.Logger;
import com.dx.db.Change;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.List;

public class Function extends DataObject
{
    /**
     * Row id. For a new object it is set by create, and it drives equals, hashCode, save and
     * delete.
     */
    private long id;
    private String name;
    private String description;
    private String note;
    /**
     * Holds -1 when the database column is NULL; save turns -1 back into NULL.
     */
    private long accreditationGroup;
    private boolean mustHave;
    /**
     * Prepended to every column name in loadData, e.g. "funk_" reads funk_navn instead of navn.
     */
    private String prefix;
    /**
     * True only when the synlig column holds the text "web"; save writes "web" or NULL.
     */
    private boolean egenregistreres;
    private boolean egenregistreresKategori;
    private Long standardFunctionId;
    private boolean inaktiv;

    /**
     * An empty prefix reads the plain funksjon column names.
     */
    public Function()
    {
        this( "" );
    }

    public Function( String pre )
    {
        prefix = pre;
    }

    protected void loadData( ResultSet result ) throws SQLException
    {
        id = result.getLong( prefix + "id");
        name = result.getString( prefix + "navn");
        description = result.getString( prefix + "beskrivelse");
        note = result.getString( prefix + "merknad");
        // getObject is checked first because getLong returns 0 for SQL NULL, which could not be
        // told apart from a real id 0. NULL therefore maps to -1.
        accreditationGroup = result.getObject( prefix + "akkrediterings_gruppe_id" ) == null ? -1 : result.getLong( prefix + "akkrediterings_gruppe_id" );
        mustHave = result.getBoolean( prefix + "absolutt_krav" );
        // A NULL column and any text other than "web" both give false.
        egenregistreres = result.getObject( prefix + "synlig" ) != null && result.getString( prefix + "synlig" ).equals( "web" );
        egenregistreresKategori = result.getObject( prefix + "synlig_kategori" ) != null && result.getString( prefix + "synlig_kategori" ).equals( "web" );
        // SQL NULL is kept as null, as is setStandardFunction(null).
        standardFunctionId = result.getObject( prefix + "standard_funksjon_id" ) == null ? null : result.getLong( prefix + "standard_funksjon_id" );
        inaktiv = result.getBoolean( prefix + "inaktiv" );
    }

    public boolean mustHave()
    {
        return mustHave;
    }

    public void setStandardFunction( StandardFunction function )
    {
        if( function == null )
            standardFunctionId = null;
        else
            standardFunctionId = function.getId();
    }

    public Long getStandardFunctionId()
    {
        return standardFunctionId;
    }

    public void setMustHave( boolean mustHave )
    {
        this.mustHave = mustHave;
    }

    public boolean isEgenregistreres()
    {
        return egenregistreres;
    }

    public void setEgenregistreres( boolean egenregistreres )
    {
        this.egenregistreres = egenregistreres;
    }

    public boolean isEgenregistreresKategori()
    {
        return egenregistreresKategori;
    }

    public void setEgenregistreresKategori( boolean egenregistreresKategori )
    {
        this.egenregistreresKategori = egenregistreresKategori;
    }

    public long getAccreditationGroup()
    {
        return accreditationGroup;
    }

    public void setAccreditationGroup( long accreditationGroup )
    {
        this.accreditationGroup = accreditationGroup;
    }

    /**
     * The compared fields match the ones that update copies. accreditationGroup and id are in
     * neither list.
     */
    public boolean isChanged( DataObject object )
    {
        Function that = (Function) object;
        return isChanged(
            new Object[] {      name, description, note, standardFunctionId, inaktiv, egenregistreres, egenregistreresKategori, mustHave },
            new Object[] { that.name, that.description, that.note, that.standardFunctionId, that.inaktiv, that.egenregistreres, that.egenregistreresKategori, that.mustHave } );
    }

    public void update( DataObject object )
    {
        Function that = (Function) object;
        name = that.name;
        description = that.description;
        note = that.note;
        standardFunctionId = that.standardFunctionId;
        inaktiv = that.inaktiv;
        mustHave = that.mustHave;
        egenregistreres = that.egenregistreres;
        egenregistreresKategori = that.egenregistreresKategori;
    }

    /**
     * Reads the person's functions for the given order and for order 0, then hands both lists to
     * Change with the order-0 list first. Each function in change.removed is deleted from the
     * person's order-0 links, and each one in change.added is inserted there with ordre_id 0.
     * Every statement runs on its own.
     */
    public static void copyToDefault( Person person, Ordre ordre ) throws DatabaseException
    {
        List<Function> projectFunctions = load( Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.ordre_id = ? and person_funksjon.funksjon_id = funksjon.id", person.getId(), ordre.getOrdreID() );
        List<Function> functions = load( Function.class, "select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.ordre_id = 0 and person_funksjon.funksjon_id = funksjon.id", person.getId() );

        Change change = new Change<Function>( functions, projectFunctions );
        for( int i=0; i < change.removed.size(); i++ )
        {
            Function function = (Function) change.removed.get(i);
            Database.execute( "delete from person_funksjon where person_id = ? and ordre_id = 0 and funksjon_id = ?", person.getId(), function.getId() );
            Logger.log( Logger.LogType.DEBUG, "Fjerner %s", function.getName() );
        }
        for( int i=0; i < change.added.size(); i++ )
        {
            Function function = (Function) change.added.get(i);
            Database.execute( "insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,0)", person.getId(), function.getId() );
            Logger.log( Logger.LogType.DEBUG, "Legger til %s", function.getName() );
        }
    }

    /**
     * With no arguments, or any first argument other than Boolean.FALSE, the new row gets the
     * placeholder name "<ny>". Passing Boolean.FALSE gives an empty name. The insert's returned
     * value becomes id.
     */
    public void create( Object... params ) throws DatabaseException
    {
        name = params.length > 0 && params[0].equals( Boolean.FALSE ) ? "" : "<ny>";
        id = Database.execute( "insert into funksjon (partner_id, navn) values (?,?)", Connection.getInstance().getPartner().getPartnerID(), name );
    }

    /**
     * Writes every editable column for this id. Example: accreditationGroup -1 and egenregistreres
     * false are stored as NULL and NULL, while accreditationGroup 7 and egenregistreres true are
     * stored as 7 and "web".
     */
    public void save() throws DatabaseException
    {
        Database.execute( "update funksjon set navn = ?, beskrivelse = ?, merknad = ?, akkrediterings_gruppe_id = ?, absolutt_krav = ?, synlig = ?, synlig_kategori = ?, standard_funksjon_id = ?, inaktiv = ? where id = ?",
                name, description, note, accreditationGroup == -1 ? null : accreditationGroup, mustHave, egenregistreres ? "web" : null, egenregistreresKategori ? "web" : null, standardFunctionId, inaktiv, id );
    }

    public void delete() throws DatabaseException
    {
        Database.execute( "delete from funksjon where id = ?", id );
    }

    /**
     * Compares ids only and requires the exact same class.
     */
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        Function function = (Function) o;

        if( id != function.id ) return false;

        return true;
    }

    public int hashCode()
    {
        return (int) ( id ^ (id >>> 32) );
    }

    /**
     * Rejects a null or empty name with a DatabaseValidationException carrying the user-facing
     * message.
     */
    public void validate() throws DatabaseException
    {
        DateFormat.getDateTimeInstance();
        if( name == null || name.length() == 0 )
            throw new DatabaseValidationException( "Du må oppgi et navn" );
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote( String note )
    {
        this.note = note;
    }

    public long getId()
    {
        return id;
    }


    public String toString()
    {
        return name;
    }

    public boolean isInaktiv()
    {
        return inaktiv;
    }

    public void setInaktiv(boolean inaktiv)
    {
        this.inaktiv = inaktiv;
    }

    /**
     * Inserts a new row first (so the copy gets its own id and the name "<ny>"), then overwrites
     * the in-memory fields from this object and saves them. save must come after create because it
     * updates by the new id. inaktiv and accreditationGroup are not copied across.
     */
    public Function copy() throws DatabaseException
    {
        Function function = new Function();
        function.create();
        function.name = name;
        function.description = description;
        function.note = note;
        function.mustHave = mustHave;
        function.egenregistreres = egenregistreres;
        function.egenregistreresKategori = egenregistreresKategori;
        function.standardFunctionId = standardFunctionId;
        function.save();
        return function;
    }
}
