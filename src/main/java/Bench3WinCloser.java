/*
 * Closing the benchmark window runs its shutdown, which stops all entities and exits the process.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Bench3WinCloser extends WindowAdapter
{
	protected Bench3Win parent;
	
	public Bench3WinCloser(Bench3Win parent)
	{
		this.parent = parent;
	}

	public void windowClosing(WindowEvent we)
	{
		parent.shutdown();
	}
}
