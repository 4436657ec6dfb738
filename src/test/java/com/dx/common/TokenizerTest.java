package com.dx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The CSV and plain tokenizers the import tools read their files with.
 */
public class TokenizerTest {

	@Test
	public void csvKeepsQuotedDelimitersAndEmptyFields() {
		CSVStringTokenizer t = new CSVStringTokenizer("Ola;\"Nordmann; jr\";;\"sa \"\"hei\"\"\";1984", ";");
		assertEquals("Ola", t.nextToken());
		assertEquals("Nordmann; jr", t.nextToken());
		assertEquals("", t.nextToken());
		assertEquals("sa \"hei\"", t.nextToken());
		assertEquals("1984", t.nextToken());
		assertNull(t.nextToken());

		t = new CSVStringTokenizer("1,'NAVN',");
		assertEquals("1", t.nextToken());
		assertEquals("'NAVN'", t.nextToken());
		assertEquals("", t.nextToken());
		assertNull(t.nextToken());
	}

	@Test
	public void dxTokenizerSplitsAtEveryDelimiter() {
		DXStringTokenizer t = new DXStringTokenizer("linje 1\n\nlinje 3", "\n");
		assertEquals("linje 1", t.nextToken());
		assertEquals("", t.nextToken());
		assertEquals("linje 3", t.nextToken());
		assertNull(t.nextToken());
	}
}
