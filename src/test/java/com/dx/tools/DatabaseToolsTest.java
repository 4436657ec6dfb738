package com.dx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The command-line tools that work on the ebillett database, run against the local MariaDB.
 */
public class DatabaseToolsTest {
	private static final long PARTNER = 9991;
	private ToolRunner runner;

	@Before
	public void setUp() throws Exception {
		LocalDatabase.initialize();
		runner = new ToolRunner();
	}

	@After
	public void tearDown() throws Exception {
		Database.execute("delete from leverandor where partner_id = 1143 and navn like 'Testskole %'");
		Database.execute("delete from ixsete where partner_id = 200 and sal_nr = 1 and rad >= 9900");
		Database.execute("delete from tekst where tekst_id = 99001");
		Database.execute("delete from ixshow where p_id in (?, ?)", PARTNER, PARTNER + 1);
		Database.execute("delete from xkkort where kortnummer = '99001'");
		Database.execute("delete from xsalpl where salnr = '9901'");
	}

	@Test
	public void insertSkolerWritesOneSupplierALine() throws Exception {
		runner.write("c:\\tmp\\skoler.txt", "Testskole Nord \nTestskole Sør\n");
		runner.runWithDatabase(InsertSkoler.class);
		assertEquals(1, Database.count("select count(*) from leverandor where partner_id = 1143 and kategori_id = 829 and navn = 'Testskole Nord'"));
		assertEquals(1, Database.count("select count(*) from leverandor where partner_id = 1143 and kategori_id = 829 and navn = 'Testskole Sør'"));
	}

	@Test
	public void insertSeteCoordsWritesTheSeats() throws Exception {
		// rad;sete;y;x
		runner.write("c:\\tmp\\festiviteten-stolplan.csv", "9901;1;40;10\n9901;2;40;30\n");
		runner.runWithDatabase(InsertSeteCoords.class);
		assertEquals(1, Database.count("select count(*) from ixsete where partner_id = 200 and sal_nr = 1 and rad = 9901 and sete = 2 and x = 30 and y = 40"));
		assertEquals(2, Database.count("select count(*) from ixsete where partner_id = 200 and sal_nr = 1 and rad = 9901"));
	}

	@Test
	public void generateKonfigurasjonTellsCinemaFromCulture() throws Exception {
		Database.execute("insert into ixshow (p_id, tittel, dato) values (?, 'Konsert', date(now()) + interval 1 day)", PARTNER);
		Database.execute("insert into ixshow (p_id, tittel, dato, std_filmnr) values (?, 'Film', date(now()) + interval 1 day, '123')", PARTNER + 1);
		// films and concerts: both
		Database.execute("insert into ixshow (p_id, tittel, dato) values (?, 'Konsert', date(now()) + interval 1 day)", PARTNER + 1);
		String out = runner.runWithDatabase(GenerateKonfigurasjon.class);
		assertTrue(out, out.contains("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('ebillett_type', 9991, 'KU')"));
		assertTrue(out, out.contains("replace into konfigurasjon (parameter_id, partner_id, verdi) values ('ebillett_type', 9992, 'B')"));
	}

	@Test
	public void updateKortRegisterCreatesACardAndThenLowersItsBalance() throws Exception {
		DefaultDataObject card = new DefaultDataObject();
		card.setValue("KortNr", 99001);
		card.setValue("Kundenr", "4711");
		card.setValue("Saldo", new BigDecimal("500"));
		card.setValue("Brukt", "100");
		card.setValue("Solgt", "2024-01-02");
		card.setValue("Utloeper", "2025-01-02");
		card.setValue("Fodselsdato", new GregorianCalendar(1990, Calendar.MARCH, 4).getTime());
		UpdateKortRegisterHandler handler = new UpdateKortRegisterHandler();
		handler.handle(card);
		assertEquals(1, Database.count("select count(*) from xkkort where kortnummer = '99001' and kundenr = '4711' and belop = 500 and brukt_belop = '100' and d_solgt = '2024-01-02' and d_utloeper = '2025-01-02' and fodselsdato = '1990-03-04'"));
		// a card already there is only lowered
		card.setValue("Saldo", new BigDecimal("300"));
		handler.handle(card);
		assertEquals(1, Database.count("select count(*) from xkkort where kortnummer = '99001' and belop = 300"));
	}

	@Test
	public void xforplHandlerWritesTheShowAndItsSeatRowsIntoTheInsert() throws Exception {
		// the conversion reads the hall layout from its "dx" connection
		Database.initialize(LocalDatabase.DRIVER, LocalDatabase.url(), System.getProperty("db-user", "ebillett"), System.getProperty("db-password", "ebillett"), "dx");
		byte[] saldata = new byte[4100];
		Arrays.fill(saldata, (byte) ' ');
		System.arraycopy("ABC".getBytes(), 0, saldata, 500, 3);
		Database.execute("insert into xsalpl (salnr, saldata) values ('9901', ?)", saldata);
		DefaultDataObject show = DataObject.load(DefaultDataObject.class, "select 7 as p_id, date '2024-01-02' as dato, time '19:30:00' as kl, 9901 as sal, 5 as arr_nr").get(0);
		String sql = new XForplHandler().getSqlString(show);
		assertTrue(sql, sql.startsWith("insert into xforpl (p_id, dato, kl, sal, arr_nr, raden) values (7, date2cla('2024-01-02'), time2cla('19:30:00'), 9901, 5, 'ABC "));
	}

	@Test
	public void insertLanguageAndInsertTextsReadTheTexts() throws Exception {
		Database.execute("insert into tekst (tekst_id, sprak, partner_id, tekst) values (99001, 'no', 0, 'Hei')");
		Database.execute("insert into tekst (tekst_id, sprak, partner_id, tekst) values (99001, 'en', 0, 'Hello')");
		// InsertLanguage's combo shows one entry per id and language, as its id
		List<Language> languages = DataObject.load(Language.class, "select distinct tekst_id, sprak from tekst where tekst_id = 99001 order by sprak");
		assertEquals(2, languages.size());
		assertEquals("99001", languages.get(0).toString());
		// InsertTexts loads the English text of the chosen Norwegian one
		Tekst norsk = DataObject.load(Tekst.class, "select * from tekst where tekst_id = 99001 and sprak = 'no'").get(0);
		assertEquals("Hei", norsk.getText());
		List<Tekst> engelsk = DataObject.load(Tekst.class, "select * from tekst where partner_id = 0 and tekst_id = ? and sprak = 'en'", norsk.getId());
		assertEquals("Hello", engelsk.get(0).getText());
	}
}
