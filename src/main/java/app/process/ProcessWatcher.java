/*
 * Watches one task's process: start spawns one thread per output stream, each running a pump that
 * reads lines while the watcher runs, and stop only clears that flag. Pumps without a task
 * listener send lines back through logFrom, which formats them and routes them by the task's
 * level.
 */
package app.process;

public class ProcessWatcher
{
	// Log level constants
	public static final int
		LEVEL_TRACE = 1,
		LEVEL_OUTPUT = 2,
		LEVEL_INFO  = 3,
		LEVEL_WARN  = 4,
		LEVEL_ERROR = 5,
		LEVEL_FATAL = 6;
	
	// Constants
	private static final String
		INPUT_LABEL = "in",
		ERROR_LABEL = "er";

	// Values
	private Task task;
	private boolean running;
	

	public ProcessWatcher( Task task)
	{
		this.task = task;
	}
	
	public Task getTask()
	{ return this.task; }
	
	public boolean isRunning()
	{ return this.running; }
	
	void start()
	{
		// Null until the task has launched, so a watcher started earlier does nothing and never
		// sets running.
		Process p = this.task.getProcess();
		
		if( p != null)
		{
			this.running = true;

			// One reader thread for each of the process streams
			Thread outThread = new Thread( new OutputPump( this, p.getInputStream(), INPUT_LABEL, null));
			Thread	errThread = new Thread( new ErrorPump( this, p.getErrorStream(), ERROR_LABEL, null));
			
			outThread.start();
			errThread.start();
		}
	}
	
	void stop()
	{
		this.running = false;
	}
	
	private void log( String line, int level, String prefix, String subPrefix)
	{
		String lineStart;
		
		if( subPrefix == null)
			lineStart = prefix;
		else
			lineStart = prefix + " (" + subPrefix + ")";
		
		// Example: task "NativeExecute-0", label "in", line "done" gives "NativeExecute-0 (in):
		// done".
		line = lineStart + ": " + line;
		
		// LEVEL_TRACE falls through every case, so lines at that level are dropped.
		switch( level)
		{
			case LEVEL_OUTPUT: System.out.println( line); break;

			case LEVEL_INFO: Log.info( line); break;
			case LEVEL_WARN: Log.warn( line); break;
			case LEVEL_ERROR: Log.error( line); break;
			case LEVEL_FATAL: Log.fatal( line); break;
		}
	}

	/**
	 * Static accessors that let the pumps reach private members.
	 */
	static Task taskOf( ProcessWatcher watcher)
	{ return watcher.task; }

	static void logFrom( ProcessWatcher watcher, String line, int level, String prefix, String subPrefix)
	{ watcher.log( line, level, prefix, subPrefix); }
}
