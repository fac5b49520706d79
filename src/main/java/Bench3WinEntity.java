/*
 * Base for a benchmark worker that runs exec on its own thread and reports to the window through
 * events posted on the AWT system queue. run posts ENTITY_START before exec and ENTITY_STOP after
 * it. postOutput keeps a bounded history of output lines and posts each line as an output event.
 * Because the entity is a Component it can be the source of those events, so its processEvent
 * delivers them on the dispatch thread to its output listeners.
 */
import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Vector;

abstract class Bench3WinEntity extends Component implements Runnable
{
	public long id;
	protected Bench3Win parent;
	protected String label;
	protected Thread thread = null;
	protected Vector output = new Vector();
	Vector outputListeners = new Vector();
	/**
	 * Volatile so that a change made on one thread is seen by toString running on another.
	 */
	protected volatile boolean active = true;
	
	public Bench3WinEntity(Bench3Win parent, long id, String label)
	{
		this.parent = parent;
		this.id = id;
		this.label = label;
		enableEvents(0L);
	}
	
	/**
	 * Registers the listener and, under the same lock as postOutput, returns a copy of the
	 * buffered lines so the caller can show the output posted so far.
	 */
	public synchronized Vector addOutputListener(
		Bench3WinEntityOutputListener listener)
	{
		outputListeners.addElement(listener);
		return (Vector) output.clone();
	}
	
	public abstract void exec();
	
	public String getLabel()
	{
		return label;
	}
	
	protected void postChange(int op)
	{
		parent.eventQueue.postEvent(
			new Bench3WinEntityChangeEvent(parent, op, this));
	}
	
	/**
	 * At the limit the oldest line is removed first; with lineLimit 256, the 257th line pushes out
	 * the first one.
	 */
	protected synchronized void postOutput(String line)
	{
		if (output.size() >= parent.lineLimit)
		{
			output.removeElementAt(0);
		}
		output.addElement(line);
		
		Bench3Win.trace(id + ">>> " + line);
				
		parent.eventQueue.postEvent(
			new Bench3WinEntityOutputEvent(this, line));
	}

	public String prefix()
	{
		return "<" + id + "> " + label;
	}
	
	public void processEvent(AWTEvent event)
	{
		if (event instanceof Bench3WinEntityOutputEvent)
		{
			Bench3WinEntityOutputEvent outputEvent = 
				(Bench3WinEntityOutputEvent) event;
				
			for (int p = 0; p < outputListeners.size(); p++)
			{
				((Bench3WinEntityOutputListener) outputListeners.elementAt(p))
					.entityOutput(outputEvent);
			}
		}
		else
		{
			super.processEvent(event);
		}
	}
	
	public void removeOutputListener(Bench3WinEntityOutputListener listener)
	{
		outputListeners.removeElement(listener);
	}
	
	public void run()
	{
		postChange(Bench3Win.ENTITY_START);
		exec();
		postChange(Bench3Win.ENTITY_STOP);
		// Clearing the thread after exec returns lets a later start call launch a new thread.
		thread = null;
	}
	
	/**
	 * Starts a thread only when none is recorded for this entity; further calls while one runs do
	 * nothing.
	 */
	public synchronized void start()
	{
		if (thread == null)
		{
			(thread = new Thread(this)).start();
		}
	}
	
	public abstract void stop();
	
	public String toString()
	{
		return 
			prefix() +
			(active ? " {Started}" : " {Stopping}");
	}
}
