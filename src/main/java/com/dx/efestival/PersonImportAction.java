/*
 * Runs a person file import from the GUI. It can tie the imported people to the open project,
 * then, on a separate thread, loads the partner's saved import template and shows the import
 * dialog with a PersonImportHandler. After a completed import it saves the template back and asks
 * DatabaseWatcher to reload persons, suppliers and accreditation groups, which the handler may
 * have created.
 */
package com.dx.efestival;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.csv.DataImport;
import com.dx.csv.ImportTemplate;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;

public class PersonImportAction extends GenericAction
{
	public PersonImportAction()
	{
		super("Import personell", "Importer personell", ImageLoader.loadImageIcon("icons", "table_row_insert.png"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Ordre tmpProject = null;
		
		// The question is asked only when a project is open. Declining it, or having no open
		// project, leaves project null, so the handler inserts people without project links.
		if (ProjectSelectionManager.getInstance().isProjectOpen())
		{
			if (JOptionPane.showConfirmDialog(
				GuiUtil.getMainFrame(), 
				String.format("Vil du legge personene til prosjektet %s?", ProjectSelectionManager.getInstance().getOrdre().getName()),
				"", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				tmpProject = ProjectSelectionManager.getInstance().getOrdre();
			}	
		}
		
		// Copied to a final local because the anonymous Runnable below can capture only final
		// variables.
		final Ordre project = tmpProject;
		
		// The database work runs off the event thread, so the GUI is not blocked while the
		// template loads.
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				ResultSet result = null;
				
				try
				{
					// Looks up the stored template attachment by partner and fixed filename; if
					// several rows match, the first one is used.
					List<DefaultDataObject> idObjectList = DataObject.load(
						DefaultDataObject.class, 
							
						"select id from vedlegg where partner_id = ? and filnavn = 'importtemplate.xml'", 
						Connection.getInstance().getPartner().getPartnerID()
					);
					
					Long id 				= null;
					// Starts from a template generated from this class, which is replaced by the
					// stored one unless isChanged reports a difference.
					ImportTemplate template = new ImportTemplate(PersonImportAction.class);
					
					if (idObjectList != null && idObjectList.size() > 0)
					{
						result = Database.query("select * from vedlegg where id = ?", idObjectList.get(0).getValue("id"));
						if (result.next())
						{
							id = result.getLong("id");
							InputStream binaryStream = result.getBinaryStream("data");
							ImportTemplate existing = new ImportTemplate(binaryStream);
							
							// Hvis det er gjort endringer i generert versjon i mellomtiden starter vi på nytt
							if (!template.isChanged(existing)) template = existing;
						}
					}
					
					DataImport importer = new DataImport(GuiUtil.getMainFrame(), new PersonImportHandler(project), template);
					// The template is saved and the caches reloaded only when display returns
					// true.
					if (importer.display())
					{									
						String xml = template.toXml();
						
						// id is set only when a stored template row was found, so that row is
						// updated in place instead of a second one being inserted.
						if (id != null)
						{
							Database.execute(
								"update vedlegg set data = ? where id = ?", xml.getBytes("UTF-8"), id
							);
						}
						else
						{
							// The stored length is the UTF-8 byte count, which exceeds the
							// character count when the XML holds characters such as ø.
							Database.execute("insert into vedlegg " +
									"(partner_id, filnavn, mime, data, lengde) values (?,'importtemplate.xml','text/xml',?,?)", 
								Connection.getInstance().getPartner().getPartnerID(),
								xml.getBytes("UTF-8"), xml.getBytes("UTF-8").length
							);							
						}						
						
						DatabaseWatcher.getInstance().reload(Person.class);
						DatabaseWatcher.getInstance().reload(Supplier.class);
						DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
					}
				}
				catch (Exception e)
				{
					GuiUtil.showError(e);
				}
				finally
				{
					// Releases the template query result on every path, including after an error.
					Database.release(result);
				}
			}
		}).start();		
	}
}
