package COM.RalbeTo.Dbcp.Adm.Win;

//
// ListListener
//   Events from managing a list
//

public interface ListListener
{
	//
	// listChanged
	//   Called by ListComponent to report a change
	//

	public void listChanged (ListEvent event);
}
