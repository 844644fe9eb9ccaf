/*
 * Vector-backed TaskStore in insertion order; remove matches with equals, drops the first match
 * and returns the task, or null if it is absent, and toArray returns a snapshot.
 */
package app.process;

import java.util.Vector;

public class TaskList implements TaskStore
{
	private Vector tasks;
	
	
	public TaskList()
	{ this.tasks = new Vector(); }
	
	public void add( Task task)
	{ this.tasks.add( task); }
	
	public Task get( int index)
	{ return (Task)this.tasks.get( index); }
	
	public Task remove( Task task)
	{ return this.tasks.remove( task) ? task : null; }

	public Task removeAt( int index)
	{ return this.remove( this.get( index)); }

	public int size()
	{ return this.tasks.size(); }
	
	public Task[] toArray()
	{ return (Task[])this.tasks.toArray( new Task[this.size()]); }

}
