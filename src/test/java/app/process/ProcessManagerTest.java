/*
 * Exercises the shared process manager end to end with real shell commands: output and error lines
 * reaching a line listener or the log, task and manager events in order, kill and stopAll, start
 * failures, and a JavaTask running the current JVM. One Recorder serves as log, line listener,
 * task listener and manager listener, and turns every callback into a text entry. Processes and
 * their readers run on other threads, so await polls those entries for a bounded time instead of
 * checking them once. tearDown detaches the recorder and restores a Log that writes to standard
 * error.
 */
package app.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Obtained through getInstance, which is why tearDown has to detach the recorder after each
	 * test.
	 */
	private ProcessManager manager = ProcessManager.getInstance();
	private Recorder recorder = new Recorder();
	
	
	@After
	public void tearDown()
	{
		this.manager.removeListener( this.recorder);
		Log.setLogger( new Log());
	}
	
	@Test
	public void commandLinesAndEventsReachTheListeners() throws Exception
	{
		// Canonical because pwd -P prints the physical directory with symlinks resolved; a
		// temporary root under a symlink would otherwise fail to match.
		String dir = this.tmp.getRoot().getCanonicalPath();
		
		Recorder lines = new Recorder();
		this.manager.addListener( this.recorder);
		// The environment array sets GREETING for the shell, so the first output line is hello,
		// and the working directory is the temporary root.
		NativeTask t = this.manager.runCommand( new String[]{ "sh", "-c", "echo $GREETING; pwd -P; echo oops >&2"}, new String[]{ "GREETING=hello"}, dir);
		t.setListener( lines);
		t.addListener( this.recorder);
		
		// Line order is not checked: await only requires each expected prefix to appear somewhere
		// among the entries.
		assertTrue( t.start( true));
		lines.await( "out hello", "out " + dir, "err oops");
		// Compared exactly, so the task's own started and stopped must fall between the manager's
		// added event and its removed and finished events.
		assertEquals( Arrays.asList( "added " + t.getName(), "started", "stopped", "removed " + t.getName(), "finished " + t.getName()), this.recorder.events());
		assertFalse( Arrays.asList( this.manager.getTasks()).contains( t));
	}
	
	@Test
	public void linesWithoutListenerGoToTheLogAtTheTaskLevel() throws Exception
	{
		Log.setLogger( this.recorder);
		// With no line listener set, each line is logged at the task's level and tagged (in) for
		// standard output or (er) for standard error, as the expected entries show.
		NativeTask t = this.manager.createNativeTask( ProcessWatcher.LEVEL_FATAL);
		t.setCommand( new String[]{ "sh", "-c", "echo out; echo err >&2"});
		
		assertTrue( t.start( true));
		this.recorder.await( "FATAL: " + t.getName() + " (in): out", "FATAL: " + t.getName() + " (er): err");
	}
	
	@Test
	public void killEndsATaskAndStopAllSparesDisabledOnes() throws Exception
	{
		NativeTask killed = this.manager.runCommand( "sleep 30");
		killed.addListener( this.recorder);
		assertTrue( killed.start());
		// Captured before kill, because once a task is stopped getProcess returns null, as
		// asserted after stopAll below.
		Process p = killed.getProcess();
		
		killed.kill();
		assertTrue( p.waitFor( 10, TimeUnit.SECONDS));
		this.recorder.await( "started", "stopped");
		
		Recorder enabledEvents = new Recorder(), disabledEvents = new Recorder();
		NativeTask enabled = this.manager.runCommand( "sleep 30");
		NativeTask disabled = this.manager.runCommand( "sleep 30");
		enabled.addListener( enabledEvents);
		disabled.addListener( disabledEvents);
		// Disabled tasks are spared by stopAll, so this one is still alive afterwards and has to
		// be killed by hand.
		disabled.setEnabled( false);
		assertTrue( enabled.start());
		assertTrue( disabled.start());
		
		this.manager.stopAll();
		assertNull( enabled.getProcess());
		enabledEvents.await( "stopped");
		assertTrue( disabled.getProcess().isAlive());
		disabled.kill();
		disabledEvents.await( "stopped");
	}
	
	@Test
	public void startFailsWithoutCommandOrProgram() throws Exception
	{
		NativeTask none = this.manager.createNativeTask();
		none.addListener( this.recorder);
		// A task with no command fails to start, yet still reports started followed by stopped.
		assertFalse( none.start());
		assertEquals( Arrays.asList( "started", "stopped"), this.recorder.events());
		
		Recorder missingEvents = new Recorder();
		NativeTask missing = this.manager.runCommand( new String[]{ new File( this.tmp.getRoot(), "missing").getPath()});
		missing.addListener( missingEvents);
		// A missing executable fails before any task event fires, so the recorder stays empty and
		// the task is removed from the manager explicitly.
		assertFalse( missing.start());
		assertTrue( missingEvents.events().isEmpty());
		this.manager.removeTask( missing);
	}
	
	@Test
	public void javaTaskRunsTheCurrentJava() throws Exception
	{
		JavaTask t = this.manager.createJavaTask( true);
		t.setCommand( new String[]{ "-version"});
		t.setListener( this.recorder);
		
		assertTrue( t.start( true));
		// The second line of -version names the runtime and its build
		this.recorder.await( "err " + System.getProperty( "java.runtime.name") + " (build " + System.getProperty( "java.runtime.version"));
	}
	
	
	/** Records lines and events as text, one entry each */
	private static class Recorder
	extends Log
	implements LineListener, TaskListener, ManagerListener
	{
		/**
		 * Filled from process reader threads and from the test thread, hence every access goes
		 * through the synchronized methods.
		 */
		private List entries = new ArrayList();
		
		private synchronized void add( String entry)
		{ this.entries.add( entry); }
		
		/**
		 * Returns a copy so callers can iterate without holding the lock while new entries arrive.
		 */
		synchronized List events()
		{ return new ArrayList( this.entries); }
		
		/** Waits, bounded, until an entry starting with each expected text was recorded */
		void await( String... expected) throws InterruptedException
		{
			// At most 100 polls of 100 ms, about ten seconds, before the assertion fails and
			// prints every entry recorded.
			for( int i = 0; i < 100 && !this.holds( expected); i++)
				Thread.sleep( 100);
			
			assertTrue( this.events().toString(), this.holds( expected));
		}
		
		private boolean holds( String[] expected)
		{
			List entries = this.events();
			
			for( int i = 0; i < expected.length; i++)
			{
				boolean found = false;
				
				for( int j = 0; j < entries.size() && !found; j++)
					found = ((String)entries.get( j)).startsWith( expected[i]);
				
				if( !found)
					return false;
			}
			
			return true;
		}
		
		/**
		 * After setLogger with this recorder, formatted log lines such as FATAL: name (in): out
		 * land among the entries too.
		 */
		protected void write( String line)
		{ this.add( line); }
		
		public void onOutput( String line)
		{ this.add( "out " + line); }
		
		public void onError( String line)
		{ this.add( "err " + line); }
		
		public void taskStarted( Task task)
		{ this.add( "started"); }
		
		public void taskStopped( Task task)
		{ this.add( "stopped"); }
		
		public void taskAdded( ProcessManager manager, Task task)
		{ this.add( "added " + task.getName()); }
		
		public void taskRemoved( ProcessManager manager, Task task)
		{ this.add( "removed " + task.getName()); }
		
		public void taskFinished( ProcessManager manager, Task task)
		{ this.add( "finished " + task.getName()); }
	}
}
