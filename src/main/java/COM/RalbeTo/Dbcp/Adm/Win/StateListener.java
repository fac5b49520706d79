package COM.RalbeTo.Dbcp.Adm.Win;

//
// StateListener
//   Events from managing a state change
//

public interface StateListener
{
	//
	// stateChanged
	//   Called to report a change in status,
	//    transactions or connection state
	//

	public void stateChanged (StateEvent event);
}
