/*
 * Command-line export that reads the sections of one fixed version id from the database and writes
 * them to seats.xml in the working directory. Each Section becomes a section element with x, y,
 * name and id attributes, and its Seat rows are nested inside it as seat elements.
 * EBConnect.initialize() has to run before any DataObject.load call. Each section's description is
 * echoed to standard output as a progress trace.
 */
package com.dx.ebillett;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.net.EBConnect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class ExportSal {
	public static void main(String[] args) throws ConnectionException, DatabaseException, IOException {
		String url = "jdbc:mysql://www.vendor.example/ebillett?dontTrackOpenResources=false";
		EBConnect.initialize();
		Document doc = DocumentHelper.createDocument();
		Element all = doc.addElement("root");
		
		
		// The version id is a literal in the query, so exporting another layout means editing this
		// string.
		List<Section> sections = 
			DataObject.load(Section.class, "select * from Seksjon where sal_versjon_id = 8");
		for (int i = 0; i < sections.size(); i++) {
			Section s = sections.get(i);
			System.out.println(s.getDescription());
			Element section = all.addElement("section");
			section.addAttribute("x", String.valueOf(s.getX())); 
			section.addAttribute("y", String.valueOf(s.getY()));
			section.addAttribute("name", s.getDescription());
			section.addAttribute("id", String.valueOf(s.getId()));
			// One extra query runs per section, so N sections cost N+1 round trips. Each seat's x,
			// y, rotation and id are copied as strings.
			List<Seat> seats = 
				DataObject.load(Seat.class, "select * from Sete where seksjon_id = ?",
						s.getId());
			for (int j = 0; j < seats.size(); j++) {
				Seat seat = seats.get(j);
				Element element = section.addElement("seat");
				element.addAttribute("x", String.valueOf(seat.getX()));
				element.addAttribute("y", String.valueOf(seat.getY()));
				element.addAttribute("rotation", String.valueOf(seat.getRotation()));
				element.addAttribute("id", String.valueOf(seat.getId()));
			}
		}

		// The output is pretty-printed with a four-space indent, and the declared ISO-8859-1
		// encoding is also the one XMLWriter uses for the bytes it writes to the stream.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setIndentSize(4);
		format.setEncoding("ISO-8859-1");
		FileOutputStream fos = new FileOutputStream("seats.xml");
		XMLWriter writer = new XMLWriter(fos, format);
		writer.write(doc);
		fos.flush();
		fos.close();
	}
}
