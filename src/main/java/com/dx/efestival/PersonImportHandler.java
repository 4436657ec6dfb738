/*
 * Turns each parsed import row into a person record for the logged-in partner. On the first row it
 * caches the active accreditation groups and all suppliers by lower-cased name. A row is then
 * skipped if a person with the same first and last name already exists; otherwise its category and
 * organisation are looked up or created, the person is inserted, and the person is linked to the
 * project if one was given. The caches persist across rows, so values created for one row are
 * reused by later rows.
 */
package com.dx.efestival;

import com.dx.common.ExceptionHandler;
import com.dx.common.GuiUtil;
import com.dx.csv.DataImport;
import com.dx.csv.ImportHandler;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Supplier;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonImportHandler implements ImportHandler
{
	/**
	 * Keyed by lower-cased name. It is null until the first row and stays null if its load fails,
	 * so the load is retried on the next row.
	 */
	private HashMap<String, AcreditationGroup> categories;
	private HashMap<String, Supplier> suppliers;
	
	/**
	 * Null when the imported people should not be added to any project.
	 */
	private Ordre project;
	
	public PersonImportHandler(Ordre project)
	{
		this.project = project;
	}
	
	/**
	 * Returns false only when a database error occurs while checking or inserting the row, after
	 * showing that error. Skipped duplicates and unparseable birth dates still return true.
	 */
	public boolean lineParsed(String line, Map<String, String> result)
	{
		if (categories == null)
		{
			try
			{
				// Only groups not marked inactive are cached, so a row naming an inactive group
				// creates a new group with that name.
				List<AcreditationGroup> categoryList = DataObject.load(
					AcreditationGroup.class, 
					
					"select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)",
					Connection.getInstance().getPartner().getPartnerID()
				);
				
				categories = new HashMap<String, AcreditationGroup>();
				for (int i=0;i<categoryList.size();i++)
				{					
					AcreditationGroup category = categoryList.get(i);
					categories.put(category.getName().toLowerCase(), category);					
				}
			}
			catch (DatabaseException e)
			{
				ExceptionHandler.handle(e);
			}
		}
		
		if (suppliers == null)
		{
			try
			{
				List<Supplier> supplierList = DataObject.load(Supplier.class, "select * from leverandor where partner_id = ?",
					Connection.getInstance().getPartner().getPartnerID()
				);
				
				suppliers = new HashMap<String, Supplier>();
				for (int i=0;i<supplierList.size();i++)
				{					
					Supplier supplier = supplierList.get(i);
					suppliers.put(supplier.getName().toLowerCase(), supplier);					
				}
			}
			catch (DatabaseException e)
			{
				ExceptionHandler.handle(e);
			}
		}		
		
		// Each field is read from the row map by column key, and a key absent from the row gives
		// null, which is stored as null.
		String firstName = result.get("FORNAVN");		
		String lastName = result.get("ETTERNAVN");
		String mobile = result.get("MOBIL");
		String addr1 = result.get("ADDRESSE1");
		String addr2 = result.get("ADDRESSE2");
		String postnr = result.get("POSTNR");
		String poststed = result.get("POSTSTED");
		String telefon = result.get("TELEFON");
		String epost = result.get("EPOST");
		String fodselsdato = result.get("FODSELSDATO");

		try
		{
			// Matches exact names within the partner. A second row with the same names in one file
			// is also skipped, because the first row's insert is already counted.
			int duplicate = Database.count(
				"select count(*) from person where partner_id = ? and fornavn = ? and etternavn = ?",
				Connection.getInstance().getPartner().getPartnerID(), firstName, lastName
			);
			
			if (duplicate == 0)
			{			
				Date birth = null;
				if (fodselsdato != null && fodselsdato.trim().length() > 0)
				{
					try
					{
						// A date that does not parse is ignored, and the person is stored without
						// a birth date.
						birth = DataImport.dateFormat.parse(fodselsdato);
					}
					catch (ParseException e)
					{
					}
				}
	
				String tittel = result.get("TITTEL");
				String kategori = result.get("KATEGORI");
				String org = result.get("ORG");
				String notat = result.get("NOTAT");
				
				AcreditationGroup category = null;
				// A blank or missing value means no category. The lookup lower-cases the value but
				// does not trim it, so "Crew" matches "CREW" while "Crew " does not.
				if (kategori != null && kategori.trim().length() > 0)
				{
					category = categories.get(kategori.toLowerCase());
					if (category == null)
					{
						category = new AcreditationGroup();
						category.setName(kategori);
						category.create();
						
						// Holder orden oppdatert hvis det flere kategorier med samme navn
						categories.put(kategori.toLowerCase(), category);
					}
				}
				
				Supplier supplier = null;
				if (org != null && org.trim().length() > 0)
				{				
					supplier = suppliers.get(org.toLowerCase()); 
					if (supplier == null)
					{
						// A new organisation is created as not supplier-only and takes the row's
						// category, then cached so that later rows reuse it.
						supplier = DataObject.create(Supplier.class);
						supplier.setName(org);
						supplier.setSupplierOnly(false);
						if (category != null) supplier.setCategoryID(category.getId());
						supplier.save();
						
						suppliers.put(org.toLowerCase(), supplier);	
					}
				}
				
				// The returned value is used as the new person's id in the project link below.
				long id = Database.execute("insert into person (partner_id, fornavn, etternavn, mobil, adresse1, adresse2, " +
						"postnr, poststed, telefon, epost, fodselsdato, note, tittel, organisasjon_id, kategori_id) values " +
						"(?,?,?,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						
					Connection.getInstance().getPartner().getPartnerID(),
					firstName, lastName,
					mobile, addr1, addr2, postnr, poststed, telefon, epost, birth, notat, tittel, 
					supplier != null ? supplier.getId() : null,
					category != null ? category.getId() : null
				);
				
				// Legg til person til prosjekt				
				if (this.project != null)
				{
					// Project members are added directly with status godkjent.
					Database.execute("insert into person_prosjekt (person_id, prosjekt_id, status) values (?, ?, 'godkjent')", id, this.project.getOrdreID());
				}
			}
		}
		catch (DatabaseException e)
		{
			GuiUtil.showError(e);
			return false;
		}
		
		return true;
	}
}
