/*
 * Base of every task: holds the name, level, enabled flag, owning manager, one line listener for
 * process output and an array of task listeners. Subclasses supply the process and the start and
 * kill logic, and call fireStarted after launching and fireStopped when done; fireStarted asks the
 * manager for a watcher, and fireStopped lets the manager drop the task.
 */
package app.process;

import java.util.StringTokenizer;

public abstract class Task
{
	private String name;
	private boolean enabled;
	private ProcessManager manager;
	private int level;
	private LineListener listener;
	private TaskListener[] listeners;

	/**
	 * The level is the log level given to the factory methods; the pumps pass it to the logger.
	 */
	protected Task( ProcessManager manager, String name, int level)
	{
		this.setManager( manager);
		this.setName( name);

		this.setLevel( level);
		// Runs before the subclass constructor body, so for NativeTask getProcess returns null
		// here and this watcher starts no readers.
		manager.startWatcher( this);
		
		// Enabled by default; createJavaTask may reset it afterwards.
		this.setEnabled( true);
	}
	
	private void setLevel( int level)
	{ this.level = level; }
	
	protected int getLevel()
	{ return this.level; }
	
	public abstract Process getProcess();
	public abstract boolean start();
	public abstract boolean start( boolean serialized);
	public abstract void kill();
	
	private void setName( String name)
	{ this.name = name; }
	
	// Descriptive name of the task
	public String getName()
	{ return this.name; }

	private void setManager( ProcessManager manager)
	{ this.manager = manager; }
	
	public ProcessManager getManager()
	{ return this.manager; }
	

	//***
	// Listener
	//***
	public void setListener( LineListener listener)
	{ this.listener = listener; }

	/**
	 * A single listener, read by both pumps for every line; when it is null the pumps log lines
	 * instead.
	 */
	public LineListener getListener()
	{ return this.listener; }
	

	//***
	// Task state
	//***
	public void setEnabled( boolean e)
	{ this.enabled = e; }
	
	public boolean isEnabled()
	{ return this.enabled; }
	
	public abstract String getWorkingDirectory();


	//***
	// Events
	//***
	private boolean containsListener( TaskListener listener)
	{
		if( listener != null && this.listeners != null)
		{
			for( int i = this.listeners.length - 1; i >= 0; i--)
				if( this.listeners[i] == listener)
					return true;
		}
		
		return false;
	}
	
	public void addListener( TaskListener listener)
	{
		if( listener != null && !this.containsListener( listener))
		{
			// Starts from an empty array so the copy below also handles the first add; new
			// listeners are prepended and the fire loops run backwards, so events reach listeners
			// in the order they were added.
			if( this.listeners == null)
				this.listeners = new TaskListener[0];
			
			TaskListener[] oldListeners = this.listeners;
			TaskListener[] newListeners = new TaskListener[oldListeners.length + 1];
			
			// Copy the references
			newListeners[0] = listener;
			for( int i = oldListeners.length - 1; i >= 0; i--)
				newListeners[i + 1] = this.listeners[i];
			
			this.listeners = newListeners;
			newListeners = null;
			oldListeners = null;
		}
	}
	
	public void removeListener( TaskListener listener)
	{
		if( listener != null && this.listeners != null)
		{
			if( this.containsListener( listener))
			{
				TaskListener[] oldListeners = this.listeners;
				TaskListener[] newListeners = new TaskListener[oldListeners.length - 1];
				
				// Removing the last listener leaves the field null rather than an empty array.
				if( newListeners.length == 0)
					newListeners = null;
				else
					for( int oldIndex = oldListeners.length - 1, newIndex = newListeners.length - 1; oldIndex >= 0; oldIndex--)
						if( listener != oldListeners[oldIndex])
							newListeners[newIndex--] = oldListeners[oldIndex];
				
				this.listeners = newListeners;
				newListeners = null;
				oldListeners = null;
			}
		}
	}
	
	protected void fireStarted()
	{
		// The watcher is registered first, so the readers are running before any listener is
		// called.
		this.getManager().startWatcher( this);

		TaskListener[] listeners = this.listeners;

		if( listeners != null)
			for( int i = listeners.length - 1; i >= 0; i--)
				listeners[i].taskStarted( this);
	}

	protected void fireStopped()
	{
		TaskListener[] listeners = this.listeners;

		if( listeners != null)
			for( int i = listeners.length - 1; i >= 0; i--)
				listeners[i].taskStopped( this);

		// Notify the manager, which removes the task from its list
		this.manager.notifyFinished( this);
	}

	
	//***
	// Util methods
	//***
	protected final String[] split( String str, String delim)
	{
		// StringTokenizer collapses runs of the delimiter: "a  b" gives {"a", "b"}; a blank or
		// empty string has no tokens and comes back as a one-element array of itself.
		if( str == null)
			return null;
		
		StringTokenizer st = new StringTokenizer( str, delim);
		String[] split = null;
		int count = st.countTokens();

		if( count > 0)
		{
			split = new String[count];
			
			for( int i = 0; i < count; i++)
				split[i] = st.nextToken();
		}
		else
			split = new String[]{ str};

		return split;
	}
}
