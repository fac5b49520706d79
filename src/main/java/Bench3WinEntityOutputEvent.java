/*
 * Event carrying one output line from an entity, which is also its source, so the entity's
 * processEvent hands it to the output listeners.
 */
import java.awt.AWTEvent;
import java.awt.Component;

class Bench3WinEntityOutputEvent extends AWTEvent
{
	static final int ENTITY_OUTPUT_EVENT_ID = 2400;
	protected String text;
	
	public Bench3WinEntityOutputEvent(Component component, String text)
	{
		super(component, ENTITY_OUTPUT_EVENT_ID);
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
}
