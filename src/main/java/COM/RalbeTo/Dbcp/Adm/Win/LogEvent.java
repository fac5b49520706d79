package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

//
// LogEvent
//   Log event is a non-system event, so this must also be
//    set up. A log event is what precipitates a state change
//
public class LogEvent
	extends AWTEvent
{
	/**
	 * 2200 is above AWTEvent.RESERVED_ID_MAX and apart from the timer (2000), list (2009) and
	 * state (2100) IDs.
	 */
	public static final int LOG_EVENT_ID = 2200;

	//
	// LogEvent
	//   Construct a log event for the given source
	//

	public LogEvent (Component source)
	{
		super (source, LOG_EVENT_ID);
	}
}
