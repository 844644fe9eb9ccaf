package app.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
Reads the lines of a process stream and passes them to the task's listener,
or logs them if the task has none
*/
abstract class StreamPump implements Runnable
{
	private final BufferedReader reader;

	private final String label;

	private final ProcessWatcher owner;

	/**
	 * The stream is decoded with the platform default charset.
	 */
	private StreamPump( ProcessWatcher owner, InputStream in, String label)
	{
		super();

		this.owner = owner;

		this.reader = new BufferedReader( new InputStreamReader( in));

		this.label = label;
	}

	StreamPump( ProcessWatcher owner, InputStream in, String label, ConstructorTag tag)
	{ this( owner, in, label); }


	@Override
	public void run()
	{
		Task task = ProcessWatcher.taskOf(this.owner);

		// Ends at end of stream, or once the watcher has stopped and the reader holds no more data.
		for( boolean isOpen = true; isOpen; )
		{
			try
			{
				String line = ( this.owner.isRunning() || this.reader.ready()) ? this.reader.readLine() : null;

				// Stop once the end of the stream is reached
				if( line != null)
				{
					// The listener is fetched for every line, so setting or clearing it while the
					// pump runs takes effect on the next line.
					LineListener listener = task.getListener();

					if( listener != null)
						this.handleLine(listener, line);
					else
						ProcessWatcher.logFrom(this.owner, line, task.getLevel(), task.getName(), this.label);
				}
				else
					isOpen = false;
			}
			catch( Exception e)
			{
				// A read error is logged and ends the loop; a listener's error is logged and the
				// loop goes on.
				Log.info( e);
				isOpen = !( e instanceof IOException);
			}
		}

		try
		{
			this.reader.close();
		}
		catch( IOException e)
		{
			Log.info( e);
		}
	}


	protected abstract void handleLine(LineListener listener, String line);
}
