package com.dx.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;

/**
 * Reading an import template, mapping a line through it and writing it back.
 */
public class ImportTemplateTest {

	private static final String XML = "<importtemplate startOnLine=\"2\" delimiter=\";\">"
			+ "<entry key=\"FORNAVN\" displayName=\"Fornavn\" required=\"true\" column=\"2\"/>"
			+ "<entry key=\"ETTERNAVN\" displayName=\"Etternavn\" required=\"true\" column=\"1\"/>"
			+ "<entry key=\"FODSELSDATO\" displayName=\"Fødselsdato\" type=\"dato\"/>"
			+ "<entry key=\"MOBIL\" displayName=\"Mobil\" column=\"4\"/>"
			+ "</importtemplate>";

	private static ImportTemplate read(String xml) throws Exception {
		return new ImportTemplate(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void mapsColumnsOfALineToKeys() throws Exception {
		ImportTemplate template = read(XML);
		assertEquals(2, template.getStartOnLine());
		assertEquals(";", template.getDelimiter());
		assertEquals(4, template.getRowCount());
		assertEquals("Fornavn", template.getValueAt(0, 0));
		assertTrue(template.isValid());

		Map<String, String> result = template.parse("Nordmann;Ola;x", ";");
		assertEquals("Ola", result.get("FORNAVN"));
		assertEquals("Nordmann", result.get("ETTERNAVN"));
		// no column chosen, and a column the line lacks, are left out
		assertNull(result.get("FODSELSDATO"));
		assertFalse(result.containsKey("MOBIL"));

		try {
			template.parse("Nordmann", ";");
			fail("a required column is missing");
		} catch (ImportException e) {
			// expected
		}
	}

	@Test
	public void columnChoiceIsEditedAndWrittenBack() throws Exception {
		ImportTemplate template = read(XML);
		template.setValueAt(null, 0, 1);
		assertFalse(template.isValid());
		template.setValueAt(3, 0, 1);
		template.setDelimiter(",");

		ImportTemplate again = read(template.toXml());
		assertEquals(",", again.getDelimiter());
		assertEquals(Integer.valueOf(3), again.get(0).getColumn());
		assertEquals(ImportEntry.Type.DATO, again.get(2).getType());
		// only the entries count as a change, not the chosen columns
		assertFalse(again.isChanged(read(XML)));
		assertTrue(again.isChanged(read(XML.replace("MOBIL", "TELEFON"))));
	}

	@Test
	public void defaultTemplateIsReadFromBesideTheClass() throws Exception {
		ImportTemplate template = new ImportTemplate(DataImport.class);
		assertTrue(template.isValid());
		Map<String, String> result = template.parse("Ola;Nordmann;Storgata 1;99999999", template.getDelimiter());
		assertEquals("Nordmann", result.get("ETTERNAVN"));
		assertEquals("99999999", result.get("MOBIL"));
	}
}
