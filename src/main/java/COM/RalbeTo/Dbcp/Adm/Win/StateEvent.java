package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

//
// StateEvent
//   Indicates transactions or connection state changes, or
//    connection status changes
//
public class StateEvent
	extends AWTEvent
{
	// Generic state event
	static final int STATE_EVENT_ID = 2100;

	// State types
	public static final int STATE_TRANSACTION = 0;
	/**
	 * The type constants sent with a state event.
	 */
	public static final int STATE_CONNECT = 2;
	public static final int STATE_STATUS = 3;

	// Current state
	protected int state;

	// Event's type
	protected int type;

	// Log event that precipitated change
	protected LogEvent logEvent;

	//
	// StateEvent
	//   Construct with the given components
	//

	public StateEvent (Component source, int state, int type, LogEvent event)
	{
		// 2100 is above AWTEvent.RESERVED_ID_MAX and apart from the timer (2000) and list (2009)
		// IDs.
		super (source, STATE_EVENT_ID);

		// Save the state
		this.state = state;

		// Save the type
		this.type = type;

		// Save the log event
		this.logEvent = event;
	}

	//
	// getSourceEvent
	//   Return the source log event
	//

	public LogEvent getSourceEvent ()
	{
		// The log event that caused the change, as given to the constructor.
		return logEvent;
	}

	//
	// getState
	//   Get the current state
	//

	public int getState ()
	{
		return state;
	}

	//
	// getType
	//   Return the state's type
	//

	public int getType ()
	{
		return type;
	}
}
