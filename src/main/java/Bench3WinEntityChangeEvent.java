/*
 * Event carrying one entity and an ENTITY_START, ENTITY_CHANGE or ENTITY_STOP op code, posted on
 * the system queue with the window as its source.
 */
import java.awt.AWTEvent;
import java.awt.Component;

class Bench3WinEntityChangeEvent extends AWTEvent
{
	/**
	 * Id above the reserved AWT range, so component dispatch hands the event to processEvent.
	 */
	static final int ENTITY_CHANGE_EVENT_ID = 2399;
	protected Bench3WinEntity entity;
	protected int op;
	
	public Bench3WinEntityChangeEvent(Component component, int op,
		Bench3WinEntity entity)
	{
		super(component, ENTITY_CHANGE_EVENT_ID);
		this.op = op;
		this.entity = entity;
	}
	
	public Bench3WinEntity getEntity()
	{
		return entity;
	}
	
	public int getOp()
	{
		return op;
	}
}
