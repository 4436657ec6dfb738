/*
 * Customer record mapped to the kunde table: loadData fills the fields from a row, create inserts
 * the current field values under the partner taken from Connection and keeps the returned value as
 * id, save rewrites every column by id, and delete removes the row. Both field-setting
 * constructors turn a blank email into null, and save does so again. Identity is the id alone, so
 * equals and hashCode only tell customers apart once they have been created or loaded. matches
 * gives a case-insensitive text search over the contact fields.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Kunde
    extends DataObject
{
    private long id;
    private String name;
    private String email;
    private String addresse;
    private String tlf;
    private boolean kreditt;
    private String contactPerson;
    private String post;
    private String postalCode;
    private String reskontoNr;

    public Kunde()
    {
    }

    /**
     * Short form for quick entry: the postal, contact and ledger fields stay null and kreditt
     * stays false. An email of "   " is stored as null.
     */
    public Kunde(String name, String addresse, String email, String tlf)
    {
        this.name = name;
        this.addresse = addresse;
        this.email = email != null && email.trim().length() == 0 ? null : email;
        this.tlf = tlf;
    }

    public Kunde(String name, String postNummer, String poststed, String resKonto, String kontaktPerson, String email, String addresse, String tlf, boolean kreditt)
    {
        this.name = name;
        postalCode = postNummer;
        post = poststed;
        reskontoNr = resKonto;
        contactPerson = kontaktPerson;
        this.email = email != null && email.trim().length() == 0 ? null : email;
        this.addresse = addresse;
        this.tlf = tlf;
        this.kreditt = kreditt;
    }

    /**
     * The column names differ from the field names (navn, telefon, epost, sted, postnummer,
     * reskontonummer), so each mapping must be kept in step with the table.
     */
    protected void loadData(ResultSet result)
        throws SQLException
    {
        id = result.getLong("id");
        name = result.getString("navn");
        addresse = result.getString("addresse");
        tlf = result.getString("telefon");
        email = result.getString("epost");
        kreditt = result.getBoolean("kreditt");
        contactPerson = result.getString("kontaktperson");
        post = result.getString("sted");
        postalCode = result.getString("postnummer");
        reskontoNr = result.getString("reskontonummer");
    }

    public boolean isChanged(DataObject object)
    {
        return false;
    }

    public void update(DataObject object)
    {
    }

    /**
     * Inserts nine columns, and kreditt is not among them; it is first written by save. A partner
     * must be set on the Connection singleton, since its ID becomes p_id. The args are not used.
     */
    public void create(Object... args)
        throws DatabaseException
    {
        id = Database.execute("insert into kunde (navn, addresse, telefon, epost, p_id, kontaktperson, postnummer, sted, reskontonummer) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", name, addresse, tlf, email, Connection.getInstance().getPartner().getPartnerID(), contactPerson, postalCode, post, reskontoNr);
    }

    public void save()
        throws DatabaseException
    {
        // The email is normalized here as well because setEmail stores whatever it gets, so a
        // value set to blank is written as null.
        Database.execute("update kunde set navn = ?, addresse = ?, telefon = ?, epost = ?, kreditt = ?, kontaktperson = ?, postnummer = ?, sted = ?, reskontonummer = ? where id = ?", name, addresse, tlf, email != null && email.trim().length() == 0 ? null : email, kreditt, contactPerson, postalCode, post, reskontoNr, id);
    }

    public void delete()
        throws DatabaseException
    {
        Database.execute("delete from kunde where id = ?", id);
    }

    public String getContactPerson()
    {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson)
    {
        this.contactPerson = contactPerson;
    }

    public String getPost()
    {
        return post;
    }

    public void setPost(String post)
    {
        this.post = post;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public String getReskontoNr()
    {
        return reskontoNr;
    }

    public void setReskontoNr(String reskontoNr)
    {
        this.reskontoNr = reskontoNr;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public boolean isKreditt()
    {
        return kreditt;
    }

    public void setKreditt(boolean kreditt)
    {
        this.kreditt = kreditt;
    }

    public String getAddresse()
    {
        return addresse;
    }

    public void setAddresse(String addresse)
    {
        this.addresse = addresse;
    }

    public String getTlf()
    {
        return tlf;
    }

    public void setTlf(String tlf)
    {
        this.tlf = tlf;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        // Two unsaved customers both have id 0 and therefore compare equal.
        Kunde kunde = (Kunde) o;

        if (id != kunde.id)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // Folds the 64-bit id into an int: id 4294967297 (0x100000001) gives 0x100000001 ^ 1 =
        // 0x100000000, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    public boolean matches(String txt)
    {
        // Case-insensitive substring match over phone, name, email and address; for example "oslo"
        // matches the name "Oslo Kino". email may be null, but tlf, name and addresse must not be,
        // or toLowerCase throws NullPointerException.
        String lowercase = txt.toLowerCase();
        return tlf.toLowerCase().contains(lowercase) || name.toLowerCase().contains(lowercase) || (email != null && email.toLowerCase().contains(lowercase)) || addresse.toLowerCase().contains(lowercase);

    }
}
