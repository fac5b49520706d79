package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//
// DialogCloser
//   Class used by Dialog windows to catch close events
//

public class DialogCloser
	extends WindowAdapter
{
	// Dialog being closed
	protected Dialog dialog;

	//
	// DialogCloser
	//   Make dialog hidden (not destroyed) when closing
	//

	public DialogCloser (Dialog dialog)
	{
		// Closing only hides the dialog, so the same object can be shown again later.
		this.dialog = dialog;
	}

	//
	// windowClosing
	//    (implements java.awt.event.WindowAdapter)
	//

	public void windowClosing (WindowEvent event)
	{
		// Hide the dialog
		dialog.setVisible (false);
	}
}
