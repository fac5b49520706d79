/*
 * Tests the entity's output buffer, its start and stop events, and how the window handles entity
 * change events, all against one window built from a dbcp URL on port 7301. Events reach listeners
 * through the AWT event queue, so each test drains the queue with flush before it checks what
 * listeners saw.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The entity's output, start and stop rules, and the window's list handling of its changes.
 */
class Bench3WinEntityTest
{
	Bench3Win window = new Bench3Win(new String[] {"dbcp://:7301;user=demo"});

	static void flush() throws Exception
	{
		// invokeAndWait with an empty task returns only after every event queued before it has
		// been dispatched.
		EventQueue.invokeAndWait(() -> { });
	}

	@Test
	void outputKeepsLineLimitAndListenerGetsBacklogThenLiveLines() throws Exception
	{
		Bench3WinSql entity = new Bench3WinSql(window, 1, null);
		// With a limit of 2, posting a, b and c leaves b and c, and the later d then pushes out b,
		// leaving c and d.
		window.lineLimit = 2;
		entity.postOutput("a");
		entity.postOutput("b");
		entity.postOutput("c");
		flush();
		List<String> live = new ArrayList<String>();
		// The returned backlog holds the lines posted before registration, and only lines posted
		// after it reach the listener.
		Vector backlog = entity.addOutputListener(event -> live.add(event.getText()));
		assertEquals(List.of("b", "c"), backlog);
		entity.postOutput("d");
		flush();
		assertEquals(List.of("d"), live);
		assertEquals(List.of("c", "d"), entity.output);
	}

	@Test
	void startWhileRunningDoesNothingAndStopPostsOnce() throws Exception
	{
		Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
		Bench3WinSql entity = new Bench3WinSql(window, 1,
			DriverManager.getConnection("dbcp://:7301;user=demo", null));
		List<Integer> ops = new ArrayList<Integer>();
		window.addChangeListener(event -> ops.add(event.getOp()));
		entity.start();
		Thread thread = entity.thread;
		entity.start();
		assertSame(thread, entity.thread);
		entity.stop();
		entity.stop();
		thread.join(10000);
		flush();
		// Two starts and two stops give three events in all, and only one of them is
		// ENTITY_CHANGE.
		assertEquals(3, ops.size());
		assertEquals(1, Collections.frequency(ops, Bench3Win.ENTITY_CHANGE));
	}

	@Test
	void listAddsOnlyUnlistedAndIgnoresChangesOfUnlisted()
	{
		Bench3WinSql listed = new Bench3WinSql(window, 1, null);
		Bench3WinSql other = new Bench3WinSql(window, 2, null);
		window.entityChanged(new Bench3WinEntityChangeEvent(window, Bench3Win.ENTITY_START, listed));
		window.entityChanged(new Bench3WinEntityChangeEvent(window, Bench3Win.ENTITY_START, listed));
		window.entityChanged(new Bench3WinEntityChangeEvent(window, Bench3Win.ENTITY_CHANGE, other));
		window.entityChanged(new Bench3WinEntityChangeEvent(window, Bench3Win.ENTITY_STOP, other));
		// The repeated START adds no second line, and CHANGE and STOP for an entity that was never
		// listed leave the list as it was.
		assertEquals(1, window.listEntities.getTotalLines());
		assertSame(listed, window.listEntities.getSelected());
		window.entityChanged(new Bench3WinEntityChangeEvent(window, Bench3Win.ENTITY_STOP, listed));
		assertEquals(0, window.listEntities.getTotalLines());
	}
}
