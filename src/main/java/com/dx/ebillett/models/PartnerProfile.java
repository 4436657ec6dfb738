/*
 * Holds a partner's profile as a dom4j XML tree parsed from the user_profile column of ixpartner.
 * Callers edit it through getRoot, and save writes the whole document back as text. Change
 * tracking is not used: isChanged reports false and update copies nothing.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * <code>PartnerProfile</code> representerer partnerprofilen til en partner.
 */
public class PartnerProfile extends DataObject
{
    private Element root;
    private Document document;
    private long partnerID;

    public Element getRoot()
    {
        return root;
    }

    public static void main(String[] args) throws Exception
    {
        // Standalone helper: parses build.xml from the working directory and prints it, without
        // touching any profile.
        SAXReader reader = new SAXReader();
        Document doc = reader.read(new FileInputStream("build.xml"));
        System.out.println(doc.asXML());
    }

    protected void loadData(ResultSet result) throws SQLException
    {
        SAXReader reader = new SAXReader();
        // profilen skal ikke ha DOCTYPE; hindrer eksterne entiteter
        try
        {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e)
        {
            // parseren støtter ikke funksjonen; leses som før
        }
        partnerID = result.getLong("partner_id");
        // The DOCTYPE feature has to be set before read for it to apply to this parse.
        try
        {
            document = reader.read(result.getCharacterStream("user_profile"));
            root = document.getRootElement();
        } catch (DocumentException e)
        {
            // Content that cannot be parsed is replaced by an empty document with a partnerprofile
            // root, so the next save overwrites the stored text with it.
            document = DocumentHelper.createDocument();
            root = document.addElement("partnerprofile");
        }
    }

    public void save() throws DatabaseException
    {
        Database.execute("update ixpartner set user_profile = ? where partner_id = ?", document.asXML(), partnerID);
    }

    public boolean isChanged(DataObject object)
    {
        return false;
    }

    public void update(DataObject object)
    {
    }

    public boolean equals(Object obj)
    {
        return false;
    }
}
