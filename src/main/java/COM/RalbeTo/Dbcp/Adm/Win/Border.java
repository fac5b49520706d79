package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

/**
 * Draws a frame of borderSize nested one-pixel rectangles, with an optional centred title band.
 * getInsets reports the space this reserves.
 */
public class Border
{
	// Characteristics of border
	protected Insets insets;
	protected int borderSize;
	protected String title;

	// Font for title and parent
	protected Font font = new Font ("Dialog", Font.BOLD, 12);
	protected Component parent;

	//
	// Border
	//   Constructs a simple border, without a title
	//

	public Border (Component parent, Insets insets, int borderSize)
	{
		this (parent, insets, borderSize, null);
	}

	//
	// Border
	//   Construct a border, including a title
	//

	public Border (Component parent, Insets insets, int borderSize,
		String title)
	{
		// Save the data
		this.parent = parent;
		// The given Insets is kept and changed in place, not copied.
		this.insets = insets;
		this.borderSize = borderSize;
		// A title adds the font size plus 5 to the top inset, for example 12 + 5 = 17.
		this.title = title;

		// Increase the insets accordingly
		this.insets.left += this.borderSize;
		this.insets.top += this.borderSize;
		this.insets.right += this.borderSize;
		this.insets.bottom += this.borderSize;

		// Account for title, if given
		if (this.title != null)
			this.insets.top += font.getSize () + 5;
	}

	//
	// getInsets
	//   Get the insets for the border
	//

	public Insets getInsets ()
	{
		// Return a clone so callers, such as ListComponent adding heading space, can change it
		// without moving the border.
		return (Insets) insets.clone ();
	}

	//
	// paint
	//   Simple paint of border (no title)
	//

	public void paint (Graphics g, Dimension s)
	{
		// A new Point is used because the ring loop advances loc in place.
		paint (g, new Point (), s);
	}

	//
	// paint
	//   Offset paint (allows for insets)
	//

	public void paint (Graphics g, Point loc, Dimension s)
	{
		// Draw the border rectangle
		for (int i = 0; i < borderSize && s.width > 2 && s.height > 2; i++)
		{
			// Each pass draws one ring, then steps in one pixel per side. loc and s are changed in
			// place, and drawing stops once the area is 2 pixels or less.
			g.drawRect (loc.x, loc.y, s.width - 1, s.height - 1);
			loc.x++;
			loc.y++;
			s.width -= 2;
			s.height -= 2;
		}

		// Paint the title, if given
		if (title != null)
		{
			// The band is the font size + 4 high. The dividing line below it uses the fifth pixel
			// reserved in the top inset.
			s.height = font.getSize () + 4;

			// Highlight behind the title
			g.setColor (Color.lightGray);
			g.fillRect (loc.x, loc.y, s.width, s.height);

			// Draw the title
			Color color = Color.black;
			// The title is greyed when its component is disabled.
			if (!parent.isEnabled ())
				color = Color.gray;
			g.setColor (color);
			g.setFont (font);
			FontMetrics fontMetrics = g.getFontMetrics ();
			g.drawString (title,
				loc.x + (s.width - fontMetrics.stringWidth (title)) / 2,
				loc.y + (s.height - fontMetrics.getHeight ()) / 2 +
				fontMetrics.getMaxAscent ());

			// Divide with line
			g.setColor (Color.black);
			g.drawLine (loc.x, loc.y + s.height, loc.x + s.width,
				loc.y + s.height);
		}
	}
}
