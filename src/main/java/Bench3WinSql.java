/*
 * Runs a database load benchmark as one worker over a JDBC connection: exec repeatedly draws a
 * random key, uses key % 29 to pick an operation, and passes the quotient on so the same number
 * also chooses customer, order, lines and text. The operations create customers, orders and
 * shipments, query them, change addresses, raise line quantities and cancel customers or orders,
 * writing each insert or delete into the log table. Write paths lock the shared connection and
 * commit before and after their statements. custMax caches the customer counter read by numCust,
 * and the loop runs until stop clears active.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

class Bench3WinSql extends Bench3WinEntity {
  /**
   * Command codes stored in the last numeric column of each log row.
   */
  public final static int ADD= 1;
  public final static int UPD= 2;
  public final static int DEL= 3;

  /**
   * doCust rounds its customer key range up to a multiple of this.
   */
  final static int DO_FACTOR= 4;

  /**
   * Source alphabet for randText; 62 characters, so textLen is 62.
   */
  final static String text=
"abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  final static int textLen= text.length();

  Connection conn;
  /**
   * Highest customer id last read by numCust; while zero, the cancel, query, ship, address and
   * quantity operations return without touching the database.
   */
  int custMax= 0;
  /**
   * Counts exec(stmt,key) calls and is reported when the worker stops.
   */
  long cycles= 0L;

  public Bench3WinSql(Bench3Win parent,long basis,Connection conn) {
    super(parent,basis,"Bench3Win");
    this.conn= conn;
  }

  /**
   * The new id is the surrogate counter after the increment, read back by numCust, which also
   * refreshes custMax.
   */
  public int addCust(Statement stmt,int key) throws SQLException {
    stmt.executeUpdate(
	"update surrogate_key set id = id + 1 where table_name='customers'");
    int cu= numCust(stmt);
    // Each text field is len characters long and starts where the previous one ended, e.g. key 300
    // gives len 44, with name at 44, add1 at 88 and add2 at 132, and randText wraps past the
    // alphabet's end.
    int len= key % 128;
    int pos= len;
    String nam= randText(pos,len);
    String add1= randText(pos+= len,len);
    String add2= randText(pos+= len,len);
    // key % 61 keeps start at or below 60, so the two-character state slice stays inside the
    // 62-character text; key 300 gives start 56.
    int start= key % (textLen-1);
    String st= text.substring(start,start+2);
    parent.trace(this+" addCust "+cu);
    try {
      stmt.executeUpdate("insert into customers values(" +cu+ ",'" +nam+
	  "','" +add1+ "','" +add2+ "','" +st+ "','" +key+ "',{fn now()})");
    } catch(SQLException sqlEx) {
      parent.trace(this+" addCust* "+cu);
      throw sqlEx;
    }
    log(stmt,cu,0,0,0,ADD);
    return(cu);
  }

  public int addOrd(Statement stmt,int cu,int key) throws SQLException {
    // One past the customer's highest order number, so a customer with no orders gets order 1.
    int on= numOrd(stmt,cu) + 1;
    parent.trace(this+" addOrd "+on+" cust "+cu);
    try {
      stmt.executeUpdate(
	  "insert into orders values(" +cu+ "," +on+ ",{fn now()})");
    } catch(SQLException sqlEx) {
      parent.trace(this+" addOrd* "+on+" cust "+cu);
      try {
	ResultSet rs= stmt.executeQuery(
	    "select cust_no,ord_no from orders where cust_no=" +cu+
	    " and ord_no=" +on);
	if(rs.next())
	  parent.trace("found "+rs.getInt(1)+","+rs.getInt(2));
	else parent.trace("found nothing!");
	rs.close();
      } catch(SQLException x) {
	parent.trace("violation check got "+x);
      }
      throw sqlEx;
    }
    log(stmt,cu,on,0,0,ADD);
    return(on);
  }

  public void addOrdLine(Statement stmt,int cu,int on,int ln,int key) throws
      SQLException {
    key= (key ^ ln) % 28;
    stmt.executeUpdate("insert into ord_lines values(" +cu+ "," +on+ "," +
	ln+ ",'" +randText(key,key)+ "'," +((key % 17)+1)+ ")");
    log(stmt,cu,on,0,ln,ADD);
  }

  public int addShip(Statement stmt,int cu,int on,int key) throws
      SQLException {
    ResultSet rs= stmt.executeQuery(
	"select max(ship_no) from shipments where cust_no = " +cu+
	" and ord_no = " +on);
    rs.next();
    // max over no rows is SQL NULL, which getInt returns as 0, so the first shipment is numbered
    // 1.
    int ship= rs.getInt(1) + 1;
    rs.close();
    stmt.executeUpdate(
	"insert into shipments values("+cu+","+on+","+ship+",{fn now()})");
    log(stmt,cu,on,ship,0,ADD);
    return(ship);
  }

  public void addShipLine(Statement stmt,int cu,int on,int ship,int ln,
      int item,int qty) throws SQLException {
    stmt.executeUpdate("insert into ship_lines values(" +cu+ "," +on+
	"," +ship+ "," +ln+ "," +item+ "," +qty+ ")");
    log(stmt,cu,on,ship,ln,ADD);
  }

  public void cancelCust(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    // Maps the key onto customer ids 1..custMax.
    int cu= (key % custMax) + 1;
    key= key / custMax;
    // Only a customer with no orders is deleted; otherwise the reported customer is 0.
    if(isCust(stmt,cu))
      if(numOrd(stmt,cu) == 0)
	delCust(stmt,cu);
      else cu= 0;
    else cu= 0;
    postOutput("Cancel Cust "+cu);
  }

  public void cancelOrd(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    // Zero when the customer has no order without shipments.
    int on= delOrd(stmt,cu);
    postOutput("Cancel Order cust "+cu+", ord "+on);
  }

  public void changeAddress(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    boolean ok= changeAddress(stmt,cu,key / custMax);
    postOutput("Change Address cust "+cu+" "+ok);
  }

  public boolean changeAddress(Statement stmt,int cu,int key) throws
      SQLException {
    boolean ok;
    parent.newTransaction();
    synchronized(conn) {
      // The leading commit closes whatever was open on the connection so the statements below form
      // their own unit; the trailing commit ends it.
      conn.commit();
      key= key % 128;
      // Start and length are both key % 128, so the address text depends only on that value.
      ok= stmt.executeUpdate("update customers set address = '" +
	  randText(key,key)+ "'" + "where cust_no = " + cu) > 0;
      conn.commit();
    }
    return(ok);
  }

  public boolean delCust(Statement stmt,int cu) throws SQLException {
    boolean ok;
    parent.newTransaction();
    synchronized(conn) {
      conn.commit();
      if(ok= isCust(stmt,cu)) {
	stmt.executeUpdate("delete from customers where cust_no = " + cu);
	log(stmt,cu,0,0,0,DEL);
      }
      conn.commit();
    }
    return(ok);
  }

  public int delOrd(Statement stmt,int cu) throws SQLException {
    int on= 0;
    parent.newTransaction();
    synchronized(conn) {
      conn.commit();
      // Takes the first order returned that has no shipment rows; on stays 0 when there is none or
      // the delete removes no row.
      ResultSet rs= stmt.executeQuery(
	  "select ord_no from orders where cust_no = " +cu+
	  " and ord_no not in" + "(select ord_no from shipments" +
	  " where cust_no = " + cu + ")");
      if(rs.next())
	on= rs.getInt(1);
      rs.close();
      if(on > 0 && !delOrd(stmt,cu,on))
	on= 0;
      conn.commit();
    }
    return(on);
  }

  public boolean delOrd(Statement stmt,int cu,int on) throws
      SQLException {
    // The log row is written only when a row was actually deleted.
    boolean ok= stmt.executeUpdate("delete from orders where cust_no = " +
	cu + " and ord_no = " + on) > 0;
    if(ok)
      log(stmt,cu,on,0,0,DEL);
    return(ok);
  }

  public int doCust(Statement stmt,int key) throws SQLException {
    boolean ok;
    int cu;
    parent.newTransaction();
    synchronized(conn) {
      conn.commit();
      // key range reaches a few numbers past the current customer count
      int q= (custMax + 7) / DO_FACTOR;
      cu= key % (q * DO_FACTOR);
      ok= false;
      try {
	if(ok= isCust(stmt,cu))
	  stmt.executeUpdate("update customers set last = {fn now()} " +
	      "where cust_no = " + cu);
      } catch(SQLException sqlEx) {
	// A failed lookup or update is reported and handled like a missing customer.
	exception("doCust",sqlEx);
	ok= false;
      }
      if(!ok)
	cu= addCust(stmt,key);
      conn.commit();
    }
    return(cu);
  }

  public int doOrd(Statement stmt,int cu,int key) throws SQLException {
    int on;
    parent.newTransaction();
    synchronized(conn) {
      conn.commit();
      on= addOrd(stmt,cu,key);
      // Between 1 and 7 lines; each line gets the same key, and addOrdLine varies it by xor with
      // the line number.
      int cnt= (key % 7) + 1;
      for(int i=1; i<=cnt; i++)
	addOrdLine(stmt,cu,on,i,key / 7);
      conn.commit();
    }
    return(on);
  }

  protected void exception(String msg,SQLException sqlEx) {
    // Posts the SQL state and vendor error code with the message.
    postOutput(this+":"+msg+" failure {"+sqlEx.getSQLState()+","+
	sqlEx.getErrorCode()+"} "+sqlEx);
    if(parent.statusBlock != null)
      parent.statusBlock.setText("Exception");
  }

  public void exec() {
    parent.trace(this+" start "+new Date());
    try {
      // Registers this worker with the parent's count; the finally block takes it back off
      // whatever ends the loop.
      parent.adjustCount(1);
      try {
	Statement stmt= conn.createStatement();
	// Primes custMax before the first cycle; a failure here is only reported.
	numCust(stmt);
	stmt.close();
      } catch(SQLException sqlEx) {
	exception("initial numCust",sqlEx);
      }
      for(long i=0; active; i++) {
	Statement stmt= conn.createStatement();
	int key=
	    Math.abs((int)(Math.random() * 1111111.0));
	exec(stmt,key);
	stmt.close();
      }
    } catch(SQLException sqlEx) {
      exception("exec",sqlEx);
    } finally {
      try {
	conn.close();
      } catch(SQLException sqlEx) {
	exception("conn.close",sqlEx);
      }
      parent.adjustCount(-1);
    }
    parent.trace(this+" stop("+cycles+") "+new Date());
  }

  protected void exec(Statement stmt,int key) throws SQLException {
    int MODES= 29;
    // Of the 29 modes, 5 make orders (21 creates only the customer), 7 ship, 3 query orders, 3
    // change addresses, 2 query customers, 2 raise quantities, 1 cancels a customer and 1 an
    // order; 0 and 25–28 sleep one second. Key 100 gives mode 13, queryCust with key 3.
    int mode= key % MODES;
    key= key / MODES;
    cycles++;
    parent.trace(this+" mode="+mode+" rand="+key);
    try { switch(mode) {
    case 1: case 9: case 15: case 19: case 21:
      makeOrd(stmt,key,mode == 21);
      break;
    case 2: case 10: case 16: case 20: case 22: case 23: case 24:
      shipOrd(stmt,key);
      break;
    case 3: case 11: case 17:
      queryOrd(stmt,key);
      break;
    case 4: case 12: case 18:
      changeAddress(stmt,key);
      break;
    case 5: case 13:
      queryCust(stmt,key);
      break;
    case 6: case 14:
      incrmQty(stmt,key);
      break;
    case 7:
      cancelCust(stmt,key);
      break;
    case 8:
      cancelOrd(stmt,key);
      break;
    default:
      try {
  	Thread.sleep(1000);
      } catch(InterruptedException intEx) { }
    }} catch(SQLException sqlEx) {
      // Rolls back under the connection lock so work left uncommitted by a failed operation is
      // discarded before the next cycle.
      exception("["+mode+"]",sqlEx);
      synchronized(conn) {
	try {
	  conn.rollback();
	} catch(SQLException x) {
	  exception("["+mode+"] rollback",x);
	}
      }
    }
  }

  public void incrmQty(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    key= key / custMax;
    int on= incrmQty(stmt,cu,key);
    postOutput("Incrm Qty cust "+cu+", ord "+on);
  }

  public int incrmQty(Statement stmt,int cu,int key) throws
      SQLException {
    int on;
    parent.newTransaction();
    synchronized(conn) {
      conn.commit();
      // Picks an order number in 1..max, then a line number in 1..max line; gaps left by deleted
      // orders or lines make the update match nothing and return 0.
      int on2= numOrd(stmt,cu);
      if(on2 > 0) {
	on= (key % on2) + 1;
	key= key / on2;
	on2= numOrdLines(stmt,cu,on);
	// An order without lines is returned without any update.
	if(on2 > 0) {
	  on2= (key % on2) + 1;
	  if(stmt.executeUpdate("update ord_lines set qty = qty + 1 where" +
	      " cust_no = " +cu+ " and ord_no = " +on+
	      " and line_no = " + on2) <= 0)
	    on= 0;
	}
      } else on= 0;
      conn.commit();
    }
    return(on);
  }

  public boolean isCust(Statement stmt,int cu) throws SQLException {
    ResultSet rs= stmt.executeQuery(
	"select*from customers where cust_no = " + cu);
    boolean ok= rs.next();
    rs.close();
    return(ok);
  }

  /**
   * Errors are only traced, not rethrown, so a failed log insert does not abort the caller's
   * transaction.
   */
  public void log(Statement stmt,int cu,int on,int ship,int ln,int cmd) {
    try {
      stmt.executeUpdate(
	  "insert into log values(" +cu+ "," +on+ "," +ship+ "," +ln+
	  "," +cmd+ ",{fn now()})");
    } catch(SQLException x) {
      parent.trace("log: " +x);
      parent.trace("  cust="+cu+" ord="+on+" ship="+ship+" line="+ln+" type="+cmd);
    }
  }

  public void makeOrd(Statement stmt,int key,boolean reduced) throws
      SQLException {
    int cu= doCust(stmt,key);
    // key / custMax below divides by custMax, so it is refreshed here while still zero.
    if(custMax == 0)
      numCust(stmt);
    // The reduced mode only touches the customer and reports order 0.
    int on= reduced ? 0 : doOrd(stmt,cu,key / custMax);
    postOutput("Make Order cust "+cu+" ord "+on);
  }

  /**
   * Reads the surrogate counter rather than counting rows, stores it in custMax, and gives 0 when
   * the counter row is absent.
   */
  public int numCust(Statement stmt) throws SQLException {
    ResultSet rs= stmt.executeQuery(
	"select id from surrogate_key where table_name='customers'");
    int cu= rs.next() ? rs.getInt(1) : 0;
    custMax= cu;
    rs.close();
    return(cu);
  }

  public int numOrd(Statement stmt,int cu) throws SQLException {
    ResultSet rs= stmt.executeQuery(
	"select max(ord_no) from orders where cust_no = " +cu);
    rs.next();
    // SQL NULL from max over no rows reads as 0.
    int on= rs.getInt(1);
    rs.close();
    return(on);
  }

  public int numOrdLines(Statement stmt,int cu,int on) throws SQLException {
    ResultSet rs= stmt.executeQuery(
	"select max(line_no) from ord_lines where cust_no = " +cu+
	" and ord_no = " + on );
    rs.next();
    int ln= rs.getInt(1);
    rs.close();
    return(ln);
  }

  /**
   * Posts one line per row, each column prefixed by two spaces; the caller closes the result set.
   */
  void printResultSet(ResultSet rs,String msg) throws SQLException {
    postOutput(msg+":");
    int colCount= rs.getMetaData().getColumnCount();
    StringBuffer buf= new StringBuffer();
    while(rs.next()) {
      buf.setLength(0);
      for(int col=1; col<=colCount; col++)
	buf.append("  ").append(rs.getObject(col));
      postOutput(buf.toString());
    }
  }

  public void queryCust(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    if(isCust(stmt,cu)) {
      // Shows the customer's number and order count.
      ResultSet rs= stmt.executeQuery(
	  "select cast(cust_no as smallint) cust_no," +
	  "cast((select count(*) from orders where customers.cust_no = " +
	  "orders.cust_no)as smallint) orders from customers " +
	  "where cust_no=" + cu);
      printResultSet(rs,"Summary Cust "+cu);
      rs.close();
    }
  }

  public void queryOrd(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    if(isCust(stmt,cu)) {
      // Lists each order line with the quantity shipped so far, 0 when nothing has shipped.
      ResultSet rs= stmt.executeQuery(
	  "select cast(cust_no as smallint) cust_no, " +
	  "      cast(ord_no as smallint) ord_no, " +
	  "      cast(line_no as smallint) line_no, " +
	  "      cast(item as varchar(24)) item, " +
	  "      cast(qty as smallint) qty, " +
	  "      cast(coalesce((select sum(qty) from ship_lines " +
	  "           where ord_lines.cust_no = ship_lines.cust_no " +
	  "           and ord_lines.ord_no = ship_lines.ord_no " +
	  "           and ord_lines.line_no = ship_lines.ord_line)," +
	  "                     0) as smallint)" +
	  "from ord_lines where cust_no = "+cu);
      printResultSet(rs,"Summary Orders cust "+cu);
      rs.close();
    }
  }

  // builds len characters of text starting at key, wrapping around
  protected String randText(int key,int len) {
    StringBuffer nam= new StringBuffer();
    while(len > 0) {
      // With key 60 and len 5: start 60 takes "YZ", key becomes 62, which wraps to start 0 and
      // takes "abc", giving "YZabc"; len 0 gives an empty string.
      int start= key % textLen;
      int wrap= textLen - start;
      if(wrap > len)
	wrap= len;
      len-= wrap;
      key= start + wrap;
      nam.append(text.substring(start,key));
    }

    return(nam.toString());
  }

  public void shipOrd(Statement stmt,int key) throws SQLException {
    if(custMax == 0)
      return;
    int cu= (key % custMax) + 1;
    key= key / custMax;
    int ship= 0;
    int on= 0;
    if(isCust(stmt,cu)) {
      int cnt= numOrd(stmt,cu);
      if(cnt > 0) {
	// Order numbers in 1..max, so a deleted order number can be chosen and ships nothing.
	on= (key % cnt) + 1;
	key= key / cnt;
	ship= shipOrd(stmt,cu,on,key);
      }
    }
    postOutput("Ship Order cust "+cu+" ord "+on+" ship "+ship);
  }

  public int shipOrd(Statement stmt,int cu,int on,int key) throws
      SQLException {
    parent.newTransaction();
    int ship;
    synchronized(conn) {
      conn.commit();
      int rand= key % 13;
      Vector v= new Vector();
      int[] t= null;
      try {
	ResultSet rs= stmt.executeQuery(
	    "select line_no,qty-coalesce((select sum(qty)" +
	    "from ship_lines where cust_no = " + cu + " and ord_no = " + on +
	    " and ord_lines.line_no=ship_lines.ord_line" + "), 0) " +
	    "from ord_lines " + "where cust_no = " + cu + " and ord_no = " +
	    on);
	while(rs.next()) {
	  int[] t2= new int[2];
	  t2[0]= rs.getInt(1);
	  t2[1]= rs.getInt(2);
	  // rand acts as a bit mask: outstanding lines whose number shares a bit with it are shipped,
	  // others are remembered in t, the last one winning.
	  if(t2[1] > 0)
	    if((t2[0] & rand) != 0)
	      v.addElement(t2);
	    else t= t2;
	}
	rs.close();
      } catch(SQLException sqlEx) {
	exception("shipOrd",sqlEx);
      }
      // When no line matched the mask, e.g. rand 0, only the last remembered outstanding line is
      // shipped.
      if(v.size() == 0)
	if(t != null)
	  v.addElement(t);
      if(v.size() > 0) {
	ship= addShip(stmt,cu,on,key / 13);
	Enumeration en= v.elements();
	// ceil 1..5 caps each shipped quantity, e.g. 7 remaining with ceil 3 ships 3; ceil 0 ships the
	// full remainder.
	int ceil= key % 6;
	int ln= 1;
	while(en.hasMoreElements())
	  try {
	    t= (int[])en.nextElement();
	    if(t[1] > ceil)
	      if(ceil > 0)
		t[1]= ceil;
	    addShipLine(stmt,cu,on,ship,ln,t[0],t[1]);
	    ln++;
	  } catch(NoSuchElementException noMore) {
	    break;
	  }
      } else ship= 0;
      conn.commit();
    }
    return(ship);
  }

  public void stop() {
    // Clears active once, so exec's loop ends after its current cycle, and notifies the parent of
    // the change.
    if(active) {
      parent.trace("stopping "+this);
      active= false;
      postChange(Bench3Win.ENTITY_CHANGE);
    }
  }
}
