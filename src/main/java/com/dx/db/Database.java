package com.dx.db;

import com.dx.common.Logger;
import com.dx.ebillett.connection.ConnectionException;
import com.dx.net.SshTunnel;
import com.dx.net.SshTunnelService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Static JDBC access: a default connection and named ones (set up with initialize), each with a
 * small pool of open connections. Statements take their values as ? parameters.
 */
public class Database
{
	/** Idle connections older than this are checked before they are handed out again. */
	private static final long IDLE_CHECK = 30000;

	/**
	 * Guarded by the lock on named, like the map; setDefault and getDefault both hold it.
	 */
	private static Source defaultSource;

	private static final HashMap<String, Source> named = new HashMap<String, Source>();

	/** Connections handed out, and the source they go back to. */
	private static final IdentityHashMap<Connection, Source> busy = new IdentityHashMap<Connection, Source>();

	private static boolean closeResultSet = true;

	private Database()
	{
	}

	public static void initialize(String driver, String url)
	{
		initialize(driver, url, null, null);
	}

	public static void initialize(String driver, String url, String user, String password)
	{
		setDefault(new Source(driver, url, user, password, null));
	}

	/** Sets up a named connection; DBConnectionName and a leading name argument choose it. */
	public static void initialize(String driver, String url, String user, String password, String connectionName)
	{
		// The old source's idle connections are closed here. Its busy ones are closed when given
		// back, because giveBack no longer finds the source current.
		Source source = new Source(driver, url, user, password, null);
		Source old;
		synchronized (named)
		{
			old = named.put(connectionName, source);
		}
		if (old != null)
			old.closeIdle();
	}

	/**
	 * Connects through the SSH tunnel: port 0 in the URL stands for the local port that
	 * SshTunnelService forwards to the tunnel's host and port.
	 */
	public static void initialize(String driver, String url, String user, String password, SshTunnel tunnel)
	{
		setDefault(new Source(driver, url, user, password, tunnel));
	}

	private static void setDefault(Source source)
	{
		Source old;
		synchronized (named)
		{
			old = defaultSource;
			defaultSource = source;
		}
		if (old != null)
			old.closeIdle();
	}

	/** With false, load leaves the result sets open (for drivers that fail on closing them). */
	public static void setCloseResultSet(boolean close)
	{
		closeResultSet = close;
	}

	/**
	 * Runs an insert, update or delete and returns the key the database generated, 0 when none.
	 * The first argument may be the name of a connection set up with initialize, followed by the
	 * SQL.
	 */
	public static long execute(String sql, Object... args) throws DatabaseException
	{
		Call call = resolve(sql, args);
		Connection con = call.source.obtain();
		PreparedStatement statement = null;
		ResultSet keys = null;
		try
		{
			// RETURN_GENERATED_KEYS lets an auto-increment insert report its key; update and
			// delete give none, so 0 is returned.
			statement = con.prepareStatement(call.sql, Statement.RETURN_GENERATED_KEYS);
			setParameters(statement, call.args);
			statement.executeUpdate();
			keys = statement.getGeneratedKeys();
			// Only the first key of the first row is returned; a multi-row insert reports just one
			// key.
			if (keys != null && keys.next())
				return keys.getLong(1);
			return 0;
		} catch (SQLException e)
		{
			throw error(e, con);
		} finally
		{
			close(keys);
			close(statement);
			releaseConnection(con);
		}
	}

	/** The first column of the first row as an int; 0 when there is no row or it is null. */
	public static int count(String sql, Object... args) throws DatabaseException
	{
		Number number = (Number) single(sql, args);
		return number == null ? 0 : number.intValue();
	}

	public static double sum(String sql, Object... args) throws DatabaseException
	{
		Number number = (Number) single(sql, args);
		return number == null ? 0 : number.doubleValue();
	}

	/** True when the query gives no row, or its first column is null or 0 (as count(*) and sum give). */
	public static boolean isEmpty(String sql, Object... args) throws DatabaseException
	{
		Object value = single(sql, args);
		return value == null || value instanceof Number && ((Number) value).doubleValue() == 0;
	}

	/** Runs the query for the caller to read; the caller must hand it back with release(ResultSet). */
	public static ResultSet query(String sql, Object... args) throws DatabaseException
	{
		Call call = resolve(sql, args);
		Connection con = call.source.obtain();
		PreparedStatement statement = null;
		try
		{
			// On success the statement and connection stay open until release(ResultSet); only a
			// failure frees them here.
			statement = con.prepareStatement(call.sql);
			setParameters(statement, call.args);
			return statement.executeQuery();
		} catch (SQLException e)
		{
			// error comes first: a broken connection is destroyed and removed from busy, so
			// releaseConnection cannot put it back among the idle ones.
			DatabaseException exception = error(e, con);
			close(statement);
			releaseConnection(con);
			throw exception;
		}
	}

	/** Closes a result set from query, its statement, and gives its connection back. */
	public static void release(ResultSet result)
	{
		if (result == null)
			return;
		Statement statement = null;
		try
		{
			// If getStatement fails, statement stays null, so only the result set is closed and
			// the connection stays busy.
			statement = result.getStatement();
		} catch (SQLException e)
		{
		}
		close(result);
		release(statement);
	}

	/** Closes the statement and gives its connection back. */
	public static void release(Statement statement)
	{
		if (statement == null)
			return;
		Connection con = null;
		try
		{
			con = statement.getConnection();
		} catch (SQLException e)
		{
		}
		// The statement is closed before its connection goes back, so no other thread receives the
		// connection with it still open.
		close(statement);
		if (con != null)
			releaseConnection(con);
	}

	/** A connection of the default source for the caller's own statements and transactions. */
	public static Connection obtainConnection() throws DatabaseException
	{
		return getDefault().obtain();
	}

	/** Gives a connection from obtainConnection back to the pool. */
	public static void releaseConnection(Connection con)
	{
		Source source;
		synchronized (busy)
		{
			// Connections that did not come from a Source, or were already returned, are ignored,
			// so a second release cannot pool one twice.
			source = busy.remove(con);
		}
		if (source != null)
			source.giveBack(con);
	}

	/** Closes a connection that must not be used again. */
	public static void destroy(Connection con)
	{
		synchronized (busy)
		{
			busy.remove(con);
		}
		try
		{
			con.close();
		} catch (SQLException e)
		{
		}
	}

	/** The database's current time; also tells whether the database can be reached. */
	public static Date now() throws DatabaseException
	{
		Object value = single("select now()", new Object[0]);
		if (value instanceof Date)
			return new Date(((Date) value).getTime());
		if (value instanceof java.time.LocalDateTime)
			return Timestamp.valueOf((java.time.LocalDateTime) value);
		throw new DatabaseException("Unexpected time from database: " + value);
	}

	/** The database's current date and time. */
	public static Date getDate() throws DatabaseException
	{
		return now();
	}

	/** The date as the database writes it, yyyy-MM-dd. */
	public static String formatDate(Date date)
	{
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** The values of an enum column, in the order of its definition. */
	public static String[] getEnumTypes(String table, String column) throws DatabaseException
	{
		Object type = single("select column_type from information_schema.columns where table_schema = database() and table_name = ? and column_name = ?",
				new Object[] { table, column });
		if (type == null)
			throw new DatabaseException(String.format("Unknown column %s.%s", table, column));
		// Some drivers return column_type as bytes; they are decoded with the platform charset.
		String definition = type instanceof byte[] ? new String((byte[]) type) : type.toString();
		int start = definition.indexOf('(');
		int end = definition.lastIndexOf(')');
		if (!definition.toLowerCase().startsWith("enum") || start < 0 || end < start)
			throw new DatabaseException(String.format("%s.%s is not an enum column", table, column));
		ArrayList<String> values = new ArrayList<String>();
		// For enum('a','it''s') the list is 'a','it''s' and the result is a and it's. A doubled
		// quote inside a value stands for one quote, and characters between values are skipped.
		String list = definition.substring(start + 1, end);
		StringBuilder value = null;
		for (int i = 0; i < list.length(); i++)
		{
			char c = list.charAt(i);
			if (value == null)
			{
				if (c == '\'')
					value = new StringBuilder();
			} else if (c == '\'' && i + 1 < list.length() && list.charAt(i + 1) == '\'')
			{
				value.append('\'');
				i++;
			} else if (c == '\'')
			{
				values.add(value.toString());
				value = null;
			} else
				value.append(c);
		}
		return values.toArray(new String[values.size()]);
	}

	/** Loads every row of the query into a new object of the type; used by DataObject.load. */
	static <T extends DataObject> List<T> load(String connectionName, Class<T> objectType, String sql, Object[] args) throws DatabaseException
	{
		Source source = connectionName == null ? getDefault() : getNamed(connectionName);
		ArrayList<T> list = new ArrayList<T>();
		Connection con = source.obtain();
		PreparedStatement statement = null;
		ResultSet result = null;
		try
		{
			statement = con.prepareStatement(sql);
			setParameters(statement, args);
			result = statement.executeQuery();
			while (result.next())
			{
				T object = DataObject.newObject(objectType);
				object.loadData(result);
				list.add(object);
			}
			return list;
		} catch (SQLException e)
		{
			throw error(e, con);
		} finally
		{
			// With closeResultSet false, the statement and result set stay open, yet the
			// connection still goes back to the pool.
			if (closeResultSet)
			{
				close(result);
				close(statement);
			}
			releaseConnection(con);
		}
	}

	private static Object single(String sql, Object[] args) throws DatabaseException
	{
		Call call = resolve(sql, args);
		Connection con = call.source.obtain();
		PreparedStatement statement = null;
		ResultSet result = null;
		try
		{
			statement = con.prepareStatement(call.sql);
			setParameters(statement, call.args);
			result = statement.executeQuery();
			if (!result.next())
				return null;
			return result.getObject(1);
		} catch (SQLException e)
		{
			throw error(e, con);
		} finally
		{
			close(result);
			close(statement);
			releaseConnection(con);
		}
	}

	/**
	 * A call names its connection when the first argument is the name of a named connection and
	 * the SQL follows it; otherwise the first argument is the SQL of the default connection.
	 */
	private static Call resolve(String first, Object[] args) throws DatabaseException
	{
		if (args == null)
			args = new Object[0];
		// execute("orders", "delete from t where id = ?", 5) runs on the connection named orders
		// with args [5]. If no connection is named orders, "orders" itself runs as SQL on the
		// default connection with all three args.
		if (args.length > 0 && args[0] instanceof String)
		{
			Source source;
			synchronized (named)
			{
				source = named.get(first);
			}
			if (source != null)
				return new Call(source, (String) args[0], Arrays.copyOfRange(args, 1, args.length));
		}
		return new Call(getDefault(), first, args);
	}

	private static Source getDefault() throws DatabaseException
	{
		synchronized (named)
		{
			if (defaultSource == null)
				throw new DatabaseException("Database is not initialized");
			return defaultSource;
		}
	}

	private static Source getNamed(String name) throws DatabaseException
	{
		synchronized (named)
		{
			Source source = named.get(name);
			if (source == null)
				throw new DatabaseException("Unknown database connection " + name);
			return source;
		}
	}

	private static void setParameters(PreparedStatement statement, Object[] args) throws SQLException
	{
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
		{
			Object arg = args[i];
			// A java.util.Date is bound as a Timestamp so it keeps its time of day; the java.sql
			// date and time types pass unchanged.
			if (arg instanceof Date && !(arg instanceof java.sql.Date || arg instanceof java.sql.Time || arg instanceof Timestamp))
				arg = new Timestamp(((Date) arg).getTime());
			statement.setObject(i + 1, arg);
		}
	}

	private static DatabaseException error(SQLException e, Connection con)
	{
		// SQL state class 23 is an integrity violation; the connection stays usable and is not
		// destroyed.
		if (e instanceof SQLIntegrityConstraintViolationException || (e.getSQLState() != null && e.getSQLState().startsWith("23")))
			return new ConstraintException(e.getMessage(), e);
		// A broken connection is not handed out again
		if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
			destroy(con);
		return new DatabaseException(e.getMessage(), e);
	}

	private static void close(ResultSet result)
	{
		if (result != null)
		{
			try
			{
				result.close();
			} catch (SQLException e)
			{
			}
		}
	}

	private static void close(Statement statement)
	{
		if (statement != null)
		{
			try
			{
				statement.close();
			} catch (SQLException e)
			{
			}
		}
	}

	private static class Call
	{
		Source source;

		String sql;

		Object[] args;

		Call(Source source, String sql, Object[] args)
		{
			this.source = source;
			this.sql = sql;
			this.args = args;
		}
	}

	/** One database: its URL and login, and its idle connections. */
	private static class Source
	{
		String url;

		String user;

		String password;

		SshTunnel tunnel;

		/**
		 * giveBack adds at the head and obtain takes from the head, so recently used connections
		 * are reused and unused ones age.
		 */
		LinkedList<Connection> idle = new LinkedList<Connection>();

		IdentityHashMap<Connection, Long> idleSince = new IdentityHashMap<Connection, Long>();

		Source(String driver, String url, String user, String password, SshTunnel tunnel)
		{
			this.url = url;
			this.user = user;
			this.password = password;
			this.tunnel = tunnel;
			try
			{
				Class.forName(driver);
			} catch (ClassNotFoundException e)
			{
				Logger.log(Logger.LogType.WARN, "JDBC driver %s not found", driver);
			}
		}

		Connection obtain() throws DatabaseException
		{
			Connection con = null;
			while (con == null)
			{
				Long since;
				synchronized (this)
				{
					// An empty pool ends the loop with con still null, so a new connection is
					// opened.
					if (idle.isEmpty())
						break;
					con = idle.removeFirst();
					since = idleSince.remove(con);
				}
				try
				{
					// isValid, which waits up to 5 seconds, is asked only after more than
					// IDLE_CHECK idle. A connection given back 31 s ago is checked; one given back
					// 10 s ago is handed out without a check.
					if (con.isClosed() || (since != null && System.currentTimeMillis() - since > IDLE_CHECK && !con.isValid(5)))
					{
						close(con);
						con = null;
					}
				} catch (SQLException e)
				{
					close(con);
					con = null;
				}
			}
			if (con == null)
				con = open();
			synchronized (busy)
			{
				busy.put(con, this);
			}
			return con;
		}

		private Connection open() throws DatabaseException
		{
			String target = url;
			if (tunnel != null)
			{
				try
				{
					int port = SshTunnelService.ensureConnect(tunnel);
					if (port <= 0)
						throw new DatabaseException("No SSH tunnel to " + tunnel);
					target = url.replaceFirst("^(jdbc:[^:]+://[^/:?]+):0(?=[/?]|$)", "$1:" + port);
				} catch (ConnectionException e)
				{
					throw new DatabaseException(e.getMessage(), e);
				}
			}
			try
			{
				if (user == null)
					return DriverManager.getConnection(target);
				// With a user but no password, an empty password is sent; with no user, the URL
				// must carry the login.
				return DriverManager.getConnection(target, user, password == null ? "" : password);
			} catch (SQLException e)
			{
				throw new DatabaseException(e.getMessage(), e);
			}
		}

		void giveBack(Connection con)
		{
			try
			{
				if (con.isClosed())
					return;
				// A connection left inside a transaction is rolled back and put back into
				// auto-commit, so the next user does not inherit uncommitted work.
				if (!con.getAutoCommit())
				{
					con.rollback();
					con.setAutoCommit(true);
				}
			} catch (SQLException e)
			{
				close(con);
				return;
			}
			boolean current;
			synchronized (named)
			{
				// A source replaced by initialize is no longer current, so its connections are
				// closed instead of pooled.
				current = this == defaultSource || named.containsValue(this);
			}
			if (!current)
			{
				close(con);
				return;
			}
			synchronized (this)
			{
				idle.addFirst(con);
				idleSince.put(con, System.currentTimeMillis());
			}
		}

		void closeIdle()
		{
			ArrayList<Connection> list;
			synchronized (this)
			{
				// The list is copied and cleared under the lock, and the slow close calls run
				// outside it.
				list = new ArrayList<Connection>(idle);
				idle.clear();
				idleSince.clear();
			}
			for (Connection con : list)
				close(con);
		}

		private static void close(Connection con)
		{
			try
			{
				con.close();
			} catch (SQLException e)
			{
			}
		}
	}
}
