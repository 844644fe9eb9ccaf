package app.process;

import java.io.File;
import java.io.IOException;

/**
 * Starts the operating system process of a task; a null environment inherits this one's, a null
 * directory is the current one.
 */
class ProcessLauncher
{
	/**
	 * Throws IOException when the program cannot be started, for example when it does not exist.
	 */
	static Process launch( String[] command, String[] environment, File directory)
	throws IOException
	{ return Runtime.getRuntime().exec( command, environment, directory); }
}
