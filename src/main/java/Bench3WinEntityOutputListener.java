/**
 * Receives each output line an entity posts, on the AWT dispatch thread.
 */
interface Bench3WinEntityOutputListener
{
	public void entityOutput(Bench3WinEntityOutputEvent event);
}
