package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Component;

//
// ListEvent
//   List event is a non-system event, so this must also be
//    set up. A list event currently is the changing of the
//    highlight element of a list
//
public class ListEvent
	extends AWTEvent
{
	// List event IDs
	public static final int HIGHLIGHT = 1;

	/**
	 * 2009 lies above AWTEvent.RESERVED_ID_MAX, so it cannot clash with system event IDs.
	 */
	public static final int LIST_EVENT_ID = 2009;

	// Operation
	protected int op;

	// Item
	protected Object item;

	//
	// ListEvent
	//   Construct a list event with given characteristics
	//

	public ListEvent (Component source, int op, Object item)
	{
		// op is HIGHLIGHT for selection changes. The item may be null if nothing is at the
		// highlight.
		super (source, LIST_EVENT_ID);

		// Save the operation
		this.op = op;

		// Save the item reference
		this.item = item;
	}

	//
	// getItem
	//   Return the item reference
	//

	public Object getItem ()
	{
		return item;
	}

	//
	// getOp
	//   Return type of operation
	//

	public int getOp ()
	{
		return this.op;
	}
}
