/*
 * Pump for a process's standard output: StreamPump reads the lines and logs them when the task has
 * no listener, otherwise each goes to onOutput.
 */
package app.process;

import java.io.InputStream;

class OutputPump extends StreamPump
{
	private final ProcessWatcher owner;

	private OutputPump( ProcessWatcher owner, InputStream in, String label)
	{
		super( owner, in, label, null);

		this.owner = owner;
	}

	OutputPump( ProcessWatcher owner, InputStream in, String label, ConstructorTag tag)
	{ this( owner, in, label); }

	@Override
	public void handleLine(LineListener listener, String line)
	{
		listener.onOutput( line);
	}
}
