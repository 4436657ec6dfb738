package com.dx.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data layer on the local MariaDB (system properties db.url, db.user, db.password): the life
 * cycle of a row object, DatabaseWatcher, errors and the Database statements.
 */
public class DatabaseTest
{
	static final String URL = System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/ebillett");
	static final String USER = System.getProperty("db.user", "ebillett");
	static final String PASSWORD = System.getProperty("db.password", "ebillett");

	/** Marks the rows of this run, so earlier runs do not count. */
	private static final String RUN = "run" + System.nanoTime();

	@BeforeClass
	public static void connect() throws Exception
	{
		Database.initialize("com.mysql.jdbc.Driver", URL, USER, PASSWORD);
		Database.execute("create table if not exists db_test_row (id int not null auto_increment primary key, gruppe varchar(40), navn varchar(100), antall int, unique key gruppe_navn (gruppe, navn))");
	}

	/** A row of db_test_row. */
	public static class Row extends DataObject
	{
		long id;
		String gruppe;
		String navn;
		int antall;

		public Row()
		{
			state = 1;
		}

		protected void loadData(ResultSet result) throws SQLException
		{
			id = result.getLong("id");
			gruppe = result.getString("gruppe");
			navn = result.getString("navn");
			antall = result.getInt("antall");
			state = 2;
		}

		public void create(Object... args) throws DatabaseException
		{
			gruppe = (String) args[0];
			navn = (String) args[1];
			id = Database.execute("insert into db_test_row (gruppe, navn, antall) values (?, ?, 0)", gruppe, navn);
		}

		public void save() throws DatabaseException
		{
			Database.execute("update db_test_row set navn = ?, antall = ? where id = ?", navn, antall, id);
		}

		public void delete() throws DatabaseException
		{
			Database.execute("delete from db_test_row where id = ?", id);
			state = 4;
		}

		public boolean isChanged(DataObject object)
		{
			Row that = (Row) object;
			return isChanged(new Object[] { navn, antall }, new Object[] { that.navn, that.antall });
		}

		public void update(DataObject object)
		{
			Row that = (Row) object;
			navn = that.navn;
			antall = that.antall;
		}

		public boolean equals(Object object)
		{
			return object instanceof Row && ((Row) object).id == id;
		}

		public int hashCode()
		{
			return (int) id;
		}
	}

	/** Keeps what the watcher reports. */
	static class Recorder implements DataObjectContainer
	{
		List<DataObject> added = new ArrayList<DataObject>();
		List<DataObject> removed = new ArrayList<DataObject>();
		List<DataObject> changed = new ArrayList<DataObject>();

		public synchronized void objectsAdded(List<DataObject> objects)
		{
			added.addAll(objects);
		}

		public synchronized void objectsRemoved(List<DataObject> objects)
		{
			removed.addAll(objects);
		}

		public synchronized void objectsChanged(List<DataObject> objects)
		{
			changed.addAll(objects);
		}
	}

	private static String group(String name)
	{
		return RUN + "-" + name;
	}

	@Test
	public void rowIsCreatedLoadedChangedSavedAndDeleted() throws Exception
	{
		String group = group("life");
		Row row = DataObject.create(Row.class, group, "Ola");
		assertTrue(row.id > 0);

		Row loaded = DataObject.loadSingle(Row.class, "select * from db_test_row where id = ?", row.id);
		assertEquals("Ola", loaded.navn);
		assertEquals(2, loaded.state);
		assertFalse(row.isChanged(loaded));

		loaded.navn = "Kari";
		loaded.antall = 3;
		loaded.save();
		List<Row> rows = DataObject.load(Row.class, "select * from db_test_row where gruppe = ?", group);
		assertEquals(1, rows.size());
		assertEquals("Kari", rows.get(0).navn);
		assertEquals(3, rows.get(0).antall);
		assertTrue(row.isChanged(rows.get(0)));

		rows.get(0).delete();
		assertNull(DataObject.loadSingle(Row.class, "select * from db_test_row where id = ?", row.id));
		assertTrue(DataObject.load(Row.class, "select * from db_test_row where gruppe = ?", group).isEmpty());
	}

	@Test
	public void watcherTellsContainerWhatWasAddedChangedAndRemoved() throws Exception
	{
		String group = group("watch");
		Row kept = DataObject.create(Row.class, group, "uendret");
		Row changed = DataObject.create(Row.class, group, "endres");
		Row removed = DataObject.create(Row.class, group, "slettes");
		Recorder recorder = new Recorder();
		List<Row> rows = DataObject.load(Row.class, recorder, "select * from db_test_row where gruppe = ? order by id", group);
		assertEquals(Arrays.asList(kept, changed, removed), rows);

		Row added = DataObject.create(Row.class, group, "ny");
		Database.execute("update db_test_row set antall = 7 where id = ?", changed.id);
		Database.execute("delete from db_test_row where id = ?", removed.id);
		DatabaseWatcher.getInstance().reload(Row.class);

		assertEquals(Arrays.asList(added), recorder.added);
		assertEquals(Arrays.asList(removed), recorder.removed);
		assertEquals(Arrays.asList(changed), recorder.changed);
		assertEquals(7, ((Row) recorder.changed.get(0)).antall);

		// Nothing new on the next reload; after release the container hears nothing more
		DatabaseWatcher.getInstance().reload(recorder);
		assertEquals(1, recorder.added.size());
		assertEquals(1, recorder.removed.size());
		assertEquals(1, recorder.changed.size());
		DatabaseWatcher.getInstance().release(recorder);
		DataObject.create(Row.class, group, "etter");
		DatabaseWatcher.getInstance().reload(Row.class);
		assertEquals(1, recorder.added.size());
	}

	@Test
	public void watchedQueryTakesNewArgumentsAndSingleRowsReload() throws Exception
	{
		String first = group("first"), second = group("second");
		DataObject.create(Row.class, first, "a");
		Row b = DataObject.create(Row.class, second, "b");
		Recorder recorder = new Recorder();
		String sql = "select * from db_test_row where gruppe = ?";
		DataObject.load(Row.class, recorder, sql, first);

		DatabaseWatcher.getInstance().getQuery(recorder, sql).setArgs(second);
		DatabaseWatcher.getInstance().reload(recorder);
		assertEquals(Arrays.asList(b), recorder.added);
		assertEquals(1, recorder.removed.size());

		Database.execute("update db_test_row set navn = 'B' where id = ?", b.id);
		DatabaseWatcher.getInstance().reload(recorder, Row.class, "select * from db_test_row where id = ?", b.id);
		assertEquals(Arrays.asList(b), recorder.changed);
		assertEquals("B", ((Row) recorder.changed.get(0)).navn);
		DatabaseWatcher.getInstance().release(recorder);
	}

	@Test
	public void failingStatementsThrowDatabaseException() throws Exception
	{
		try
		{
			Database.execute("insert into no_such_table (x) values (?)", 1);
			fail();
		} catch (DatabaseException e)
		{
			assertNotNull(e.getMessage());
		}
		try
		{
			DataObject.load(Row.class, "select * from db_test_row where no_such_column = ?", 1);
			fail();
		} catch (DatabaseException e)
		{
		}
		String group = group("dup");
		DataObject.create(Row.class, group, "x");
		try
		{
			DataObject.create(Row.class, group, "x");
			fail();
		} catch (ConstraintException e)
		{
		}
	}

	@Test
	public void executeReturnsTheNewKeyAndQueriesCountSumAndRead() throws Exception
	{
		String group = group("key");
		long first = Database.execute("insert into db_test_row (gruppe, navn, antall) values (?, ?, ?)", group, "a", 2);
		long second = Database.execute("insert into db_test_row (gruppe, navn, antall) values (?, ?, ?)", group, "b", 5);
		assertTrue(first > 0);
		assertEquals(first + 1, second);
		assertEquals(0, Database.execute("update db_test_row set antall = antall where gruppe = ?", group));

		assertEquals(2, Database.count("select count(*) from db_test_row where gruppe = ?", group));
		assertEquals(7.0, Database.sum("select sum(antall) from db_test_row where gruppe = ?", group), 0.001);
		assertFalse(Database.isEmpty("select * from db_test_row where id = ?", second));
		assertTrue(Database.isEmpty("select * from db_test_row where gruppe = ?", group("none")));
		// the guards pass count(*) and sum: a first column of 0 or null is empty
		assertTrue(Database.isEmpty("select count(*) from db_test_row where gruppe = ?", group("none")));
		assertTrue(Database.isEmpty("select sum(antall) from db_test_row where gruppe = ?", group("none")));
		assertFalse(Database.isEmpty("select count(*) from db_test_row where gruppe = ?", group));

		ResultSet result = Database.query("select navn from db_test_row where gruppe = ? order by id", group);
		try
		{
			assertTrue(result.next());
			assertEquals("a", result.getString(1));
		} finally
		{
			Database.release(result);
		}

		DefaultDataObject row = DataObject.loadSingle(DefaultDataObject.class, "select id, navn as NAVN, antall from db_test_row where id = ?", second);
		assertEquals("b", row.getValue("navn"));
		assertEquals("b", row.getValue(2));
		assertEquals(5, ((Number) row.getValue("antall")).intValue());
		assertTrue(row.isSet("id"));
		assertNotNull(Database.now());
	}

	@Test
	public void namedConnectionIsChosenByLeadingName() throws Exception
	{
		Database.initialize("com.mysql.jdbc.Driver", URL, USER, PASSWORD, "test");
		String group = group("named");
		long id = Database.execute("test", "insert into db_test_row (gruppe, navn) values (?, ?)", group, "test");
		assertTrue(id > 0);
		assertEquals(1, Database.count("test", "select count(*) from db_test_row where gruppe = ?", group));
		// A string value that equals a connection name stays a value
		assertEquals(1, Database.count("select count(*) from db_test_row where gruppe = ? and navn = ?", group, "test"));
		assertEquals(1, DataObject.load(new DBConnectionName("test"), Row.class, "select * from db_test_row where id = ?", id).size());
	}
}
