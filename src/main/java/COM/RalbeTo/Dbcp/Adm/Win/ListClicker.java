package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//
// ListClicker
//   Adaptor class to register button clicks
//

class ListClicker
	extends MouseAdapter
{
	// List component clicked
	protected ListComponent listComponent;

	//
	// ListClicker
	//   Construct for the given list component
	//

	public ListClicker (ListComponent listComponent)
	{
		this.listComponent = listComponent;
	}

	//
	// mousePressed
	//   Just pass the event on
	//    (implements java.awt.MouseAdapter)
	//

	public void mousePressed (MouseEvent event)
	{
		// This reacts to presses rather than full clicks. ListComponent then accepts only the left
		// button.
		listComponent.mouseClicked (event);
	}
}
