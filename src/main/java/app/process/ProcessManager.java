/*
 * Keeps the single registry of tasks: factory methods build Java and native tasks with numbered
 * names, add them to a TaskStore and tell the manager's listeners. Tasks report back here on
 * construction and when they start, to get a ProcessWatcher for their streams, and when they stop,
 * to be removed, which also stops their watchers. Listener arrays are replaced, not changed, on
 * each add or remove, so a notification loop keeps iterating the array it read.
 */
package app.process;

import java.util.Iterator;
import java.util.Vector;

public class ProcessManager
{
	// Values
	private static ProcessManager	instance = null;
	private static final String		javaPrefix = "JavaExecute-";
	private static final String		nativePrefix = "NativeExecute-";
	private int						javaCount, nativeCount;
	private TaskStore				store;
	private Vector					watchers;
	private ManagerListener[]		listeners;
	
	// Singleton pattern
	public static synchronized ProcessManager getInstance()
	{
		// Created lazily on first call; synchronized so concurrent first calls get one instance.
		if( ProcessManager.instance == null)
			ProcessManager.instance = new ProcessManager();
		
		return ProcessManager.instance;
	}
	
	private ProcessManager()
	{
		try
		{
			// If the hook cannot be added, the error is logged and the constructor still creates
			// the store.
			Runtime.getRuntime().addShutdownHook( new ShutdownHook( this));
		}
		catch( Throwable err)
		{
			Log.fatal( err);
		}
		
		this.store = new TaskList();
	}
	
	
	// Provide a new Java task
	public JavaTask createJavaTask( boolean init, int level)
	{
		// Postfix increment: the first Java task is named "JavaExecute-0", the next
		// "JavaExecute-1".
		JavaTask t = new JavaTask( this, ProcessManager.javaPrefix + this.javaCount++, level);
		
		// Overrides the enabled flag the Task constructor set to true; the overloads without init
		// pass false, and stopAll skips disabled tasks.
		t.setEnabled( init);
		this.registerTask( t);

		return t;
	}
	
	public JavaTask createJavaTask( boolean init)
	{ return this.createJavaTask( init, ProcessWatcher.LEVEL_INFO); }
	
	public JavaTask createJavaTask( int level)
	{ return this.createJavaTask( false, level); }
	
	public JavaTask createJavaTask()
	{ return this.createJavaTask( false, ProcessWatcher.LEVEL_INFO); }
	
	// Provide a new NativeTask for executing native commands
	public NativeTask createNativeTask( int taskLevel)
	{
		// Same numbering as Java tasks, in a separate counter: "NativeExecute-0",
		// "NativeExecute-1"; native tasks stay enabled.
		NativeTask t = new NativeTask( this, ProcessManager.nativePrefix + this.nativeCount, taskLevel);
		
		this.nativeCount++;
		this.registerTask( t);

		return t;
	}
	
	public NativeTask createNativeTask()
	{ return this.createNativeTask( ProcessWatcher.LEVEL_INFO); }

	// Native tasks never support init
	
	//***
	// Convenience methods
	//***
	/** Creates a native task for a command line */
	public NativeTask runCommand( String cmdLine)
	{
		// Only creates and registers the task; the caller must still call start to launch it.
		NativeTask t = this.createNativeTask();
		
		// NativeTask.setName splits the line at spaces into the command; the task keeps its
		// generated name.
		t.setName( cmdLine);
		
		return t;
	}

	/** Creates a native task for a command line */
	public NativeTask runCommand( String[] cmdline)
	{
		NativeTask t = this.createNativeTask();

		t.setCommand( cmdline);
		return t;
	}

	/** Creates a native task for a command line with a provided environment */
	public NativeTask runCommand( String cmdLine, String[] env)
	{
		NativeTask t = this.runCommand( cmdLine);
		
		t.setEnvironment( env);

		return t;
	}

	/** Creates a native task for a command line with a provided environment */
	public NativeTask runCommand( String[] cmdLine, String[] env)
	{
		NativeTask t = this.runCommand( cmdLine);
		
		t.setEnvironment( env);

		return t;
	}

	/** Creates a native task for a command line with a provided environment
	and working directory */
	public NativeTask runCommand( String cmdLine, String[] env, String dir)
	{
		NativeTask t = this.runCommand( cmdLine, env);
		t.setDirectory( dir);

		return t;
	}

	/** Creates a native task for a command line with a provided environment
	and working directory */
	public NativeTask runCommand( String[] cmdLine, String[] env, String dir)
	{
		NativeTask t = this.runCommand( cmdLine, env);
		t.setDirectory( dir);

		return t;
	}
	

	private void registerTask( Task task)
	{
		this.store.add( task);
		this.notifyAdded( task);
	}
	
	public Task getTask( int index)
	{ return this.store.get( index); }
	
	public Task removeTask( Task task)
	{
		// Null when the task was not in the store, in which case no event is sent and its watchers
		// keep running.
		Task t = this.store.remove( task);
		
		if( t != null)
		{
			this.notifyRemoved( t);
			this.stopWatcher( task);
		}
		
		return t;
	}
	
	public Task removeTaskAt( int index)
	{ return this.removeTask( this.getTask( index)); }
	
	public int getTaskCount()
	{ return this.store.size(); }
	
	public Task[] getTasks()
	{ return this.store.toArray(); }
	
	public void stopAll()
	{
		Task[] tasks = this.getTasks();
		
		// Disabled tasks, such as Java tasks created without init, are not killed.
		for( int i = tasks.length - 1; i >= 0; i--)
			if( tasks[i].isEnabled())
				tasks[i].kill();
	}
	
	
	// Events
	private boolean containsListener( ManagerListener listener)
	{
		if( listener != null && this.listeners != null)
		{
			for( int i = this.listeners.length - 1; i >= 0; i--)
				if( this.listeners[i] == listener)
					return true;
		}
		
		return false;
	}
	
	public void addListener( ManagerListener listener)
	{
		if( listener != null && !this.containsListener( listener))
		{
			// New listeners go to index 0 and the notify loops run from the end, so listeners hear
			// events in the order they were added.
			ManagerListener[] oldListeners = this.listeners;

			if( oldListeners == null)
				this.listeners = new ManagerListener[]{ listener};
			else
			{
				int oldLen = oldListeners.length;
				ManagerListener[] newListeners = new ManagerListener[oldLen + 1];
				newListeners[0] = listener;
				
				System.arraycopy( oldListeners, 0, newListeners, 1, oldLen);
				this.listeners = newListeners;
				newListeners = null;
				oldListeners = null;
			}
		}
	}
	
	public void removeListener( ManagerListener listener)
	{
		if( this.containsListener( listener))
		{
			ManagerListener[] oldListeners = this.listeners;
			int oldLen = oldListeners.length;
			
			if( oldLen <= 1)
				this.listeners = null;
			else
			{
				int newLen = oldLen - 1; 
				ManagerListener[] newListeners = new ManagerListener[newLen];
				
				// Copies every entry but the one removed, filling the new array from the back;
				// duplicates are never stored, so exactly one slot is dropped.
				for( int oldIndex = oldLen - 1, newIndex = newLen - 1; oldIndex >= 0; oldIndex--)
					if( listener != oldListeners[oldIndex])
						newListeners[newIndex--] = oldListeners[oldIndex];
				
				this.listeners = newListeners;
				newListeners = null;
			}
			
			oldListeners = null;
		}
	}
	
	protected void notifyAdded( Task added)
	{
		ManagerListener[] listeners = this.listeners;

		if( listeners != null)
			for( int i = listeners.length - 1; i >= 0; i--)
				listeners[i].taskAdded( this, added);
	}

	protected void notifyRemoved( Task removed)
	{
		ManagerListener[] listeners = this.listeners;

		if( listeners != null)
			for( int i = listeners.length - 1; i >= 0; i--)
				listeners[i].taskRemoved( this, removed);
	}

	protected void notifyFinished( Task finished)
	{
		// Remove the task if it's still in the store
		// It might already have been removed
		this.removeTask( finished);

		// When the task was still stored, listeners get taskRemoved from the call above before
		// taskFinished here.
		ManagerListener[] listeners = this.listeners;

		if( listeners != null)
			for( int i = listeners.length - 1; i >= 0; i--)
				listeners[i].taskFinished( this, finished);
	}

	protected void startWatcher( Task task)
	{
		if( task != null)
		{
			if( this.watchers == null)
				this.watchers = new Vector();

			// A new watcher on each call, even for a task already watched; for a task with no
			// process yet, its start launches no readers.
			ProcessWatcher watcher = new ProcessWatcher( task);
			
			this.watchers.add( watcher);
			watcher.start();
		}
	}

	protected void stopWatcher( Task task)
	{
		// Only clears the running flag of each matching watcher; the pump threads end once their
		// readers have no data ready, and the watchers stay in the list.
		if( this.watchers != null)
		for( Iterator i = this.watchers.iterator(); i != null && i.hasNext();)
		{
			ProcessWatcher watcher = (ProcessWatcher)i.next();
			if( task == watcher.getTask())
				watcher.stop();
		}
	}
}
