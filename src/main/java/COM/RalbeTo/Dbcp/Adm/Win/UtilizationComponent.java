/*
 * Draws a one-line gauge: a text label, the current value in a box, and a filled bar whose length
 * is value over maxValue of a full-scale pixel width. Values arrive through setValue or as
 * StateEvents, and maxValue rises to the largest value seen, so the bar stays within full scale.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class UtilizationComponent extends Component implements StateListener {
    protected String valueText = "0";
    protected int value = 0;
    protected int maxValue;
    /**
     * Pixel length of a full bar; zero until the first paint sets it.
     */
    protected int barPixels = 0;
    protected String text;
    protected FontMetrics fontMetrics = null;
    protected Color color = Color.gray;
    protected Point loc = new Point();
    protected Dimension size = null;

    public UtilizationComponent(String initialText) {
        this(initialText, 100);
    }

    public UtilizationComponent(String initialText, int max) {
        text = initialText;
        maxValue = max;
    }

    public Color getColor() {
        return(color);
    }

    /**
     * Width is fixed at 200; height comes from the font size until paint has cached metrics, then
     * from their ascent and descent.
     */
    public Dimension getPreferredSize() {
        return(new Dimension(200, fontMetrics == null ? (getFont().getSize() + 6) : (fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + 3)));
    }

    public String getText() {
        return(text);
    }

    public void paint(Graphics g) {
        // The size is taken on every paint, as a layout may have moved the component. Font
        // metrics are cached on the first paint, and again after setFont clears them.
        size = getSize();
        if (fontMetrics == null) {
            fontMetrics = g.getFontMetrics();
        }
        g.setColor(Color.black);
        loc.x = 2;
        loc.y = fontMetrics.getMaxAscent() + 1;
        g.drawString(text, loc.x, loc.y);
        loc.x += fontMetrics.stringWidth(text) + 4;
        // draw box around values
        int valueWidth = fontMetrics.stringWidth(valueText) + 5;
        g.drawRect(loc.x, 0, valueWidth, loc.y + fontMetrics.getMaxDescent() + 1);
        g.drawString(valueText, loc.x + 3, loc.y);
        loc.x += valueWidth + 5;
        // Room left for the bar. With width 200, a label 40 wide and a value text 12 wide, loc.x
        // goes 2, 46, then 68, leaving 130.
        int barWidth = size.width - loc.x - 2;
        // The full-scale width takes the room left on the first paint, and takes it again only
        // when the current bar would overrun that room; otherwise it keeps its value even if the
        // room has changed. With barPixels 130, value 50 and maxValue 100, the bar is 65 pixels
        // long.
        if ((barPixels != barWidth) && ((barPixels == 0) || (((barPixels * value) / maxValue) > barWidth))) {
            barPixels = barWidth;
        }
        g.setColor(color);
        g.fillRect(loc.x, 3, (barPixels * value) / maxValue, loc.y + fontMetrics.getMaxDescent() - 5);
    }

    public void setColor(Color newColor) {
        color = newColor;
        repaint();
    }

    public void setFont(Font newFont) {
        super.setFont(newFont);
        fontMetrics = null;
        repaint();
    }

    public void setSize(Dimension newSize) {
        size = newSize;
        super.setSize(newSize);
    }

    public void setText(String newText) {
        text = newText;
        repaint();
    }

    public void setValue(int newValue) {
        value = newValue;
        valueText = Integer.toString(value);
        if (maxValue < value) {
            maxValue = value;
        }
        repaint();
    }

    /**
     * Makes the same update as setValue, but skips the repaint when the state has not changed.
     */
    public void stateChanged(StateEvent event) {
        int newValue = event.getState();
        if (newValue != value) {
            value = newValue;
            valueText = Integer.toString(value);
            if (maxValue < value) {
                maxValue = value;
            }
            repaint();
        }
    }
}
