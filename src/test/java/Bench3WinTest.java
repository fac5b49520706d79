import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * The window's jobs, each driven through its buttons' own listeners on the event thread.
 */
class Bench3WinTest
{
	StringWriter trace = new StringWriter();

	Bench3Win open(String url)
	{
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

	static void press(Container container, String label) throws Exception
	{
		Button button = button(container, label);
		EventQueue.invokeAndWait(() -> button.dispatchEvent(
			new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label)));
	}

	@Test
	void startWithoutDriverTracesFailureAndKeepsId() throws Exception
	{
		Bench3Win window = open("nodriver://:1");
		press(window, "Start");
		assertTrue(trace.toString().contains("starting 1"));
		assertTrue(trace.toString().contains("Connection Failure: java.sql.SQLException"));
		assertEquals(0, window.listEntities.getTotalLines());
		trace.getBuffer().setLength(0);
		press(window, "Start");
		assertTrue(trace.toString().startsWith("starting 1"));
	}
}
