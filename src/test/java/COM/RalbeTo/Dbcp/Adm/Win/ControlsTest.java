/*
 * Tests the list, scroll, timer and utilization controls directly, putting a control in a small
 * frame when painting or mouse handling needs one. Mouse presses are dispatched on the event
 * thread at a y position worked out from the font height, and flush drains the queue before
 * results are checked. The timer tests either swap in a blocking event queue or sleep through real
 * intervals, and they check pop order, the thread that pops run on, and the pops sent by close.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The rules of the library's controls that the window and its dialogs rest on.
 */
class ControlsTest
{
	static void flush() throws Exception
	{
		EventQueue.invokeAndWait(() -> { });
	}

	static Frame show(ScrollComponent scroll) throws Exception
	{
		Frame frame = new Frame();
		frame.add(scroll);
		frame.setSize(300, 300);
		frame.setVisible(true);
		// Polls until the control's size field is set, and fails with not painted after 10
		// seconds.
		for (long end = System.currentTimeMillis() + 10000; scroll.size == null; Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, "not painted");
		return frame;
	}

	static void press(ListComponent list, int line, int button) throws Exception
	{
		int y = list.getInsets ().top + line * list.fontMetrics.getHeight () + 2;
		EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list,
			MouseEvent.MOUSE_PRESSED, 0, button, 20, y, 1, false)));
		flush();
	}

	@Test
	void listPressSelectsLineUnderLeftButtonAndRemoveMovesBack() throws Exception
	{
		ListComponent list = new ListComponent(new Vector<Object>(List.of("a", "b", "c")), "T", "H");
		List<Object> highlighted = new ArrayList<Object>();
		list.addListListener(event -> highlighted.add(event.getOp() + event.getItem().toString()));
		Frame frame = show(list);

		press(list, 1, InputEvent.BUTTON1_MASK);
		assertEquals("b", list.getSelected());
		press(list, 2, InputEvent.BUTTON3_MASK);
		assertEquals("b", list.getSelected());
		press(list, 8, InputEvent.BUTTON1_MASK);
		assertEquals("c", list.getSelected());
		EventQueue.invokeAndWait(() -> list.removeLine(2));
		flush();
		assertEquals("b", list.getSelected());
		// Each highlight event carries op 1 and the item; removing the selected last line moves
		// the selection back to b and reports that.
		assertEquals(List.of("1b", "1c", "1b"), highlighted);
		frame.dispose();
	}

	@Test
	void scrollLimitDropsOldestAndLinesCanBeFoundAndRemoved()
	{
		ScrollComponent scroll = new ScrollComponent(new Vector<Object>(), null, 2);
		scroll.appendLine("a");
		scroll.appendLine("b");
		scroll.appendLine("c");
		// A limit of 2 drops the oldest line, a, when c is appended.
		assertEquals(List.of("b", "c"), scroll.textVector);
		assertEquals(1, scroll.findObject("c"));
		assertEquals(-1, scroll.findObject("a"));
		scroll.removeLine(0);
		assertEquals(List.of("c"), scroll.textVector);
	}

	@Test
	void forcedBarSurvivesResetWithNoLines() throws Exception
	{
		ScrollComponent scroll = new ScrollComponent(new Vector<Object>(List.of("a", "b")), "T", 10);
		scroll.forceScrollbar(true);
		Frame frame = show(scroll);
		EventQueue.invokeAndWait(() -> {
			scroll.removeLine(1);
			scroll.removeLine(0);
			scroll.invalidate();
			// With the bar forced on, the vertical scrollbar stays after every line is removed and
			// the layout is redone.
			assertNotNull(scroll.vertScroll);
		});
		frame.dispose();
	}

	@Test
	void timerCloseAsThreadEndsReturns() throws Exception
	{
		flush();
		TimerSource source = new TimerSource();
		EventQueue queue = source.eventQueue;
		Semaphore posting = new Semaphore(0), release = new Semaphore(0);
		// The replacement queue signals when posting starts, then holds the posting thread until
		// the test releases it.
		source.eventQueue = new EventQueue() {
			public void postEvent(AWTEvent event) {
				posting.release();
				release.acquireUninterruptibly();
				queue.postEvent(event);
			}
		};
		List<Integer> pops = new ArrayList<Integer>();
		source.addTimerListener(event -> pops.add(event.getOp()), 0, false);
		posting.acquire();
		FutureTask<Object> closing = new FutureTask<Object>(source::close, null);
		Thread closer = new Thread(closing);
		closer.start();
		// BLOCKED means the closer is waiting to enter a monitor, so close is known to be under
		// way while the post is still held.
		while (closer.getState() != Thread.State.BLOCKED)
			Thread.sleep(10);
		release.release();
		closing.get(10, TimeUnit.SECONDS);
		flush();
		// close returns, and the one-shot listener gets exactly one pop, with op 1.
		assertEquals(List.of(1), pops);
	}

	@Test
	void timerPopsInTimeOrderOnEventThreadAndCloseSendsClosePops() throws Exception
	{
		TimerSource source = new TimerSource();
		List<String> pops = new ArrayList<String>();
		TimerListener repeating = event -> pops.add((EventQueue.isDispatchThread() ? "r" : "?") + event.getOp());
		TimerListener once = event -> pops.add("o" + event.getOp());
		TimerListener idle = event -> pops.add("i" + event.getOp());
		source.addTimerListener(repeating, 300, true);
		source.addTimerListener(once, 750, false);
		source.addTimerListener(idle, 60000, true);
		// Adding idle twice makes two requests, and removeTimerListener drops only one of them,
		// leaving three.
		source.addTimerListener(idle, 60000, true);
		source.removeTimerListener(idle);
		assertEquals(3, source.requests.size());
		Thread.sleep(1050);
		source.close();
		flush();
		// Within 1050 ms the 300 ms request pops at 300, 600 and 900, with the 750 ms one-shot in
		// between; close then sends op 2 to the repeating and idle listeners, and the r shows that
		// repeating pops ran on the event thread.
		assertEquals(List.of("r0", "r0", "o1", "r0", "r2", "i2"), pops);
	}

	@Test
	void timerRequestKeepsFixedSpacing()
	{
		TimerRequest request = new TimerRequest(null, 250, true, 1000);
		// The time is start plus interval, 1000 + 250; set moves a repeating request on by one
		// interval, to 1500, and returns true, while for a one-shot request it returns false.
		assertEquals(1250, request.getTime());
		assertTrue(request.set());
		assertEquals(1500, request.getTime());
		assertFalse(new TimerRequest(null, 250, false, 1000).set());
	}

	@Test
	void utilizationFollowsStateAndRaisesMaximum()
	{
		UtilizationComponent bar = new UtilizationComponent("Connects:", 10);
		bar.stateChanged(new StateEvent(bar, 25, StateEvent.STATE_CONNECT, null));
		assertEquals("25", bar.valueText);
		// A value of 25, above the maximum of 10, raises the maximum, and the later 5 leaves it at
		// 25.
		assertEquals(25, bar.maxValue);
		bar.stateChanged(new StateEvent(bar, 5, StateEvent.STATE_CONNECT, null));
		assertEquals("5", bar.valueText);
		assertEquals(25, bar.maxValue);

		bar.setValue(25);
		bar.setBounds(0, 0, 200, 30);
		bar.paint(new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
		bar.setBounds(0, 0, 120, 30);
		bar.paint(new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
		// At the full value of 25 and a width of 120, the bar ends at x = 118.
		assertEquals(118, bar.loc.x + bar.barPixels);
	}
}
