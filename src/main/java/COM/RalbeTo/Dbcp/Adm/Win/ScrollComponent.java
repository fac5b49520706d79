package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Enumeration;
import java.util.Vector;

//
// ScrollComponent
//   Manages a list of strings with a scrollbar
//
public class ScrollComponent
	extends Container
	implements AdjustmentListener
{
	// Scroll bar size
	protected static final int SCROLL_SIZE = 15;

	// Text to display, in Vector
	protected Vector textVector;

	// Component's size
	protected Dimension size = null;

	// Horizontal scroll bar
	protected Scrollbar horzScroll = null;

	// Use horizontal scroll bar, even if not needed
	protected boolean horzForce = false;

	// Vertical scroll bar
	protected Scrollbar vertScroll = null;

	// Use vertical scroll bar, even if not needed
	protected boolean vertForce = false;

	// Location of area being displayed
	protected Point loc = new Point ();

	// Border's indicating display area
	protected Border border;

	// Number of items allowed in list (or unlimited if < 1)
	protected int limit;

	// Font metrics
	protected FontMetrics fontMetrics = null;

	// Count of paints
	private int paintCount = 0;

	// First time reset flag
	private boolean firsttime = true;

	// Flag to force a first-time reset
	private boolean first = true;

	/**
	 * No title and no entry limit.
	 */
	public ScrollComponent (Vector textVector)
	{
		this (textVector, null, 0);
	}

	/**
	 * The border starts from Container's own insets, adding a 2-pixel frame and any title band. A
	 * limit below 1 means unbounded.
	 */
	public ScrollComponent (Vector textVector, String title, int limit)
	{
		// Save the text
		this.textVector = textVector;

		// Change to a simple border layout
		setLayout (new BorderLayout ());

		// Create a border
		border = new Border (this, super.getInsets (), 2, title);

		// Save limit on number of entries (value < 1 means unlimited)
		this.limit = limit;
	}

	//
	// adjustmentValueChanged
	//   Event for mouse move on scrollbars
	//    (implements AdjustmentListener)
	//
	public void adjustmentValueChanged (AdjustmentEvent event)
	{
		// Get the adjusted value
		int i = event.getValue ();

		// Get the bar (assume its adjustable too)
		Adjustable bar = event.getAdjustable ();

		// Vertical scroll bar (use lines)
		if (bar.getOrientation () == Adjustable.VERTICAL)
		{
			int lineheight = 0;
			// size.height is line height times line count, so dividing by the count recovers one
			// line's height.
			int count = getTotalLines ();

			// Figure out number of lines for display
			if (count > 0)
			{
				// Need to move scrollbar to line boundry
				lineheight = size.height / count;
				// Snap down to a whole line. For example, line height 15 and value 37 give 30.
				i = (i / lineheight) * lineheight;
			}

			// No lines, so go back to the top
			else
				i = 0;

			// Set the y coordinate, if different
			if (i != loc.y)
			{
				// Adjust the display and scroll bar
				loc.y = i;
				// Write the snapped value back so the thumb matches the displayed offset.
				bar.setValue (i);
				repaint ();
			}
		}

		else
		{
			// Check horizontal offset too
			if (i != loc.x)
			{
				// Adjust the display and scroll bar
				loc.x = i;
				// Horizontal scrolling is not snapped; any pixel offset is kept.
				bar.setValue (i);
				repaint ();
			}
		}
	}

	//
	// appendLine
	//   Append the specified line to the list and indicate
	//    where it was added
	//

	public void appendLine (Object object)
	{
		// Get the current size of viewing area
		Dimension size = getInsetSize ();
		// The count before appending, used to tell whether the limit dropped a line.
		int count = textVector.size ();
		// This is 0 before the first paint, which makes displayLines and maxLoc 0.
		int height = fontMetrics != null ? fontMetrics.getHeight () : 0;

		// If list has limit items and if this will exceed it, then remove first
		if (count >= limit && limit > 0)
			textVector.removeElementAt (0);

		// Always keep position at the end of list
		textVector.addElement (object);
		// maxLoc is the offset of the last full page. For example, 10 lines of height 15 in a
		// 60-pixel view give 4 lines and 90. end is true if the view was already at the last page,
		// or on the first append.
		int n = textVector.size ();
		int displayLines = (height > 0 ? (size.height / height) : 0);
		int maxLoc = (n - displayLines) * height;
		boolean end = loc.y < (count - displayLines) * height && !first ?
			false : true;

		// If appending a limit element, then indicate by repainting
		if (n == count)
		{
			// Equal counts mean the oldest line was dropped, so lines shift under the view.
			// Repaint only if showing the top or following the end.
			if (loc.y == 0 || end)
				repaint ();
		}

		// Otherwise adjust the scroll bars
		else
		{
			// Check if there is a current display image size
			if (this.size != null)
				this.size.height = height * n;

			// Check if we have a size and check weather scroll bar is needed
			if (this.size != null && this.size.height > size.height)
			{
				// See if a vertical scroll bar hasn't been set up
				if (vertScroll == null)
				{
					// When the first scrollbar is needed, jump to the last page before reset
					// builds the bar.
					loc.y = maxLoc;
					reset ();
					repaint ();
				}

				// Scroll bar already set up, so just change maximum
				else
				{
					// Change the maximum
					vertScroll.setMaximum (this.size.height);

					// Check if appending
					if (end)
					{
						// If new maximum is past loc, then adjust scroll bar
						if (loc.y < maxLoc)
							vertScroll.setValue (loc.y = maxLoc);

						// Just paint without resetting scroll bar
						repaint ();
					}
				}
			}

			// Everything fits, so just reset and repaint
			else
			{
				// The content fits, so reset removes any bar and the view is redrawn.
				reset ();
				repaint ();
			}

			// First-time occurs when size is null
			first = first && this.size == null;
		}
	}

	//
	// changeLine
	//   Change item at given line in the list
	//

	public void changeLine (Object object, int index)
	{
		// Assign the given element as index
		textVector.setElementAt (object, index);

		// Find the rectangle to repaint
		Rectangle repaint = getRepaint (index);

		// If the line is visible, then repaint just that line
		if (repaint != null && repaint.y >= 0)
		{
			// Just change the height
			repaint.height = fontMetrics.getHeight ();

			// Repaint just that area
			doRepaint (repaint);
		}
	}

	//
	// computeSize
	//   Compute the size of display, which is
	//    size of text area
	//

	protected void computeSize ()
	{
		// If we have a fontMetrics, then up the size of the window
		if (fontMetrics != null)
		{
			// Height of all lines, width of the widest line
			int width = 0;
			// Height covers every line; width is that of the widest line.
			size = new Dimension (0, fontMetrics.getHeight () *
				getTotalLines ());

			// Get length of each line
			String line;
			// The scan stops at the first null. That is past the end, or at an element that is
			// null.
			for (int i = 0; (line = getLine (i)) != null; i++)
			{
				// Check if current line is greater than last
				int w = fontMetrics.stringWidth (line);

				// If bigger, then save the width
				if (w > width)
				{
					width = w;
					size.width = width;
				}
			}
		}
	}

	//
	// doRepaint
	//   Wrap repaint(), repaint the specified rect area
	//

	protected void doRepaint (Rectangle rect)
	{
		// Visual inset of component
		Insets insets = getInsets ();

		// Add the offsets to the rectangle's to adjust
		repaint (rect.x + insets.left, rect.y + insets.top,
			rect.width, rect.height);
	}

	//
	// findObject
	//   Find the given object in list
	//

	public int findObject (Object object)
	{
		// Just do an indexOf on the Vector data
		return textVector.indexOf (object);
	}

	//
	// forceScrollbar
	//   Force a scroll bar, useful when reserving room
	//

	public void forceScrollbar (boolean vertical)
	{
		// Adjust the appropriate force variable
		if (vertical)
			vertForce = true;
		else
			horzForce = true;
	}

	//
	// getInsetSize
	//   Get the size of the viewable area of the component
	//

	protected Dimension getInsetSize ()
	{
		// Get current dimension
		Dimension s = getSize ();

		// Get the insets
		Insets insets = getInsets ();

		// Adjust by insets
		s.width -= insets.left + insets.right;
		// getSize returns a new Dimension, so adjusting it here leaves the component unchanged.
		s.height -= insets.top + insets.bottom;

		// Return adjusted component size
		return s;
	}

	//
	// getInsets
	//   Returns space reserved around component when
	//    drawing, as given by the border
	//    (extends java.awt.Component)
	//
	public Insets getInsets ()
	{
		// The border returns a clone, which callers may modify.
		return border.getInsets ();
	}

	//
	// getLine
	//   Wrap getObject() to get string representation
	//

	protected String getLine (int i)
	{
		// Get the object and return its string representation
		Object object = getObject (i);
		// Null for an index out of range or a null element.
		return object != null ? object.toString () : null;
	}

	//
	// getObject
	//   Get the given object, from storage
	//

	protected Object getObject (int i)
	{
		// Return the object, just from the Vector storage
		return i >= 0 && i < getTotalLines () ? textVector.elementAt (i) : null;
	}

	//
	// getPreferredSize
	//   Return the preferred size of the component
	//    (extends java.awt.Component)
	//
	public Dimension getPreferredSize ()
	{
		// A fixed preferred size, independent of the content.
		return new Dimension (200, 100);
	}

	//
	// getRepaint
	//   Get the rectangle for repainting, from the given
	//    line to the end of the visible data
	//

	protected Rectangle getRepaint (int index)
	{
		// Start out with a null repaint size
		Rectangle repaint = null;

		// Check if there is a current display image size
		if (size != null)
		{
			// Find offset to top of first line
			int top = index * fontMetrics.getHeight ();

			// Get visual inset of component
			Dimension s = getSize ();
			// The rectangle is in view coordinates. top is negative when the line is scrolled
			// above the view, and the height stops at the end of the data.
			Insets insets = getInsets ();
			s.width -= insets.left + insets.right;
			s.height -= insets.top + insets.bottom;

			// Figure out top of area to be redisplayed
			top -= loc.y;

			// Check if message position is visible
			if (top < s.height)
			{
				// Reset the height
				s.height -= top;

				// Check if past end of data
				if (s.height > size.height - top)
					s.height = size.height - top;

				// Set up the bounds
				repaint = new Rectangle (0, top, s.width, s.height);
			}
		}

		// Return the rectangle bounds
		return repaint;
	}


	//
	// getTotalLines
	//   Returns the number of lines in display
	//

	public int getTotalLines ()
	{
		// An absent vector counts as an empty list.
		return textVector != null ? textVector.size () : 0;
	}

	//
	// invalidate
	//   Trap calls to invalidate(), reset, then pass along to superclass
	//    (extends java.awt.Component)
	//
	public void invalidate ()
	{
		// Scrollbars are rebuilt on every invalidate. reset does nothing until a size is known.
		reset ();
		super.invalidate ();
	}

	//
	// lines
	//   Get enumeration for lines
	//

	public Enumeration lines ()
	{
		// Null when there is no vector.
		return textVector != null ? textVector.elements () : null;
	}

	//
	// paint
	//   Paint the component
	//    (extends java.awt.Component)
	//
	public void paint (Graphics g)
	{
		// Increment paint count
		paintCount++;

		// Force a font metrics (if needed)
		if (fontMetrics == null)
			this.fontMetrics = g.getFontMetrics ();

		// Get the number of lines
		int totalLines = getTotalLines ();

		// Get the size of component
		Dimension size = getSize ();

		// If any to show, then display
		if (totalLines > 0)
		{
			// See if we need to compute the size
			if (this.size == null)
				computeSize ();

			// Lighten the text when disabled
			if (!isEnabled ())
				g.setColor (g.getColor ().brighter ());

			// Get the visual inset of the component
			Insets insets = getInsets ();

			// Get the visual line height
			int height = fontMetrics.getHeight ();

			// Get the initial offset
			int top = fontMetrics.getMaxAscent () + insets.top;

			// Draw each line of the text, with a scroll offset
			int begin = loc.y / height;

			// Adjust totalLines according to display
			int max = (size.height - (insets.top + insets.bottom)) / height;
			// Draw one extra line so a partly visible last line still shows. For example, max 4
			// and begin 2 draw lines 2 to 6.
			if (totalLines - begin > max)
				totalLines = max + begin + 1;

			// Iterate over lines and draw
			for (int i = begin; i < totalLines; i++)
			{
				// Horizontal scroll shifts every line left by loc.x.
				g.drawString (getLine (i), insets.left - loc.x, top);

				// Adjust the offset
				top += height;
			}
		}

		// Draw the border
		border.paint (g, size);

		// Children (the scrollbars) paint over the text. reset then runs once, on the third paint;
		// while size is null it does nothing.
		super.paint (g);

		// If third paint, then force size
		if (paintCount == 3)
			reset ();
	}

	//
	// removeLine
	//   Remove the given line, indicating where changed
	//

	public void removeLine (int index)
	{
		// Get the area to repaint for the removed line
		Rectangle repaint = getRepaint (index);

		// Remove the element from the vector
		textVector.removeElementAt (index);

		// Change size to account for move
		int height = fontMetrics != null ? fontMetrics.getHeight () : 0;

		// Change the current total size
		if (size != null)
			size.height = height * getTotalLines ();

		// See if we need a scroll bar
		if (size != null && size.height > getInsetSize ().height)
		{
			// If repaint was set on, then do it
			if (repaint != null)
			{
				// Special case if this is first item being removed
				if (repaint.y < 0)
				{
					// The removed line was partly above the view, so clip the area to start at the
					// top.
					repaint.height += repaint.y;
					repaint.y = 0;
				}

				// Scroll is already correct if a special case
				if (repaint.y == 0 && loc.y >= height)
				{
					// Lines after the removed one move up an index. Scrolling up one line keeps
					// them on screen where they were.
					loc.y -= height;
					repaint ();
				}

				// Just repaint based on y change
				else
					doRepaint (repaint);
			}
		}

		// Everything fits, so scroll back to the top
		else
		{
			// Everything fits, so any offset is dropped.
			loc.y = 0;
			repaint ();
		}

		// Change the scroll maximum too
		if (vertScroll != null)
			vertScroll.setMaximum (height * getTotalLines ());
	}

	//
	// reset
	//   Reset the scale and scrollbars
	//

	public void reset ()
	{
		// Return if not set already
		if (size == null)
			return;

		// First, save old size and remove old scroll bars if any
		Dimension oldSize = this.size;

		// Save force variables and reset
		this.size = null;
		// The bars are discarded and rebuilt from scratch. Forced bars start out as already
		// chosen.
		horzScroll = null;
		vertScroll = null;
		boolean horz = horzForce;
		boolean vert = vertForce;

		// Remove previous scroll bars
		removeAll ();

		// Get the current inset size of the view
		Dimension subSize = getInsetSize ();

		// Check need for scroll bars, iterate until done
		do
		{
			// Check if needed, and that vertScroll isn't already turned on
			if (oldSize.height > subSize.height && !vert)
			{
				// Turn on scroll, adjust subSize
				vert = true;
				// Adding one bar shrinks the other direction, which may then need its own bar. The
				// loop repeats until that settles.
				subSize.height -= SCROLL_SIZE;
			}

			// Stop if horzScroll isn't needed or is already turned on
			if (oldSize.width <= subSize.width || horz)
				break;

			// Turn on scroll, adjust subSize
			horz = true;
			subSize.width -= SCROLL_SIZE;

			// Repeat until the vertical scroll bar is on
		} while (!vert);

		// Set up vertical scrollbar
		if (vert)
		{
			int height = subSize.height;
			// The visible amount is the view height and the maximum is the content height, both in
			// pixels.
			vertScroll = new Scrollbar (Scrollbar.VERTICAL, loc.y, height,
				0, oldSize.height);
			if (horz)
				vertScroll.setSize (SCROLL_SIZE, subSize.height);

			// Adjust the scroll to size of item and blockIncrement
			int count = getTotalLines ();
			// The block increment is rounded down to whole lines. For example, a 100-pixel view
			// with 15-pixel lines gives 90. With no lines (a forced bar) the block is the view.
			int lineheight = count > 0 ? oldSize.height / count : 0;
			vertScroll.setBlockIncrement (lineheight > 0 ? (height / lineheight) * lineheight : height);
			vertScroll.setUnitIncrement (lineheight);
			vertScroll.addAdjustmentListener (this);

			// Add to right
			add (vertScroll, BorderLayout.EAST);
		}

		// Setup horizontal scrollbar
		if (horz)
		{
			// The horizontal block is one view width. Each unit step is 32 pixels.
			int width = subSize.width;
			horzScroll = new Scrollbar (Scrollbar.HORIZONTAL, loc.x, width, 0,
				oldSize.width);
			if (vert)
				horzScroll.setSize (subSize.width, SCROLL_SIZE);
			horzScroll.setBlockIncrement (width);
			horzScroll.setUnitIncrement (32);
			horzScroll.addAdjustmentListener (this);

			// Add to south
			add (horzScroll, BorderLayout.SOUTH);
		}

		// Lay out the new bars before the size is restored. The size stays null while rebuilding.
		doLayout ();
		this.size = oldSize;

		// On the first reset, scroll to the last full page of lines
		if (firsttime && this.size.height > subSize.height)
		{
			// The first reset opens on the last full page. For example, content 300, view 100 and
			// line 15 give (200/15)*15 = 195.
			int lineHeight = this.size.height / getTotalLines ();
			loc.y = ((this.size.height  - subSize.height) /
				lineHeight) * lineHeight;
		}
		// The flag is cleared even when no scroll was needed, so the jump happens at most once.
		firsttime = false;
	}

	//
	// setEnabled
	//   Set whether or not component can receive events
	//    (extends java.awt.Component)
	//
	public void setEnabled (boolean enabled)
	{
		// The scrollbars follow the component's enabled state.
		super.setEnabled (enabled);

		// Let scroll bars follow
		if (horzScroll != null)
			horzScroll.setEnabled (enabled);
		if (vertScroll != null)
			vertScroll.setEnabled (enabled);
	}
}
