package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

//
// BlockComponent
//   Abstract display class that handles text, sizing
//    and border display
//
public abstract class BlockComponent
	extends Component
{
	// Drawing border
	protected Border border;

	// Component's size
	protected Dimension size = null;

	// Dimension pad for text to border
	protected Dimension pad;

	// Text justification
	protected boolean left = false;

	// Font metrics
	protected FontMetrics fontMetrics = null;

	// Flag to force a first-time reset
	private boolean first = true;

	/**
	 * Each component gets a fresh Insets, because the Border constructor adds the border size to
	 * the object it is given.
	 */
	public BlockComponent (int borderSize)
	{
		// Create a default border
		border = new Border (this, new Insets (0,0,0,0), borderSize);

		// Compute the padding of text to border
		Insets insets = border.getInsets ();
		// Padding is the border insets on both sides plus 3 pixels per side, matching the +3 text
		// offsets used in getTextRectangle and paint. For example, border size 2 gives a pad of
		// 2+2+6 = 10 each way.
		pad = new Dimension (insets.left + insets.right + 6,
			insets.top + insets.bottom + 6);
	}

	//
	// computeSize
	//   Compute the displayed size. If the font metrics are not
	//    available, then a very rough estimate is computed
	//
	protected Dimension computeSize (String text)
	{
		int width, height;
		Font font = getFont ();

		// Check for a font
		if (font != null)
		{
			// If there are font metrics then use them
			if (fontMetrics != null)
			{
				width = getMaxWidth (fontMetrics);
				height = fontMetrics.getHeight ();
			}

			// Else compute a VERY rough size based on font size
			else
			{
				// Without metrics, assume 6 pixels per character at 12 points, scaled by the real
				// font size. For example, 10 characters at size 24 give 60*24/12 = 120 wide and 28
				// high.
				width = (text.length () * 6);
				height = font.getSize ();
				width = (width * height) / 12;
				height += 4;
			}
		}

		// Else no font so use large number for height
		else
		{
			// No font yet, so the width uses the 12-point guess unscaled and the height is fixed
			// at 16.
			width = (text.length () * 6);
			height = 16;
		}

		// Return the computed size, including pad
		return new Dimension (width + pad.width, height + pad.height);
	}

	//
	// forceSize
	//   Force the component's size to the max width and the font
	//    height
	//
	protected void forceSize ()
	{
		// The size is computed only once here; paint replaces it later with a metrics-based size.
		if (size == null)
			size = computeSize (getText ());
	}

	//
	// getInsets
	//   Get the display insets of the component
	//

	public Insets getInsets ()
	{
		return border.getInsets ();
	}

	//
	// getMaxWidth
	//   Called to compute the maximum width of the text
	//
	protected abstract int getMaxWidth (FontMetrics fontMetrics);

	//
	// getPreferredSize
	//   Return the preferred size of the component
	//    (extends java.awt.Component)
	//
	public Dimension getPreferredSize ()
	{
		forceSize ();
		// Return a copy so callers cannot alter the stored size.
		return new Dimension (size.width, size.height);
	}

	//
	// getText
	//   Returns the text to be displayed. Must be implemented
	//    by subclass
	//

	protected abstract String getText ();

	//
	// getTextRectangle
	//   Return the rectangle describing area for text
	//

	protected Rectangle getTextRectangle ()
	{
		Insets insets = border.getInsets ();
		// This is null until a size has been computed, so callers must handle null.
		return size != null ? new Rectangle (insets.left + 3,
			insets.top + 3, size.width - pad.width,
			size.height - pad.height) : null;
	}

	//
	// paint
	//   Paint the component (mostly the text)
	//    (extends java.awt.Component)
	//
	public void paint (Graphics g)
	{
		// Force a font metrics (if needed)
		if (fontMetrics == null)
			this.fontMetrics = g.getFontMetrics ();

		// Get the component's current size
		Dimension s = getSize ();

		// Clear the component
		g.setColor (SystemColor.control);
		// This reads the border's own Insets field, not a clone, so it must only be read here.
		Insets insets = border.insets;
		g.fill3DRect (insets.left, insets.top,
			s.width - (insets.left + insets.right),
			s.height - (insets.top + insets.bottom), true);

		// Paint the text
		g.setColor (getForeground ());
		String text = getText ();
		// The measured width centres the text and is checked below against the padded size.
		int width = fontMetrics.stringWidth (text);
		g.drawString (text,
			left ? insets.left + 3 : (s.width - width) / 2,
			(s.height - fontMetrics.getHeight ()) / 2 +
			fontMetrics.getMaxAscent ());

		// Paint the border
		border.paint (g, s);

		// Have all children paint themselves
		super.paint (g);

		// Compute the size using the current font metrics
		if (this.size == null || s.width != this.size.width ||
			s.height != this.size.height || width + pad.width > s.width)
		{
			// Use max width of font metrics and font height for text
			s.width = getMaxWidth (fontMetrics) + pad.width;
			// The size is rebuilt from the real metrics whenever the displayed size differs or the
			// text no longer fits.
			s.height = fontMetrics.getHeight () + pad.height;

			// Save the new size
			this.size = s;

			// If first-time, reset
			if (first)
			{
				// The flag is cleared before reset, so the repaint that reset queues cannot
				// trigger a second first-time reset.
				first = false;
				reset ();
			}
		}
	}

	//
	// reset
	//   Resize to the computed size, if it differs, and repaint
	//
	protected void reset ()
	{
		// Call setSize only when the size really differs, so a repaint does not resize again on
		// every pass.
		Dimension size = getSize ();
		if (size != null && this.size != null &&
			(size.width != this.size.width || size.height != this.size.height))
			setSize (this.size);
		repaint ();
	}
}
