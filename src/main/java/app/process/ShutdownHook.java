package app.process;

/**
 * Runs at JVM exit and kills the manager's enabled tasks; disabled ones outlive the JVM.
 */
class ShutdownHook
extends Thread
{
	private ProcessManager manager;
	
	
	ShutdownHook( ProcessManager manager)
	{ this.manager = manager; }
	
	/**
	 * Runs while the JVM shuts down, so stopAll should not block for long.
	 */
	public void run()
	{ this.manager.stopAll(); }
}
