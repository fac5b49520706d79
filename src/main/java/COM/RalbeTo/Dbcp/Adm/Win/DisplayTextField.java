/*
 * Shows text in a text field that cannot be edited and that Tab-key focus traversal skips.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.TextField;

public class DisplayTextField
	extends TextField
{
	public DisplayTextField (String s, int columns)
	{
		super (s, columns);
		setEditable (false);
	}

	public boolean isFocusTraversable ()
	{
		return false;
	}
}
