/**
 * Receives entity change events from the window's processEvent on the dispatch thread.
 */
interface Bench3WinEntityChangeListener
{
	public void entityChanged(Bench3WinEntityChangeEvent event);
}
