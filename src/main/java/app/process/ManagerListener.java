package app.process;

/**
 * Notified by the manager when a task is added to its store, removed from it, and finished.
 */
public interface ManagerListener
{
	public void taskAdded( ProcessManager manager, Task task);
	public void taskRemoved( ProcessManager manager, Task task);
	/**
	 * The manager test expects this after taskRemoved for the same task.
	 */
	public void taskFinished( ProcessManager manager, Task task);
}
