package com.dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dx.test.aoc.AoC2;

import org.junit.Before;
import org.junit.Test;

/**
 * The command-line tools that read only files and write files or the console.
 */
public class FileToolsTest {
	private ToolRunner runner;

	@Before
	public void setUp() throws Exception {
		runner = new ToolRunner();
	}

	@Test
	public void parseITicketDataFilesTurnsAnExportIntoSql() throws Exception {
		runner.write("Kunde.txt", "1,'KundeNr'\n2,'Navn'\n3,'Dato'\n4,'Belop'\n"
				+ "17,'Ola Nordmann','2014-03-01',125.50\n18,'Kari',,80.00\n");
		runner.run(ParseITicketDataFiles.class);
		String sql = runner.read("output\\kunde.sql");
		assertTrue(sql, sql.contains("create table kunde ("));
		assertTrue(sql, sql.contains("KundeNr int"));
		assertTrue(sql, sql.contains("Navn varchar(255)"));
		assertTrue(sql, sql.contains("Dato date"));
		assertTrue(sql, sql.contains("Belop float"));
		assertTrue(sql, sql.contains("insert into kunde (KundeNr,Navn,Dato,Belop) values (17,'Ola Nordmann','2014-03-01',125.50);"));
		// A blank field is left out of the insert
		assertTrue(sql, sql.contains("insert into kunde (KundeNr,Navn,Belop) values (18,'Kari',80.00);"));
	}

	@Test
	public void accessLogReaderListsAddressesWithMoreThanTwoRequests() throws Exception {
		runner.write("c:\\tmp\\access.washed.log",
				"10.0.0.1;15.05.2012;10:00;/ebillett.php?a=1\n"
				+ "10.0.0.1;15.05.2012;10:01;/ebillett.php?a=2\n"
				+ "10.0.0.1;15.05.2012;10:02;/ebillett.php?a=3\n"
				+ "10.0.0.1;15.05.2012;10:03;/ebillett.php?a=3\n"
				+ "10.0.0.2;15.05.2012;10:00;/ebillett.php?a=1\n"
				+ "10.0.0.2;15.05.2012;10:05;/ebillett.php?a=2\n");
		String out = runner.run(AccessLogReader.class);
		assertTrue(out, out.contains("------------------10.0.0.1------------------"));
		assertFalse(out, out.contains("10.0.0.2"));
		assertTrue(out, out.contains("Max is 3: 10.0.0.1"));
	}

	@Test
	public void parseAccessLogCountsRequestsPerScriptAndMethod() throws Exception {
		String agent = " 200 512 \"http://example.org/\" \"Mozilla\"\n";
		runner.write("c:\\tmp\\access.log",
				"10.0.0.1 - - [15/May/2012:10:00:00 +0200] \"GET /ebillett.php?a=1 HTTP/1.1\"" + agent
				+ "10.0.0.1 - - [15/May/2012:10:00:01 +0200] \"GET /ebillett.php?a=2 HTTP/1.1\"" + agent
				+ "10.0.0.2 - - [15/May/2012:10:00:02 +0200] \"POST /ebillett.php HTTP/1.1\"" + agent);
		String out = runner.run(ParseAccessLog.class);
		assertTrue(out, out.contains("/ebillett.php HTTP/1.1"));
		assertTrue(out, out.contains("   POST: 1"));
		assertTrue(out, out.contains("/ebillett.php\n") || out.contains("/ebillett.php\r\n"));
		assertTrue(out, out.contains("    GET: 2"));
	}

	@Test
	public void readKonfigurasjonSqlPrintsEachStatement() throws Exception {
		runner.write("c:\\tmp\\konfigurasjon.txt", "insert into konfigurasjon values (1);insert into konfigurasjon values (2)");
		String out = runner.run(ReadKonfigurasjonSQL.class);
		assertTrue(out, out.contains("insert into konfigurasjon values (1)\ninsert into konfigurasjon values (2)\n"));
	}

	@Test
	public void fixNarvikKategoriIdPrintsOneUpdatePerShow() throws Exception {
		String out = runner.run(FixNarvikKategoriID.class);
		assertEquals(6, out.split("update person set kategori_id").length - 1);
		assertTrue(out, out.contains("update person set kategori_id = 821 where partner_id = 1175 and id in (select person_id from ixshow_tickets where show_id = 4096237"));
	}

	@Test
	public void aoc2SumsTheRibbon() throws Exception {
		runner.write("c:\\tmp\\adventofcode-2-1.txt", "2x3x4\n1x1x10\n\n");
		// 2x3x4 needs 10 + 24 = 34, 1x1x10 needs 4 + 10 = 14
		assertEquals("34\n48\n", runner.run(AoC2.class).replace("\r", ""));
	}
}
