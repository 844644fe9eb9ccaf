package app.process;

/**
 * Where the manager keeps its tasks.
 */
public interface TaskStore
{
	/**
	 * Nothing here fixes ordering, or whether the same task may be added twice.
	 */
	public void add( Task task);
	public Task get( int index);
	public Task remove( Task task);
	public int size();
	public Task[] toArray();
}
