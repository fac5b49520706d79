/*
 * Drives the main window end to end by dispatching ActionEvents to its buttons on the event
 * thread, with each test on its own port and so its own database. open routes the window's trace
 * into a StringWriter, and the tests read that trace back to see what the window did. Helpers poll
 * for windows and conditions with a 30 second limit, copy the entity list on the event thread, and
 * stop every listed client. One test runs main in a separate JVM so that Exit can end that
 * process.
 */
import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.Dbcp.Adm.Win.TimerEvent;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's jobs, each driven through its buttons' own listeners on the event thread, each on
 * its own database.
 */
class Bench3WinTest
{
	StringWriter trace = new StringWriter();

	Bench3Win open(String url)
	{
		// traceOut is static and is set before the window is built; autoflush makes each println
		// show up in the writer at once.
		Bench3Win.traceOut = new PrintWriter(trace, true);
		return new Bench3Win(new String[] {url});
	}

	static Button button(Container container, String label)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof Button && ((Button) component).getLabel().equals(label))
			{
				return (Button) component;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static Runnable action(Container container, String label)
	{
		Button button = button(container, label);
		// dispatchEvent runs the button's listeners on the calling thread, which press and
		// pressLater make the event thread.
		return () -> button.dispatchEvent(
			new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
	}

	/** Presses a button and waits for its action. */
	static void press(Container container, String label) throws Exception
	{
		EventQueue.invokeAndWait(action(container, label));
	}

	/** Presses a button whose action shows a modal dialog or exits. */
	static void pressLater(Container container, String label)
	{
		// invokeAndWait would not return while a modal dialog opened by the action is showing, so
		// the press is queued and the test goes on to find the dialog.
		EventQueue.invokeLater(action(container, label));
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls every 50 ms and fails after 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}

	static <T extends Window> T showing(Class<T> type) throws Exception
	{
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window window : Window.getWindows())
			{
				if (type.isInstance(window) && window.isShowing())
				{
					// add returns true, which ends the wait with the first showing window of that
					// type stored.
					return found.add(type.cast(window));
				}
			}
			return false;
		});
		return found.get(0);
	}

	static List<Bench3WinEntity> entities(Bench3Win window) throws Exception
	{
		List<Bench3WinEntity> list = new ArrayList<Bench3WinEntity>();
		// Copying inside invokeAndWait reads the lines on the event thread, after every event
		// queued so far.
		EventQueue.invokeAndWait(() -> list.addAll(Collections.list(window.listEntities.lines())));
		return list;
	}

	static void stopAll(Bench3Win window) throws Exception
	{
		for (Bench3WinEntity entity : entities(window))
		{
			entity.stop();
		}
		// stop is called on each client, then the wait lasts until connectCount is zero and the
		// list is empty.
		waitFor(() -> window.connectCount == 0 && window.listEntities.getTotalLines() == 0);
	}

	static int count(Statement stmt, String sql) throws Exception
	{
		return count(stmt.executeQuery(sql));
	}

	static int count(ResultSet rs) throws Exception
	{
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void startWithoutDriverTracesFailureAndKeepsId() throws Exception
	{
		Bench3Win window = open("nodriver://:1");
		press(window, "Start");
		assertTrue(trace.toString().contains("starting 1"));
		// A URL that no driver accepts makes the start fail at connecting, and nothing is listed.
		assertTrue(trace.toString().contains("Connection Failure: java.sql.SQLException"));
		assertEquals(0, window.listEntities.getTotalLines());
		trace.getBuffer().setLength(0);
		press(window, "Start");
		// The second start again traces starting 1, so the failed start did not use up the id.
		assertTrue(trace.toString().startsWith("starting 1"));
	}

	@Test
	void startRunsClientWhoseReportsStandInDatabase() throws Exception
	{
		Bench3Win window = open("dbcp://:7101;user=demo");
		press(window, "Start");
		waitFor(() -> window.listEntities.getTotalLines() == 1 && window.connectCount == 1);
		assertEquals("<1> Bench3Win {Started}", window.listEntities.getSelected().toString());
		Pattern made = Pattern.compile("1>>> Make Order cust (\\d+) ord ([1-9]\\d*)");
		// Waits for a Make Order with a nonzero order number.
		waitFor(() -> made.matcher(trace.toString()).find());
		stopAll(window);
		assertTrue(window.transactions > 0);

		String out = trace.toString();
		try (Connection conn = DriverManager.getConnection("dbcp://:7101;user=demo", null))
		{
			Statement stmt = conn.createStatement();
			PreparedStatement custAdded = conn.prepareStatement(
				"select count(*) from log where cust_no=? and ord_no=0 and cmd=1");
			PreparedStatement orderAdded = conn.prepareStatement(
				"select count(*) from log where cust_no=? and ord_no=? and ship_no=0 and line_no=0 and cmd=1");
			// Every order the trace reports must have exactly one customer-add row and one
			// order-add row in the log.
			for (Matcher m = made.matcher(out); m.find(); )
			{
				custAdded.setInt(1, Integer.parseInt(m.group(1)));
				assertEquals(1, count(custAdded.executeQuery()));
				orderAdded.setInt(1, Integer.parseInt(m.group(1)));
				orderAdded.setInt(2, Integer.parseInt(m.group(2)));
				assertEquals(1, count(orderAdded.executeQuery()));
			}
			// Counts the addCust entries in the trace as the split's pieces less one; that count
			// must match the surrogate key and the number of customer-add log rows.
			int added = out.split("addCust \\d").length - 1;
			assertEquals(added, count(stmt, "select id from surrogate_key"));
			assertEquals(added, count(stmt, "select count(*) from log where ord_no=0 and cmd=1"));
			// Customers left equal customers added less customers cancelled (cmd=3, ord_no=0), and
			// orders left equal orders added less orders cancelled.
			assertEquals(count(stmt, "select count(*) from customers"), added -
				count(stmt, "select count(*) from log where ord_no=0 and cmd=3"));
			assertEquals(count(stmt, "select count(*) from orders"),
				count(stmt, "select count(*) from log where ord_no>0 and ship_no=0 and line_no=0 and cmd=1") -
				count(stmt, "select count(*) from log where ord_no>0 and cmd=3"));
		}
	}

	@Test
	void startSetStartsTheNumberGiven() throws Exception
	{
		Bench3Win window = open("dbcp://:7102;user=demo");
		pressLater(window, "Start Set");
		Bench3WinSetDialog dialog = showing(Bench3WinSetDialog.class);
		// The field is set on the event thread while the modal dialog is showing.
		EventQueue.invokeAndWait(() -> dialog.number.setText("3"));
		press(dialog, "Start");
		waitFor(() -> window.listEntities.getTotalLines() == 3 && window.connectCount == 3);
		List<String> lines = new ArrayList<String>();
		entities(window).forEach(entity -> lines.add(entity.toString()));
		Collections.sort(lines);
		assertEquals(List.of("<1> Bench3Win {Started}", "<2> Bench3Win {Started}", "<3> Bench3Win {Started}"),
			lines);

		pressLater(window, "Start Set");
		// Cancel closes the dialog; the check below for starting 4 also covers this press.
		press(showing(Bench3WinSetDialog.class), "Cancel");

		pressLater(window, "Start Set");
		Bench3WinSetDialog again = showing(Bench3WinSetDialog.class);
		EventQueue.invokeAndWait(() -> again.number.setText("abc"));
		press(again, "Start");
		EventQueue.invokeAndWait(() -> { });
		// Text that is not a number should start nothing, and the sleep gives any start time to
		// trace starting 4 before the check.
		Thread.sleep(500);
		assertFalse(trace.toString().contains("starting 4"));
		stopAll(window);
	}

	@Test
	void stopMarksStoppingThenRemovesClient() throws Exception
	{
		Bench3Win window = open("dbcp://:7103;user=demo");
		press(window, "Start");
		waitFor(() -> window.listEntities.getTotalLines() == 1);
		List<String> changed = new ArrayList<String>();
		// Registered after the start, so only changes from the stop are seen; the selected line's
		// text shows the state at the time of each change.
		window.addChangeListener(event -> {
			if (event.getOp() == Bench3Win.ENTITY_CHANGE)
			{
				changed.add(window.listEntities.getSelected().toString());
			}
		});
		press(window, "Stop");
		waitFor(() -> window.listEntities.getTotalLines() == 0 && window.connectCount == 0);
		assertEquals(List.of("<1> Bench3Win {Stopping}"), changed);
		assertTrue(trace.toString().contains("<1> Bench3Win {Stopping} stop("));
	}

	@Test
	void openShowsOutputAndClosesWhenClientStops() throws Exception
	{
		Bench3Win window = open("dbcp://:7104;user=demo");
		press(window, "Start");
		waitFor(() -> window.listEntities.getTotalLines() == 1);
		Bench3WinEntity entity = entities(window).get(0);
		waitFor(() -> entity.output.size() > 0);
		pressLater(window, "Open");
		Bench3WinEntityDialog dialog = showing(Bench3WinEntityDialog.class);
		int shown = dialog.list.getTotalLines();
		assertTrue(shown > 0);
		// The dialog's first line is the entity's oldest buffered output line, and its line count
		// grows as new output arrives.
		assertEquals(entity.output.get(0), dialog.list.lines().nextElement());
		waitFor(() -> dialog.list.getTotalLines() > shown);
		entity.stop();
		waitFor(() -> !dialog.isShowing() && entity.outputListeners.isEmpty());
		// After the stop, the dialog has closed, the entity has no output listeners, and the
		// window is left with one change listener.
		assertEquals(1, window.changeListeners.size());
	}

	@Test
	void timerSetsOverallAndCurrentRates() throws Exception
	{
		Bench3Win window = open("dbcp://:7105;user=demo");
		// With timestamp 1000 and 1050 transactions, the pop at 55000 leaves the overall rate
		// blank.
		window.timestamp = 1000;
		window.transactions = 1050;
		window.timerPopped(new TimerEvent(window, new Date(55000), TimerEvent.TIMER_POP, null));
		assertEquals("", window.overallTPS.getText());
		window.transactions = 1200;
		window.timerPopped(new TimerEvent(window, new Date(61000), TimerEvent.TIMER_POP, null));
		// At 61000 the period is 61000 - 1000 = 60000 ms, so 1200 transactions give 20 per second
		// overall; the current rate is 1200 - 1050 = 150 over the 6000 ms since the last pop,
		// which is 25.
		assertEquals("20", window.overallTPS.getText());
		assertEquals("25", window.currentTPS.getText());
		assertTrue(trace.toString().contains("Transactions=1200 period=60000 TPMS=20"));
	}

	@Test
	void exitStopsClientsAndEndsWithZero(@TempDir Path folder) throws Exception
	{
		// Runs this class's main in a new JVM with the same classpath, working in a temporary
		// folder so that bench3.out is written there.
		Process process = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "Bench3WinTest", "dbcp://:7106;user=demo")
			.directory(folder.toFile()).redirectErrorStream(true).start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// The child's merged output becomes the failure message if the exit code is not 0.
		assertEquals(0, process.exitValue(), new String(process.getInputStream().readAllBytes()));
		String out = Files.readString(folder.resolve("bench3.out"));
		assertTrue(out.startsWith(Bench3Win.TITLE + System.lineSeparator() + "begin "));
		assertTrue(out.contains("<1> Bench3Win {Stopping} stop("));
		assertTrue(out.contains(System.lineSeparator() + "end "));
	}

	/** The program as the Exit test runs it: started, one client started, then Exit. */
	public static void main(String[] argv) throws Exception
	{
		Bench3Win.main(argv);
		// Assumes the window main opened is the first frame the JVM knows of.
		Bench3Win window = (Bench3Win) Frame.getFrames()[0];
		press(window, "Start");
		waitFor(() -> window.connectCount == 1 && window.transactions > 0);
		// pressLater is used because Exit ends the process, so an invokeAndWait might never
		// return.
		pressLater(window, "Exit");
	}
}
