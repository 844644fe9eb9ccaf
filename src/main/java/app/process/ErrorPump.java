/*
 * Pump for a process's error stream: StreamPump reads the lines and logs them when the task has no
 * listener, otherwise each goes to onError.
 */
package app.process;

import java.io.InputStream;

class ErrorPump extends StreamPump
{
	private final ProcessWatcher owner;

	private ErrorPump( ProcessWatcher owner, InputStream in, String label)
	{
		super( owner, in, label, null);

		this.owner = owner;
	}

	ErrorPump( ProcessWatcher owner, InputStream in, String label, ConstructorTag tag)
	{ this( owner, in, label); }

	@Override
	public void handleLine(LineListener listener, String line)
	{
		listener.onError( line);
	}
}
