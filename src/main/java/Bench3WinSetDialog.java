/*
 * Modal dialog asking how many entities to start at once, with one as the default. showDialog
 * blocks while the dialog is shown and records whether Start was pressed. After disposal it runs
 * the dialog itself as a Runnable on a new thread, which calls startEntity once per requested
 * start. That keeps connection setup off the dispatch thread, and because startEntity is
 * synchronized each start gets a distinct id.
 */
import COM.RalbeTo.Dbcp.Adm.Win.DialogCloser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Bench3WinSetDialog extends Dialog 
	implements ActionListener, Runnable
{
	Bench3Win parent;
	Component src;
	protected GridBagConstraints constraints;
	TextField number;
	/**
	 * Set only when the dialog closes through Start; it stays false for Cancel or any other way of
	 * closing.
	 */
	boolean success = false;
	
	public Bench3WinSetDialog(Bench3Win parent, Component src)
	{
		super(parent, "Start Set", true);
		this.parent = parent;
		this.src = src;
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
		constraints.fill = GridBagConstraints.NONE;
		Component label = new Label("Number of Starts:");
		label.setBackground(SystemColor.control);
		constraints.anchor = GridBagConstraints.EAST;
		add(label, 0, 0, 1, 1);

		number = new TextField(5);
		number.setText("1");
		constraints.anchor = GridBagConstraints.WEST;
		add(number, 1, 0, 1, 1);

		// 0, 1
		constraints.anchor = GridBagConstraints.CENTER;
		Button buttonStart = new Button("Start");
		buttonStart.addActionListener(this);			
		add(buttonStart, 0, 1, 1, 1);

		Button buttonCancel = new Button("Cancel");
		buttonCancel.addActionListener(this);			
		add(buttonCancel, 1, 1, 1, 1);

		Point at = this.parent.getLocation();
		setLocation(at.x + 50, at.y + 50);
		setSize(200, 150);
	}
			
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Either button hides the dialog, which releases the blocked show call in showDialog.
		success = actionEvent.getActionCommand().equals("Start");
		setVisible(false);
	}

	protected void add(Component component, int x, int y, int wide, int high)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = wide;
		constraints.gridheight = high;
		add(component, constraints);
	}

	public void run()
	{
		try
		{
			// Text that is not a whole number starts nothing; "3" runs the loop with count 3, 2
			// and 1 and starts three entities, while 0 or a negative number starts none.
			int count = Integer.parseInt(number.getText());
			while (count-- > 0)
			{
				parent.startEntity(src);
			}
		}
		catch (NumberFormatException e)
		{
		}
	}
	
	public static void showDialog(Bench3Win parent, Component src)
	{
		// show blocks until the dialog is hidden, so success is final by the time it is checked
		// below.
		Bench3WinSetDialog dialog = new Bench3WinSetDialog(parent, src);
		dialog.show();
		dialog.dispose();	
		if (dialog.success)
		{
			(new Thread(dialog)).start();
		}
	}
}
