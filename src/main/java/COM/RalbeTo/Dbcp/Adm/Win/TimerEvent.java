package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Date;

//
// TimerEvent
//   Timer event is a non-system event, so this must also
//    be set up. It carries the date, the operation and
//    the timer request that popped
//
public class TimerEvent
	extends AWTEvent
{
	// Timer event IDs
	public static final int TIMER_POP = 0;
	public static final int TIMER_STOP = 1;
	public static final int TIMER_CLOSE = 2;

	/**
	 * 2000 is above AWTEvent.RESERVED_ID_MAX, so it is free of system event IDs.
	 */
	public static final int TIMER_EVENT_ID = 2000;

	// Date of last pop
	protected Date date;

	// Operation
	protected int op;

	// Request being managed
	protected TimerRequest request;

	//
	// TimerEvent
	//   Construct a timer event with given characteristics
	//

	public TimerEvent (Component source, Date date, int op,
		TimerRequest request)
	{
		// op is one of TIMER_POP, TIMER_STOP or TIMER_CLOSE.
		super (source, TIMER_EVENT_ID);

		// Save the date
		this.date = date;

		// Save the operation
		this.op = op;

		// Save the timer request
		this.request = request;
	}

	//
	// getCycle
	//   Return cycle from TimerRequest
	//

	public int getCycle ()
	{
		// Taken from the request, so request must not be null.
		return request.getCycle ();
	}

	//
	// getDate
	//   Return the time/date source of the event
	//

	public Date getDate ()
	{
		return this.date;
	}

	//
	// getOp
	//   Return type of operation
	//

	public int getOp ()
	{
		return this.op;
	}

	//
	// pop
	//    Make this Timer pop a result
	//

	public void pop ()
	{
		// Calls the request's listener directly, on the calling thread.
		request.pop (this);
	}
}
