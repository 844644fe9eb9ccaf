package app.process;

/**
 * Waits for a task's process to end, then reports the task stopped; run on its own thread, or on
 * the caller's for a serialized start.
 */
class TaskRunner
extends Thread
{
	private Task task;
	private Process process;
	
	
	TaskRunner( Task task)
	{
		this.task = task;
		// Kept here, because kill clears the task's process.
		this.process = task.getProcess();
	}
	
	public void run()
	{
		try
		{
			// An interrupt is only logged, and fireStopped still runs afterwards.
			this.process.waitFor();
		}
		catch( InterruptedException ex)
		{
			Log.info( ex);
		}
		
		this.task.fireStopped();
	}
}
