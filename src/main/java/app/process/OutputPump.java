package app.process;

import java.io.InputStream;

/**
 * Hands each line read from the process's standard output to the listener's output callback.
 */
class OutputPump extends StreamPump
{
	private final ProcessWatcher owner2;

	private OutputPump( ProcessWatcher owner, InputStream in, String threadName)
	{
		super( owner, in, threadName, null);

		this.owner2 = owner;
	}

	OutputPump( ProcessWatcher owner, InputStream in, String threadName, ConstructorTag tag)
	{ this( owner, in, threadName); }

	@Override
	public void handleLine(LineListener listener, String line)
	{
		listener.onOutput( line);
	}
}
