package COM.RalbeTo.Dbcp.Adm.Win;

//
// TimerListener
//   Notified when a timer request pops
//

public interface TimerListener
{
	//
	// timerPopped
	//   Called when the timer request pops
	//

	public void timerPopped (TimerEvent event);
}
