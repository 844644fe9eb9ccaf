/*
 * Runs an external command as a task. start launches it through ProcessLauncher, stores the
 * Process and fires the started event, which has the manager watch its streams; a TaskRunner then
 * drives it on the caller's thread or on its own. kill destroys the process and clears it.
 */
package app.process;

import java.io.File;

public class NativeTask
extends Task
{
	// Values
	private String[] command;
	private String[] environment;
	private String directory;
	private Process process;
	
	
	protected NativeTask( ProcessManager manager, String name, int level)
	{ super( manager, name, level); }
	
	/**
	 * Sets the command, not the task name, which stays as the manager gave it: "ls -l" becomes
	 * {"ls", "-l"}, and an empty string becomes {""}.
	 */
	public void setName( String name)
	{ this.setCommand( this.split( name, " ")); }

	public void setCommand( String[] command)
	{ this.command = command; }
	
	public void setEnvironment( String[] environment)
	{ this.environment = environment; }
	
	public void setDirectory( String dir)
	{ this.directory = dir; }
	
	public String getWorkingDirectory()
	{ return this.directory; }
	
	public void setProcess( Process process)
	{ this.process = process; }
	
	public Process getProcess()
	{ return this.process; }
	
	
	public boolean start()
	{ return this.start( false); }
	
	public boolean start( boolean serialized)
	{
		Process p = null;
		boolean retVal = false;

		try
		{
			if( this.command != null)
			{
				if( this.directory != null)
					p = ProcessLauncher.launch( this.command, this.environment, new File( this.directory));
				else
					p = ProcessLauncher.launch( this.command, this.environment, null);
			}

			this.setProcess( p);
			retVal = true;
			this.fireStarted();
			
			if( p != null)
			{
				TaskRunner tRun = new TaskRunner( this);
				
				if( serialized)
				{
					// Running perfectly blocking and thus serialized way ...
					tRun.run();
					retVal = true;
				}
				else
				{
					// Running asynchronously and "in background"
					tRun.start();
					retVal = true;
				}
			}
			else
			{
				// Nothing was launched because no command was set; the started event has already
				// fired, so stopped follows and the call returns false.
				if( retVal)
					this.fireStopped();

				retVal = false;
			}
		}
		catch( Exception ex)
		{
			Log.info( ex);

			if( retVal)
				this.fireStopped();

			retVal = false;
		}
		
		return retVal;
	}
	
	public synchronized void kill()
	{
		Process p = this.getProcess();
		
		if( p != null)
		{
			p.destroy();
			this.setProcess( null);
		}
	}
}
