/*
 * Modal dialog that shows one entity's output. On construction it registers for output, fills its
 * scroll list with the lines buffered so far, then appends each new line as it arrives. It also
 * listens for entity changes and hides itself when its own entity stops. Hiding returns control to
 * the caller that showed it, which removes the listeners and disposes the dialog.
 */
import COM.RalbeTo.Dbcp.Adm.Win.DialogCloser;
import COM.RalbeTo.Dbcp.Adm.Win.ScrollComponent;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Bench3WinEntityDialog extends Dialog 
	implements ActionListener, 
		Bench3WinEntityOutputListener, Bench3WinEntityChangeListener
{
	Bench3WinEntity entity;
	Frame frame;
	ScrollComponent list;
	protected GridBagConstraints constraints;
	
	public Bench3WinEntityDialog(Frame frame, Bench3WinEntity entity)
	{
		super(frame, "Entity Display", true);
		this.frame = frame;
		this.entity = entity;
		setLayout(new GridBagLayout());
		addWindowListener(new DialogCloser(this));

		constraints = new GridBagConstraints();

		// 0, 0
		constraints.insets.right = 
			constraints.insets.left = 5;
		constraints.insets.top =
			constraints.insets.bottom = 5;
		constraints.weightx = 100;
		constraints.weighty = 100;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		// addOutputListener both registers this dialog and returns the buffered history, so the
		// list starts with the existing output.
		list = new ScrollComponent(this.entity.addOutputListener(this),
			"Output for " + this.entity.prefix(), 0);
		add(list, 0, 0, 1, 1);

		// 0, 1
		constraints.fill = GridBagConstraints.NONE;
		Button buttonClose = new Button("Close");
		buttonClose.addActionListener(this);			
		add(buttonClose, 0, 1, 1, 1);

		// Opens 50 pixels right of and below the parent frame's position.
		Point at = this.frame.getLocation();
		setLocation(at.x + 50, at.y + 50);
		setSize(400, 200);
	}
			
	/**
	 * Close only hides the dialog; unregistering and disposal are left to the code that called
	 * show.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		String command = actionEvent.getActionCommand();
		if (command.equals("Close"))
		{
			setVisible(false);
		}
	}
	
	protected void add(Component component, int x, int y, int wide, int high)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = wide;
		constraints.gridheight = high;
		add(component, constraints);
	}

	/**
	 * Only ENTITY_STOP for this exact entity instance matters; other ops and other entities are
	 * ignored.
	 */
	public void entityChanged(Bench3WinEntityChangeEvent event)
	{
		switch (event.getOp())
		{
			case Bench3Win.ENTITY_STOP:
			{
				if (entity == event.getEntity())
				{
					setVisible(false);
				}
				break;
			}
		}
	}
	
	/**
	 * Runs on the dispatch thread once for each line the entity posts after registration.
	 */
	public void entityOutput(Bench3WinEntityOutputEvent outputEvent)
	{
		list.appendLine(outputEvent.getText());
	}
}
