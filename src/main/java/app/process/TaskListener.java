/*
 * Callbacks a task sends to its listeners when it starts and stops.
 */
package app.process;

public interface TaskListener
{
	public void taskStarted( Task task);
	public void taskStopped( Task task);
}
