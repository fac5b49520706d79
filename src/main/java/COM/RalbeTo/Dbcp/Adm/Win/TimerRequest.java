package COM.RalbeTo.Dbcp.Adm.Win;

//
// TimerRequest
//   The timer request object defines a single request
//    managed by a timer
//
public class TimerRequest
{
	// Time of next "pop"
	protected long popTime;

	// Cycle in milliseconds
	protected int cycle;

	// Whether to continue after one pop (e.g. timeout request)
	protected boolean repeat;

	// Listener to notify
	protected TimerListener listener;

	//
	// TimerRequest
	//   Constructs a new request (only done within the package)
	//

	TimerRequest (TimerListener listener, int cycle, boolean repeat,
		long currentTime)
	{
		// The listener is called directly by pop. cycle is in milliseconds and is also the step
		// set adds each time.
		this.listener = listener;
		this.cycle = cycle;
		this.repeat = repeat;
		// The first pop is one cycle after the given time, for example 1000 + 250 = 1250. set then
		// adds the cycle to the previous pop time rather than the clock, so repeats keep a fixed
		// spacing. It returns repeat so the caller can decide whether to requeue the request.
		popTime = currentTime + this.cycle;
	}

	//
	// getCycle
	//   Return the interval between pops
	//

	public int getCycle ()
	{
		return cycle;
	}

	//
	// getListener
	//   Return the listener for this request
	//

	public TimerListener getListener ()
	{
		return listener;
	}

	//
	// getTime
	//    Return the time value for comparison
	//

	public long getTime ()
	{
		// Return the time value
		return popTime;
	}

	//
	// greaterThan
	//   Return if this time is greater than given time,
	//    typically the current value of System.currentTimeMillis()
	//

	public boolean greaterThan (long time)
	{
		// See if this time is bigger
		return popTime > time;
	}

	//
	// greaterThan
	//   Returns if this is greater than given other request,
	//    used to maintain list ordering
	//

	public boolean greaterThan (TimerRequest timeOut)
	{
		// See if this time is bigger
		return this.popTime > timeOut.popTime;
	}

	//
	// pop
	//    Make this Timer pop a result
	//

	public void pop (TimerEvent event)
	{
		// Call the listener to notify
		listener.timerPopped (event);
	}

	//
	// set
	//    Reset the timer to continue pop'ing
	//

	public boolean set ()
	{
		// Change the pop time
		this.popTime += cycle;

		// Return whether or not repeat is set
		return repeat;
	}
}
