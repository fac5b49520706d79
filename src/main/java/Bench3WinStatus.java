import COM.RalbeTo.Dbcp.Adm.Win.BlockComponent;

import java.awt.FontMetrics;

/**
 * This block shows one line of status text, such as "Exception" after a SQL failure.
 */
public class Bench3WinStatus extends BlockComponent
{
	protected String text = "";
	
	public Bench3WinStatus(int borderSize)
	{
		super(borderSize);
	}
	
	protected int getMaxWidth(FontMetrics fontMetrics)
	{
		return fontMetrics.stringWidth(text);
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
		repaint();
	}
}
