/*
 * Tests each transaction of the SQL client by calling exec with a chosen key, then checking its
 * last output line and the rows it leaves. Each test connects on its own port, and DbcpDriver
 * gives each host:port its own in-memory H2 database, set up once with bench3.sql, so tests share
 * no data. run packs the transaction mode into key % 29, and query flattens a result set into one
 * string for comparison.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The client's transactions, each picked by hand through exec's mode and key, on a client
 * connected through the stand-in driver as Bench3Win.startEntity connects it.
 */
class Bench3WinSqlTest
{
	Bench3WinSql client;
	Statement stmt;

	void connect(int port) throws Exception
	{
		Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
		String url = "dbcp://:" + port + ";user=demo";
		client = new Bench3WinSql(new Bench3Win(new String[] {url}), 1,
			DriverManager.getConnection(url + ";session=Bench3<1>", null));
		stmt = client.conn.createStatement();
	}

	/** One cycle of the given mode (exec's key % 29) with the rest of the key. */
	String run(int mode, int key) throws Exception
	{
		// Since mode is below 29, exec's key % 29 gives back the mode; for example, run(2, 14)
		// passes 408, and 408 % 29 = 2.
		client.exec(stmt, mode + 29 * key);
		return client.output.isEmpty() ? null : (String) client.output.lastElement();
	}

	String query(String sql) throws Exception
	{
		ResultSet rs = client.conn.createStatement().executeQuery(sql);
		StringBuilder rows = new StringBuilder();
		while (rs.next())
		{
			for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++)
			{
				// Columns are joined by commas and rows by semicolons, so rows (1, a) and (2, b)
				// give 1,a;2,b, and an empty result gives an empty string.
				rows.append(col > 1 ? "," : rows.length() > 0 ? ";" : "").append(rs.getString(col));
			}
		}
		return rows.toString();
	}

	/** Customer 1 with order 1 (lines 1 to 4 of qty 1, 4, 3, 6), customer 2 with none. */
	void twoCustomers(int port) throws Exception
	{
		connect(port);
		assertEquals("Make Order cust 1 ord 1", run(1, 10));
		assertEquals("Make Order cust 2 ord 0", run(21, 5));
	}

	@Test
	void makeOrderAddsOrFindsCustomerThenOrderAndLines() throws Exception
	{
		connect(7201);
		assertEquals("Make Order cust 1 ord 1", run(1, 10));
		assertEquals("1", query("select id from surrogate_key"));
		assertEquals("1,klmnopqrst,kl,10", query("select cust_no,name,state,zip from customers"));
		assertEquals("1,1", query("select cust_no,ord_no from orders"));
		assertEquals("1,,1;2,def,4;3,cd,3;4,fghij,6",
			query("select line_no,item,qty from ord_lines where cust_no=1 and ord_no=1 order by line_no"));
		// The log holds one cmd=1 row for the customer, one for the order and one for each of the
		// order's four lines.
		assertEquals("1,0,0;1,1,0;1,1,1;1,1,2;1,1,3;1,1,4", query(
			"select cust_no,ord_no,line_no from log where cmd=1 order by 1,2,3"));

		// reduced: a new customer, no order
		assertEquals("Make Order cust 2 ord 0", run(21, 5));
		assertEquals("2", query("select id from surrogate_key"));
		assertEquals("1", query("select count(*) from orders"));

		// customer 1 found: no new customer, a second order
		assertEquals("Make Order cust 1 ord 2", run(1, 9));
		assertEquals("2", query("select count(*) from customers"));
		assertEquals("5", query("select count(*) from ord_lines where ord_no=2"));
	}

	@Test
	void shipOrderShipsWhatIsOwedCappedByKey() throws Exception
	{
		connect(7202);
		run(1, 10);
		// 14 % 13 = 1 picks the odd lines, 14 % 6 = 2 caps each at 2
		assertEquals("Ship Order cust 1 ord 1 ship 1", run(2, 14));
		assertEquals("1,1,1;2,3,2", query("select line_no,ord_line,qty from ship_lines where ship_no=1"));
		assertEquals("Ship Order cust 1 ord 1 ship 2", run(2, 14));
		assertEquals("1,3,1", query("select line_no,ord_line,qty from ship_lines where ship_no=2"));
		// no odd line is owed now, so the last other line owed stands in
		assertEquals("Ship Order cust 1 ord 1 ship 3", run(2, 14));
		assertEquals("1,4,2", query("select line_no,ord_line,qty from ship_lines where ship_no=3"));
		assertEquals("3", query("select count(*) from shipments"));
		assertEquals("1,0;1,1;1,2;2,0;2,1;3,0;3,1", query(
			"select ship_no,line_no from log where ship_no>0 and cmd=1 order by 1,2"));
	}

	@Test
	void cancelsDeleteOnlyCustomersWithoutOrdersAndOrdersWithoutShipments() throws Exception
	{
		twoCustomers(7203);
		// Key 0 cancels no customer and reports 0, while key 1 cancels customer 2, who has no
		// orders.
		assertEquals("Cancel Cust 0", run(7, 0));
		assertEquals("Cancel Cust 2", run(7, 1));
		assertEquals("1", query("select cust_no from customers"));
		assertEquals("2,0", query("select cust_no,ord_no from log where cmd=3"));

		// This gives order 1 a shipment, so the next Cancel Order removes nothing and reports ord
		// 0.
		run(2, 28);
		assertEquals("Cancel Order cust 1, ord 0", run(8, 0));
		assertEquals("Make Order cust 1 ord 2", run(1, 9));
		assertEquals("Cancel Order cust 1, ord 2", run(8, 0));
		assertEquals("1", query("select ord_no from orders"));
		assertEquals("2,0;1,2", query("select cust_no,ord_no from log where cmd=3"));
	}

	@Test
	void incrementQuantityAndChangeAddressTouchOnlyTheirRow() throws Exception
	{
		twoCustomers(7204);
		String before = query("select address from customers where cust_no=1");
		assertEquals("Incrm Qty cust 1, ord 1", run(6, 4));
		assertEquals("1;4;4;6", query("select qty from ord_lines order by line_no"));
		assertEquals("Incrm Qty cust 2, ord 0", run(6, 5));
		assertEquals("Change Address cust 2 true", run(4, 7));
		assertEquals("def", query("select address from customers where cust_no=2"));
		assertEquals(before, query("select address from customers where cust_no=1"));
	}

	@Test
	void randTextWrapsAroundTheEnd() throws Exception
	{
		connect(7205);
		// The test expects five characters taken from offset 60 to run past the end of randText's
		// source text and carry on from its start.
		assertEquals("YZabc", client.randText(60, 5));
	}

	@Test
	void sqlFailureIsReportedAndRolledBack() throws Exception
	{
		connect(7206);
		// The table is dropped over a second connection to the same port's database, so the
		// client's next Make Order meets a missing table.
		DriverManager.getConnection("dbcp://:7206;user=demo", null).createStatement()
			.execute("drop table ord_lines");
		String failure = run(1, 10);
		// 42S02 is the standard SQLSTATE for a table or view that does not exist.
		assertTrue(failure.startsWith("<1> Bench3Win {Started}:[1] failure {42S02,"), failure);
		// The test expects the customer row to remain while no order row and no order log row are
		// left.
		assertEquals("1", query("select count(*) from customers"));
		assertEquals("0", query("select count(*) from orders"));
		assertEquals("", query("select ord_no from log where ord_no>0"));
	}
}
