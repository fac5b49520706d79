package COM.RalbeTo.Dbcp;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

//
// DbcpDriver
//   Stand-in for the DBCP driver and its database server,
//    which cannot be had here. It takes the same
//    dbcp://host:port;name=value... URLs and hands each
//    connection on to an H2 in-memory database, one for
//    each host:port, made with the schema bench3.sql
//
public class DbcpDriver
	implements Driver
{
	// Databases whose schema has been run
	protected static Set<String> made = new HashSet<String> ();

	static
	{
		try
		{
			DriverManager.registerDriver (new DbcpDriver ());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError (e);
		}
	}

	public boolean acceptsURL (String url)
	{
		return url != null && url.startsWith ("dbcp:");
	}

	//
	// connect
	//   Open the URL's database as its user, auto-commit off
	//

	public Connection connect (String url, Properties info)
		throws SQLException
	{
		if (!acceptsURL (url))
			return null;

		// dbcp://host:port;name=value;...
		String[] parts = url.substring (url.indexOf ("//") + 2).split (";");
		Properties user = new Properties ();
		for (int i = 1; i < parts.length; i++)
		{
			int eq = parts[i].indexOf ('=');
			String name = parts[i].substring (0, eq);
			if (name.equals ("user") || name.equals ("password"))
				user.setProperty (name, parts[i].substring (eq + 1));
		}

		String h2 = "jdbc:h2:mem:" + parts[0].replace (':', '_') +
			";DB_CLOSE_DELAY=-1";
		Connection connection = new org.h2.Driver ().connect (h2, user);
		synchronized (made)
		{
			if (made.add (h2))
				connection.createStatement ().execute (
					"runscript from 'classpath:/bench3.sql'");
		}
		connection.setAutoCommit (false);
		return connection;
	}

	public int getMajorVersion ()
	{
		return 1;
	}

	public int getMinorVersion ()
	{
		return 0;
	}

	public Logger getParentLogger ()
		throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException ();
	}

	public DriverPropertyInfo[] getPropertyInfo (String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant ()
	{
		return false;
	}
}
