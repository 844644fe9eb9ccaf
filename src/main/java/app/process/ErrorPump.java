package app.process;

import java.io.InputStream;

/**
 * Hands each line read from the process's error stream to the listener's error callback.
 */
class ErrorPump extends StreamPump
{
	private final ProcessWatcher owner3;

	private ErrorPump( ProcessWatcher owner, InputStream in, String threadName)
	{
		super( owner, in, threadName, null);

		this.owner3 = owner;
	}

	ErrorPump( ProcessWatcher owner, InputStream in, String threadName, ConstructorTag tag)
	{ this( owner, in, threadName); }

	@Override
	public void handleLine(LineListener listener, String line)
	{
		listener.onError( line);
	}
}
