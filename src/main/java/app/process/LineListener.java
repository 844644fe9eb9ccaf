package app.process;

/**
 * Takes the lines a task's process writes to its standard output and error streams.
 */
public interface LineListener
{
	/**
	 * Called once for each line the process writes to standard output.
	 */
	public void onOutput( String line);
	public void onError( String line);
}
