package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Vector;

//
// ListComponent
//   Manages a list of objects, with toString() being
//    used to display each one
//
public class ListComponent
	extends ScrollComponent
{
	// Currently highlighted list entry
	protected int highlight = 0;

	// Optional heading
	protected String heading;

	// List listeners
	protected Vector listListeners = null;

	// The system event queue
	protected EventQueue eventQueue = Toolkit.getDefaultToolkit ().
		getSystemEventQueue ();

	//
	// ListComponent
	//   Construct for given Vector
	//

	public ListComponent (Vector textVector, String title, String heading)
	{
		// A limit of 0 leaves the list unbounded.
		super (textVector, title, 0);

		// Save the heading
		this.heading = heading;

		// Register this class for mouse clicks
		addMouseListener (new ListClicker (this));
	}

	//
	// addListListener
	//   Add given listener
	//

	public void addListListener (ListListener listener)
	{
		// Lazy creation of listener storage
		if (listListeners == null)
		{
			// Initial listener, so turn on events
			enableEvents (0);

			// Create the list storage
			listListeners = new Vector ();
		}

		// Add the listener to the list
		listListeners.addElement (listener);
	}

	//
	// getInsets
	//   Returns Insets for component
	//    (extends java.awt.Component)
	//
	public Insets getInsets ()
	{
		// Get the insets from above
		Insets insets = super.getInsets ();

		// Adjust for heading, if included
		if (heading != null)
		{
			// The heading row is the font height + 4, the same band paint fills. Before the first
			// paint sets fontMetrics, 19 is assumed.
			insets.top += fontMetrics != null ?
				fontMetrics.getHeight () + 4 : 19;
			insets.left += 2;
			insets.right += 2;
		}

		// Return the insets
		return insets;
	}

	//
	// getSelected
	//   Returns the currently selected list object
	//

	public Object getSelected ()
	{
		// Null when the list is empty, since getObject range-checks the index.
		return getObject (highlight);
	}

	//
	// mouseClicked
	//   Only left-button presses select a list item
	//

	public void mouseClicked (MouseEvent event)
	{
		// Only presses that include the left button change the selection.
		if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
			mouseSelected (event);
	}

	//
	// mouseSelected
	//   List item clicked, so check if a new item was selected
	//

	protected void mouseSelected (MouseEvent event)
	{
		// Get location of click
		int x = event.getX ();
		int y = event.getY ();

		// Get the insets and size
		Insets insets = getInsets ();
		// The line index counts from the scroll offset. For example, with height 15, a click 40
		// below the inset top with loc.y 30 gives (40+30)/15 = 4. fontMetrics is set by the first
		// paint. An empty list yields -1.
		Dimension size = getSize ();

		// If within the insets, then look for the line clicked
		if (x >= insets.left && y >= insets.top && x < size.width -
			insets.right && y < size.height - insets.bottom)
		{
			// Get list item clicked
			int clicked = (y - insets.top + loc.y) / fontMetrics.getHeight ();

			// If item past end of list, then use end as selected
			if (clicked >= getTotalLines ())
				clicked = getTotalLines () - 1;

			// Check if list item selected is new
			if (clicked != highlight)
			{
				// Set the new item
				highlight = clicked;
				// The event goes through the system queue, so listeners run later in processEvent,
				// not inside this call.
				repaint ();

				// Create a highlight list event
				eventQueue.postEvent (new ListEvent (this,
					ListEvent.HIGHLIGHT, getSelected ()));
			}
		}
	}

	//
	// paint
	//   Paint the list component, its heading and the
	//    highlighted line
	//    (extends COM.RalbeTo.Dbcp.Adm.Win.ScrollComponent)
	//
	public void paint (Graphics g)
	{
		// Set the font first so the metrics that super.paint takes from g match the component's
		// font.
		g.setFont (getFont ());

		super.paint (g);

		// super.paint has set fontMetrics by this point.
		int height = fontMetrics.getHeight ();
		int ascent = fontMetrics.getMaxAscent ();

		Dimension size = getSize ();

		// Heading, if given, is drawn outside insets
		if (heading != null)
		{
			// super.getInsets excludes the heading row, so the band is drawn just above the list
			// area.
			Insets insets = super.getInsets ();

			g.setColor (SystemColor.control);
			g.fill3DRect (insets.left, insets.top,
				size.width - (insets.left + insets.right),
				height + 4, true);
			g.setColor (getForeground ());
			g.drawString (heading, insets.left + 2, insets.top + 2 + ascent);
		}

		// Calculate highlight box
		Insets insets = getInsets ();
		// The highlight's pixel offset within the visible area, negative when scrolled above it.
		int high = highlight * height - loc.y;
		if (getTotalLines () > 0 && high >= 0 && high < size.height -
			(insets.top + insets.bottom))
		{
			// Invert the highlighted line
			g.setXORMode (Color.white);
			// XOR inverts the highlighted line over the text already drawn.
			g.fillRect (insets.left, high + insets.top, size.width -
				(insets.left + insets.right), height);
		}
	}

	//
	// processEvent
	//   Process the list events
	//    (extends java.awt.Component)
	//
	public void processEvent (AWTEvent event)
	{
		// Listeners are called in the order they were added; any other event goes on to the
		// superclass.
		if (event instanceof ListEvent)
		{
			// Just return if no listeners
			if (listListeners == null)
				return;
			
			// Forward the event, in the order of creation
			for (int i = 0; i < listListeners.size(); i++)
			{
				// Cast to a event listener
				ListListener listener = (ListListener)
					listListeners.elementAt(i);

				// Forward the event
				listener.listChanged ((ListEvent) event);
			}
		}

		// Not one of its events, so just pass along
		else
			super.processEvent (event);
	}

	//
	// removeLine
	//   Remove given line, adjusted remove operation
	//

	public void removeLine (int index)
	{
		// A line removed above the highlight moves it up one, so it keeps its object. Else it
		// moves back only when it now equals the line count. At index 0 it stays, even if the
		// list became empty.
		if (index < highlight)
			highlight--;
		super.removeLine (index);

		// If the highlight is now past the end of the list,
		// then move it back one and select that item
		if (highlight > 0 && highlight == getTotalLines ())
		{
			// Adjust the highlight selection
			highlight--;

			// Get the selected object
			Object selected = getObject (highlight);

			// Send a highlight event for the move
			eventQueue.postEvent (new ListEvent (this,
				ListEvent.HIGHLIGHT, selected));

			// Repaint the newly highlighted line
			changeLine (selected, highlight);
		}
	}


	//
	// removeListListener
	//   Remove the given listener
	//

	public void removeListListener (ListListener listener)
	{
		// If there are any listeners, then remove this one
		if (listListeners != null)
			listListeners.removeElement (listener);
	}
}
