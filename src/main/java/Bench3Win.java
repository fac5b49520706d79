/*
 * Runs a multi-client database benchmark window in which each Start opens a new JDBC connection to
 * the configured URL and starts a Bench3WinSql worker for it, with a session name built from a
 * per-entity id. Entity change events posted on the AWT system queue come back on the dispatch
 * thread to processEvent. processEvent passes each one to the registered change listeners, the
 * window itself first, so the entity list stays in step with running workers. newTransaction bumps
 * a synchronized counter, and timer pops every 5000 ms turn it into overall and current
 * transactions-per-second figures. Shutdown stops every listed entity and waits for the connection
 * count kept by adjustCount to fall to zero before exiting.
 */
import COM.RalbeTo.Dbcp.Adm.Win.DisplayTextField;
import COM.RalbeTo.Dbcp.Adm.Win.ListComponent;
import COM.RalbeTo.Dbcp.Adm.Win.StateEvent;
import COM.RalbeTo.Dbcp.Adm.Win.StateListener;
import COM.RalbeTo.Dbcp.Adm.Win.TimerEvent;
import COM.RalbeTo.Dbcp.Adm.Win.TimerListener;
import COM.RalbeTo.Dbcp.Adm.Win.TimerSource;
import COM.RalbeTo.Dbcp.Adm.Win.UtilizationComponent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Bench3Win extends Frame implements 
	ActionListener, Bench3WinEntityChangeListener, TimerListener
{
	public static final String TITLE = "Benchmark 3 (Version 1.01) : Multi-Client";

	// entity op codes
	public static final int ENTITY_START = 1;
	public static final int ENTITY_STOP = 2;
	public static final int ENTITY_CHANGE = 3;
	
	/**
	 * Maximum number of output lines each entity keeps; once postOutput reaches it, the oldest
	 * line is dropped.
	 */
	public int lineLimit = 256;
	
	protected ListComponent listEntities;
	/**
	 * Each Bench3WinEntityChangeEvent reaches these listeners in registration order from
	 * processEvent.
	 */
	Vector changeListeners = new Vector();	// changes to entity list
	/**
	 * One constraints object is shared by every add call, so settings left by one placement carry
	 * into the next until changed; the order of assignments in the constructor matters.
	 */
	protected GridBagConstraints constraints;

	/**
	 * Entities post their change and output events here so that listeners run on the AWT dispatch
	 * thread rather than on the worker thread.
	 */
	public EventQueue eventQueue = 
		Toolkit.getDefaultToolkit().getSystemEventQueue();

	/**
	 * Id for the next started entity; it advances only after a connection succeeds, so a failed
	 * attempt reuses the same id.
	 */
	protected long entityId = 1;
	
	public Bench3WinStatus statusBlock = null;

	public DisplayTextField currentTPS;
	public DisplayTextField overallTPS;
	public TimerSource timerSource = new TimerSource();
	
	/**
	 * Receives the live connection count from adjustCount; it is also the UtilizationComponent
	 * placed in the window, hence the casts to Component.
	 */
	protected StateListener connections;
	protected String[] commands = null;
	protected File fileDir = new File(".");
	/**
	 * Default connection URL, replaced by the first command-line argument when one is given.
	 */
	protected String url = "dbcp://:8000;user=demo";
	/**
	 * Total transactions since start, and the time of the first successful connection, which stays
	 * zero until then and is the base for the overall rate.
	 */
	protected long transactions = 0;
	protected long timestamp = 0;
	/**
	 * Counter value and time at the previous timer pop that had transactions, used to measure the
	 * current rate over the last interval.
	 */
	protected long priorTransactions = 0;
	protected long priorTimestamp = 0;
	/**
	 * Set in the constructor to at most three fraction digits with no grouping, so 1234.56789
	 * shows as 1234.568.
	 */
	protected NumberFormat floatFormat = NumberFormat.getNumberInstance();
	/**
	 * Open-connection count kept by adjustCount; shutdown polls it until it reaches zero.
	 */
	protected int connectCount = 0;
	/**
	 * Autoflushing trace file opened in main; null means tracing is off and trace does nothing.
	 */
	public static PrintWriter traceOut;
	
	public Bench3Win(String argv[])
	{
		int argc = 0;
		// Only the first argument is read; with none, the default URL stays.
		if (argv.length > argc)
		{
			url = argv[argc++];
		}
		
		floatFormat.setMaximumFractionDigits(3);
		floatFormat.setGroupingUsed(false);

		addWindowListener(new Bench3WinCloser(this));

		setTitle(TITLE);
		setLayout(new GridBagLayout());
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
		listEntities = new ListComponent(new Vector(), "Entities", null);
		// The entity list fills the top row across all six columns and grows with the window.
		add(listEntities, 0, 0, 6, 1);
		
		// 0, 1
		connections = new UtilizationComponent("Connects:");
		((Component) connections).setSize(200, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		add((Component) connections, 0, 1, 3, 1);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets.right = 
			constraints.insets.left = 0;
		constraints.insets.top =
			constraints.insets.bottom = 0;
		// Weights and insets are zeroed so the TPS label and the two rate fields in row 1 keep
		// their natural size.
		constraints.weightx = 0;
		constraints.weighty = 0;

		// 3, 1
		Component tempLabel = new Label("TPS:");
		tempLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		add(tempLabel, 3, 1, 1, 1);
		
		// 4, 1
		Container componentContainer = new Panel();
		componentContainer.setLayout(new BorderLayout());
		componentContainer.add(new Label("Current"), BorderLayout.WEST);
		currentTPS = new DisplayTextField("", 5);
		componentContainer.add(currentTPS, BorderLayout.CENTER);
		add(componentContainer, 4, 1, 1, 1);
		
		// 5, 1
		componentContainer = new Panel();
		componentContainer.setLayout(new BorderLayout());
		componentContainer.add(new Label("Overall"), BorderLayout.WEST);
		overallTPS = new DisplayTextField("", 5);
		componentContainer.add(overallTPS, BorderLayout.CENTER);
		add(componentContainer, 5, 1, 1, 1);
		
		// Makes this window receive timerPopped calls every 5000 ms, and those calls drive the two
		// TPS fields.
		timerSource.addTimerListener(this, 5000, true);
		
		// 0, 2
		constraints.fill = GridBagConstraints.NONE;
		// Row 2 restores insets and weights so the six buttons spread across the columns.
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets.right = 
			constraints.insets.left = 5;
		constraints.insets.top =
			constraints.insets.bottom = 5;
		constraints.weightx = 100;
		constraints.weighty = 100;

		Button buttonExit =	new Button("Exit");
		add(buttonExit, 0, 2, 1, 1);
		// Every button uses this window as its listener; actionPerformed tells them apart by
		// label, which is the default action command.
		buttonExit.addActionListener(this);

		Button buttonOptions = new Button("Options");
		add(buttonOptions, 1, 2, 1, 1);
		buttonOptions.addActionListener(this);

		Button buttonDelta = new Button("Start Set");
		add(buttonDelta, 2, 2, 1, 1);
		buttonDelta.addActionListener(this);

		Button buttonStart = new Button("Start");
		add(buttonStart, 3, 2, 1, 1);
		buttonStart.addActionListener(this);

		Button buttonStop = new Button("Stop");
		add(buttonStop, 4, 2, 1, 1);
		buttonStop.addActionListener(this);

		Button buttonOpen = new Button("Open");
		add(buttonOpen, 5, 2, 1, 1);
		buttonOpen.addActionListener(this);

		setLocation(50, 50);
		setSize(550, 250);
		
		// event processing
		
		enableEvents(0L);
		// Registering itself lets entityChanged keep the entity list in step with the same events
		// the entity dialogs receive.
		addChangeListener(this);
	}
	
	/**
	 * Routes button commands by label; Start Set opens a modal dialog that may start several
	 * entities from a background thread.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		String command = actionEvent.getActionCommand();
		Component source = (Component) actionEvent.getSource();
		
		if (command.equals("Exit"))
		{
			shutdown();
		}
		else
		{
			if (command.equals("Start"))
			{
				startEntity(source);
			}
			else
			{
				if (command.equals("Stop"))
				{
					stopEntity(source);
				}
				else
				{
					if (command.equals("Open"))
					{
						openEntity(source);
					}
					else
					{
						if (command.equals("Start Set"))
						{
							Bench3WinSetDialog.showDialog(this, source);
						}
					}
				}
			}					
		}
	}
	
	/**
	 * Places a component at grid cell (x, y) spanning wide by high cells, using the fill, anchor,
	 * insets and weights last set on the shared constraints.
	 */
	protected void add(Component component, int x, int y, int wide, int high)
	{
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = wide;
		constraints.gridheight = high;
		add(component, constraints);
	}
	
	public void addChangeListener(Bench3WinEntityChangeListener listener)
	{
		changeListeners.addElement(listener);
	}
	
	/**
	 * Applies delta to connectCount and pushes the new total to the connections display;
	 * synchronized so concurrent adjustments are not lost.
	 */
	protected synchronized void adjustCount(int delta)
	{
		connections.stateChanged(
			new StateEvent(this, connectCount += delta, 
				0, null));
	}

	public void entityChanged(Bench3WinEntityChangeEvent event)
	{
		Bench3WinEntity entity = event.getEntity();
		// findObject gives a negative slot when the entity is not listed, and the cases below test
		// for that.
		int slot = listEntities.findObject(entity);
		switch (event.getOp())
		{
			case ENTITY_START:
			{
				// A repeated start for an entity already in the list is ignored, so no entity is
				// listed twice.
				if (slot < 0)
				{
					listEntities.appendLine(entity);
				}
				break;
			}
			
			case ENTITY_CHANGE:
			{
				// Changes and stops for entities that are not in the list are ignored.
				if (slot >= 0)
				{
					listEntities.changeLine(entity, slot);
				}
				break;
			}

			case ENTITY_STOP:
			{
				if (slot >= 0)
				{
					listEntities.removeLine(slot);
				}
				break;
			}
		}
	}
	
	public static void main(String argv[])
	{
		try
		{
			// Trace output goes to bench3.out in the working directory and is flushed on each
			// line; if the file cannot be opened, tracing is off.
			traceOut = 
				new PrintWriter(new FileWriter("bench3.out"), true);
		}
		catch (IOException e)
		{
			traceOut = null;
		}
		
		trace(TITLE);
		trace("begin " + new Date());
		Bench3Win window = new Bench3Win(argv);
		window.show();
	}
	
	/**
	 * Counts one transaction; synchronized with timerPopped so each rate calculation sees a
	 * consistent count.
	 */
	public synchronized void newTransaction()
	{
		transactions++;		
	}

	/**
	 * Opens a modal dialog for the selected entity, or does nothing when nothing is selected.
	 */
	protected void openEntity(Component source)
	{
		Bench3WinEntity entity = (Bench3WinEntity) listEntities.getSelected();
		if (entity == null)
		{
			return;
		}
		
		Bench3WinEntityDialog dialog = new Bench3WinEntityDialog(this, entity);
		addChangeListener(dialog);
		// show blocks until the dialog is hidden, so the listener registration lasts only while
		// the dialog is visible.
		dialog.show();
		removeChangeListener(dialog);
		// The dialog registered itself for output in its own constructor, so it is unregistered
		// here before disposal.
		entity.removeOutputListener(dialog);
		dialog.dispose();
	}
	
	/**
	 * Change events are handled here on the dispatch thread and passed to each change listener in
	 * turn; all other events get normal Frame handling.
	 */
	public void processEvent(AWTEvent event)
	{
		if (event instanceof Bench3WinEntityChangeEvent)
		{
			Bench3WinEntityChangeEvent changeEvent = 
				(Bench3WinEntityChangeEvent) event;
				
			for (int p = 0; p < changeListeners.size(); p++)
			{
				((Bench3WinEntityChangeListener) changeListeners.elementAt(p))
					.entityChanged(changeEvent);
			}
		}
		else
		{
			super.processEvent(event);
		}
	}
	
	public void removeChangeListener(Bench3WinEntityChangeListener listener)
	{
		changeListeners.removeElement(listener);
	}
	
	/**
	 * Formats value with floatFormat and writes it only when the text differs, so unchanged rates
	 * cause no field update on each timer pop.
	 */
	protected void setCount(TextComponent field, double value)
	{
		String text = floatFormat.format(value);
		if (!text.equals(field.getText()))
		{
			field.setText(text);
		}
	}
	
	/**
	 * Stops every listed entity, waits for connections to close, then closes the timer, traces the
	 * end time and exits the process.
	 */
	public void shutdown()
	{
		Enumeration tasks = listEntities.lines();
		
		while (tasks.hasMoreElements())
		{
			((Bench3WinEntity) tasks.nextElement()).stop();
		}
		
		// Polls every 300 ms until adjustCount has brought connectCount down to zero; interrupts
		// are ignored and the wait goes on.
		while (connectCount > 0)
		{
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
			}
		}

		timerSource.close();
		
		trace("end " + new Date());
		System.exit(0);
	}
	
	/**
	 * Opens one connection and starts a worker for it; synchronized so that ids and the first
	 * timestamp are assigned by one caller at a time.
	 */
	protected synchronized void startEntity(Component source)
	{
		trace("starting " + entityId);
		// The driver class is loaded only while no connection has yet succeeded; a load failure is
		// ignored and shows up as a connection failure below.
		if (timestamp == 0)
		{
			try
			{
				Class.forName("COM.RalbeTo.Dbcp.DbcpDriver");
			}
			catch (Exception e)
			{
			}
		}
		
		try
		{
			// Each connection gets its own session name from the entity id; for example, id 1
			// appends ;session=Bench3<1> to the URL.
			Connection connection = DriverManager.getConnection(
				url + ";session=Bench3<" + entityId + ">", null);
			// The overall rate is measured from the first successful connection.
			if (timestamp == 0)
			{
				timestamp = System.currentTimeMillis();
			}
			(new Bench3WinSql(this, entityId++, connection)).start();				
			// entityId was already advanced, so the id just used is entityId - 1.
			trace("started " + (entityId - 1));
		}
		catch (Throwable t)
		{
			// Any failure, errors included, is only traced, and entityId does not advance.
			trace("Connection Failure: " + t);
		}
	}
	
	/**
	 * Asks the selected entity to stop and returns false when nothing is selected; the entity
	 * leaves the list only once its ENTITY_STOP change event arrives.
	 */
	protected boolean stopEntity(Component source)
	{
		Bench3WinEntity entity = (Bench3WinEntity) listEntities.getSelected();
		if (entity == null)
		{
			return false;
		}
		entity.stop();
		return true;
	}
	
	/**
	 * Recomputes the rates on each timer pop once any transaction has been counted; the first such
	 * pop only records a baseline.
	 */
	public synchronized void timerPopped(TimerEvent timerEvent)
	{
		if (transactions > 0)
		{
			long now = timerEvent.getDate().getTime();
			
			if (priorTimestamp > 0)
			{
				// The overall rate is all transactions divided by the time since the first
				// connection; for example, 1200 transactions over 60000 ms gives 1200 / 60000 *
				// 1000 = 20 per second.
				long elapsed = now - timestamp;

				// When this interval is 1000 ms or less, the overall field is left unchanged.
				if (elapsed > 1000)
				{	
					trace("Transactions=" + transactions + 
						" period=" + (now - timestamp) + " " +
						"TPMS=" + 
						floatFormat.format(transactions / (double) elapsed * 1000));
	
					setCount(overallTPS, 
						(double) transactions / elapsed * 1000);
				}

				// The current rate uses only the change since the previous pop; for example, 100
				// new transactions over 5000 ms gives 20 per second.
				elapsed = now - priorTimestamp;
				
				if (elapsed > 1000)
				{
					setCount(currentTPS,
						(double) (transactions - priorTransactions) / 
							elapsed * 1000);
				}
			}
			// The baseline moves on at every pop that has transactions, whether or not the fields
			// were updated.
			priorTimestamp = now;
			priorTransactions = transactions;			
		}
	}
	
	/**
	 * Writes one line to the trace file, or nothing when tracing is off.
	 */
	public static void trace(String text)
	{
		if (traceOut != null)
		{
			traceOut.println(text);
		}
	}
}
